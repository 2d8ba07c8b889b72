/*
 * Shows the follows list and the fans list for the uid stored in preferences as two swipeable
 * fragment pages under two tabs, with a cursor underline that slides with the swipe and a
 * pull-to-refresh wrapper around the pager. initUI finds the views, reads the uid and builds the
 * pager. initData, addListener and the refresh callback all use the views and id that initUI sets,
 * so it must run before them. initData fetches the two counts into the tab labels, and a refresh
 * reloads those counts and both fragments' lists.
 */
package sq.com.aizhuang.activity.mine;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.jaeger.library.StatusBarUtil;
import com.netease.demo.live.util.StatusBarFontUtils;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import sq.com.aizhuang.FragmentFactory;
import sq.com.aizhuang.R;
import sq.com.aizhuang.adapter.FragmentAdapter;
import sq.com.aizhuang.base.BaseActivity;
import sq.com.aizhuang.fragment.mine.MyFansFragment;
import sq.com.aizhuang.fragment.mine.MyFollowsFragment;
import sq.com.aizhuang.net.MyStringRequset;
import sq.com.aizhuang.net.VolleyCallbackHandler;
import sq.com.aizhuang.util.SharePreferenceUtils;
import sq.com.aizhuang.view.VpSwipeRefreshLayout;

/**
 * 我的粉丝和关注
 */

public class MyFansAndFollowsActivity extends BaseActivity implements ViewPager.OnPageChangeListener,
        SwipeRefreshLayout.OnRefreshListener {

    public TextView tab1, tab2;
    private ImageView cursor;
    private ViewPager vPager;
    private VpSwipeRefreshLayout refreshLayout;
    private MyFollowsFragment fragment1;
    private MyFansFragment fragment2;
    /**
     * Half the screen width in pixels, using integer division so a width of 1081 gives 540; the
     * cursor math treats each tab as this wide.
     */
    private int screen1_2;
    private LinearLayout.LayoutParams lp;
    private Toolbar toolbar;
    private String from;
    /**
     * User id from preferences, defaulting to an empty string; it is sent to both fragments and to
     * the count request.
     */
    private String id;

    @Override
    public int setView() {
        return R.layout.activity_my_fans_and_follows;
    }

    @Override
    public void handleClick(View v) {
        // Any clicked view other than tab1 selects the fans page; only tab1 and tab2 register this
        // handler. Colors are set here as well, because setCurrentItem on the page already shown
        // does not fire onPageSelected.
        if (v.getId() == R.id.tab1) {
            tab1.setTextColor(ContextCompat.getColor(this, R.color.color_EB003B));
            tab2.setTextColor(ContextCompat.getColor(this, R.color.color_202020));
            vPager.setCurrentItem(0);
        } else {
            tab1.setTextColor(ContextCompat.getColor(this, R.color.color_202020));
            tab2.setTextColor(ContextCompat.getColor(this, R.color.color_EB003B));
            vPager.setCurrentItem(1);
        }
    }

    @Override
    public void initUI() {
        // A return of 0 from StatusBarLightMode gives a translucent bar with alpha 50; any other
        // value draws the bar in color_FFFFFF without translucency.
        if (StatusBarFontUtils.StatusBarLightMode(this) == 0){
            StatusBarUtil.setTranslucent(this,50);
        }else{
            StatusBarUtil.setColorNoTranslucent(this, ContextCompat.getColor(this, R.color.color_FFFFFF));
        }

        from = getIntent().getStringExtra("from");
        id = (String) SharePreferenceUtils.get(this, "uid", "");

        DisplayMetrics metric = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metric);
        screen1_2 = metric.widthPixels / 2;

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        tab1 = (TextView) findViewById(R.id.tab1);
        tab2 = (TextView) findViewById(R.id.tab2);
        cursor = (ImageView) findViewById(R.id.cursor);
        vPager = (ViewPager) findViewById(R.id.vPager);
        refreshLayout = (VpSwipeRefreshLayout) findViewById(R.id.refresh);

        refreshLayout.setProgressBackgroundColorSchemeResource(android.R.color.transparent);
        refreshLayout.setColorSchemeResources(R.color.color_EB003B);
        // A pull of 400 pixels is needed before a refresh fires, and the spinner settles 200
        // pixels down without scaling.
        refreshLayout.setDistanceToTriggerSync(400);
        refreshLayout.setProgressViewEndTarget(false, 200);

        toolbar.setTitle("");
        setSupportActionBar(toolbar);

        // Fetched once so onPageScrolled can change the margin on every frame; the cast requires
        // the cursor's parent to be a LinearLayout.
        lp = (LinearLayout.LayoutParams) cursor.getLayoutParams();

        initViewPager();
    }


    private void initViewPager() {
        ArrayList<Fragment> views = new ArrayList<>();

        // The casts depend on FragmentFactory returning these exact types for "follow" and "fans";
        // any other type throws ClassCastException here.
        fragment1 = (MyFollowsFragment) FragmentFactory.createFragment("follow");
        fragment2 = (MyFansFragment) FragmentFactory.createFragment("fans");

        Bundle bundle = new Bundle();
        bundle.putString("id", id);
        fragment1.setArguments(bundle);
        fragment2.setArguments(bundle);

        views.add(fragment1);
        views.add(fragment2);

        vPager.setAdapter(new FragmentAdapter(getSupportFragmentManager(), views));
        vPager.addOnPageChangeListener(this);

        // The listener is already attached, so the pager fires onPageSelected for this initial
        // choice. "0" opens follows, and any other value, including a missing extra, opens fans.
        if ("0".equals(from)) {
            vPager.setCurrentItem(0);
        } else {

            vPager.setCurrentItem(1);
        }

    }


    @Override
    public void initData() {
        HashMap<String, String> params = new HashMap<>();
        params.put("uid", id);
        // On status "1" each count is formatted into the my_atten or my_fan string. An empty count
        // leaves that label as it was, and network errors are ignored.
        MyStringRequset.post("http://www.sports.example/api/index.php?g=Forpublic&m=Index&a=num", params, new VolleyCallbackHandler() {
            @Override
            public void onSuccess(String jsonStr) {
                try {
                    JSONObject json = new JSONObject(jsonStr);
                    if ("1".equals(json.optString("status"))) {
                        JSONObject data = json.optJSONObject("data");
                        String num1 = data.optString("atten_num");
                        String num2 = data.optString("fan_num");
                        if (!TextUtils.isEmpty(num1)) {
                            tab1.setText(String.format(getString(R.string.my_atten), num1));
                        }
                        if (!TextUtils.isEmpty(num2)) {
                            tab2.setText(String.format(getString(R.string.my_fan), num2));
                        }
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
        tab1.setOnClickListener(this);
        tab2.setOnClickListener(this);
        refreshLayout.setOnRefreshListener(this);
    }


    /**
     * Keeps the cursor centered under the current tab as pages slide. With a 1080-pixel screen and
     * a 60-pixel cursor, centerOffset is (540 - 60) / 2 = 240. Halfway from page 0 the margin is
     * 540 / 2 + 240 = 510, and a full swipe reaches 540 + 240 = 780, centered under tab2.
     */
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        int centerOffset = (screen1_2 - cursor.getLayoutParams().width) / 2;

        if (position == 0) {
            lp.leftMargin = positionOffsetPixels / 2 + centerOffset;
        } else if (position == 1) {
            // At rest on page 1 the offset is 0, which gives 540 + 240 = 780 in the example above,
            // the same spot a full swipe from page 0 reaches.
            lp.leftMargin = positionOffsetPixels / 5 + screen1_2 + centerOffset;
        }

        // Setting the params again requests a new layout; changing leftMargin alone does not move
        // the view.
        cursor.setLayoutParams(lp);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onPageSelected(int position) {
        switch (position) {
            case 0:
                tab1.setTextColor(ContextCompat.getColor(this, R.color.color_EB003B));
                tab2.setTextColor(ContextCompat.getColor(this, R.color.color_202020));
                break;
            case 1:
                tab1.setTextColor(ContextCompat.getColor(this, R.color.color_202020));
                tab2.setTextColor(ContextCompat.getColor(this, R.color.color_EB003B));
                break;
        }
    }

    @Override
    public void onRefresh() {
        // The Handler is created on the main thread, so the runnable runs there one second later.
        // The isFinishing check stops it from touching views once the activity is closing.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isFinishing()) {
                    return;
                }
                initData();
                fragment1.initData();
                fragment2.initData();
                if (refreshLayout.isRefreshing()) {
                    refreshLayout.setRefreshing(false);
                }
            }
        }, 1000);
    }
}
