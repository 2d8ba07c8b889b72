/*
 * Exercises the sign-in screen. Valid credentials store the uid and phone and close the screen,
 * and the phone is written as push alias for one account but not for another. Local field checks,
 * a wrong password and the third-party buttons all leave nobody signed in.
 */
package sq.com.aizhuang.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import sq.com.aizhuang.R;
import sq.com.aizhuang.Wait;
import sq.com.aizhuang.util.SharePreferenceUtils;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    private LoginActivity activity;

    @Before
    public void setUp() {
        Wait.backend();
        activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    private void login(String phone, String psw) {
        ((EditText) activity.findViewById(R.id.et_phone)).setText(phone);
        ((EditText) activity.findViewById(R.id.et_psw)).setText(psw);
        activity.findViewById(R.id.bn_login).performClick();
    }

    /**
     * Reads the alias from the "jpush" preferences file; null means no alias was written.
     */
    private static String alias() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("jpush", Context.MODE_PRIVATE)
                .getString("alias", null);
    }

    @Test
    public void logsInStoresTheUserAndSetsThePushAlias() {
        // This account is expected to come back as uid 2, and its phone becomes the alias.
        login("13900000002", "abc123");
        Wait.until(() -> "登录成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("2", SharePreferenceUtils.get(activity, "uid", ""));
        assertEquals("13900000002", SharePreferenceUtils.get(activity, "phone", ""));
        assertEquals("13900000002", alias());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void boundUserGetsNoNewAlias() {
        login("13800000001", "123456");
        Wait.until(() -> "登录成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("1", SharePreferenceUtils.get(activity, "uid", ""));
        // No alias is written for this account, so the value stays null.
        assertNull(alias());
    }

    @Test
    public void wrongPasswordFails() {
        login("13900000002", "wrong");
        Wait.until(() -> "登录失败".equals(ShadowToast.getTextOfLatestToast()));
        // A failed login stores no uid key at all and keeps the screen open.
        assertFalse(SharePreferenceUtils.contains(activity, "uid"));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void emptyAndBadFieldsAreRefusedOnThePhone() {
        // All three refusals are asserted right after the click without waiting, so these checks
        // happen before any request. The seven-digit number fails the format check.
        login("", "abc123");
        assertEquals("请输入手机号！", ShadowToast.getTextOfLatestToast());
        login("1390000", "abc123");
        assertEquals("请输入合理的手机号码！", ShadowToast.getTextOfLatestToast());
        login("13900000002", "");
        assertEquals("请输入密码！", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void thirdPartyButtonsSignNobodyIn() {
        // The first two third-party buttons answer with a toast; the third is checked only for
        // leaving no uid and the screen open.
        activity.findViewById(R.id.tv_QQ).performClick();
        assertEquals("QQ登录出错", ShadowToast.getTextOfLatestToast());
        activity.findViewById(R.id.tv_weibo).performClick();
        assertEquals("未安装微博客户端", ShadowToast.getTextOfLatestToast());
        activity.findViewById(R.id.tv_weixin).performClick();
        assertFalse(SharePreferenceUtils.contains(activity, "uid"));
        assertFalse(activity.isFinishing());
    }
}
