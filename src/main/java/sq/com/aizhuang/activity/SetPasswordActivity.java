/*
 * Final step of a password reset: phone and verification code come from the launch extras, and the
 * user types only the new password. All three are posted to the forgetPwd endpoint. On status "1"
 * the EnterCodeActivity and FindPasswordActivity screens are finished through AppManager, then
 * this one; otherwise the server's "data" text is shown.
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

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import sq.com.aizhuang.R;
import sq.com.aizhuang.base.BaseActivity;
import sq.com.aizhuang.net.MyStringRequset;
import sq.com.aizhuang.net.VolleyCallbackHandler;
import sq.com.aizhuang.util.AppManager;
import com.netease.demo.live.util.StatusBarFontUtils;

public class SetPasswordActivity extends BaseActivity {

    private Toolbar toolbar;
    private EditText etPsw;
    private Button bnSure;
    private String mPhone, mCode;

    @Override
    public void initUI() {
        //设置沉浸式状态栏
        if (StatusBarFontUtils.StatusBarLightMode(this) == 0) {
            StatusBarUtil.setTranslucent(this, 50);
        } else {
            StatusBarUtil.setColorNoTranslucent(this, ContextCompat.getColor(this, R.color.color_FFFFFF));
        }
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        etPsw = (EditText) findViewById(R.id.et_psw);
        bnSure = (Button) findViewById(R.id.bn_sure);
    }

    @Override
    public void initData() {
        // Without extras both values become empty strings; with extras but a missing key,
        // getString yields null.
        mPhone = getIntent().getExtras() == null ? "" : getIntent().getExtras().getString("phone");
        mCode = getIntent().getExtras() == null ? "" : getIntent().getExtras().getString("code");

    }

    @Override
    public void addListener() {
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        bnSure.setOnClickListener(this);
    }

    @Override
    public int setView() {
        return R.layout.activity_set_password;
    }

    @Override
    public void handleClick(View v) {
        switch (v.getId()) {
            case R.id.bn_sure:
                // A blank or whitespace-only password is rejected before any request is made.
                if (TextUtils.isEmpty(etPsw.getText().toString().trim()))
                    showShort("请输入密码！");
                else
                    resetPassword();
                break;
        }
    }


    private void resetPassword() {
        showWaitingDialog("设置密码...");
        // Phone and code are the values captured in initData, not re-entered here.
        HashMap<String, String> params = new HashMap<>(3);
        params.put("phone", mPhone);
        params.put("pwd", etPsw.getText().toString().trim());
        params.put("code", mCode);
        MyStringRequset.post("http://www.app.example/api/index.php?g=Account&m=Login&a=forgetPwd", params, new VolleyCallbackHandler() {
            @Override
            public void onSuccess(String response) {
                hideWaitingDialog();
                try {
                    JSONObject obj = new JSONObject(response);
                    String code = obj.optString("status");
                    if ("1".equals(code)) {
                        // Closing the earlier reset screens returns the user past the whole reset
                        // flow once this screen finishes.
                        AppManager.getInstance().finishActivity(EnterCodeActivity.class);
                        AppManager.getInstance().finishActivity(FindPasswordActivity.class);
                        finish();
                    } else {
                        showShort(obj.optString("data"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(VolleyError error) {
                // The dialog is hidden on failure too, so the screen is not left blocked after a
                // network error.
                hideWaitingDialog();
                showCenterShort(error.getMessage());
            }
        }, this);
    }

}
