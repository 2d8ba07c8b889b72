/*
 * Covers password reset by SMS code against the backend. A code is requested for a phone, then the
 * form is submitted with a wrong code, then with mismatched passwords, then with correct input. A
 * successful reset leaves the user signed in with the new password stored.
 */
package sq.com.aizhuang.activity;

import static org.junit.Assert.assertEquals;

import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;
import sq.com.aizhuang.R;
import sq.com.aizhuang.Wait;
import sq.com.aizhuang.util.SharePreferenceUtils;

@RunWith(RobolectricTestRunner.class)
public class ForgetPswActivityTest {

    private ForgetPswActivity activity;

    @Before
    public void setUp() {
        Wait.backend();
        activity = Robolectric.buildActivity(ForgetPswActivity.class).setup().get();
    }

    private void type(int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /**
     * Fills all three fields and presses confirm. The wrong-code and mismatch toasts are asserted
     * right after the click without waiting, so those checks run before any request.
     */
    private void fill(String code, String psw, String again) {
        type(R.id.et_yzm, code);
        type(R.id.et_psw, psw);
        type(R.id.et_psw_again, again);
        activity.findViewById(R.id.bn_sure).performClick();
    }

    @Test
    public void resetsThePasswordAndLogsInWithIt() {
        type(R.id.et_phone, "13700000003");
        activity.findViewById(R.id.btn_send_yzm).performClick();
        Wait.until(() -> "验证码已发送，请注意查收".equals(ShadowToast.getTextOfLatestToast()));
        // The code the backend issued for that phone, read back so the test can type it.
        String code = Backend.codeFor("13700000003");

        fill(code + "1", "reset99", "reset99");
        assertEquals("请输入正确的验证码！", ShadowToast.getTextOfLatestToast());
        fill(code, "reset99", "reset98");
        assertEquals("两次密码输入不一致！", ShadowToast.getTextOfLatestToast());

        // A correct reset also signs in: the backend holds the new password and uid 3 is saved.
        fill(code, "reset99", "reset99");
        Wait.until(() -> "登录成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("reset99", Backend.userByPhone("13700000003").get("pwd"));
        assertEquals("3", SharePreferenceUtils.get(activity, "uid", ""));
    }

    @Test
    public void unknownPhoneGetsNoCode() {
        type(R.id.et_phone, "13500000000");
        activity.findViewById(R.id.btn_send_yzm).performClick();
        // An unregistered phone is refused with a toast.
        Wait.until(() -> "该手机号未注册".equals(ShadowToast.getTextOfLatestToast()));
    }
}
