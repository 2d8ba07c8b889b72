/*
 * Lets a logged-in user open one of two certification applications, but only after the server
 * approves. A click without a stored uid goes to the login screen instead. Otherwise the click
 * posts the uid to the personage endpoint. On status "1" it opens CoachCertificationActivity with
 * an "isV" flag that tells the form which of the two items was chosen. On any other status it
 * shows the server's message.
 */
package sq.com.aizhuang.activity.mine;

import android.content.Intent;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.jaeger.library.StatusBarUtil;
import com.netease.demo.live.util.StatusBarFontUtils;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import sq.com.aizhuang.R;
import sq.com.aizhuang.activity.LoginActivity;
import sq.com.aizhuang.base.BaseActivity;
import sq.com.aizhuang.net.MyStringRequset;
import sq.com.aizhuang.net.VolleyCallbackHandler;
import sq.com.aizhuang.util.SharePreferenceUtils;

public class IWantCerticatedActivity extends BaseActivity {

    private Toolbar toolbar;
    private TextView itemBigV;
    private TextView itemCoach;
    /**
     * Empty string when no user is logged in; refreshed in onResume and sent as the only request
     * parameter.
     */
    private String uid;

    @Override
    public int setView() {
        return R.layout.activity_iwant_certicated;
    }

    @Override
    public void handleClick(View view) {
        // A missing login sends the user to LoginActivity and returns early, so no request is ever
        // made with an empty uid.
        if (TextUtils.isEmpty(uid)) {
            startActivity(LoginActivity.class);
            return;
        }
        switch (view.getId()) {
            case R.id.item_big_v:
                getState(0);
                break;
            case R.id.item_coach:
                getState(1);
                break;
        }
    }

    @Override
    public void initUI() {
        if (StatusBarFontUtils.StatusBarLightMode(this) == 0){
            StatusBarUtil.setTranslucent(this, 50);
        }else {
            StatusBarUtil.setColorNoTranslucent(this, ContextCompat.getColor(this,R.color.color_FFFFFF));
        }

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        itemBigV = (TextView) findViewById(R.id.item_big_v);
        itemCoach = (TextView) findViewById(R.id.item_coach);

        toolbar.setTitle("");
        setSupportActionBar(toolbar);
    }

    @Override
    protected void onResume() {
        // Read on every resume rather than once in initUI, so a login completed in LoginActivity
        // is picked up when the user returns to this screen.
        uid = (String) SharePreferenceUtils.get(this, "uid", "");
        super.onResume();
    }

    @Override
    public void initData() {

    }

    @Override
    public void addListener() {
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        itemBigV.setOnClickListener(this);
        itemCoach.setOnClickListener(this);
    }

    /**
     * The type is 0 for the big-V item and 1 for the coach item; it only decides the extra passed
     * to the next screen.
     */
    private void getState(final int type) {
        HashMap<String, String> map = new HashMap<>(1);
        map.put("uid", uid);
        MyStringRequset.post("http://www.api-host.example/LoveBump/index.php?g=Myinfo&m=Index&a=personage", map, new VolleyCallbackHandler() {
            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject object = new JSONObject(response);
                    // Any status other than "1" shows the server's "data" text as a toast. A
                    // response that is not JSON is only printed and gives no feedback.
                    if ("1".equals(object.optString("status"))) {
                        Intent intent = getIntent(CoachCertificationActivity.class);
                        if (type == 0) {
                            intent.putExtra("isV", true);
                        } else {
                            intent.putExtra("isV", false);
                        }
                        startActivity(intent);
                    } else {
                        showShort(object.optString("data"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(VolleyError e) {

            }
        }, this);
    }
}
