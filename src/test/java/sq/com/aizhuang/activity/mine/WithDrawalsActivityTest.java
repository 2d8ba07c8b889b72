/*
 * Exercises the withdrawal screen for backend users 1 and 2, comparing balances before and after
 * as BigDecimal. open() stores the uid, builds the screen and waits for its balance line;
 * withdraw() types an amount, taps sure, confirms the dialog and returns the dialog's prompt.
 * Binding a WeChat or Alipay account goes through BindAlipyActivity, and for WeChat its result is
 * handed back to the withdrawal screen by hand because Robolectric does not chain activities.
 */
package sq.com.aizhuang.activity.mine;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import java.math.BigDecimal;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;
import sq.com.aizhuang.R;
import sq.com.aizhuang.Wait;
import sq.com.aizhuang.util.SharePreferenceUtils;

@RunWith(RobolectricTestRunner.class)
public class WithDrawalsActivityTest {

    @Before
    public void setUp() {
        Wait.backend();
    }

    private static WithDrawalsActivity open(String uid) {
        // The uid must be stored before building, because the screen loads that user's balance;
        // non-empty balance text shows that the load has landed.
        SharePreferenceUtils.put(RuntimeEnvironment.getApplication(), "uid", uid);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WithDrawalsActivity.class);
        WithDrawalsActivity activity = Robolectric.buildActivity(WithDrawalsActivity.class, intent).setup().get();
        Wait.until(() -> ((TextView) activity.findViewById(R.id.balance)).length() > 0);
        return activity;
    }

    private static Map<String, String> user(String phone) {
        // In these tests 13800000001 is the user opened as uid 1 and 13900000002 the user opened
        // as uid 2.
        return Backend.userByPhone(phone);
    }

    /** Types the amount, taps sure and confirms the dialog; returns the dialog text. */
    private static String withdraw(WithDrawalsActivity activity, String amount) {
        ((EditText) activity.findViewById(R.id.et)).setText(amount);
        activity.findViewById(R.id.sure).performClick();
        // The latest dialog is the confirmation shown by the sure tap; its text is read before its
        // sure button is clicked.
        Dialog dialog = ShadowDialog.getLatestDialog();
        String text = ((TextView) dialog.findViewById(R.id.dialog_content)).getText().toString();
        dialog.findViewById(R.id.dialog_sure).performClick();
        return text;
    }

    @Test
    public void showsTheBalanceAndWithdrawsToTheBoundAlipay() {
        Map<String, String> before = user("13800000001");
        // The wallet row count is taken first, so the record added by the withdrawal is found at
        // index records.
        int records = Backend.rows("wallet", "uid", "1").size();
        WithDrawalsActivity activity = open("1");
        // The balance line repeats the backend's money and gain strings unchanged.
        assertEquals("账户余额" + before.get("money") + "元，可提现" + before.get("gain") + "元",
                ((TextView) activity.findViewById(R.id.balance)).getText().toString());
        assertEquals("确认要提现到13800000001这个账户吗？", withdraw(activity, "10"));
        Wait.until(() -> "提现成功".equals(ShadowToast.getTextOfLatestToast()));
        Map<String, String> after = user("13800000001");
        // BigDecimal.equals also compares scale, so the backend must keep the same decimals: with
        // money "100.00", 100.00 − 10 = 90.00 matches "90.00" but would not match "90". Both money
        // and gain must drop by 10.
        assertEquals(new BigDecimal(before.get("money")).subtract(BigDecimal.TEN), new BigDecimal(after.get("money")));
        assertEquals(new BigDecimal(before.get("gain")).subtract(BigDecimal.TEN), new BigDecimal(after.get("gain")));
        // The new wallet record must carry the amount as "-10.00".
        assertEquals("-10.00", Backend.rows("wallet", "uid", "1").get(records).get("num"));
    }

    @Test
    public void moreThanTheWithdrawableSumIsRefused() {
        Map<String, String> before = user("13800000001");
        WithDrawalsActivity activity = open("1");
        // Asks for one more than the withdrawable gain, for example gain "50.00" becomes "51.00",
        // just over the limit.
        withdraw(activity, new BigDecimal(before.get("gain")).add(BigDecimal.ONE).toPlainString());
        Wait.until(() -> "提现失败".equals(ShadowToast.getTextOfLatestToast()));
        // After the refusal, money must be unchanged, compared here as strings.
        assertEquals(before.get("money"), user("13800000001").get("money"));
    }

    @Test
    public void wechatUnboundBindsFirstThenWithdraws() {
        WithDrawalsActivity activity = open("2");
        // radio2 picks WeChat, and user 2 has no WeChat account bound, so sure starts the binding
        // form for a result instead of showing the confirm dialog.
        activity.findViewById(R.id.radio2).performClick();
        activity.findViewById(R.id.sure).performClick();
        ShadowActivity.IntentForResult bind = shadowOf(activity).getNextStartedActivityForResult();
        // The form is started with request code 1 and told it came from "wx", with "0" as the
        // current WeChat value.
        assertEquals(1, bind.requestCode);
        assertEquals("wx", bind.intent.getStringExtra("from"));
        assertEquals("0", bind.intent.getStringExtra("wx"));

        // The form is built from the very intent the screen started, so it sees the same extras.
        BindAlipyActivity form = Robolectric.buildActivity(BindAlipyActivity.class, bind.intent).setup().get();
        ((EditText) form.findViewById(R.id.account)).setText("wx_taiqiu");
        form.findViewById(R.id.sure).performClick();
        // The form finishes only after the account has been saved, so the backend check below
        // comes after the wait.
        Wait.until(form::isFinishing);
        assertEquals("wx_taiqiu", user("13900000002").get("wx"));
        assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());
        // The form's result intent is delivered to the withdrawal screen by hand, which lets the
        // screen learn the new account before the next withdrawal.
        shadowOf(activity).receiveResult(bind.intent, Activity.RESULT_OK, shadowOf(form).getResultIntent());

        BigDecimal money = new BigDecimal(user("13900000002").get("money"));
        // The confirm prompt must now name the newly bound WeChat account.
        assertEquals("确认要提现到wx_taiqiu这个账户吗？", withdraw(activity, "5"));
        Wait.until(() -> "提现成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(money.subtract(new BigDecimal("5")), new BigDecimal(user("13900000002").get("money")));
    }

    @Test
    public void alipayAccountIsBoundFromItsEntryAndAnEmptyFormIsRefused() {
        WithDrawalsActivity activity = open("2");
        // item_pay1 opens the Alipay binding form with a plain start, not a start for result.
        activity.findViewById(R.id.item_pay1).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals("alipay", intent.getStringExtra("from"));
        BindAlipyActivity form = Robolectric.buildActivity(BindAlipyActivity.class, intent).setup().get();
        // Submitting with both fields empty must be refused with a toast, and the form stays open.
        form.findViewById(R.id.sure).performClick();
        Wait.until(() -> "请填写支付宝账号和姓名".equals(ShadowToast.getTextOfLatestToast()));
        ((EditText) form.findViewById(R.id.account)).setText("taiqiu@example.com");
        ((EditText) form.findViewById(R.id.name)).setText("李雷");
        form.findViewById(R.id.sure).performClick();
        Wait.until(form::isFinishing);
        assertEquals("taiqiu@example.com", user("13900000002").get("alipay"));
        assertEquals("李雷", user("13900000002").get("alipay_name"));
        // The result intent uses the key "alipayName", while the backend column is "alipay_name".
        Intent result = shadowOf(form).getResultIntent();
        assertEquals("taiqiu@example.com", result.getStringExtra("alipay"));
        assertEquals("李雷", result.getStringExtra("alipayName"));
    }
}
