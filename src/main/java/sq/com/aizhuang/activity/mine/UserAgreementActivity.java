/*
 * Shows one of two server-provided HTML texts, chosen by the "from" extra. "UserAgreement" sets
 * the usage-agreement title and loads the protocol endpoint. Any other value, including a missing
 * extra, sets the distribution title and loads the explain endpoint. Both requests read the same
 * envelope: only status "1" renders the "data" string as HTML into tv, and anything else leaves
 * the text empty.
 */
package sq.com.aizhuang.activity.mine;

import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.text.Spanned;
import android.view.View;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.jaeger.library.StatusBarUtil;
import com.netease.demo.live.util.StatusBarFontUtils;

import org.json.JSONException;
import org.json.JSONObject;

import sq.com.aizhuang.R;
import sq.com.aizhuang.base.BaseActivity;
import sq.com.aizhuang.net.MyStringRequset;
import sq.com.aizhuang.net.VolleyCallbackHandler;

public class UserAgreementActivity extends BaseActivity {

    private Toolbar toolbar;
    private TextView tv;
    private TextView title;
    /**
     * Read from the launching intent in initData. It may be null, which selects the distribution
     * branch.
     */
    private String from;

    @Override
    public int setView() {
        return R.layout.activity_user_agreement;
    }

    @Override
    public void initUI() {
        if (StatusBarFontUtils.StatusBarLightMode(this) == 0) {
            StatusBarUtil.setTranslucent(this, 50);
        } else {
            StatusBarUtil.setColorNoTranslucent(this, ContextCompat.getColor(this, R.color.color_FFFFFF));
        }
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        tv = (TextView) findViewById(R.id.tv);
        title = (TextView) findViewById(R.id.title);

        toolbar.setTitle("");
        setSupportActionBar(toolbar);
    }

    @Override
    public void initData() {
        from = getIntent().getStringExtra("from");
        // Compares with the literal first, so a null extra falls to the else branch instead of
        // throwing.
        if ("UserAgreement".equals(from)) {
            title.setText(getString(R.string.usage_agreement));
            initUserAgreement();
        } else {
            title.setText(getString(R.string.distribution_discription));
            initDistribution();
        }
    }

    private void initUserAgreement() {
        // POST with no parameters. A network error is ignored and a JSON parse error is only
        // printed, so the body stays blank in both cases.
        MyStringRequset.post("http://www.app.example/api/index.php?g=Forpublic&m=Index&a=protocol", new VolleyCallbackHandler() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject json = new JSONObject(result);
                    if ("1".equals(json.optString("status"))) {
                        Spanned spanned;
                        // On API 24 and newer the two-argument fromHtml with FROM_HTML_MODE_LEGACY
                        // is used. The one-argument form is kept for older releases, where the
                        // flag overload does not exist.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            spanned = Html.fromHtml(json.optString("data"), Html.FROM_HTML_MODE_LEGACY);
                        } else {
                            spanned = Html.fromHtml(json.optString("data"));
                        }
                        tv.setText(spanned);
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

    private void initDistribution() {
        // Same flow as the agreement request, against the explain endpoint. A non-"1" status
        // leaves tv unchanged.
        MyStringRequset.post("http://www.app.example/api/index.php?g=Account&m=Common&a=explain", new VolleyCallbackHandler() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject json = new JSONObject(result);
                    if ("1".equals(json.optString("status"))) {
                        Spanned spanned;
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            spanned = Html.fromHtml(json.optString("data"), Html.FROM_HTML_MODE_LEGACY);
                        } else {
                            spanned = Html.fromHtml(json.optString("data"));
                        }
                        tv.setText(spanned);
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
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * No views are registered with this activity as click listener. Only the toolbar navigation,
     * which finishes the screen, responds.
     */
    @Override
    public void handleClick(View view) {

    }
}
