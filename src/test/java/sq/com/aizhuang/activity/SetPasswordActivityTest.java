/*
 * Walks the password reset chain: FindPasswordActivity sends a code, EnterCodeActivity takes it,
 * and SetPasswordActivity saves the new password. Each screen is built from the intent the
 * previous one started, so the phone and code travel only through extras. No @Before is used, so
 * each test prepares the backend itself. The second test opens the last screen directly with a
 * code that the backend refuses.
 */
package sq.com.aizhuang.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;
import sq.com.aizhuang.R;
import sq.com.aizhuang.Wait;

@RunWith(RobolectricTestRunner.class)
public class SetPasswordActivityTest {

    @Test
    public void findEnterCodeAndSetANewPassword() {
        Wait.backend();
        FindPasswordActivity find = Robolectric.buildActivity(FindPasswordActivity.class).setup().get();
        ((EditText) find.findViewById(R.id.et_phone)).setText("13700000003");
        find.findViewById(R.id.bn_next).performClick();
        Wait.until(() -> "验证码已发送，请注意查收".equals(ShadowToast.getTextOfLatestToast()));
        // The intent started after the code is sent is what opens the code-entry screen below.
        Intent toCode = shadowOf(find).getNextStartedActivity();

        EnterCodeActivity enter = Robolectric.buildActivity(EnterCodeActivity.class, toCode).setup().get();
        ((EditText) enter.findViewById(R.id.et_yzm)).setText(Backend.codeFor("13700000003"));
        enter.findViewById(R.id.bn_next).performClick();
        Intent toSet = shadowOf(enter).getNextStartedActivity();
        // The phone must travel on to the last screen in the extras.
        assertEquals("13700000003", toSet.getStringExtra("phone"));

        SetPasswordActivity set = Robolectric.buildActivity(SetPasswordActivity.class, toSet).setup().get();
        set.findViewById(R.id.bn_sure).performClick();
        // An empty password is rejected on the device, before any request is sent.
        assertEquals("请输入密码！", ShadowToast.getTextOfLatestToast());
        ((EditText) set.findViewById(R.id.et_psw)).setText("newer77");
        set.findViewById(R.id.bn_sure).performClick();
        Wait.until(set::isFinishing);
        // The backend's pwd column holds the new password exactly as typed.
        assertEquals("newer77", Backend.userByPhone("13700000003").get("pwd"));
        // A successful reset closes all three screens of the chain, not only the last one.
        assertEquals(true, find.isFinishing() && enter.isFinishing());
    }

    @Test
    public void aRefusedResetIsShown() {
        Wait.backend();
        // The screen is opened directly with a code that the backend refuses for this phone.
        SetPasswordActivity set = Robolectric.buildActivity(SetPasswordActivity.class, new Intent(org.robolectric.RuntimeEnvironment.getApplication(),
                SetPasswordActivity.class).putExtra("phone", "13700000004").putExtra("code", "000000")).setup().get();
        ((EditText) set.findViewById(R.id.et_psw)).setText("newer44");
        set.findViewById(R.id.bn_sure).performClick();
        Wait.until(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        // After the refusal the screen stays open, so the user can try again.
        assertEquals(false, set.isFinishing());
    }
}
