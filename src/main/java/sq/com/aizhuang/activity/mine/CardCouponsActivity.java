/*
 * A two-page screen, member cards and coupons, with a pair of text tabs kept in step with a
 * ViewPager. Tapping a tab sets the pager's page, and every page change, by tap or swipe, comes
 * back through onPageSelected to recolour the tabs. The pages are created once in initUI and held
 * by a FragmentAdapter, which keeps both fragments attached while the screen lives.
 */
package sq.com.aizhuang.activity.mine;

import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.jaeger.library.StatusBarUtil;
import com.netease.demo.live.util.StatusBarFontUtils;

import java.util.ArrayList;

import sq.com.aizhuang.R;
import sq.com.aizhuang.adapter.FragmentAdapter;
import sq.com.aizhuang.base.BaseActivity;
import sq.com.aizhuang.fragment.mine.CouponsFragment;
import sq.com.aizhuang.fragment.mine.MemberCardFragment;

/**
 * 会员卡券：会员卡和优惠券两页
 */
public class CardCouponsActivity extends BaseActivity implements ViewPager.OnPageChangeListener {

    private Toolbar toolbar;
    private TextView tab1, tab2;
    private ViewPager vPager;

    @Override
    public int setView() {
        return R.layout.activity_card_coupons;
    }

    @Override
    public void handleClick(View v) {
        // Tab order matches the fragment list order: tab1 is index 0 (member cards) and tab2 is
        // index 1 (coupons).
        switch (v.getId()) {
            case R.id.tab1:
                vPager.setCurrentItem(0);
                break;
            case R.id.tab2:
                vPager.setCurrentItem(1);
                break;
        }
    }

    @Override
    public void initUI() {
        if (StatusBarFontUtils.StatusBarLightMode(this) == 0) {
            StatusBarUtil.setTranslucent(this, 50);
        } else {
            StatusBarUtil.setColorNoTranslucent(this, ContextCompat.getColor(this, R.color.color_FFFFFF));
        }
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        tab1 = (TextView) findViewById(R.id.tab1);
        tab2 = (TextView) findViewById(R.id.tab2);
        vPager = (ViewPager) findViewById(R.id.vPager);

        toolbar.setTitle("");
        setSupportActionBar(toolbar);

        // The order of this list fixes the page indices, so reordering it must be matched in
        // handleClick and onPageSelected.
        ArrayList<Fragment> views = new ArrayList<>();
        views.add(new MemberCardFragment());
        views.add(new CouponsFragment());
        vPager.setAdapter(new FragmentAdapter(getSupportFragmentManager(), views));
        // The page listener is not attached yet, and the first page would not be reported anyway,
        // so the tab colours for page 0 are set directly here.
        onPageSelected(0);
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
        tab1.setOnClickListener(this);
        tab2.setOnClickListener(this);
        vPager.addOnPageChangeListener(this);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Each tab takes the accent colour only when its own index is current. For example,
        // position 1 paints tab1 in the neutral colour and tab2 in the accent colour.
        tab1.setTextColor(ContextCompat.getColor(this, position == 0 ? R.color.color_EB003B : R.color.color_202020));
        tab2.setTextColor(ContextCompat.getColor(this, position == 1 ? R.color.color_EB003B : R.color.color_202020));
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }
}
