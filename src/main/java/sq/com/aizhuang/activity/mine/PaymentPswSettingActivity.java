/*
 * First step of setting a payment password: checks the user's phone by SMS code before opening
 * PaymentPswSetting2Activity. initUI reads the stored phone, shows it masked and builds a
 * 60-second timer. The send-code button posts the phone with type "2". On status "1" the timer
 * starts and the returned data is kept as the expected code. The confirm button compares the typed
 * code with that value and, on a match, opens the second step and closes this screen.
 */
package sq.com.aizhuang.activity.mine;

import android.os.CountDownTimer;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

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
import sq.com.aizhuang.util.SharePreferenceUtils;

public class PaymentPswSettingActivity extends BaseActivity {

    private Toolbar toolbar;
    private TextView phoneNumber;
    private EditText etYzm;
    private Button btnYzm;
    private Button sure;
    private String phone = "";
    /**
     * Holds "-1" until a successful send replaces it with the code value returned by the server,
     * and set() compares against whatever it holds.
     */
    private String code = "-1";//验证码
    private TimeCount time;


    @Override
    public void handleClick(View v) {
        switch (v.getId()) {
            case R.id.btn_yzm:
                sendYZM();
                break;
            case R.id.sure:
                set();
                break;
        }
    }

    @Override
    public void initUI() {
        if (StatusBarFontUtils.StatusBarLightMode(this) == 0) {
            StatusBarUtil.setTranslucent(this, 50);
        } else {
            StatusBarUtil.setColorNoTranslucent(this, ContextCompat.getColor(this, R.color.color_FFFFFF));
        }

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        phoneNumber = (TextView) findViewById(R.id.phone_number);
        etYzm = (EditText) findViewById(R.id.et_yzm);
        btnYzm = (Button) findViewById(R.id.btn_yzm);
        sure = (Button) findViewById(R.id.sure);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        phone = (String) SharePreferenceUtils.get(this, "phone", "");
        // Masking is skipped when no phone is stored; otherwise substring(7) needs at least seven
        // characters.
        if (!TextUtils.isEmpty(phone)) {
            // mask the 4th to 7th digits
            phoneNumber.setText(phone.substring(0, 3) + "****" + phone.substring(7));
        }
        // The countdown runs for 60,000 ms in total and calls onTick about once every 1,000 ms.
        time = new TimeCount(60 * 1000, 1000);//构造CountDownTimer对象
    }

    private void sendYZM() {
        HashMap<String, String> params = new HashMap<>();
        params.put("phone", phone);
        params.put("type", "2");
        MyStringRequset.post("http://www.host.example/LoveBump/index.php?g=Account&m=Index&a=SMSCode", params, new VolleyCallbackHandler() {

            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String status = jsonObject.optString("status");
                    String data = jsonObject.optString("data");
                    // When the status is not "1", the data field is treated as the error text and
                    // shown as is.
                    if (!"1".equals(status)) {
                        showShort(data);
                    } else {
                        // The timer is started only after the server accepts the request, so a
                        // failed send leaves the button clickable.
                        time.start();
                        showShort(getString(R.string.tip5));
                        code = data;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(VolleyError volleyError) {

            }

        }, this);
    }

    @Override
    public void initData() {

    }

    @Override
    public void addListener() {
        btnYzm.setOnClickListener(this);
        sure.setOnClickListener(this);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void set() {
        // Leading and trailing spaces in the typed code are trimmed before the exact string
        // comparison.
        if (code.equals(etYzm.getText().toString().trim())) {
            startActivity(PaymentPswSetting2Activity.class);
            // Finishing here means pressing back on the second step returns past this screen
            // instead of to it.
            finish();
        } else {
            showShort("验证码有误！");
        }
    }

    @Override
    public int setView() {
        return R.layout.activity_payment_psw_setting;
    }


    /**
     * 短信验证码计时器
     */
    private class TimeCount extends CountDownTimer {
        TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {// 计时完毕时触发
            // Makes the button usable again and switches it back to the normal background once the
            // countdown ends.
            btnYzm.setText("点击再次发送");
            btnYzm.setClickable(true);
            btnYzm.setBackgroundResource(R.drawable.btn_send_yzm_normal);
        }

        @Override
        public void onTick(long millisUntilFinished) {// 计时过程显示
            // Each tick keeps the button disabled. Integer division truncates the remaining time,
            // so 59,987 ms is shown as 59 seconds.
            btnYzm.setClickable(false);
            btnYzm.setText("已发送" + millisUntilFinished / 1000 + "秒");
            btnYzm.setBackgroundResource(R.drawable.btn_send_yzm_sended);
        }
    }
}
