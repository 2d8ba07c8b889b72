/*
 * Runs a sign-in screen that logs in by phone number and password, or through QQ or Weibo, and can
 * start a WeChat authorization request. A password login posts the trimmed fields with a device
 * id; on status "1" it stores uid, phone and password, sets the push alias and opens the main
 * screen. QQ and Weibo each gather a profile into the shared avatar, name, id and QQOpenId fields
 * and then call thirdLogin, which either signs in or hands those fields to registration. SDK
 * results only reach their listeners because onActivityResult forwards them. When started with the
 * fixed kicked-out message, initUI runs userExit, which logs out on the server and offers to log
 * in again.
 */
package sq.com.aizhuang.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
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

import sq.com.aizhuang.MainActivity;
import sq.com.aizhuang.R;
import sq.com.aizhuang.base.BaseActivity;
import sq.com.aizhuang.net.MyStringRequset;
import sq.com.aizhuang.net.VolleyCallbackHandler;
import sq.com.aizhuang.util.AppManager;
import sq.com.aizhuang.util.DeviceUtils;
import sq.com.aizhuang.util.SharePreferenceUtils;
import sq.com.aizhuang.util.SomeUtils;

/**
 * Supplies the BaseActivity hooks: setView gives the layout, initUI binds views, addListener
 * routes clicks to this activity, and handleClick dispatches them.
 */
public class PasswordLoginActivity extends BaseActivity {

    private Toolbar toolbar;
    private EditText etPhone, etPsw;
    private Button bnLogin;
    private TextView goRegister, goFindPsw, tvWeixin, tvQQ, tvWeibo;
    /**
     * Filled from the server's "id" by login or thirdLogin and then written to preferences under
     * "uid".
     */
    private String uid = "";
    /**
     * avatar and name come from the QQ profile in MyHandler or from the Weibo profile, and go to
     * registration when thirdLogin gets status "2".
     */
    private String avatar;
    private String name;
    /**
     * Set only from the Weibo profile; thirdLogin sends it as "third" for type "weibo".
     */
    private String id;
    /**
     * Comes from the QQ login response or from the stored "openId" preference, and is sent as
     * "third" for type "qq".
     */
    private String QQOpenId;
    private BaseUiListener qqLoginListener;
    private Tencent mTencent;
    /**
     * Built on the main thread with a weak link back to this activity; onDestroy sets it to null,
     * so later QQ profile responses are dropped.
     */
    private MyHandler mHandler = new MyHandler(this);
    private IWXAPI api;

    private SsoHandler mSsoHandler;
    private Oauth2AccessToken mAccessToken;
    private SelfWbAuthListener selfWbAuthListener;

    @Override
    public int setView() {
        return R.layout.activity_password_login;
    }

    @Override
    public void initUI() {
        // When StatusBarLightMode returns 0, the bar is made translucent with alpha 50; otherwise
        // it gets a solid white color.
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

        // Pre-fills the phone field with the number saved by an earlier successful login.
        if (SharePreferenceUtils.contains(this, "phone")) {
            String phone = (String) SharePreferenceUtils.get(this, "phone", "");
            etPhone.setText(phone);
        }

        String from;
        // With no extras, from becomes "" so the check below is skipped; getString can still
        // return null when the key is missing, which is why a null check follows.
        if (getIntent().getExtras() == null) {
            from = "";
        } else {
            from = getIntent().getExtras().getString("user_exit");
        }
        // Only this exact message text starts the forced-logout flow; any other value leaves the
        // screen as a plain login form.
        if (from != null && from.equals("该账号已在其他设备登录，可选择重新登录")) {
            userExit(from);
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
            case R.id.bn_login:
                // Checks run in order on trimmed text: empty phone, phone format from
                // SomeUtils.isPhone, then empty password; the first failure shows a toast and no
                // request is sent.
                if (TextUtils.isEmpty(etPhone.getText().toString().trim())) {
                    showShort("请输入手机号！");
                } else if (!SomeUtils.isPhone(etPhone.getText().toString().trim())) {
                    showShort("请输入合理的手机号码！");
                } else if (TextUtils.isEmpty(etPsw.getText().toString().trim())) {
                    showShort("请输入密码！");
                } else {
                    login();
                }
                break;
            case R.id.go_register:
                // "from" = "register" tells RegisterActivity this is a plain sign-up, unlike the
                // "qq" or "weibo" values that thirdLogin passes.
                startActivity(getIntent(RegisterActivity.class)
                        .putExtra("from", "register"));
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
            case R.id.go_find_psw:
                startActivity(FindPasswordActivity.class);
                break;
        }
    }


    /**
     * 登录接口
     */
    private void login() {
        // The waiting dialog is hidden in both onSuccess and onError, so each path removes it.
        showWaitingDialog("登录...");
        String url = "http://www.app-host.example/index.php?g=Account&m=Login&a=login";
        HashMap<String, String> map = new HashMap<>();
        map.put("phone", etPhone.getText().toString().trim());
        map.put("pwd", etPsw.getText().toString().trim());
        // The same device id is sent as only_sign by userExit when logging out.
        map.put("only_sign", DeviceUtils.getUniqueId(this));
        MyStringRequset.post(url, map, new VolleyCallbackHandler() {
            @Override
            public void onSuccess(String result) {
                hideWaitingDialog();

                // A null body counts as a server failure and shows a busy message.
                if (result == null) {
                    showShort("系统繁忙");
                    return;
                }
                try {
                    Log.e("登录返回信息", "" + result);
                    JSONObject resObj = new JSONObject(result);
                    String status = resObj.optString("status");
                    // Only status "1" means success; for any other status the server's "data"
                    // string is shown as the error text.
                    if ("1".equals(status)) {
                        showShort("登录成功");
                        JSONObject dataObj = resObj.optJSONObject("data");
                        uid = dataObj.optString("id");
                        String login_name = dataObj.optString("user_login");
                        String binding = dataObj.optString("binding");
                        // The stored password is what userExit later puts back into the field so
                        // the user can log in again with one tap.
                        SharePreferenceUtils.put(PasswordLoginActivity.this, "uid", uid);
                        SharePreferenceUtils.put(context, "phone", etPhone.getText().toString().trim());
                        SharePreferenceUtils.put(context, "password", etPsw.getText().toString().trim());

                        // The alias is the phone number with sequence 1; userExit removes it with
                        // the same sequence number.
                        JPushInterface.setAlias(getApplicationContext(), 1, etPhone.getText().toString().trim());
                        startActivity(MainActivity.class);
                        // Closes LoginActivity through AppManager and then this screen, so Back
                        // from MainActivity does not return to either login page.
                        AppManager.getInstance().finishActivity(LoginActivity.class);
                        finish();
                    } else {
                        String data = resObj.optString("data");
                        showShort(data);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onError(VolleyError error) {
                hideWaitingDialog();
                showShort(error.getMessage());
            }
        }, this);

    }

    /**
     * 第三方登录接口
     * type qq weibo
     */
    private void thirdLogin(final String type) {
        String url = "http://www.app-host.example/index.php?g=Account&m=Login&a=third_login";
        // The initial capacity of 2 fits the two keys, "third" and "type".
        HashMap<String, String> map = new HashMap<>(2);
        // The third-party id is the QQ open id or the Weibo id; a type other than these two sends
        // only "type".
        if ("qq".equals(type)) {
            map.put("third", QQOpenId);
        } else if ("weibo".equals(type)) {
            map.put("third", id);
        }
        map.put("type", type);
        MyStringRequset.post(url, map, new VolleyCallbackHandler() {
            @Override
            public void onSuccess(String result) {

                try {
                    JSONObject resObj = new JSONObject(result);
                    String status = resObj.optString("status");
                    // Status "1" means the third-party account is already linked: uid and
                    // user_login are stored, the alias is set to user_login, and only this screen
                    // is closed.
                    if ("1".equals(status)) {
                        JSONObject dataObj = resObj.optJSONObject("data");
                        uid = dataObj.optString("id");
                        String binding = dataObj.optString("binding");
                        String userLogin = dataObj.optString("user_login");
                        showShort("登录成功");
                        SharePreferenceUtils.put(context, "uid", uid);
                        SharePreferenceUtils.put(context, "phone", userLogin);
                        JPushInterface.setAlias(getApplicationContext(), 1, userLogin);
                        finish();

                    } else if ("2".equals(status)) {
                        Intent intent = getIntent(RegisterActivity.class);
                        intent.putExtra("from", type)
                                .putExtra("avatar", avatar)
                                .putExtra("name", name);
                        if ("qq".equals(type)) {
                            intent.putExtra("third", QQOpenId);
                        } else if ("weibo".equals(type)) {
                            intent.putExtra("third", id);
                        }
                        startActivity(intent);
                    } else {
                        String data = resObj.optString("data");
                        showShort(data);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // Network errors here are ignored, so the user gets no message.
            @Override
            public void onError(VolleyError error) {
            }
        }, this);
    }


    /**
     * QQ登录回调接口
     */
    private class BaseUiListener implements IUiListener {

        /**
         * The same listener gets both the QQ login result and the later getUserInfo result, and
         * they are told apart by content: a body with "openid" is the token response, and one with
         * "nickname" is the profile. So one login produces two calls: the token response triggers
         * updateUserInfo, and its answer comes back here.
         */
        @Override
        public void onComplete(Object response) {
            String str = response.toString();
            if (str.contains("openid")) {  //首次登录成功后QQ后台返回字段
                try {
                    JSONObject jsonObject = new JSONObject(str);
                    String token = jsonObject.getString("access_token");
                    String expires = jsonObject.getString("expires_in");
                    QQOpenId = jsonObject.getString("openid");
                    // initOpenidAndToken saves the token and then requests the profile, which
                    // returns to this method through the nickname branch.
                    initOpenidAndToken(token, expires, QQOpenId);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            } else if (str.contains("nickname")) {  //成功登录后QQ后台返回字段
                // Hands the profile JSON to MyHandler, so its fields are read and thirdLogin runs
                // on the main thread where the handler was created.
                Message msg = new Message();
                msg.obj = str;
                msg.what = 0;
                if (mHandler != null) mHandler.sendMessage(msg);//页面已销毁时丢弃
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
     * Static, and holding only a WeakReference, so a queued message does not keep the activity
     * strongly referenced; what == 0 marks a QQ profile.
     */
    private static class MyHandler extends Handler {
        private WeakReference<Activity> mActivity;

        MyHandler(Activity activity) {
            mActivity = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                JSONObject json = null;
                try {
                    json = new JSONObject(msg.obj.toString());
                    if (json.has("nickname")) {
                        PasswordLoginActivity activity = (PasswordLoginActivity) mActivity.get();
                        // Takes figureurl_qq_2 as the avatar and nickname as the name before
                        // thirdLogin("qq") reads those fields.
                        activity.avatar = json.optString("figureurl_qq_2");
                        activity.name = json.optString("nickname");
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
     * 使用SDK接口之前要初始化openid和token
     */
    public void initOpenidAndToken(String token, String expires, String openId) {
        if (!TextUtils.isEmpty(token) && !TextUtils.isEmpty(expires)
                && !TextUtils.isEmpty(openId)) {
            // expires is in seconds and is stored as an absolute time in milliseconds; for
            // example, "7200" becomes now + 7,200,000 ms, which qqLogin later compares with the
            // clock.
            long valueOf = System.currentTimeMillis() + Long.parseLong(expires) * 1000;
            SharePreferenceUtils.put(getApplicationContext(), "token", token);
            SharePreferenceUtils.put(getApplicationContext(), "expires", valueOf);
            SharePreferenceUtils.put(getApplicationContext(), "openId", openId);

            // The token and open id go to the SDK only if a Tencent instance exists; the
            // preferences are saved either way.
            if (mTencent != null) {
                mTencent.setAccessToken(token, expires);
                mTencent.setOpenId(openId);
            }
        }
        updateUserInfo();
    }


    /**
     * QQ登录
     */
    public void qqLogin() {

        // The Tencent instance and listener are created once and reused across taps until
        // onDestroy clears them.
        if (mTencent == null) {
            mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", this.getApplicationContext());
        }

        if (qqLoginListener == null) {
            qqLoginListener = new BaseUiListener();
        }

        // The default of 0 makes the remaining time negative, so a first-time user gets a full SDK
        // login. Integer division drops partial seconds: 999 ms left gives 0 and also forces a
        // login, while 10,500 ms left reuses the stored token with "10" as its lifetime.
        long expires = (Long) SharePreferenceUtils.get(this.getApplicationContext(), "expires", 0L);
        long l = expires - System.currentTimeMillis(); //有效期剩余时间
        long expires_time = l / 1000;  //(s)
        if (expires_time <= 0) {
            mTencent.login(this, "all", qqLoginListener);
        } else {
            String token = (String) SharePreferenceUtils.get(this.getApplicationContext(), "token", "");
            QQOpenId = (String) SharePreferenceUtils.get(this.getApplicationContext(), "openId", "");
            initOpenidAndToken(token, String.valueOf(expires_time), QQOpenId);
        }

    }

    private void updateUserInfo() {
        // Needs mTencent with a token already set; the profile arrives at qqLoginListener.
        UserInfo userInfo = new UserInfo(PasswordLoginActivity.this, mTencent.getQQToken());
        userInfo.getUserInfo(qqLoginListener);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Forwards results to the QQ SDK and to the Weibo SSO handler; without this forwarding
        // neither listener would receive its login result.
        if (qqLoginListener != null) {
            Tencent.onActivityResultData(requestCode, resultCode, data, qqLoginListener);
        }
        if (mSsoHandler != null) {
            mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
        }
    }

    /**
     * 微信登录
     */
    private void weixinLogin() {
        // Sends an authorization request with scope snsapi_userinfo and a fixed state; this class
        // reads no reply to it.
        if (api == null) {
            api = WXAPIFactory.createWXAPI(this.getApplicationContext(), "YOUR_WX_APP_ID");
        }
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = "aizhuang_wx_login";
        api.sendReq(req);
    }


    /**
     * 微博登录
     */
    private void sinaLogin() {

        // The SSO result comes back through onActivityResult, which passes it to this handler.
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
            // Runs on the UI thread; the token is saved through AccessTokenKeeper and the profile
            // fetched only when the session is valid.
            PasswordLoginActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mAccessToken = token;
                    if (mAccessToken.isSessionValid()) {
                        AccessTokenKeeper.writeAccessToken(PasswordLoginActivity.this, mAccessToken);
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
        // Asks the Weibo users/show endpoint for the authorized user's profile and copies
        // profile_image_url, name and id into the fields that thirdLogin("weibo") sends.
        String url = "https://api.weibo.com/2/users/show.json?access_token=" + mAccessToken.getToken() + "&uid=" + mAccessToken.getUid();
        MyStringRequset.get(url, new VolleyCallbackHandler() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject resObj = new JSONObject(result);
                    avatar = resObj.optString("profile_image_url");
                    name = resObj.optString("name");
                    id = resObj.optString("id");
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


    @Override
    protected void onDestroy() {
        // Clearing mHandler makes BaseUiListener drop late profile messages; clearing the SDK
        // objects makes the next login create new ones.
        qqLoginListener = null;
        mTencent = null;
        mHandler = null;
        api = null;
        mSsoHandler = null;
        selfWbAuthListener = null;
        super.onDestroy();
    }


    /**
     * 用户于其他设备登录
     */
    private void userExit(final String from) {

        // The push alias is removed before the server logout, whatever the result of the request.
        JPushInterface.deleteAlias(this, 1);
        String url = "http://www.app-host.example/index.php?g=Account&m=Login&a=out_login";
        HashMap<String, String> map = new HashMap<>(2);
        // The logout request identifies the session by the stored phone and this device's id, the
        // same pair login sent.
        map.put("phone", (String) SharePreferenceUtils.get(context, "phone", ""));
        map.put("only_sign", DeviceUtils.getUniqueId(context));
        MyStringRequset.post(url, map, new VolleyCallbackHandler() {
            @Override
            public void onSuccess(String result) {
                Log.e("用户退出", "" + result);
                // The stored phone and password are put back into the fields, and a dialog that
                // cannot be dismissed by tapping outside shows the received message.
                String phone = (String) SharePreferenceUtils.get(PasswordLoginActivity.this, "phone", "");
                final String password = (String) SharePreferenceUtils.get(PasswordLoginActivity.this, "password", "");
                etPhone.setText(phone); //恢复之前登录用户的用户名
                etPsw.setText(password);
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                AlertDialog alertDialog = builder.setCancelable(false)
                        .setTitle("提示")
                        .setMessage(from)
                        .setPositiveButton("登录", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Logs in again only when a password was stored; login() reads the
                                // fields filled above and does not repeat handleClick's checks.
                                if (password.length() > 0) {
                                    login();
                                }
                                dialog.dismiss();
                            }
                        })
                        .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Cancel clears every stored preference, including uid, phone,
                                // password and the saved QQ token, and empties the password field.
                                SharePreferenceUtils.clear(context);
                                etPsw.getText().clear();
                                dialog.dismiss();
                            }
                        })
                        .create();
                alertDialog.show();

            }

            @Override
            public void onError(VolleyError error) {
                // A failed logout is only logged, so no dialog appears.
                Log.e("用户退出失败", "" + error.getMessage());
            }

        }, this);

    }

}
