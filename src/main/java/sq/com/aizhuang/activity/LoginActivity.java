/*
 * Signs a user in, either with a phone number and password posted to the app server, or through a
 * QQ, WeChat or Weibo account. QQ sign-in reuses a token cached in SharedPreferences or runs the
 * SDK login, then asks for the user's profile; that profile reaches the main thread through
 * MyHandler and ends in thirdLogin. Weibo sign-in runs SSO authorisation, fetches the profile over
 * the Weibo REST API, then calls thirdLogin. WeChat sign-in only sends an authorisation request
 * from here. The avatar, name, id and QQOpenId fields are shared between these callbacks and must
 * be filled before thirdLogin reads them. A successful server reply stores uid and phone, may set
 * a push alias, and closes the screen.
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

public class LoginActivity extends BaseActivity {

    private EditText etPhone, etPsw;
    private TextView goRegister, goFindPsw;
    private Button bnLogin;
    private TextView tvWeixin, tvQQ, tvWeibo;
    private Toolbar toolbar;

//  （数据）
    private String uid = "";
    //  与QQ相关
    private Tencent mTencent;
    private BaseUiListener qqLoginListener;
    /**
     * Static handler holding only a weak reference, so a queued QQ profile message does not keep a
     * destroyed activity alive. It is nulled in onDestroy so late SDK callbacks drop their
     * message.
     */
    private MyHandler mHandler = new MyHandler(this);
    //  与微博相关
    private SsoHandler mSsoHandler;
    private Oauth2AccessToken mAccessToken;
    private SelfWbAuthListener selfWbAuthListener;
    //  相同信息
    private String avatar,name,id;
    /**
     * Set either from the cached openId in qqLogin or from the SDK login result, and sent as
     * "third" when type is "qq".
     */
    private String QQOpenId;
    //  与微信相关
    private IWXAPI api;


    @Override
    public void handleClick(View v) {
        switch (v.getId()) {
            case R.id.go_register:
                //  跳转到注册界面
                startActivity(getIntent(RegisterActivity.class).putExtra("from", "register"));
                break;
            case R.id.go_find_psw:
                //  跳转到找回密码界面
                startActivity(ForgetPswActivity.class);
                break;
            case R.id.bn_login:
                // The checks run in order: empty phone, badly formed phone, then empty password.
                // Only when all three pass is a request sent. The password is only checked for
                // being non-empty after trimming.
                if (TextUtils.isEmpty(etPhone.getText().toString().trim())) {
                    showShort("请输入手机号！");
                } else {
                    if (!SomeUtils.isPhone(etPhone.getText().toString().trim())) {
                        showShort("请输入合理的手机号码！");
                    } else {
                        if (TextUtils.isEmpty(etPsw.getText().toString().trim())) {
                            showShort("请输入密码！");
                        } else {
                            login();
                        }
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
     * 用户登录
     */
    private void login() {
        // Capacity 2 matches the two entries, phone and pwd.
        HashMap<String, String> params = new HashMap<>(2);
        params.put("phone", etPhone.getText().toString().trim());
        params.put("pwd", etPsw.getText().toString().trim());
        MyStringRequset.post("http://www.app-server.example/LoveBump/index.php?g=Account&m=Login&a=login", params,
                new VolleyCallbackHandler() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject resultObj = new JSONObject(result);
                    String status = resultObj.optString("status");
                    // Only status "1" counts as success. optString returns an empty string when
                    // the key is absent, so a missing status shows the failure toast.
                    if ("1".equals(status)) {
                        JSONObject data = resultObj.optJSONObject("data");
                        uid = data.optString("id");
                        String phone = data.optString("user_login");
                        String binding = data.optString("binding");
                        showShort("登录成功");
                        SharePreferenceUtils.put(LoginActivity.this, "uid", uid);
                        SharePreferenceUtils.put(context, "phone", phone);
                        //  设置别名，以实现推送
                        if ("0".equals(binding)) {
                            JPushInterface.setAlias(getApplicationContext(), 1, etPhone.getText().toString().trim());
                        }
                        // Closes the screen only after uid and phone are saved, so whichever
                        // screen reopens can read them.
                        finish();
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
        }, LoginActivity.this);
    }

    /**
     * 第三方登录
     */
    private void thirdLogin(final String type) {
        HashMap<String, String> params = new HashMap<>(2);
        // Only "qq" and "weibo" add a "third" value. Any other type sends type alone.
        if ("qq".equals(type)) {
            params.put("third", QQOpenId);
        } else if ("weibo".equals(type)) {
            params.put("third", id);
        }
        params.put("type", type);
        MyStringRequset.post("http://www.app-server.example/LoveBump/index.php?g=Account&m=Login&a=third_login", params,
                new VolleyCallbackHandler() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject resultObj = new JSONObject(result);
                    String status = resultObj.optString("status");
                    if ("1".equals(status)) {
                        JSONObject data = resultObj.optJSONObject("data");
                        uid = data.optString("id");
                        String binding = data.optString("binding");
                        String phone = data.optString("user_login");
                        showShort("登录成功");
                        SharePreferenceUtils.put(context, "uid", uid);
                        SharePreferenceUtils.put(context, "phone", phone);
                        //  设置别名，以实现推送
                        if ("0".equals(binding)) {
                            JPushInterface.setAlias(getApplicationContext(), 1, phone);
                        }
                        //  成功就销毁
                        finish();
                    } else if ("2".equals(status)) {
                        //  未注册的第三方账号，跳转到注册界面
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
                        showShort("登录失败");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(VolleyError error) {

            }
        }, LoginActivity.this);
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
    public void initUI() {
        // When StatusBarLightMode returns 0 the bar becomes translucent with alpha 50. Otherwise
        // it is painted solid white.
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
        // Prefills the phone saved by an earlier successful login.
        if (SharePreferenceUtils.contains(this, "phone")) {
            String phone = (String) SharePreferenceUtils.get(this, "phone", "");
            etPhone.setText(phone);
        }
    }

    @Override
    public void initData() {
    }

    @Override
    public int setView() {
        return R.layout.activity_login;
    }

    /*****************************************************
     * *                  第三方登录相关                  *
     *****************************************************/

    /**
     * QQ登录
     */
    public void qqLogin() {
        //  初始化
        if (mTencent == null) {
            mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", getApplicationContext());
        }
        if (qqLoginListener == null) {
            qqLoginListener = new BaseUiListener();
        }
        //  获取有效时长
        Long expires = (long) SharePreferenceUtils.get(getApplicationContext(), "expires", 0L);
        //  有效时长减去当前时间得到剩余的时间，保存的是毫秒级
        long temp = (expires - System.currentTimeMillis()) / 1000L;
        if (temp <= 0) {
            mTencent.login(LoginActivity.this, "all", qqLoginListener);
        } else {
            //  从SharedPreferences读取出保存值
            String accessToken = (String) SharePreferenceUtils.get(getApplicationContext(), "token", "");
            String openId = (String) SharePreferenceUtils.get(getApplicationContext(), "openId", "");
            QQOpenId = openId;
            //  最后的参数是s，也就是剩余的有效时间
            initOpenidAndToken(accessToken, String.valueOf(temp), openId);
        }
    }


    /**
     * 在获得到openid与token之后进行保存
     */
    public void initOpenidAndToken(String accessToken, String expires, String openId) {
        // The values are saved only when all three are non-empty. Otherwise nothing is stored, but
        // updateUserInfo still runs after the block.
        if (!TextUtils.isEmpty(accessToken) && !TextUtils.isEmpty(expires)
                && !TextUtils.isEmpty(openId)) {
            //  有效时长
            Long validTime = System.currentTimeMillis() + Long.parseLong(expires) * 1000L;
            SharePreferenceUtils.put(getApplicationContext(), "token", accessToken);
            SharePreferenceUtils.put(getApplicationContext(), "expires", validTime);
            SharePreferenceUtils.put(getApplicationContext(), "openId", openId);

            if (mTencent != null) {
                mTencent.setAccessToken(accessToken, expires);
                mTencent.setOpenId(openId);
            }
        }
        //  获取用户信息
        updateUserInfo();
    }

    private void updateUserInfo() {
        UserInfo mInfo = new UserInfo(this, mTencent.getQQToken());
        // The profile reply comes back to the same listener. It carries "nickname" but not
        // "openid", so onComplete routes it to its second branch.
        mInfo.getUserInfo(qqLoginListener);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        //  QQ登录成功则调用获取授权信息
        if (null != qqLoginListener) {
            // Each result is forwarded to the QQ and Weibo SDKs whenever their objects exist.
            // Either login flow depends on this to receive its authorisation result.
            Tencent.onActivityResultData(requestCode, resultCode, data, qqLoginListener);
        }
        //  为微博SDK设置通信数据
        if (null != mSsoHandler) {
            mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
        }
    }

    private class BaseUiListener implements IUiListener {

        @Override
        public void onComplete(Object o) {
            String resultStr = o.toString();
            //  如果返回信息内含openid，则为OpenId与token相关
            if (resultStr.contains("openid")) {
                //  openid与token
                try {
                    JSONObject resultObj = new JSONObject(resultStr);
                    String accessToken = resultObj.getString("access_token");
                    String expires = resultObj.getString("expires_in");
                    String openId = resultObj.getString("openid");
                    QQOpenId = resultObj.getString("openid");
                    initOpenidAndToken(accessToken, expires, openId);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else if (resultStr.contains("nickname")) {
                // The profile is handed to MyHandler, which was created with the activity on the
                // main thread, so thirdLogin and its UI work run there.
                Message msg = new Message();
                msg.obj = resultStr;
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

    private static class MyHandler extends Handler {

        /**
         * Weak so the handler never extends the activity's lifetime.
         */
        private WeakReference<Activity> mActivity;

        MyHandler(Activity activity) {
            mActivity = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                try {
                    JSONObject jsonObject = new JSONObject(msg.obj.toString());
                    if (jsonObject.has("nickname")) {
                        // The cast holds because the only instance is built with a LoginActivity.
                        LoginActivity activity = (LoginActivity) mActivity.get();
                        // "figureurl_qq_2" supplies the avatar URL. Both values are stored on the
                        // activity before thirdLogin reads them.
                        activity.avatar = jsonObject.optString("figureurl_qq_2");
                        activity.name = jsonObject.optString("nickname");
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
     * 微信登录
     */
    private void weixinLogin() {
        //初始化
        if (api == null) {
            api = WXAPIFactory.createWXAPI(getApplicationContext(), "YOUR_WEIXIN_APP_ID");
        }

        // The scope requests user-info permission. The state string is sent with the request for
        // the reply to be matched against.
        final SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = "aizhuang_wx_login";
        api.sendReq(req);
    }

    /**
     * 微博登录
     */
    private void sinaLogin() {
        //  初始化
        if (mSsoHandler == null) {
            mSsoHandler = new SsoHandler(this);
        }
        if (selfWbAuthListener == null) {
            selfWbAuthListener = new SelfWbAuthListener();
        }
        // Starts client SSO. The result arrives through onActivityResult, which passes it to
        // authorizeCallBack and then on to selfWbAuthListener.
        mSsoHandler.authorizeClientSso(selfWbAuthListener);
    }

    private class SelfWbAuthListener implements WbAuthListener {
        @Override
        public void onSuccess(final Oauth2AccessToken token) {
            // Moves to the UI thread before storing the token and starting the profile request.
            LoginActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mAccessToken = token;
                    // Only a valid session is saved and used. Otherwise nothing happens and no
                    // message is shown.
                    if (mAccessToken.isSessionValid()) {
                        // 保存 Token 到 SharedPreferences
                        AccessTokenKeeper.writeAccessToken(LoginActivity.this, mAccessToken);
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
        public void onFailure(WbConnectErrorMessage wbConnectErrorMessage) {
            showShort(wbConnectErrorMessage.getErrorMessage());
        }
    }

    /*********************************************
     * 新浪api2，无sdk获取用户信息
     *********************************************/
    private void getWbSelfInfo() {
        // The token and the Weibo uid from the same token are sent as query parameters.
        MyStringRequset.get("https://api.weibo.com/2/users/show.json?access_token="
                + mAccessToken.getToken()
                + "&uid=" + mAccessToken.getUid(), new VolleyCallbackHandler() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject resultObj = new JSONObject(result);
                    avatar = resultObj.optString("profile_image_url");
                    name = resultObj.optString("name");
                    // The profile fields are copied into the shared fields before thirdLogin,
                    // which reads id for "third".
                    id = resultObj.optString("id");
                    thirdLogin("weibo");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(VolleyError error) {

            }
        }, LoginActivity.this);
    }

    @Override
    protected void onDestroy() {
        // Clearing these drops the SDK objects. Because mHandler becomes null, a QQ profile reply
        // arriving afterwards is discarded at the check in onComplete.
        qqLoginListener = null;
        mTencent = null;
        mHandler = null;
        api = null;
        mSsoHandler = null;
        selfWbAuthListener = null;
        super.onDestroy();
    }
}
