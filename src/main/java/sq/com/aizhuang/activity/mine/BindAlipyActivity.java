/*
 * Edits one withdrawal account, chosen by the "from" extra, and posts it to a bind action matching
 * that mode. On status "1" it returns the new values to the caller with RESULT_OK. The result uses
 * the same extra keys it reads at launch, so the caller can pass them straight back in next time.
 */
package sq.com.aizhuang.activity.mine;

import android.content.Intent;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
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

//绑定或修改提现账户：from = "alipay"（账号和姓名）或 "wx"（微信号），"0" 为未绑定
public class BindAlipyActivity extends BaseActivity {

    private Toolbar toolbar;
    private EditText account, name;
    private Button sure;
    /**
     * True only when "from" equals "alipay"; any other value, including a missing extra, selects
     * the "wx" mode.
     */
    private boolean alipay;

    @Override
    public int setView() {
        return R.layout.activity_bind_alipy;
    }

    @Override
    public void initUI() {
        if (StatusBarFontUtils.StatusBarLightMode(this) == 0) {
            StatusBarUtil.setTranslucent(this, 50);
        } else {
            StatusBarUtil.setColorNoTranslucent(this, ContextCompat.getColor(this, R.color.color_FFFFFF));
        }
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        account = (EditText) findViewById(R.id.account);
        name = (EditText) findViewById(R.id.name);
        sure = (Button) findViewById(R.id.sure);
        toolbar.setTitle("");
        // Set before addListener attaches the navigation listener, because setSupportActionBar can
        // replace a listener set earlier.
        setSupportActionBar(toolbar);

        alipay = "alipay".equals(getIntent().getStringExtra("from"));
        ((TextView) findViewById(R.id.title)).setText(alipay ? R.string.bind_alipay : R.string.bind_wx);
        account.setHint(alipay ? R.string.input_alipay : R.string.input_wx);
        String old = getIntent().getStringExtra(alipay ? "alipay" : "wx");
        // A stored value of "0" or a missing extra leaves the field empty so the hint shows.
        if (old != null && !"0".equals(old)) {
            account.setText(old);
        }
        // The name field is used only in the "alipay" mode; the "wx" mode hides it and sends no
        // name.
        if (alipay) {
            name.setText(getIntent().getStringExtra("alipayName"));
        } else {
            name.setVisibility(View.GONE);
        }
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
        sure.setOnClickListener(this);
    }

    @Override
    public void handleClick(View v) {
        if (v.getId() == R.id.sure) {
            bind();
        }
    }

    private void bind() {
        // Both values are trimmed and sent as they are, even if empty.
        final String acc = account.getText().toString().trim();
        final String accName = name.getText().toString().trim();
        HashMap<String, String> params = new HashMap<>(3);
        params.put("uid", (String) SharePreferenceUtils.get(this, "uid", ""));
        String url;
        if (alipay) {
            params.put("alipay", acc);
            params.put("alipay_name", accName);
            url = "http://api.example/app/index.php?g=Myinfo&m=Index&a=bindAlipay";
        } else {
            params.put("wx", acc);
            url = "http://api.example/app/index.php?g=Myinfo&m=Index&a=bindWx";
        }
        MyStringRequset.post(url, params, new VolleyCallbackHandler() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject object = new JSONObject(result);
                    // The server's data text is shown for every parsed response, whether it
                    // reports success or not.
                    showShort(object.optString("data"));
                    if ("1".equals(object.optString("status"))) {
                        // Only on status "1" does the screen return the new values and close;
                        // otherwise it stays open for another try.
                        Intent data = new Intent();
                        if (alipay) {
                            data.putExtra("alipay", acc).putExtra("alipayName", accName);
                        } else {
                            data.putExtra("wx", acc);
                        }
                        setResult(RESULT_OK, data);
                        finish();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    showShort("绑定失败");
                }
            }

            @Override
            public void onError(VolleyError error) {
                // A network error and an unparseable body show the same failure toast.
                showShort("绑定失败");
            }
        }, this);
    }
}
