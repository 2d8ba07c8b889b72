/*
 * Second step of setting a payment password: the user types a six-digit password into the PswText
 * widget, and that entry is saved and cleared. The user then types it again and taps the confirm
 * button. handleClick compares the second entry with the saved one, and on a match set() posts the
 * uid and password to the server; a status of "1" shows success and closes the screen. The once
 * flag means only the first completed entry is captured. uid is read from preferences in initUI,
 * so initUI must run before set().
 */
package sq.com.aizhuang.activity.mine;

import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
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
import sq.com.aizhuang.view.PswText;

public class PaymentPswSetting2Activity extends BaseActivity {

    private Toolbar toolbar;
    private TextView tip;//提示
    private PswText pt;
    private Button sure;
    private String psw;
    private String uid;
    /**
     * Starts true and is cleared after the first completed entry, so the input callback saves psw
     * exactly once per screen.
     */
    private boolean once = true; //第一次输入


    @Override
    public void handleClick(View v) {
        if (v.getId() == R.id.sure) {
            // An empty widget means the second entry was never started; the message asks for all
            // six digits.
            if (TextUtils.isEmpty(pt.getPsw())) {
                showShort("请把6位密码填写完整！");
            } else {
                // psw is null until the first entry completes, so any attempt before then fails
                // this comparison and shows the mismatch message.
                if (!pt.getPsw().equals(psw)) {
                    showShort("两次密码填写不一致，请重新输入！");
                } else {
                    set();
                }
            }
        }
    }

    private void set() {
        HashMap<String, String> params = new HashMap<>();
        params.put("uid", uid);
        // Sends the saved first entry, which equals the second entry here because handleClick only
        // calls set() after they match.
        params.put("paypass", psw);
        MyStringRequset.post("http://www.host.example/LoveBump/index.php?g=Myinfo&m=Index&a=setPayPass", params, new VolleyCallbackHandler() {

            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String status = jsonObject.optString("status");
                    // Any other status, or a parse failure, leaves the screen open without a
                    // message, and onError does nothing either.
                    if ("1".equals(status)) {
                        showShort("设置成功");
                        finish();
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
    public void initUI() {
        if (StatusBarFontUtils.StatusBarLightMode(this) == 0) {
            StatusBarUtil.setTranslucent(this, 50);
        } else {
            StatusBarUtil.setColorNoTranslucent(this, ContextCompat.getColor(this, R.color.color_FFFFFF));
        }

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        tip = (TextView) findViewById(R.id.tip);
        pt = (PswText) findViewById(R.id.pt);
        sure = (Button) findViewById(R.id.sure);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        // Falls back to an empty string when no uid is stored, and that empty uid is what set()
        // will post.
        uid = (String) SharePreferenceUtils.get(this, "uid", "");
    }

    @Override
    public void initData() {
        pt.setInputCallBack(new PswText.InputCallBack() {//输入回调方法
            @Override
            public void onInputFinish(String psw) {
                // Later completions, such as the second entry, skip this branch, so psw keeps the
                // first value and the check is left to the confirm button.
                if (once) {//第一次输入完成
                    PaymentPswSetting2Activity.this.psw = pt.getPsw();
                    // Clearing the widget lets the same field take the repeat entry, and revealing
                    // the confirm button starts that phase.
                    pt.clearPsw();
                    tip.setText(getString(R.string.please_input_6_psw_again));
                    sure.setVisibility(View.VISIBLE);
                    once = false;
                }
            }
        });
    }

    @Override
    public void addListener() {
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        sure.setOnClickListener(this);
    }

    @Override
    public int setView() {
        return R.layout.activity_payment_psw_setting2;
    }

}
