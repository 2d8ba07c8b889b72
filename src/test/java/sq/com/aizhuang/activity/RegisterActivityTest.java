/*
 * Covers RegisterActivity as a plain registration screen and as the phone-binding screen for a
 * third-party account, chosen by its "from" extra. The screen sits in one field set by open, so
 * open must run before type, sendCode or submit. sendCode waits for the sent-code toast and
 * returns the code the backend issued. submit fills in the code and password and always ticks the
 * agreement box. Checks made on the device show their toast at once, while the server's answers
 * are waited for.
 */
package sq.com.aizhuang.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;
import sq.com.aizhuang.R;
import sq.com.aizhuang.Wait;
import sq.com.aizhuang.util.SharePreferenceUtils;

@RunWith(RobolectricTestRunner.class)
public class RegisterActivityTest {

    /**
     * Null until open is called; every helper below reads it.
     */
    private RegisterActivity activity;

    @Before
    public void setUp() {
        Wait.backend();
    }

    private void open(Intent intent) {
        activity = Robolectric.buildActivity(RegisterActivity.class, intent).setup().get();
    }

    /**
     * The intent for plain registration, with "from" set to "register".
     */
    private static Intent register() {
        return new Intent(RuntimeEnvironment.getApplication(), RegisterActivity.class).putExtra("from", "register");
    }

    private void type(int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /**
     * Returns the code only after the sent-code toast shows, so the backend has issued it by then.
     */
    private String sendCode(String phone) {
        type(R.id.et_phone, phone);
        activity.findViewById(R.id.btn_send_yzm).performClick();
        Wait.until(() -> "验证码已发送，请注意查收".equals(ShadowToast.getTextOfLatestToast()));
        return Backend.codeFor(phone);
    }

    /**
     * Because the box is always ticked here, the unticked case is tested by clicking the button
     * directly.
     */
    private void submit(String code, String psw) {
        type(R.id.et_yzm, code);
        type(R.id.et_psw, psw);
        ((CheckBox) activity.findViewById(R.id.cb)).setChecked(true);
        activity.findViewById(R.id.bn_register).performClick();
    }

    @Test
    public void registersWithAnSmsCodeAndLogsIn() {
        open(register());
        assertEquals("注册", ((TextView) activity.findViewById(R.id.bn_register)).getText().toString());
        String code = sendCode("13600000011");
        // The invite field holds user id "2", which the new account must record as its inviter.
        type(R.id.et_invite, "2");
        submit(code, "newpass");
        Wait.until(() -> "登录成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("2", Backend.userByPhone("13600000011").get("inviter"));
        assertEquals(Backend.userByPhone("13600000011").get("id"), SharePreferenceUtils.get(activity, "uid", ""));
        // After a successful registration the screen closes itself.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void screenAndServerChecksAreShown() {
        open(register());
        type(R.id.et_phone, "12345");
        activity.findViewById(R.id.btn_send_yzm).performClick();
        // A malformed number is rejected on the device, so the toast can be read without waiting.
        assertEquals("请输入合理的手机号码", ShadowToast.getTextOfLatestToast());
        type(R.id.et_phone, "13900000002");
        activity.findViewById(R.id.btn_send_yzm).performClick();
        // An already registered number is refused by the server, so this toast needs a wait.
        Wait.until(() -> "该手机号已注册".equals(ShadowToast.getTextOfLatestToast()));

        type(R.id.et_phone, "13600000012");
        // The new phone has no code sent; the empty code is caught on the device before any
        // request goes out.
        submit("", "pw");
        assertEquals("请输入验证码！", ShadowToast.getTextOfLatestToast());
        type(R.id.et_yzm, "000000");
        ((CheckBox) activity.findViewById(R.id.cb)).setChecked(false);
        activity.findViewById(R.id.bn_register).performClick();
        // The unticked box is checked after the code is filled in and before anything is sent.
        assertEquals("请先阅读用户协议！", ShadowToast.getTextOfLatestToast());
        submit("999999x", "pw");
        // A code that does not match is refused by the server.
        Wait.until(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        // After the refusal the latest dialog is no longer showing, no user row exists for the
        // phone, and no uid is stored.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertNull(Backend.userByPhone("13600000012"));
        assertFalse(SharePreferenceUtils.contains(activity, "uid"));
    }

    @Test
    public void bindsAThirdPartyAccountToANewPhone() {
        // The "qq" mode carries the openid in "third" plus the name and avatar, and labels the
        // button "绑定".
        open(new Intent(RuntimeEnvironment.getApplication(), RegisterActivity.class)
                .putExtra("from", "qq").putExtra("third", "QQOPENID0077")
                .putExtra("name", "QQ球友").putExtra("avatar", "http://q.example/a.png"));
        assertEquals("绑定", ((TextView) activity.findViewById(R.id.bn_register)).getText().toString());
        String code = sendCode("13600000013");
        submit(code, "qqpass");
        Wait.until(activity::isFinishing);
        // The openid is written into the new user's qq column, and the account becomes the
        // signed-in one.
        assertEquals("QQOPENID0077", Backend.userByPhone("13600000013").get("qq"));
        assertEquals(Backend.userByPhone("13600000013").get("id"), SharePreferenceUtils.get(activity, "uid", ""));
        assertEquals("13600000013", SharePreferenceUtils.get(activity, "phone", ""));
    }
}
