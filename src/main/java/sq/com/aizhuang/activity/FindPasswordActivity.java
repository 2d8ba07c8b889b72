/*
 * The first recovery step checks the entered phone number and asks the server to send an SMS code.
 * On a success status it opens the code-entry screen with that number. The field is prefilled from
 * the phone saved in preferences. Checking happens in handleClick, the request in sendYZM, and
 * navigation only inside the success callback, so the next screen never opens before the server
 * has answered.
 */
package sq.com.aizhuang.activity;

import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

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
import sq.com.aizhuang.util.SomeUtils;

/**
 * 找回密码第一步：输入手机号并获取验证码
 */
public class FindPasswordActivity extends BaseActivity {

    private Toolbar toolbar;
    private EditText etPhone;
    private Button bnNext;

    @Override
    public int setView() {
        return R.layout.activity_find_password;
    }

    @Override
    public void initUI() {
        if (StatusBarFontUtils.StatusBarLightMode(this) == 0) {
            StatusBarUtil.setTranslucent(this, 50);
        } else {
            StatusBarUtil.setColorNoTranslucent(this, ContextCompat.getColor(this, R.color.color_FFFFFF));
        }
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        etPhone = (EditText) findViewById(R.id.et_phone);
        bnNext = (Button) findViewById(R.id.bn_next);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        // The empty-string default means that with no saved phone the field starts blank rather
        // than showing null.
        etPhone.setText((String) SharePreferenceUtils.get(this, "phone", ""));
    }

    @Override
    public void initData() {

    }

    @Override
    public void addListener() {
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        bnNext.setOnClickListener(this);
    }

    @Override
    public void handleClick(View v) {
        if (v.getId() == R.id.bn_next) {
            final String phone = etPhone.getText().toString().trim();
            // Emptiness is tested before the format check, so a blank field gets the "enter a
            // number" prompt rather than the "invalid number" one.
            if (TextUtils.isEmpty(phone)) {
                showShort("请输入手机号");
            } else if (!SomeUtils.isPhone(phone)) {
                showShort("请输入合理的手机号码");
            } else {
                sendYZM(phone);
            }
        }
    }

    private void sendYZM(final String phone) {
        // The initial capacity of 2 matches the two form parameters put into the map.
        HashMap<String, String> params = new HashMap<>(2);
        params.put("phone", phone);
        params.put("type", "2");
        MyStringRequset.post("http://www.app.example/api/index.php?g=Account&m=Index&a=SMSCode", params, new VolleyCallbackHandler() {
            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject obj = new JSONObject(response);
                    // The reply is parsed as JSON and its status field is compared as a string.
                    // Only "1" counts as success; any other value shows the reply's data field as
                    // a toast. A missing status gives an empty string, which also takes the
                    // failure branch.
                    if ("1".equals(obj.optString("status"))) {
                        showShort(getString(R.string.tip5));
                        // The phone is captured as final so this anonymous callback can pass it on
                        // as an extra to the next step.
                        startActivity(getIntent(EnterCodeActivity.class).putExtra("phone", phone));
                    } else {
                        showShort(obj.optString("data"));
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
}
