/*
 * Implements a password reset screen where the user enters a phone number, requests an SMS code,
 * types the code and a new password twice, then submits. handleClick validates the input and
 * starts one of two chains. sendYZM posts the SMS request, keeps the code returned by the server
 * in the code field and starts the TimeCount countdown. find posts the reset and, on success,
 * calls login to sign in with the new password and closes LoginActivity. initUI must run before
 * addListener and handleClick, since it binds the views and creates the timer they use.
 */
package sq.com.aizhuang.activity;

import android.os.CountDownTimer;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import cn.jpush.android.api.JPushInterface;

import com.android.volley.VolleyError;
import com.jaeger.library.StatusBarUtil;
import com.netease.demo.live.util.StatusBarFontUtils;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import sq.com.aizhuang.R;
import sq.com.aizhuang.base.BaseActivity;
import sq.com.aizhuang.net.MyStringRequset;
import sq.com.aizhuang.net.VolleyCallbackHandler;
import sq.com.aizhuang.util.AppManager;
import sq.com.aizhuang.util.SharePreferenceUtils;
import sq.com.aizhuang.util.SomeUtils;

public class ForgetPswActivity extends BaseActivity {


    private Toolbar toolbar;
    private EditText etPhone;
    private Button btnSendYzm;
    private EditText etYzm;
    private EditText etPsw;
    private EditText etPswAgain;
    private Button bnSure;
    /**
     * Holds the data field of the last successful SMS response and starts as "-1"; the submit
     * branch compares the typed code against it.
     */
    private String code="-1";
    /**
     * Created in initUI and set to null in onDestroy; sendYZM checks for null before starting it.
     */
    private TimeCount time;
    @Override
    public void handleClick(View v) {
        // Both branches re-read and trim the phone field on every click, so leading or trailing
        // spaces never reach the server.
        switch (v.getId()){
            case R.id.btn_send_yzm:
                if (TextUtils.isEmpty(etPhone.getText().toString().trim())) {
                    showShort("请输入手机号");
                    return;
                }
                if (!SomeUtils.isPhone(etPhone.getText().toString().trim())) {
                    showShort("请输入合理的手机号码");
                    return;
                }
                sendYZM();
                break;
            case R.id.bn_sure:
                // Checks run in order and only the first failing one is shown. The typed code must
                // equal the stored code after trimming, and both password fields must match after
                // trimming, before find is called.
                if(TextUtils.isEmpty(etPhone.getText().toString().trim())){
                    showShort("请输入手机号!");
                }else if(!SomeUtils.isPhone(etPhone.getText().toString().trim())){
                    showShort("请输入合理的手机号码!");
                }else if(TextUtils.isEmpty(etYzm.getText().toString().trim())){
                    showShort("请输入验证码！");
                }else if(!code.equals(etYzm.getText().toString().trim())){
                    showShort("请输入正确的验证码！");
                }else if(TextUtils.isEmpty(etPsw.getText().toString().trim())){
                    showShort("请输入密码！");
                }else if(!etPsw.getText().toString().trim().equals(etPswAgain.getText().toString().trim())){
                    showShort("两次密码输入不一致！");
                }else{
                    find();
                }
                break;
        }

    }

    private void find() {
        // The waiting dialog stays open on success because login, which runs next, hides it when
        // its own request ends.
        showWaitingDialog("");
        HashMap<String,String> map=new HashMap<>(3);
        map.put("phone",etPhone.getText().toString().trim());
        map.put("pwd",etPsw.getText().toString().trim());
        map.put("code",etYzm.getText().toString().trim());
        MyStringRequset.post("http://www.app-server.example/LoveBump/index.php?g=Account&m=Login&a=forgetPwd", map, new VolleyCallbackHandler() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject jsonObject=new JSONObject(result);
                    if("1".equals(jsonObject.optString("status"))){
                        login();
                        // login is asynchronous, so LoginActivity is closed right away while the
                        // login request is still pending.
                        AppManager.getInstance().finishActivity(LoginActivity.class);
                    }else{
                        hideWaitingDialog();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(VolleyError error) {
                hideWaitingDialog();
            }
        }, this);

    }

    private void login() {
        // Signs in with the same phone and trimmed new password that were just sent to the reset
        // request.
        HashMap<String,String> map=new HashMap<>(2);
        map.put("phone",etPhone.getText().toString().trim());
        map.put("pwd",etPsw.getText().toString().trim());
        MyStringRequset.post("http://www.app-server.example/LoveBump/index.php?g=Account&m=Login&a=login", map, new VolleyCallbackHandler() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject jsonObject=new JSONObject(result);
                    if("1".equals(jsonObject.optString("status"))){
                        JSONObject data=jsonObject.optJSONObject("data");
                        String uid=data.optString("id");
                        String phone=data.optString("user_login");
                        String binding=data.optString("binding");
                        showShort("登录成功");
                        SharePreferenceUtils.put(ForgetPswActivity.this,"uid",uid);
                        SharePreferenceUtils.put(ForgetPswActivity.this,"phone",phone);
                        // The JPush alias is set to the phone number, with sequence 1, only when
                        // the server reports binding as "0".
                        if("0".equals(binding)){
                            JPushInterface.setAlias(getApplicationContext(), 1, etPhone.getText().toString().trim());
                        }
                        hideWaitingDialog();
                        // Closing here, after LoginActivity was already finished, leaves neither
                        // screen on the stack once login succeeds.
                        finish();
                    }else{
                        hideWaitingDialog();
                        showShort("登录失败");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(VolleyError error) {
                hideWaitingDialog();
            }
        }, this);
    }

    @Override
    public void initUI() {
        // A StatusBarLightMode result of 0 selects a translucent bar at level 50; any other value
        // gives a bar colored color_FFFFFF.
        if (StatusBarFontUtils.StatusBarLightMode(this) == 0) {
            StatusBarUtil.setTranslucent(this, 50);
        } else {
            StatusBarUtil.setColorNoTranslucent(this, ContextCompat.getColor(this,R.color.color_FFFFFF));
        }
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        etPhone = (EditText) findViewById(R.id.et_phone);
        btnSendYzm = (Button) findViewById(R.id.btn_send_yzm);
        etYzm = (EditText) findViewById(R.id.et_yzm);
        etPsw = (EditText) findViewById(R.id.et_psw);
        etPswAgain = (EditText) findViewById(R.id.et_psw_again);
        bnSure = (Button) findViewById(R.id.bn_sure);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        // Prefills the phone field with the number stored under "phone", the same key that login
        // writes.
        if(SharePreferenceUtils.contains(this,"phone")){
            String phone=(String)SharePreferenceUtils.get(this,"phone","");
            etPhone.setText(phone);
        }
        // Sixty seconds in total with one tick per second.
        time = new TimeCount(60000, 1000);// 构造CountDownTimer对象
    }

    @Override
    public void initData() {

    }

    @Override
    public int setView() {
        return R.layout.activity_forget_psw;
    }

    /**
     * 获取验证码
     */
    private void sendYZM() {
        HashMap<String, String> params = new HashMap<>();
        params.put("phone", etPhone.getText().toString().trim());
        params.put("type", "2");
        MyStringRequset.post("http://www.app-server.example/LoveBump/index.php?g=Account&m=Index&a=SMSCode", params, new VolleyCallbackHandler() {// 发送短信验证码
            @Override
            public void onSuccess(String content) {
                try {
                    JSONObject returnData = new JSONObject(content);
                    String status = returnData.optString("status");
                    String data = returnData.optString("data");
                    // A status of "1" means success; any other status shows the server's data
                    // field as the message.
                    if (!"1".equals(status)) {
                        showShort(data);
                    } else {
                        if (time != null) time.start();//页面已关闭时不再倒计时
                        showShort(getString(R.string.tip5));
                        // On success the data field carries the code itself, which handleClick
                        // later compares with the typed one.
                        code=data;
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
    @Override
    public void addListener() {
        btnSendYzm.setOnClickListener(this);
        bnSure.setOnClickListener(this);
        // The back arrow only closes the screen and sends no request.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }

    /**
     * Locks the send button during the countdown so a new code cannot be requested, then unlocks
     * it and restores its normal background at the end.
     */
    private class TimeCount extends CountDownTimer {
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            btnSendYzm.setText("点击再次发送");
            btnSendYzm.setClickable(true);
            btnSendYzm.setBackgroundResource(R.drawable.btn_send_yzm_normal);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            btnSendYzm.setClickable(false);
            // Integer division truncates the remaining time, so 59400 ms gives 59 and the label
            // reads 已发送59秒.
            btnSendYzm.setText("已发送" + millisUntilFinished / 1000 + "秒");
            btnSendYzm.setBackgroundResource(R.drawable.btn_send_yzm_sended);
        }
    }
    /**
     * Runs the base teardown first, then drops the timer reference that sendYZM checks before
     * starting a countdown.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        time=null;
    }
}
