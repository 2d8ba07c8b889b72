/*
 * Checks the login password change for uid 4. A mismatched confirmation is refused at once, a
 * wrong old password is tried, and then a correct change is stored in the backend and accepted by
 * LoginActivity. modify fills the three fields and taps confirm.
 */
package sq.com.aizhuang.activity.mine;

import static org.junit.Assert.assertEquals;

import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;
import sq.com.aizhuang.R;
import sq.com.aizhuang.Wait;
import sq.com.aizhuang.activity.LoginActivity;
import sq.com.aizhuang.util.SharePreferenceUtils;

@RunWith(RobolectricTestRunner.class)
public class ModifyLoginPswActivityTest {

    private ModifyLoginPswActivity activity;

    /**
     * All three fields are set before the click, which is what reads them.
     */
    private void modify(String old, String psw, String again) {
        ((EditText) activity.findViewById(R.id.origin_psw)).setText(old);
        ((EditText) activity.findViewById(R.id.new_psw)).setText(psw);
        ((EditText) activity.findViewById(R.id.again)).setText(again);
        activity.findViewById(R.id.sure).performClick();
    }

    @Test
    public void changesThePasswordAfterCheckingTheOldOne() {
        Wait.backend();
        SharePreferenceUtils.put(RuntimeEnvironment.getApplication(), "uid", "4");
        activity = Robolectric.buildActivity(ModifyLoginPswActivity.class).setup().get();

        // The confirmation differs from the new password by one character. The refusal toast is
        // checked with no wait, so the mismatch is caught before any request goes out.
        modify("old444", "new444", "new445");
        assertEquals("两次密码输入不一致", ShadowToast.getTextOfLatestToast());
        // Wrong old password. Its reply is not asserted, and the reset below clears any toast it
        // left so it cannot meet the later wait.
        modify("bad444", "zzz999", "zzz999");
        ShadowToast.reset();
        modify("old444", "new444", "new444");
        Wait.until(() -> "修改成功".equals(ShadowToast.getTextOfLatestToast()));
        // The backend record for this phone is the one changed for uid 4.
        assertEquals("new444", Backend.userByPhone("13700000004").get("pwd"));

        // Logging in with the new password on a fresh LoginActivity proves the change took effect
        // end to end.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.et_phone)).setText("13700000004");
        ((EditText) login.findViewById(R.id.et_psw)).setText("new444");
        login.findViewById(R.id.bn_login).performClick();
        Wait.until(() -> "登录成功".equals(ShadowToast.getTextOfLatestToast()));
    }
}
