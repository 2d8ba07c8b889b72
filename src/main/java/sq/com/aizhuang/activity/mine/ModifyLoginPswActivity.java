/*
 * Lets the signed-in user change their login password. initUI styles the status bar and binds the
 * old, new and repeat fields. addListener wires the toolbar's back arrow to finish and registers
 * the confirm button with this activity. On confirm, handleClick compares the new and repeated
 * entries and only calls modify when they match. modify posts the stored uid with the old and new
 * passwords, and closes the screen when the server reports success.
 */
package sq.com.aizhuang.activity.mine;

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

public class ModifyLoginPswActivity extends BaseActivity {

    private Toolbar bar;
    private EditText originPsw;
    private EditText newPsw;
    private EditText again;
    private Button sure;

    @Override
    public int setView() {
        return R.layout.activity_modify_login_psw;
    }

    @Override
    public void handleClick(View v) {
        if (v.getId() == R.id.sure) {
            // Both values are trimmed before comparing, so "abc " and "abc" count as equal; the
            // old password is not checked here and is only sent to the server.
            if (TextUtils.equals(newPsw.getText().toString().trim(), again.getText().toString().trim())) {
                modify();
            } else {
                // A mismatch shows a short message and sends nothing, so both fields keep their
                // text for correction.
                showShort("两次密码输入不一致");
            }
        }
    }

    @Override
    public void initUI() {
        // A result of 0 from StatusBarFontUtils.StatusBarLightMode gets a translucent bar with
        // alpha 50; any other result gets a solid white bar.
        if (StatusBarFontUtils.StatusBarLightMode(this) == 0){
            StatusBarUtil.setTranslucent(this,50);
        }
        else {
            StatusBarUtil.setColorNoTranslucent(this, ContextCompat.getColor(this,R.color.color_FFFFFF));
        }
        bar = (Toolbar) findViewById(R.id.toolbar);
        originPsw = (EditText) findViewById(R.id.origin_psw);
        newPsw = (EditText) findViewById(R.id.new_psw);
        again = (EditText) findViewById(R.id.again);
        sure = (Button) findViewById(R.id.sure);

        // The title is cleared before the toolbar is installed as the action bar, so no text title
        // appears on it.
        bar.setTitle("");
        setSupportActionBar(bar);
    }

    @Override
    public void initData() {

    }

    @Override
    public void addListener() {
        bar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        sure.setOnClickListener(this);
    }

    private void modify() {
        HashMap<String, String> map = new HashMap<>();
        // The uid comes from shared preferences with "" as the default, so an empty uid is sent
        // when none was stored.
        map.put("uid", (String) SharePreferenceUtils.get(this,"uid",""));
        map.put("pass", originPsw.getText().toString().trim());
        map.put("newpass", newPsw.getText().toString().trim());
        MyStringRequset.post("http://www.server.example/LoveBump/index.php?g=Account&m=Login&a=setPass", map, new VolleyCallbackHandler() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject json = new JSONObject(result);
                    // Only status "1" shows the toast and finishes; any other status, a parse
                    // failure or a network error leaves the screen open with no message.
                    if ("1".equals(json.optString("status"))) {
                        showShort("修改成功");
                        finish();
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
