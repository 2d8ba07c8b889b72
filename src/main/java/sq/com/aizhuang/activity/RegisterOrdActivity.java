/*
 * Screen that either creates a new phone account or binds a phone number to a third-party sign-in,
 * depending on the "from" intent extra. The send-code button posts the number to an SMS endpoint
 * and, on status "1", starts a 60-second countdown that locks the button. The main button checks
 * phone, code, password and the agreement box, then calls register() or bind(). A successful
 * registration goes straight on to login(), which saves uid and phone in preferences and sets the
 * push alias. Binding saves them directly from its own response. The invite code can come from the
 * launching intent or from a scan result returned to onActivityResult.
 */
package sq.com.aizhuang.activity;

import android.content.Intent;
import android.os.CountDownTimer;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.android.volley.VolleyError;
import com.jaeger.library.StatusBarUtil;
import com.netease.demo.live.util.StatusBarFontUtils;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import sq.com.aizhuang.R;
import sq.com.aizhuang.activity.home.ScanActivity;
import sq.com.aizhuang.activity.mine.UserAgreementActivity;
import sq.com.aizhuang.base.BaseActivity;
import sq.com.aizhuang.net.MyStringRequset;
import sq.com.aizhuang.net.VolleyCallbackHandler;
import sq.com.aizhuang.util.AppManager;
import sq.com.aizhuang.util.SharePreferenceUtils;
import sq.com.aizhuang.util.SomeUtils;

public class RegisterOrdActivity extends BaseActivity {

    private EditText etPhone;
    private Button btnSendYzm;
    private EditText etYzm;
    private EditText etPsw;
    private EditText etInvite;
    private ImageView ivScan;
    private Button bnRegister;
    private CheckBox cb;
    private TextView tvAgreement;
    /**
     * Only the exact value "register" selects registration; any other value, including null,
     * selects binding, and bind() also sends this value as the "type" parameter.
     */
    private String from;
    /**
     * Countdown shared by sendYZM's success callback and onDestroy; it is set to null once the
     * screen is destroyed.
     */
    private TimeCount time;
    private Toolbar toolbar;
    /**
     * Request code passed to the scan screen and matched again in onActivityResult.
     */
    private final static int REQUEST_RESULT = 0;

    @Override
    public void initUI() {
        //设置沉浸式状态栏
        if (StatusBarFontUtils.StatusBarLightMode(this) == 0) {
            StatusBarUtil.setTranslucent(this, 50);
        } else {
            StatusBarUtil.setColorNoTranslucent(this, ContextCompat.getColor(this, R.color.color_FFFFFF));
        }
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        TextView title = (TextView) findViewById(R.id.title);

        etPhone = (EditText) findViewById(R.id.et_phone);
        btnSendYzm = (Button) findViewById(R.id.btn_send_yzm);
        etYzm = (EditText) findViewById(R.id.et_yzm);
        etPsw = (EditText) findViewById(R.id.et_psw);
        etInvite = (EditText) findViewById(R.id.et_invite);
        ivScan = (ImageView) findViewById(R.id.iv_scan);
        bnRegister = (Button) findViewById(R.id.bn_register);
        cb = (CheckBox) findViewById(R.id.cb);
        tvAgreement = (TextView) findViewById(R.id.tv_agreement);

        // The toolbar's own title is blanked so that only the layout's title TextView, filled
        // below, shows text.
        toolbar.setTitle("");
        setSupportActionBar(toolbar);

        // 60000 ms in total with a tick every 1000 ms, so the send button stays locked for about a
        // minute after each successful SMS request.
        time = new TimeCount(60000, 1000);
        from = getIntent().getStringExtra("from");
        // Prefills the invite field from the "CODE" extra; when the extra is absent the field is
        // set from null and stays empty.
        etInvite.setText(getIntent().getStringExtra("CODE"));

        // The same layout serves both modes; only the title and button text change here, and
        // handleClick picks the request.
        if ("register".equals(from)) {
            title.setText(getString(R.string.register));
            bnRegister.setText(getString(R.string.register));
        } else {
            title.setText(getString(R.string.bind_third));
            bnRegister.setText(getString(R.string.bind));
        }
    }

    @Override
    public void initData() {

    }

    @Override
    public void addListener() {
        // Registers this activity as the click listener for the four views whose ids handleClick
        // switches on.
        btnSendYzm.setOnClickListener(this);
        bnRegister.setOnClickListener(this);
        tvAgreement.setOnClickListener(this);
        ivScan.setOnClickListener(this);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public int setView() {
        return R.layout.activity_register;
    }

    @Override
    public void handleClick(View v) {
        switch (v.getId()) {
            case R.id.btn_send_yzm://发送验证码
                // The empty check comes first so an empty string never reaches SomeUtils.isPhone;
                // only a number passing both checks triggers an SMS.
                if (TextUtils.isEmpty(etPhone.getText().toString().trim())) {
                    showShort("请输入手机号");
                } else if (!SomeUtils.isPhone(etPhone.getText().toString().trim())) {
                    showShort("请输入合理的手机号码");
                } else {
                    sendYZM();
                }
                break;
            case R.id.bn_register://注册或绑定账号
                // Checks run in order and the first failure shows a toast and sends nothing; for
                // example, a valid phone, code and password with the box unchecked only shows the
                // agreement message.
                if (TextUtils.isEmpty(etPhone.getText().toString().trim())) {
                    showShort("请输入手机号!");
                } else if (!SomeUtils.isPhone(etPhone.getText().toString().trim())) {
                    showShort("请输入合理的手机号码!");
                } else if (TextUtils.isEmpty(etYzm.getText().toString().trim())) {
                    showShort("请输入验证码！");
                } else if (TextUtils.isEmpty(etPsw.getText().toString().trim())) {
                    showShort("请输入密码！");
                } else if (!cb.isChecked()) {
                    showShort("请先阅读用户协议！");
                } else if ("register".equals(from)) {
                    register();
                } else {
                    bind();
                }
                break;
            case R.id.tv_agreement:
                startActivity(getIntent(UserAgreementActivity.class).putExtra("from", "UserAgreement"));
                break;
            case R.id.iv_scan:
                // The scan result comes back through onActivityResult with REQUEST_RESULT.
                startActivityForResult(getIntent(ScanActivity.class).putExtra("from", "register"), REQUEST_RESULT);
                break;
        }
    }


    /**
     * 注册接口
     */
    private void register() {
        // The waiting dialog is hidden in both the error and success callbacks.
        showWaitingDialog("注册...");
        HashMap<String, String> params = new HashMap<>();
        params.put("phone", etPhone.getText().toString().trim());
        params.put("pwd", etPsw.getText().toString().trim());
        params.put("code", etYzm.getText().toString().trim());
        // The invite code is sent only when the trimmed field is non-empty; otherwise the key is
        // left out entirely.
        if (!TextUtils.isEmpty(etInvite.getText().toString().trim()))
            params.put("invite", etInvite.getText().toString().trim());

        MyStringRequset.post("http://www.app.example/api/index.php?g=Account&m=Login&a=register", params, new VolleyCallbackHandler() {
            @Override
            public void onError(VolleyError error) {
                hideWaitingDialog();
            }

            @Override
            public void onSuccess(String response) {
                hideWaitingDialog();
                try {
                    JSONObject obj = new JSONObject(response);
                    String code = obj.optString("status");
                    String codeMsg = obj.optString("data");
                    // The server's "data" text is shown whether or not the status is success.
                    showShort(codeMsg);
                    if ("1".equals(code)) {
                        // Success logs in with the same phone and password and finishes
                        // LoginActivity; this screen itself is finished only by login()'s success
                        // path.
                        login();
                        AppManager.getInstance().finishActivity(LoginActivity.class);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, this);
    }

    /**
     * 自动登录
     */
    private void login() {
        showWaitingDialog("登录...");
        HashMap<String, String> params = new HashMap<>(2);
        params.put("phone", etPhone.getText().toString().trim());
        params.put("pwd", etPsw.getText().toString().trim());
        MyStringRequset.post("http://www.app.example/api/index.php?g=Account&m=Login&a=login", params, new VolleyCallbackHandler() {
            @Override
            public void onError(VolleyError error) {
                hideWaitingDialog();
            }

            @Override
            public void onSuccess(String response) {
                hideWaitingDialog();
                try {
                    JSONObject obj = new JSONObject(response);
                    String code = obj.optString("status");
                    if ("1".equals(code)) {
                        // On success "data" is an object holding the user id and login name,
                        // unlike register and bind, where "data" is a plain string.
                        JSONObject data = obj.optJSONObject("data");
                        String uid = data.optString("id");
                        String phone = data.optString("user_login");
                        data.optString("binding");
                        showShort("登录成功");
                        SharePreferenceUtils.put(RegisterOrdActivity.this, "uid", uid);
                        SharePreferenceUtils.put(RegisterOrdActivity.this, "phone", phone);
                        // The push alias is the trimmed phone number, with sequence number 1.
                        JPushInterface.setAlias(getApplicationContext(), 1, etPhone.getText().toString().trim());
                        finish();
                    } else {
                        showShort("登录失败");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, this);
    }

    /**
     * 绑定接口
     */
    private void bind() {
        HashMap<String, String> params = new HashMap<>();
        params.put("phone", etPhone.getText().toString().trim());
        params.put("pwd", etPsw.getText().toString().trim());
        params.put("code", etYzm.getText().toString().trim());
        // Third-party identity, name and avatar all come from the launching intent; missing extras
        // are put into the map as null.
        params.put("third", getIntent().getStringExtra("third"));
        params.put("type", getIntent().getStringExtra("from"));
        params.put("user_nicename", getIntent().getStringExtra("name"));//名称
        params.put("avatar", getIntent().getStringExtra("avatar"));//头像地址
        if (!TextUtils.isEmpty(etInvite.getText().toString().trim()))
            params.put("invite", etInvite.getText().toString().trim());

        MyStringRequset.post("http://www.app.example/api/index.php?g=Account&m=Login&a=bound", params, new VolleyCallbackHandler() {
            @Override
            public void onError(VolleyError error) {

            }

            @Override
            public void onSuccess(String response) {
                Log.e("tag", response);
                try {
                    JSONObject obj = new JSONObject(response);
                    String code = obj.optString("status");
                    String codeMsg = obj.optString("data");

                    // On success the "data" string itself is saved as the uid; on failure it is
                    // shown as the error message.
                    if ("1".equals(code)) {
                        AppManager.getInstance().finishActivity(LoginActivity.class);
                        JPushInterface.setAlias(getApplicationContext(), 1, etPhone.getText().toString().trim());
                        // Phone and uid are saved in preferences, as login() does after
                        // registration, before this screen finishes.
                        SharePreferenceUtils.put(context, "phone", etPhone.getText().toString().trim());
                        SharePreferenceUtils.put(context, "uid", codeMsg);
                        finish();
                    } else {
                        showShort(codeMsg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }, this);
    }

    /**
     * 发送验证码接口
     */
    private void sendYZM() {

        HashMap<String, String> params = new HashMap<>(2);
        params.put("phone", etPhone.getText().toString().trim());
        params.put("type", "1");

        MyStringRequset.post("http://www.app.example/api/index.php?g=Account&m=Index&a=SMSCode", params, new VolleyCallbackHandler() {

            @Override
            public void onError(VolleyError error) {

            }

            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject obj = new JSONObject(response);
                    String code = obj.optString("status");
                    String msg = obj.optString("data");
                    // Any status other than "1" shows the server text and leaves the button
                    // clickable without a countdown.
                    if (!"1".equals(code)) {
                        showShort(msg);
                    } else {
                        if (time != null) time.start();//页面已关闭时不再倒计时
                        showShort(getString(R.string.tip5));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, this);
    }


    /**
     * Countdown that locks the send-code button while running and restores its text, click state
     * and background when it finishes.
     */
    private class TimeCount extends CountDownTimer {
        TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            // Re-enables sending once the full 60 seconds have passed.
            btnSendYzm.setText("点击再次发送");
            btnSendYzm.setClickable(true);
            btnSendYzm.setBackgroundResource(R.drawable.btn_send_yzm_normal);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Each tick re-disables the button and shows whole seconds left; for example, 42500 ms
            // remaining gives 42500 / 1000 = 42.
            btnSendYzm.setClickable(false);
            btnSendYzm.setText("已发送" + millisUntilFinished / 1000 + "秒");
            btnSendYzm.setBackgroundResource(R.drawable.btn_send_yzm_sended);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only the scan request is handled; a RESULT_OK reply with data replaces the invite field
        // with its "CODE" extra.
        if (requestCode == REQUEST_RESULT) {//扫码返回的邀请码填入输入框
            if (resultCode == RESULT_OK && data != null) {
                etInvite.setText(data.getStringExtra("CODE"));
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // With the field cleared, the null check in sendYZM's success callback skips starting the
        // countdown once the screen is gone.
        time = null;
    }

    /**
     * 更新绑定状态
     *
     * @param uid 用户id
     */
    private void updateAliasBind(String uid) {
        HashMap<String, String> params = new HashMap<>();
        params.put("uid", uid);

        MyStringRequset.post("http://www.app.example/api/index.php?g=Forpublic&m=Index&a=binding", params, new VolleyCallbackHandler() {
            @Override
            public void onError(VolleyError error) {
            }

            @Override
            public void onSuccess(String response) {
            }
        }, this);

    }
}
