/*
 * Checks the wallet top-up screen for uid 1 on its Alipay and WeChat paths by counting the
 * backend's wallet orders for a payment channel before and after the sure tap. setUp stores the
 * uid before building the activity, so each test starts on a screen for a logged-in user. Results
 * are read both from toasts and from the new order row, whose price is written with two decimals
 * and whose state stays "0".
 */
package sq.com.aizhuang.activity.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Handler;
import android.widget.EditText;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import backend.Backend;
import sq.com.aizhuang.R;
import sq.com.aizhuang.Wait;
import sq.com.aizhuang.util.SharePreferenceUtils;

@RunWith(RobolectricTestRunner.class)
public class WalletRechargeActivityTest {

    private WalletRechargeActivity activity;

    @Before
    public void setUp() {
        Wait.backend();
        SharePreferenceUtils.put(RuntimeEnvironment.getApplication(), "uid", "1");
        activity = Robolectric.buildActivity(WalletRechargeActivity.class).setup().get();
    }

    private List<Map<String, String>> orders(String pay) {
        // Returns the backend orders of uid 1 with kind "wallet" and the given pay channel; the
        // tests treat the last row as the newest.
        return Backend.rows("orders", "uid", "1", "kind", "wallet", "pay", pay);
    }

    @Test
    public void alipayCreatesAnUnpaidOrderAndTheUnpaidAnswerShowsFailure() {
        int before = orders("alipay").size();
        // item2 is a preset amount, and choosing it must fill the amount field with "100".
        activity.findViewById(R.id.item2).performClick();
        assertEquals("100", ((EditText) activity.findViewById(R.id.et)).getText().toString());
        activity.findViewById(R.id.item_pay1).performClick();
        activity.findViewById(R.id.sure).performClick();
        Wait.until(() -> "支付失败".equals(ShadowToast.getTextOfLatestToast()));
        List<Map<String, String>> after = orders("alipay");
        // Exactly one new Alipay order must exist, priced "100.00" with state "0".
        assertEquals(before + 1, after.size());
        Map<String, String> order = after.get(after.size() - 1);
        assertEquals("100.00", order.get("price"));
        assertEquals("0", order.get("state"));
    }

    /** What the pay thread hands over when Alipay answers paid or pending (the served SDK answers unpaid here). */
    @Test
    public void alipayAnswersPaidAndPendingAreShown() {
        // The private mHandler is read by reflection; message 1 carries the answer map the same
        // way the pay thread passes it.
        Handler handler = ReflectionHelpers.getField(activity, "mHandler");
        HashMap<String, String> answer = new HashMap<>();
        // Status "9000" must lead to the success toast; the same map is then resent with "8000",
        // which must lead to the pending toast.
        answer.put("resultStatus", "9000");
        answer.put("result", "{}");
        answer.put("memo", "");
        handler.obtainMessage(1, answer).sendToTarget();
        // The message is handled on the main looper, so the toast text is waited for rather than
        // read at once.
        Wait.until(() -> "支付成功".equals(ShadowToast.getTextOfLatestToast()));
        answer.put("resultStatus", "8000");
        handler.obtainMessage(1, answer).sendToTarget();
        Wait.until(() -> "支付结果确认中".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void wechatCreatesAnUnpaidOrderAndNothingIsPaid() {
        int before = orders("wxpay").size();
        ((EditText) activity.findViewById(R.id.et)).setText("66");
        // item_pay2 picks WeChat after 66 was typed straight into the field instead of using a
        // preset.
        activity.findViewById(R.id.item_pay2).performClick();
        activity.findViewById(R.id.sure).performClick();
        // The order is created after the tap returns, so its count is polled; the new row then
        // sits at index before.
        Wait.until(() -> orders("wxpay").size() == before + 1);
        Map<String, String> order = orders("wxpay").get(before);
        // The typed 66 must be stored as "66.00" and left unpaid.
        assertEquals("66.00", order.get("price"));
        assertEquals("0", order.get("state"));
    }

    @Test
    public void wechatWithoutAnAmountIsRefusedAndShowsFailure() {
        int before = orders("wxpay").size();
        // No amount is typed here, so the request must be refused: a failure toast, no new WeChat
        // order and the field still empty.
        activity.findViewById(R.id.item_pay2).performClick();
        activity.findViewById(R.id.sure).performClick();
        Wait.until(() -> "支付失败".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(before, orders("wxpay").size());
        assertTrue(((EditText) activity.findViewById(R.id.et)).getText().toString().isEmpty());
    }
}
