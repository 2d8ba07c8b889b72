/*
 * Shows two purchase pages, courses and coaches, in a swipeable pager under two tabs, with a
 * sliding cursor underline and a pull-to-refresh wrapper. initUI finds the views, measures the
 * screen and builds the pager, and addListener needs those views, so initUI must run first. The
 * activity loads no data of its own, so a refresh only reloads the two fragments. Tab colors
 * follow both tab clicks and page swipes.
 */
package sq.com.aizhuang.activity.mine;

import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jaeger.library.StatusBarUtil;
import com.netease.demo.live.util.StatusBarFontUtils;

import java.util.ArrayList;

import sq.com.aizhuang.FragmentFactory;
import sq.com.aizhuang.R;
import sq.com.aizhuang.adapter.FragmentAdapter;
import sq.com.aizhuang.base.BaseActivity;
import sq.com.aizhuang.fragment.mine.PurchaseCoachFragment;
import sq.com.aizhuang.fragment.mine.PurchaseCourseFragment;
import sq.com.aizhuang.view.VpSwipeRefreshLayout;

/**
 * 我的订阅
 */

public class MyPurchaseActivity extends BaseActivity implements ViewPager.OnPageChangeListener,
        SwipeRefreshLayout.OnRefreshListener{


    private TextView tab1,tab2;
    private ImageView cursor;
    private ViewPager vPager;
    private VpSwipeRefreshLayout refreshLayout;
    private PurchaseCourseFragment fragment1;
    private PurchaseCoachFragment fragment2;
    private int screen1_2;
    private LinearLayout.LayoutParams lp;
    private Toolbar toolbar;

    @Override
    public int setView() {
        return R.layout.activity_my_purchase;
    }

    @Override
    public void handleClick(View v) {
        // tab1 opens the course page and tab2 the coach page; other ids are ignored. Colors are
        // set here too, because setCurrentItem on the page already shown does not fire
        // onPageSelected.
        switch (v.getId()){
            case R.id.tab1:
                tab1.setTextColor(ContextCompat.getColor(this,R.color.color_EB003B));
                tab2.setTextColor(ContextCompat.getColor(this,R.color.color_202020));
                vPager.setCurrentItem(0);
                break;
            case R.id.tab2:
                tab1.setTextColor(ContextCompat.getColor(this,R.color.color_202020));
                tab2.setTextColor(ContextCompat.getColor(this,R.color.color_EB003B));
                vPager.setCurrentItem(1);
                break;
        }
    }



    @Override
    public void initUI() {
        if (StatusBarFontUtils.StatusBarLightMode(this) == 0){
            StatusBarUtil.setTranslucent(this,50);
        }else{
            StatusBarUtil.setColorNoTranslucent(this, ContextCompat.getColor(this, R.color.color_FFFFFF));
        }

        DisplayMetrics metric = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metric);
        // Half the screen width, rounded down (1081 gives 540); the cursor is centered inside a
        // slot this wide.
        screen1_2 = metric.widthPixels/2;

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        tab1 = (TextView) findViewById(R.id.tab1);
        tab2 = (TextView) findViewById(R.id.tab2);
        cursor = (ImageView) findViewById(R.id.cursor);
        vPager = (ViewPager) findViewById(R.id.vPager);
        refreshLayout = (VpSwipeRefreshLayout) findViewById(R.id.refresh);

        refreshLayout.setProgressBackgroundColorSchemeResource(android.R.color.transparent);
        refreshLayout.setColorSchemeResources(R.color.color_EB003B);
        refreshLayout.setDistanceToTriggerSync(400);
        refreshLayout.setProgressViewEndTarget(false, 200);

        toolbar.setTitle("");
        setSupportActionBar(toolbar);

        // Cached for onPageScrolled; the cast requires the cursor's parent to be a LinearLayout.
        lp = (LinearLayout.LayoutParams)cursor.getLayoutParams();

        initViewPager();
    }


    private void initViewPager() {
        ArrayList<Fragment> views = new ArrayList<>();

        // The casts depend on FragmentFactory returning these types for "lesson" and "coach"; any
        // other type throws ClassCastException here.
        fragment1 = (PurchaseCourseFragment) FragmentFactory.createFragment("lesson");
        fragment2 = (PurchaseCoachFragment) FragmentFactory.createFragment("coach");

        views.add(fragment1);
        views.add(fragment2);

        vPager.setAdapter(new FragmentAdapter(getSupportFragmentManager(), views));
        // Page 0 is chosen before the listener is attached, so no onPageSelected fires for it and
        // the tab colors start as the layout sets them.
        vPager.setCurrentItem(0);
        vPager.addOnPageChangeListener(this);
    }



    /**
     * Empty, yet the refresh callback still calls it, so a refresh only reloads the fragments.
     */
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
        tab1.setOnClickListener(this);
        tab2.setOnClickListener(this);
        refreshLayout.setOnRefreshListener(this);
    }


    /**
     * Only page 0 moves the cursor. With a 1080-pixel screen and a 60-pixel cursor, centerOffset
     * is (540 - 60) / 2 = 240, and a half swipe gives 540 / 2 + 240 = 510. For position 1 the
     * margin keeps whatever the last page-0 frame set.
     */
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        int centerOffset = ((screen1_2 - cursor.getLayoutParams().width) / 2);

        if (position == 0){
            lp.leftMargin = positionOffsetPixels/2 + centerOffset;
        }
        // Re-applying the params requests the layout pass that actually moves the cursor.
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
        // The runnable runs on the main thread after one second. It returns early once the
        // activity is finishing, then reloads both fragments and hides the spinner if it is still
        // showing.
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
