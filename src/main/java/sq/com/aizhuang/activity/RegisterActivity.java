/*
 * Serves both phone registration and binding a third-party account to a phone; the "from" extra
 * chooses the mode and the matching title and button text. handleClick checks the phone, code,
 * password and agreement box in order, then calls register or bind. Registering posts the form
 * and, on success, logs in with the same phone and password, stores uid and phone in preferences
 * and finishes. Binding stores the uid the server returns. Requesting an SMS code starts a
 * 60-second countdown on the send button, and a scan screen can return an invite code.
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

public class RegisterActivity extends BaseActivity {
    /**
     * Request code for the scan screen; onActivityResult accepts a result only with this code.
     */
    private static final int REQUEST_RESULT = 0;
    private Toolbar toolbar;
    private EditText etPhone;
    private Button btnSendYzm;
    private EditText etYzm;
    private EditText etPsw;
    private Button bnRegister;
    private CheckBox cb;
    /**
     * Built once in initUI and set to null in onDestroy.
     */
    private TimeCount time;
    private TextView tvAgreement;
    private ImageView ivScan;
    private EditText etInvite;

    /**
     * "register" selects registration; any other value, including null, selects binding and is
     * also sent to the server as the bind "type".
     */
    private String from;


    @Override
    public int setView() {
        return R.layout.activity_register;
    }

    @Override
    public void initUI() {
        // 初始化状态栏
        if (StatusBarFontUtils.StatusBarLightMode(this)==0){
            StatusBarUtil.setTranslucent(this, 50);
        }else {
            StatusBarUtil.setColorNoTranslucent(this, ContextCompat.getColor(this,R.color.color_FFFFFF));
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
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        // 60000 ms total with a 1000 ms interval; each tick shows whole seconds by integer
        // division, so 59999 ms remaining displays 59.
        time = new TimeCount(60000,1000);
        from = getIntent().getStringExtra("from");
        // Prefills the invite code passed by the caller; a missing extra gives null, which an
        // EditText shows as empty.
        etInvite.setText(getIntent().getStringExtra("CODE"));
        if ("register".equals(from)){
            title.setText(getString(R.string.register));
            bnRegister.setText(getString(R.string.register));
        }else {
            title.setText(getString(R.string.bind_third));
            bnRegister.setText(getString(R.string.bind));
        }

    }

    @Override
    public void initData() {

    }

    @Override
    public void addListener() {
        btnSendYzm.setOnClickListener(this);
        bnRegister.setOnClickListener(this);
        tvAgreement.setOnClickListener(this);
        ivScan.setOnClickListener(this);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Ignores results from other request codes, cancelled scans and results without data.
        if (requestCode == REQUEST_RESULT && RESULT_OK == resultCode){
            if (null!=data){
                etInvite.setText(data.getStringExtra("CODE"));
            }
        }
    }

    @Override
    public void handleClick(View v) {
        switch (v.getId()) {
            case R.id.tv_agreement:
                startActivity(getIntent(UserAgreementActivity.class).putExtra("from","UserAgreement"));
                break;
            case R.id.bn_register:
                // Checks run in order on trimmed text, and the first failure shows its message and
                // stops; the server is contacted only when every check passes.
                if (TextUtils.isEmpty(etPhone.getText().toString().trim())){
                    showShort("请输入手机号!");
                }else if (!SomeUtils.isPhone(etPhone.getText().toString().trim())){
                    showShort("请输入合理的手机号码!");
                }else if (TextUtils.isEmpty(etYzm.getText().toString().trim())){
                    showShort("请输入验证码！");
                }else if (TextUtils.isEmpty(etPsw.getText().toString().trim())){
                    showShort("请输入密码！");
                }else if (!cb.isChecked()){
                    showShort("请先阅读用户协议！");
                }else {
                    if ("register".equals(from)) {
                        register();
                    }else {
                        bind();
                    }
                }
                break;
            case R.id.btn_send_yzm:
                if (TextUtils.isEmpty(etPhone.getText().toString().trim())){
                    showShort("请输入手机号");
                }else if (!SomeUtils.isPhone(etPhone.getText().toString().trim())){
                    showShort("请输入合理的手机号码");
                }else {
                    sendYZM();
                }
                break;
            case R.id.iv_scan:
                // Tells the scan screen it was opened from registration; the invite code comes
                // back through onActivityResult.
                startActivityForResult(getIntent(ScanActivity.class).putExtra("from","register"),REQUEST_RESULT);
                break;
        }
    }

    private void register() {
        // The dialog stays up on success until login finishes; it is hidden here only on a non-"1"
        // status or a network error.
        showWaitingDialog("");
        HashMap<String, String> params = new HashMap<>();
        params.put("phone",etPhone.getText().toString().trim());
        params.put("pwd",etPsw.getText().toString().trim());
        params.put("code",etYzm.getText().toString().trim());
        // The invite key is added only when the field is not blank, so no empty invite is sent.
        if (!TextUtils.isEmpty(etInvite.getText().toString().trim()))
            params.put("invite",etInvite.getText().toString().trim());

        MyStringRequset.post("http://www.server.example/app/index.php?g=Account&m=Login&a=register", params, new VolleyCallbackHandler() {
            @Override
            public void onSuccess(String s) {
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    String status = jsonObject.optString("status");
                    String data = jsonObject.optString("data");
                    // The server's "data" text is shown whatever the status.
                    showShort(data);
                    if (!"1".equals(status)) hideWaitingDialog();
                    if ("1".equals(status)){
                       // Login reuses the phone and password still in the fields. LoginActivity is
                       // closed through AppManager so that finishing here does not return to it.
                       login();
                        AppManager.getInstance().finishActivity(LoginActivity.class);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(VolleyError volleyError) {
                hideWaitingDialog();
            }
        },this);
    }

    private void login() {
        // Initial capacity 2 matches the two parameters.
        HashMap<String, String> params = new HashMap<>(2);
        params.put("phone", etPhone.getText().toString().trim());
        params.put("pwd",etPsw.getText().toString().trim());
        MyStringRequset.post("http://www.server.example/app/index.php?g=Account&m=Login&a=login", params, new VolleyCallbackHandler() {
            @Override
            public void onSuccess(String s) {
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    String status = jsonObject.optString("status");
                    if ("1".equals(status)){
                        // On success, "data" is an object holding id, user_login and binding.
                        JSONObject data = jsonObject.optJSONObject("data");
                        String id = data.optString("id");
                        String user_login = data.optString("user_login");
                        String binding = data.optString("binding");
                        showShort("登录成功");
                        SharePreferenceUtils.put(RegisterActivity.this,"uid",id);
                        SharePreferenceUtils.put(RegisterActivity.this,"phone",user_login);
                        // The push alias is set to the phone number only when binding is "0".
                        if ("0".equals(binding)) {
                            JPushInterface.setAlias(getApplicationContext(), 1,etPhone.getText().toString().trim());
                        }
                        hideWaitingDialog();
                        // Closes only after uid and phone are saved, so the next screen can read
                        // them.
                        finish();
                    }else {
                        hideWaitingDialog();
                        showShort("登录失败");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(VolleyError volleyError) {
                hideWaitingDialog();
            }
        },this);
    }

    private void sendYZM() {
        HashMap<String, String> params = new HashMap<>(2);
        params.put("phone",etPhone.getText().toString().trim());
        params.put("type","1");
        MyStringRequset.post("http://www.server.example/app/index.php?g=Account&m=Index&a=SMSCode", params, new VolleyCallbackHandler() {
            @Override
            public void onSuccess(String s) {
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    String status = jsonObject.optString("status");
                    String data = jsonObject.optString("data");
                    // On a non-"1" status the server's message is shown and the countdown is not
                    // started, so the user can retry at once.
                    if (!"1".equals(status)){

                        showShort(data);
                    }else {
                        if (time != null) time.start();//页面已关闭时不再倒计时
                        showShort(getString(R.string.tip5));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(VolleyError volleyError) {

            }
        },this);
    }

    private class TimeCount extends CountDownTimer{
        TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            // Runs after the full 60 seconds and makes the button clickable again.
            btnSendYzm.setText("点击再次发送");
            btnSendYzm.setClickable(true);
            btnSendYzm.setBackgroundResource(R.drawable.btn_send_yzm_normal);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Each tick keeps the button disabled and updates its text; with 45000 ms remaining it
            // shows "已发送45秒".
            btnSendYzm.setClickable(false);
            btnSendYzm.setText("已发送"+millisUntilFinished/1000+"秒");
            btnSendYzm.setBackgroundResource(R.drawable.btn_send_yzm_sended);
        }
    }
    private void bind(){
        HashMap<String,String> params = new HashMap<>();
        params.put("phone", etPhone.getText().toString().trim());
        params.put("pwd",etPsw.getText().toString().trim());
        params.put("code",etYzm.getText().toString().trim());
        // The third-party identifier, nickname and avatar all come from the launching intent;
        // "from" is reused as the account type.
        params.put("third",getIntent().getStringExtra("third"));
        params.put("type",getIntent().getStringExtra("from"));
        params.put("user_nicename",getIntent().getStringExtra("name"));
        params.put("avatar",getIntent().getStringExtra("avatar"));
        if (!TextUtils.isEmpty(etInvite.getText().toString().trim()))
            params.put("invite",etInvite.getText().toString().trim());

        // Logs each identifying value sent in the bind request.
        Log.e("tag","phone:"+ etPhone.getText().toString().trim());
        Log.e("tag","third:"+getIntent().getStringExtra("third"));
        Log.e("tag","type:"+getIntent().getStringExtra("from"));
        Log.e("tag","user_nicename:"+getIntent().getStringExtra("name"));
        Log.e("tag","avatar:"+getIntent().getStringExtra("avatar"));

        MyStringRequset.post("http://www.server.example/app/index.php?g=Account&m=Login&a=bound", params, new VolleyCallbackHandler() {
            @Override
            public void onSuccess(String s) {
                Log.e("tag",s);
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    String status = jsonObject.optString("status");
                    String data = jsonObject.optString("data");
                    // On success "data" is a plain uid string, unlike the object that login
                    // returns.
                    if ("1".equals(status)){
                        AppManager.getInstance().finishActivity(LoginActivity.class);
                        // 绑定别名
                        JPushInterface.setAlias(getApplicationContext(), 1, etPhone.getText().toString().trim());

                        // Saves the trimmed phone and the returned uid to preferences before
                        // finishing.
                        SharePreferenceUtils.put(context,"phone",etPhone.getText().toString().trim());
                        SharePreferenceUtils.put(context,"uid",data);
                        finish();
                    }else {
                        // On failure "data" holds the server's message and the screen stays open.
                        showShort(data);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(VolleyError volleyError) {

            }
        },this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // With the timer reference cleared, a late SMS reply finds it null and does not start a
        // countdown.
        time = null;
    }

    /**
     * Posts only the uid; both callbacks are empty, so neither success nor failure has any effect
     * here.
     */
    private void updateAliasBind(String uid) {
        HashMap<String,String> params = new HashMap<>();
        params.put("uid",uid);
        MyStringRequset.post("http://www.server.example/app/index.php?g=Forpublic&m=Index&a=binding",params, new VolleyCallbackHandler() {
            @Override
            public void onSuccess(String s) {

            }

            @Override
            public void onError(VolleyError volleyError) {

            }
        },this);
    }
}
