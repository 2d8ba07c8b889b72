/*
 * Exercises LoginOrdActivity and RegisterOrdActivity started on their own: phone-and-password
 * login, SMS-code registration, QQ login, and a register screen destroyed right after it asks for
 * a code. Each test prepares the backend first. Server answers arrive asynchronously, so the tests
 * wait on the latest toast text and then check what the screens stored: the uid preference or the
 * push alias.
 */
package sq.com.aizhuang.activity;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;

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

/** The other-version login and register screens, started directly. */
@RunWith(RobolectricTestRunner.class)
public class OrdAccountActivityTest {

    @Before
    public void setUp() {
        Wait.backend();
    }

    @Test
    public void loginOrdLogsIn() {
        // The phone and password pair belongs to fixture user 2, whose id must end up as the
        // stored uid.
        LoginOrdActivity activity = Robolectric.buildActivity(LoginOrdActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.et_phone)).setText("13900000002");
        ((EditText) activity.findViewById(R.id.et_psw)).setText("abc123");
        activity.findViewById(R.id.bn_login).performClick();
        Wait.until(() -> "登录成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("2", SharePreferenceUtils.get(activity, "uid", ""));
    }

    @Test
    public void registerOrdLeftBeforeTheCodeAnswerStaysUp() {
        // The controller is kept so the same screen can be taken through pause, stop and destroy
        // after the code is requested.
        org.robolectric.android.controller.ActivityController<RegisterOrdActivity> controller = Robolectric.buildActivity(RegisterOrdActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), RegisterOrdActivity.class).putExtra("from", "register")).setup();
        ((EditText) controller.get().findViewById(R.id.et_phone)).setText("13600000022");
        // The request is sent before the screen is destroyed; the expected toast must still appear
        // after destroy.
        controller.get().findViewById(R.id.btn_send_yzm).performClick();
        controller.pause().stop().destroy();
        Wait.until(() -> "验证码已发送，请注意查收".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void loginOrdByQqSetsThePushAliasToTheAccount() throws Exception {
        LoginOrdActivity activity = Robolectric.buildActivity(LoginOrdActivity.class).setup().get();
        // The click has to happen first, because it is what leaves a usable qqLoginListener on the
        // screen.
        activity.findViewById(R.id.tv_QQ).performClick();
        // what the QQ app would answer if it were installed: first the openid, then the profile
        com.tencent.tauth.IUiListener qq = org.robolectric.util.ReflectionHelpers.getField(activity, "qqLoginListener");
        // The openid is the value the login is keyed on; the second call supplies the nickname and
        // avatar.
        qq.onComplete(new org.json.JSONObject("{\"openid\":\"QQOPENID0001\",\"access_token\":\"T1\",\"expires_in\":\"7776000\"}"));
        qq.onComplete(new org.json.JSONObject("{\"nickname\":\"QQ球友\",\"figureurl_qq_2\":\"http://q.example/1.png\"}"));
        Wait.until(() -> "登录成功".equals(ShadowToast.getTextOfLatestToast()));
        // The alias is read from the "jpush" preferences file in mode 0, and it must equal the
        // phone of the account the openid logs into.
        assertEquals("13800000001", activity.getSharedPreferences("jpush", 0).getString("alias", ""));
    }

    @Test
    public void registerOrdRegistersWithAnSmsCode() {
        RegisterOrdActivity activity = Robolectric.buildActivity(RegisterOrdActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), RegisterOrdActivity.class).putExtra("from", "register"))
                .setup().get();
        ((EditText) activity.findViewById(R.id.et_phone)).setText("13600000021");
        // The code must have been sent, and its toast shown, before Backend.codeFor can return the
        // code issued for this phone.
        activity.findViewById(R.id.btn_send_yzm).performClick();
        Wait.until(() -> "验证码已发送，请注意查收".equals(ShadowToast.getTextOfLatestToast()));
        ((EditText) activity.findViewById(R.id.et_yzm)).setText(Backend.codeFor("13600000021"));
        ((EditText) activity.findViewById(R.id.et_psw)).setText("ord123");
        ((CheckBox) activity.findViewById(R.id.cb)).setChecked(true);
        // The agreement box must be ticked before registering, as set just above.
        activity.findViewById(R.id.bn_register).performClick();
        Wait.until(() -> "登录成功".equals(ShadowToast.getTextOfLatestToast()));
        // The stored uid must be the id of the user row just created for this phone.
        assertEquals(Backend.userByPhone("13600000021").get("id"), SharePreferenceUtils.get(activity, "uid", ""));
    }
}
