/*
 * Tests PasswordLoginActivity for password login, a wrong password leading to the recovery screen,
 * the signed-in-elsewhere dialog that the "user_exit" extra triggers, and QQ login driven by
 * calling the captured listener directly. setUp blanks the stored uid so each test starts signed
 * out. The single-device tests follow the "only_sign" column of a fixture user. It holds the
 * device id after login, is cleared while the dialog shows, and is restored by the dialog's
 * positive button. The negative button removes the stored uid and password.
 */
package sq.com.aizhuang.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;
import android.widget.TextView;

import com.tencent.tauth.IUiListener;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import backend.Backend;

import sq.com.aizhuang.MainActivity;
import sq.com.aizhuang.R;
import sq.com.aizhuang.Wait;
import sq.com.aizhuang.util.DeviceUtils;
import sq.com.aizhuang.util.SharePreferenceUtils;

@RunWith(RobolectricTestRunner.class)
public class PasswordLoginActivityTest {

    /**
     * Passed as the "user_exit" extra; the kicked-out dialog must show exactly this text.
     */
    private static final String EXIT = "该账号已在其他设备登录，可选择重新登录";

    @Before
    public void setUp() {
        Wait.backend();
        // The uid is set to an empty string, not removed, so the tests begin without a signed-in
        // user.
        SharePreferenceUtils.put(RuntimeEnvironment.getApplication(), "uid", "");
    }

    @Test
    public void passwordLoginSignsInAndReturnsToTheMainScreen() {
        PasswordLoginActivity activity = Robolectric.buildActivity(PasswordLoginActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.et_phone)).setText("13900000002");
        ((EditText) activity.findViewById(R.id.et_psw)).setText("abc123");
        activity.findViewById(R.id.bn_login).performClick();
        // Finishing the login screen is the sign that the server answer has been handled.
        Wait.until(activity::isFinishing);
        assertEquals("2", SharePreferenceUtils.get(activity, "uid", ""));
        // A successful login starts the main screen.
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void wrongPasswordIsToldAndForgotOpensTheChain() {
        PasswordLoginActivity activity = Robolectric.buildActivity(PasswordLoginActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.et_phone)).setText("13900000002");
        ((EditText) activity.findViewById(R.id.et_psw)).setText("wrong1");
        activity.findViewById(R.id.bn_login).performClick();
        // The toast is the only sign of the refused login; the screen stays open, so its recovery
        // link can be clicked.
        Wait.until(() -> "账号或密码错误".equals(ShadowToast.getTextOfLatestToast()));
        activity.findViewById(R.id.go_find_psw).performClick();
        assertEquals(FindPasswordActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    private static AlertDialog kickedOut() {
        // The built screen is not kept; only the dialog it shows is returned.
        Robolectric.buildActivity(PasswordLoginActivity.class, new Intent(RuntimeEnvironment.getApplication(), PasswordLoginActivity.class)
                .putExtra("user_exit", EXIT)).setup();
        // The dialog only appears after an asynchronous step, so the test waits until the latest
        // dialog is an AlertDialog that is showing.
        Wait.until(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void loggedInElsewhereSignsThisDeviceOutThenLogsInAgain() {
        PasswordLoginActivity first = Robolectric.buildActivity(PasswordLoginActivity.class).setup().get();
        ((EditText) first.findViewById(R.id.et_phone)).setText("13860000600");
        ((EditText) first.findViewById(R.id.et_psw)).setText("sign600");
        first.findViewById(R.id.bn_login).performClick();
        Wait.until(first::isFinishing);
        // The device id that the login must have written into the account's only_sign column.
        String device = DeviceUtils.getUniqueId(first);
        assertEquals(device, Backend.userByPhone("13860000600").get("only_sign"));

        AlertDialog dialog = kickedOut();
        assertEquals(EXIT, ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // While the dialog is up, only_sign is already empty.
        assertEquals("", Backend.userByPhone("13860000600").get("only_sign"));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The positive button signs the device in again, writing the same device id back.
        Wait.until(() -> device.equals(Backend.userByPhone("13860000600").get("only_sign")));
    }

    @Test
    public void cancellingTheReloginForgetsTheAccount() {
        // A phone and password are stored first, so the test can show that cancelling removes the
        // password.
        SharePreferenceUtils.put(RuntimeEnvironment.getApplication(), "phone", "13860000600");
        SharePreferenceUtils.put(RuntimeEnvironment.getApplication(), "password", "sign600");
        AlertDialog dialog = kickedOut();
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // The removal happens asynchronously, so the test waits for uid to disappear before
        // checking the password.
        Wait.until(() -> !SharePreferenceUtils.contains(RuntimeEnvironment.getApplication(), "uid"));
        assertFalse(SharePreferenceUtils.contains(RuntimeEnvironment.getApplication(), "password"));
    }

    @Test
    public void aQqProfileAnsweredAfterTheScreenClosedIsDropped() throws Exception {
        org.robolectric.android.controller.ActivityController<PasswordLoginActivity> controller =
                Robolectric.buildActivity(PasswordLoginActivity.class).setup();
        controller.get().findViewById(R.id.tv_QQ).performClick();
        IUiListener qq = ReflectionHelpers.getField(controller.get(), "qqLoginListener");
        // The screen is destroyed before any QQ answer arrives.
        controller.pause().stop().destroy();
        // Only the profile answer is delivered, after destroy; no screen may be started from it.
        qq.onComplete(new JSONObject("{\"nickname\":\"QQ球友\",\"figureurl_qq_2\":\"http://q.example/600.png\"}"));
        assertEquals(null, shadowOf(controller.get()).getNextStartedActivity());
    }

    @Test
    public void unboundQqAccountIsSentToBindAPhone() throws Exception {
        PasswordLoginActivity activity = Robolectric.buildActivity(PasswordLoginActivity.class).setup().get();
        activity.findViewById(R.id.tv_QQ).performClick();
        // With no QQ app present, the click shows this toast at once, yet the listener field it
        // reads next is still in place.
        assertEquals("QQ登录出错", ShadowToast.getTextOfLatestToast());
        // what the QQ app would answer if it were installed: first the openid, then the profile
        IUiListener qq = ReflectionHelpers.getField(activity, "qqLoginListener");
        // This openid is not bound to any account in the fixture, so the login ends on the
        // phone-binding screen.
        qq.onComplete(new JSONObject("{\"openid\":\"QQOPENID0600\",\"access_token\":\"T600\",\"expires_in\":\"7776000\"}"));
        qq.onComplete(new JSONObject("{\"nickname\":\"QQ球友\",\"figureurl_qq_2\":\"http://q.example/600.png\"}"));
        // Peeking leaves the intent in place for getNextStartedActivity just below.
        Wait.until(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent bind = shadowOf(activity).getNextStartedActivity();
        assertEquals(RegisterActivity.class.getName(), bind.getComponent().getClassName());
        assertEquals("qq", bind.getStringExtra("from"));
        assertEquals("QQOPENID0600", bind.getStringExtra("third"));
        assertEquals("QQ球友", bind.getStringExtra("name"));
    }
}
