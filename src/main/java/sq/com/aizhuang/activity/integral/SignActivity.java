/*
 * Shows a calendar of the user's sign-in dates and a line built from the server's days value, and
 * opens the rules screen. initUI finds the views and creates mData, which initData then fills from
 * one POST request keyed by the stored uid. On a status "1" response, the dates go to the calendar
 * and the days text goes into tv2.
 */
package sq.com.aizhuang.activity.integral;

import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.jaeger.library.StatusBarUtil;
import com.netease.demo.live.util.StatusBarFontUtils;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import sq.com.aizhuang.R;
import sq.com.aizhuang.base.BaseActivity;
import sq.com.aizhuang.net.MyStringRequset;
import sq.com.aizhuang.net.VolleyCallbackHandler;
import sq.com.aizhuang.util.SharePreferenceUtils;
import sq.com.aizhuang.view.SignCalendar;

public class SignActivity extends BaseActivity {

    private SignCalendar calendar;
    private Toolbar toolbar;
    private TextView tv3;
    private TextView tv2;
    /**
     * Holds the time strings of the sign-in entries, collected in initData and handed to the
     * calendar.
     */
    private ArrayList<String> mData;

    @Override
    public void handleClick(View v) {
        if (R.id.tv3 == v.getId()) {
            startActivity(IntegralRulerActivity.class);
        }
    }

    @Override
    public void initUI() {
        // When StatusBarLightMode returns 0, the bar is made translucent with alpha 50; otherwise
        // it gets the solid color_FFFFFF colour.
        if (StatusBarFontUtils.StatusBarLightMode(SignActivity.this) == 0)
            StatusBarUtil.setTranslucent(SignActivity.this, 50);
        else
            StatusBarUtil.setColorNoTranslucent(SignActivity.this, ContextCompat.getColor(SignActivity.this, R.color.color_FFFFFF));

        calendar = (SignCalendar) findViewById(R.id.sc);
        TextView date = (TextView) findViewById(R.id.tv1);
        tv2 = (TextView) findViewById(R.id.tv2);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        tv3 = (TextView) findViewById(R.id.tv3);

        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        // tv1 is not kept as a field; only the calendar holds it.
        calendar.setTextView(date);
        mData = new ArrayList<>();
    }


    @Override
    public void initData() {
        HashMap<String, String> map = new HashMap<>(1);
        map.put("uid", (String) SharePreferenceUtils.get(this, "uid", ""));
        MyStringRequset.post("http://app.example/api/index.php?g=Forpublic&m=Index&a=dateList", map, new VolleyCallbackHandler() {
            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // Any status other than "1", or JSON that fails to parse, leaves the calendar
                    // and tv2 untouched.
                    if ("1".equals(jsonObject.optString("status"))) {
                        String days = jsonObject.optString("days");
                        JSONArray arr = jsonObject.optJSONArray("data");
                        // days is put into the constant_sign format string; if the key is missing,
                        // optString returns an empty string.
                        tv2.setText(String.format(getString(R.string.constant_sign), days));
                        // Entries are appended to mData without clearing it first.
                        for (int i = 0; i < arr.length(); i++) {
                            mData.add(arr.optJSONObject(i).optString("time"));
                        }
                        // The full list is passed to setData before setCalendarDate is called,
                        // once for each successful response.
                        calendar.setData(mData);
                        calendar.setCalendarDate();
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
    public void addListener() {
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        tv3.setOnClickListener(this);
    }

    @Override
    public int setView() {
        return R.layout.activity_sign;
    }
}
