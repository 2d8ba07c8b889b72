/*
 * An Android login screen that signs a user in to the account server with a phone number and
 * password, or starts a QQ, WeChat or Weibo authorization. For QQ, qqLogin either runs the Tencent
 * login or reuses a cached token; BaseUiListener first receives the token reply and then the
 * profile requested by updateUserInfo, which MyHandler hands to thirdLogin. For Weibo, the
 * SsoHandler result reaches SelfWbAuthListener, then getWbSelfInfo fetches the profile and calls
 * thirdLogin. A successful login stores uid and phone in shared preferences, sets the JPush alias
 * and closes the screen. The WeChat path here only sends the authorization request.
 */
package sq.com.aizhuang.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.android.volley.VolleyError;
import com.jaeger.library.StatusBarUtil;
import com.netease.demo.live.util.StatusBarFontUtils;
import com.sina.weibo.sdk.auth.AccessTokenKeeper;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WbAuthListener;
import com.sina.weibo.sdk.auth.WbConnectErrorMessage;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.tencent.connect.UserInfo;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.lang.ref.WeakReference;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import sq.com.aizhuang.R;
import sq.com.aizhuang.base.BaseActivity;
import sq.com.aizhuang.net.MyStringRequset;
import sq.com.aizhuang.net.VolleyCallbackHandler;
import sq.com.aizhuang.util.SharePreferenceUtils;
import sq.com.aizhuang.util.SomeUtils;

public class LoginOrdActivity extends BaseActivity {
    private EditText etPhone, etPsw;
    private Button bnLogin;
    private TextView goRegister, goFindPsw;
    /**
     * Server account id from the latest successful login, parsed from the "id" field of the
     * response data.
     */
    private String uid = "";
    private Toolbar toolbar;
    private TextView tvWeixin, tvQQ, tvWeibo;
    private Tencent mTencent;
    private BaseUiListener qqLoginListener;
    /**
     * Created with the activity and nulled in onDestroy, so a QQ profile reply that arrives later
     * is dropped by the null check in BaseUiListener.
     */
    private MyHandler mHandler = new MyHandler(this);
    /**
     * QQ openid, read either from the cached preferences or from the Tencent login reply, and sent
     * as "third" when type is "qq".
     */
    private String QQOpenId;
    private IWXAPI api;
    private Oauth2AccessToken mAccessToken;
    private SsoHandler mSsoHandler;
    private SelfWbAuthListener selfWbAuthListener;
    /**
     * Weibo user id, used as the "third" value for Weibo logins.
     */
    private String id;
    /**
     * Nickname and avatar come from the QQ or Weibo profile and are passed to RegisterActivity
     * when the server answers status "2".
     */
    private String name;
    private String avatar;

    @Override
    public int setView() {
        return R.layout.activity_login_ord;
    }

    @Override
    public void initUI() {
        // When StatusBarLightMode returns 0, the status bar is made translucent with alpha 50; any
        // other result gives a solid white bar.
        if (StatusBarFontUtils.StatusBarLightMode(this) == 0) {
            StatusBarUtil.setTranslucent(this, 50);
        } else {
            StatusBarUtil.setColorNoTranslucent(this, ContextCompat.getColor(this, R.color.color_FFFFFF));
        }
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        etPhone = (EditText) findViewById(R.id.et_phone);
        etPsw = (EditText) findViewById(R.id.et_psw);
        bnLogin = (Button) findViewById(R.id.bn_login);
        goRegister = (TextView) findViewById(R.id.go_register);
        goFindPsw = (TextView) findViewById(R.id.go_find_psw);
        tvWeixin = (TextView) findViewById(R.id.tv_weixin);
        tvQQ = (TextView) findViewById(R.id.tv_QQ);
        tvWeibo = (TextView) findViewById(R.id.tv_weibo);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        // Prefills the phone field from the "phone" preference, which login and thirdLogin write
        // after a success.
        if (SharePreferenceUtils.contains(this, "phone")) {
            String phone = (String) SharePreferenceUtils.get(this, "phone", "");
            etPhone.setText(phone);
        }
    }

    @Override
    public void initData() {
    }

    @Override
    public void addListener() {
        goRegister.setOnClickListener(this);
        goFindPsw.setOnClickListener(this);
        bnLogin.setOnClickListener(this);
        tvWeixin.setOnClickListener(this);
        tvQQ.setOnClickListener(this);
        tvWeibo.setOnClickListener(this);
        // The toolbar navigation icon just closes this screen.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public void handleClick(View v) {
        switch (v.getId()) {
            case R.id.go_register:
                startActivity(getIntent(RegisterActivity.class).putExtra("from", "register"));
                break;
            case R.id.go_find_psw:
                startActivity(ForgetPswActivity.class);
                break;
            // Checks run in order: empty phone, then phone format via SomeUtils.isPhone, then
            // empty password; login runs only when all pass. Input is trimmed, so whitespace alone
            // counts as empty.
            case R.id.bn_login:
                if (TextUtils.isEmpty(etPhone.getText().toString().trim())) {
                    showShort("请输入手机号！");
                } else {
                    if (SomeUtils.isPhone(etPhone.getText().toString().trim())) {
                        if (TextUtils.isEmpty(etPsw.getText().toString().trim())) {
                            showShort("请输入密码！");
                        } else {
                            //执行登录操作
                            login();
                        }
                    } else {
                        showShort("请输入合理的手机号码！");
                    }
                }
                break;
            case R.id.tv_weixin:
                weixinLogin();
                break;
            case R.id.tv_QQ:
                qqLogin();
                break;
            case R.id.tv_weibo:
                sinaLogin();
                break;
        }
    }

    /**
     * Posts the trimmed phone and password as "phone" and "pwd" to the login endpoint.
     */
    private void login() {
        HashMap<String, String> params = new HashMap<>(2);
        params.put("phone", etPhone.getText().toString().trim());
        params.put("pwd", etPsw.getText().toString().trim());
        String url = "http://api.example/index.php?g=Account&m=Login&a=login";
        MyStringRequset.post(url, params, new VolleyCallbackHandler() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // Only status "1" is success; any other value, including a missing field
                    // (optString returns ""), shows the failure toast, and a parse error is only
                    // printed.
                    if ("1".equals(jsonObject.optString("status"))) {
                        //登录成功
                        JSONObject data = jsonObject.optJSONObject("data");
                        uid = data.optString("id");
                        String user_login = data.optString("user_login");
                        data.optString("binding");
                        showShort("登录成功");
                        SharePreferenceUtils.put(LoginOrdActivity.this, "uid", uid);
                        // The server's user_login is saved as "phone", which initUI later shows in
                        // the phone field.
                        SharePreferenceUtils.put(context, "phone", user_login);
                        //设置别名
                        JPushInterface.setAlias(getApplicationContext(), 1, etPhone.getText().toString().trim());
                        finish();
                    } else {
                        showShort("登录失败");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // Network errors give the user no message.
            @Override
            public void onError(VolleyError error) {
            }
        }, this);

    }

    public void qqLogin() {
        if (mTencent == null) {
            mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", getApplicationContext());
        }
        if (qqLoginListener == null) {
            qqLoginListener = new BaseUiListener();
        }
        // The stored "expires" is an absolute time in milliseconds; it becomes remaining seconds.
        // Example: stored now + 7,200,000 gives 7200, so the cached token is reused. The default 0
        // gives a negative result, so a full login starts.
        long now = System.currentTimeMillis();
        long expires = (Long) SharePreferenceUtils.get(getApplicationContext(), "expires", 0L);
        expires -= now;
        expires /= 1000;
        if (expires <= 0) {
            mTencent.login(this, "all", qqLoginListener);
        } else {
            String token = (String) SharePreferenceUtils.get(getApplicationContext(), "token", "");
            QQOpenId = (String) SharePreferenceUtils.get(getApplicationContext(), "openId", "");
            // The cached path passes the remaining seconds, so initOpenidAndToken recomputes the
            // same absolute expiry, re-saves it and then asks for the profile.
            initOpenidAndToken(token, String.valueOf(expires), QQOpenId);
        }
    }

    /**
     * Values are saved and applied to mTencent only when token, expiry and openid are all
     * non-empty, but updateUserInfo runs in every case.
     */
    public void initOpenidAndToken(String token, String expires, String openId) {
        if (!(TextUtils.isEmpty(token)) &&
                !(TextUtils.isEmpty(expires)) &&
                !(TextUtils.isEmpty(openId))) {
            long time = System.currentTimeMillis();
            // Turns seconds into an absolute millisecond time. For example, "7776000" gives now +
            // 7,776,000,000. A non-numeric value makes Long.parseLong throw NumberFormatException.
            long expiration = time + Long.parseLong(expires) * 1000;
            SharePreferenceUtils.put(getApplicationContext(), "token", token);
            SharePreferenceUtils.put(getApplicationContext(), "expires", expiration);
            SharePreferenceUtils.put(getApplicationContext(), "openId", openId);
            if (mTencent != null) {
                mTencent.setAccessToken(token, expires);
                mTencent.setOpenId(openId);
            }
        }
        updateUserInfo();
    }

    /**
     * One listener serves both the login call and the profile call, telling the replies apart by
     * their content.
     */
    private class BaseUiListener implements IUiListener {

        @Override
        public void onComplete(Object o) {
            String QQStr = o.toString();
            // A reply containing "openid" is handled as the login token; otherwise one containing
            // "nickname" is handled as the profile; anything else is ignored.
            if (QQStr.contains("openid")) {
                try {
                    JSONObject jsonObject = new JSONObject(QQStr);
                    String token = jsonObject.getString("access_token");
                    String expires = jsonObject.getString("expires_in");
                    QQOpenId = jsonObject.getString("openid");
                    initOpenidAndToken(token, expires, QQOpenId);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            } else if (QQStr.contains("nickname")) {
                // The profile is posted to MyHandler with what 0 and handled there.
                Message message = new Message();
                message.obj = QQStr;
                message.what = 0;
                if (mHandler != null) mHandler.sendMessage(message);//页面已销毁时丢弃
            }
        }

        @Override
        public void onError(UiError uiError) {
            showShort("QQ登录出错");
        }

        @Override
        public void onCancel() {
            showShort("取消QQ登录");
        }
    }

    /**
     * Static, holding the activity only through a WeakReference, so queued messages do not keep
     * the activity strongly referenced.
     */
    private static class MyHandler extends Handler {
        private WeakReference<Activity> mActivity;

        MyHandler(Activity activity) {
            mActivity = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            // Only messages with what 0, the QQ profile, are handled; the JSON is parsed again
            // from msg.obj.
            if (msg.what == 0) {
                JSONObject userInfoJson;
                try {
                    userInfoJson = new JSONObject(msg.obj.toString());
                    if (userInfoJson.has("nickname")) {
                        // The cast holds because the handler is only constructed with this
                        // activity.
                        LoginOrdActivity activity = (LoginOrdActivity) mActivity.get();
                        // figureurl_qq_2 is taken as the avatar URL, and the flow then continues
                        // as a "qq" third-party login.
                        activity.avatar = userInfoJson.optString("figureurl_qq_2");
                        activity.name = userInfoJson.optString("nickname");
                        activity.thirdLogin("qq");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            super.handleMessage(msg);
        }
    }

    /**
     * The profile reply comes back to qqLoginListener and takes its "nickname" branch; this needs
     * mTencent, which qqLogin creates.
     */
    private void updateUserInfo() {
        UserInfo userInfo = new UserInfo(this, mTencent.getQQToken());
        userInfo.getUserInfo(qqLoginListener);
    }

    /**
     * Forwards the result to the QQ and Weibo SDKs, each only if its login was started here, since
     * both fields start null.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (qqLoginListener != null) {
            Tencent.onActivityResultData(requestCode, resultCode, data, qqLoginListener);
        }
        if (mSsoHandler != null) {
            mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
        }
    }

    /**
     * The API object is created once; the request asks for scope snsapi_userinfo with a fixed
     * state string, and no reply is handled in this activity.
     */
    private void weixinLogin() {
        if (api == null) {
            api = WXAPIFactory.createWXAPI(getApplicationContext(), "YOUR_WX_APP_ID");
        }
        final SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = "aizhuang_wx_login";
        api.sendReq(req);
    }

    /**
     * The handler and listener are created lazily and reused on later taps; onActivityResult
     * relies on mSsoHandler being set.
     */
    private void sinaLogin() {
        if (mSsoHandler == null) {
            mSsoHandler = new SsoHandler(this);
        }
        if (selfWbAuthListener == null) {
            selfWbAuthListener = new SelfWbAuthListener();
        }
        mSsoHandler.authorizeClientSso(selfWbAuthListener);
    }

    private class SelfWbAuthListener implements WbAuthListener {
        @Override
        public void onSuccess(final Oauth2AccessToken token) {
            // The token is handled on the UI thread.
            LoginOrdActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mAccessToken = token;
                    // Only a valid session is saved through AccessTokenKeeper and leads to the
                    // profile request; an invalid token is dropped without a message.
                    if (mAccessToken.isSessionValid()) {
                        AccessTokenKeeper.writeAccessToken(LoginOrdActivity.this, mAccessToken);
                        getWbSelfInfo();
                    }
                }
            });

        }

        @Override
        public void cancel() {
            showShort("取消授权");
        }

        @Override
        public void onFailure(WbConnectErrorMessage errorMessage) {
            showShort(errorMessage.getErrorMessage());
        }
    }

    private void getWbSelfInfo() {
        // The token and uid are added as query parameters to the Weibo users/show request.
        String url = "https://api.weibo.com/2/users/show.json?access_token=" + mAccessToken.getToken() + "&uid=" + mAccessToken.getUid();
        MyStringRequset.get(url, new VolleyCallbackHandler() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    avatar = jsonObject.optString("profile_image_url");
                    name = jsonObject.optString("name");
                    // The profile id becomes the "third" value that thirdLogin sends for "weibo".
                    id = jsonObject.optString("id");
                    thirdLogin("weibo");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(VolleyError error) {
            }
        }, this);
    }

    /**
     * "third" is set only for "qq" or "weibo"; any other source sends only "type".
     */
    private void thirdLogin(final String from) {
        HashMap<String, String> params = new HashMap<>(2);
        if ("qq".equals(from)) {
            params.put("third", QQOpenId);
        } else if ("weibo".equals(from)) {
            params.put("third", id);
        }
        params.put("type", from);
        String url = "http://api.example/index.php?g=Account&m=Login&a=third_login";
        MyStringRequset.post(url, params, new VolleyCallbackHandler() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    String status = jsonObject.optString("status");
                    // Status "1" finishes the login as login() does, but the JPush alias is the
                    // server's user_login, not typed input.
                    if ("1".equals(status)) {
                        JSONObject data = jsonObject.optJSONObject("data");
                        uid = data.optString("id");
                        data.optString("binding");
                        String user_login = data.optString("user_login");
                        showShort("登录成功");
                        SharePreferenceUtils.put(context, "uid", uid);
                        SharePreferenceUtils.put(context, "phone", user_login);
                        //设置别名
                        JPushInterface.setAlias(getApplicationContext(), 1, user_login);
                        finish();
                    } else if ("2".equals(status)) {
                        Intent intent = getIntent(RegisterActivity.class);
                        intent.putExtra("from", from).putExtra("avatar", avatar).putExtra("name", name);
                        if ("qq".equals(from)) {
                            intent.putExtra("third", QQOpenId);
                        } else if ("weibo".equals(from)) {
                            intent.putExtra("third", id);
                        }
                        startActivity(intent);
                    } else {
                        showShort("登录失败");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(VolleyError error) {
            }
        }, this);

    }

    /**
     * Clears the SDK objects and the handler so late callbacks find null fields; a pending QQ
     * profile message is then discarded.
     */
    @Override
    protected void onDestroy() {
        qqLoginListener = null;
        mTencent = null;
        mHandler = null;
        api = null;
        mSsoHandler = null;
        selfWbAuthListener = null;
        super.onDestroy();
    }
}
