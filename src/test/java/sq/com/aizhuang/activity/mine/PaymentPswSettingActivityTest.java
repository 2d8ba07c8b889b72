/*
 * Robolectric tests for the two-step payment password flow. Step one shows the stored phone
 * masked, requests an SMS code and compares the typed code on the device. It starts
 * PaymentPswSetting2Activity and finishes once the code matches Backend.codeFor. Step two takes
 * six digits, typed as key events into the pt view, then asks for them again. It saves them as the
 * user's paypass once both entries agree.
 */
package sq.com.aizhuang.activity.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;
import sq.com.aizhuang.R;
import sq.com.aizhuang.Wait;
import sq.com.aizhuang.util.SharePreferenceUtils;

@RunWith(RobolectricTestRunner.class)
public class PaymentPswSettingActivityTest {

    @Before
    public void setUp() {
        Wait.backend();
        SharePreferenceUtils.put(RuntimeEnvironment.getApplication(), "uid", "2");
        // This phone must equal the one given to Backend.codeFor and Backend.userByPhone below. It
        // is shown as its first three and last four digits with four stars between.
        SharePreferenceUtils.put(RuntimeEnvironment.getApplication(), "phone", "13900000002");
    }

    /**
     * Each character becomes one key-down event: '<' maps to DEL and a digit d to KEYCODE_0 + d,
     * so "12<" sends 1, 2, then delete. Any other character gives an unrelated key code, so only
     * digits and '<' are meant.
     */
    private static void press(View view, String keys) {
        for (char c : keys.toCharArray()) {
            int code = c == '<' ? KeyEvent.KEYCODE_DEL : KeyEvent.KEYCODE_0 + (c - '0');
            view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
        }
    }

    @Test
    public void smsCodeIsComparedOnThePhoneBeforeStepTwo() {
        PaymentPswSettingActivity step1 = Robolectric.buildActivity(PaymentPswSettingActivity.class).setup().get();
        assertEquals("139****0002", ((TextView) step1.findViewById(R.id.phone_number)).getText().toString());
        step1.findViewById(R.id.btn_yzm).performClick();
        // The sent-code toast appears only after the request completes, hence the poll.
        Wait.until(() -> "验证码已发送，请注意查收".equals(ShadowToast.getTextOfLatestToast()));
        EditText code = (EditText) step1.findViewById(R.id.et_yzm);
        code.setText("x");
        step1.findViewById(R.id.sure).performClick();
        // The mismatch toast is asserted at once, without waiting, so the comparison must happen
        // within the click itself and not after a request.
        assertEquals("验证码有误！", ShadowToast.getTextOfLatestToast());
        code.setText(Backend.codeFor("13900000002"));
        step1.findViewById(R.id.sure).performClick();
        Intent next = shadowOf(step1).getNextStartedActivity();
        assertEquals(PaymentPswSetting2Activity.class.getName(), next.getComponent().getClassName());
        assertTrue(step1.isFinishing());
    }

    @Test
    public void sixDigitsTwiceSetThePaymentPassword() {
        PaymentPswSetting2Activity step2 = Robolectric.buildActivity(PaymentPswSetting2Activity.class).setup().get();
        View pt = step2.findViewById(R.id.pt);
        View sure = step2.findViewById(R.id.sure);
        press(pt, "123456");
        // Six digits move the field to the confirmation round and make the sure button visible.
        assertEquals("请再次输入6位数字支付密码", ((TextView) step2.findViewById(R.id.tip)).getText().toString());
        assertEquals(View.VISIBLE, sure.getVisibility());
        sure.performClick();
        // Pressing sure while the second entry is still empty is refused with the incomplete-entry
        // toast.
        assertEquals("请把6位密码填写完整！", ShadowToast.getTextOfLatestToast());
        press(pt, "654321");
        sure.performClick();
        assertEquals("两次密码填写不一致，请重新输入！", ShadowToast.getTextOfLatestToast());
        // Six deletes clear the mismatched 654321 before 123456 is typed again, so the second
        // entry equals the first.
        press(pt, "<<<<<<123456");
        sure.performClick();
        Wait.until(() -> "设置成功".equals(ShadowToast.getTextOfLatestToast()));
        // The backend user row for this phone must now hold the six digits as paypass.
        assertEquals("123456", Backend.userByPhone("13900000002").get("paypass"));
        assertTrue(step2.isFinishing());
    }
}
