package sq.com.aizhuang.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import sq.com.aizhuang.MainActivity;
import sq.com.aizhuang.R;
import sq.com.aizhuang.Wait;
import sq.com.aizhuang.util.SharePreferenceUtils;

@RunWith(RobolectricTestRunner.class)
public class PasswordLoginActivityTest {

    @Before
    public void setUp() {
        Wait.backend();
        SharePreferenceUtils.put(RuntimeEnvironment.getApplication(), "uid", "");
    }

    @Test
    public void passwordLoginSignsInAndReturnsToTheMainScreen() {
        PasswordLoginActivity activity = Robolectric.buildActivity(PasswordLoginActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.et_phone)).setText("13900000002");
        ((EditText) activity.findViewById(R.id.et_psw)).setText("abc123");
        activity.findViewById(R.id.bn_login).performClick();
        Wait.until(activity::isFinishing);
        assertEquals("2", SharePreferenceUtils.get(activity, "uid", ""));
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void wrongPasswordIsToldAndForgotOpensTheChain() {
        PasswordLoginActivity activity = Robolectric.buildActivity(PasswordLoginActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.et_phone)).setText("13900000002");
        ((EditText) activity.findViewById(R.id.et_psw)).setText("wrong1");
        activity.findViewById(R.id.bn_login).performClick();
        Wait.until(() -> "账号或密码错误".equals(ShadowToast.getTextOfLatestToast()));
        activity.findViewById(R.id.go_find_psw).performClick();
        assertEquals(FindPasswordActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
