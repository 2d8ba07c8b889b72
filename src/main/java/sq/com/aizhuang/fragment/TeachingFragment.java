/*
 * Hosts a two-page ViewPager under two text tabs and a search button, with the college page at
 * index 0 and the channel page at index 1. Tab styling is set in two places that must stay in
 * step. onClick styles the tapped tab and then moves the pager, while onPageSelected restyles
 * after swipes, using the same colour and cursor pattern. change lets other code switch pages and
 * does nothing while vPager is unset.
 */
package sq.com.aizhuang.fragment;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

import sq.com.aizhuang.FragmentFactory;
import sq.com.aizhuang.R;
import sq.com.aizhuang.activity.home.SearchActivity;
import sq.com.aizhuang.adapter.FragmentAdapter;
import sq.com.aizhuang.base.BaseFragment;
import sq.com.aizhuang.fragment.home.EChannelFragment;
import sq.com.aizhuang.fragment.home.ECollegeFragment;

public class TeachingFragment extends BaseFragment implements ViewPager.OnPageChangeListener, View.OnClickListener {

    /**
     * Created in initViewPager, so both stay null until initData has run.
     */
    public ECollegeFragment fragment1;
    public EChannelFragment fragment2;

    public ViewPager vPager;
    private TextView tab1, tab2;
    private ImageView cursor1, cursor2;
    private RelativeLayout search;

    @Override
    public void initUI() {
        tab1 = findView(R.id.tab1);
        tab2 = findView(R.id.tab2);
        cursor1 = findView(R.id.cursor1);
        cursor2 = findView(R.id.cursor2);
        vPager = findView(R.id.vPager);
        search = findView(R.id.search);
    }

    @Override
    public void initData() {
        initViewPager();
    }

    @Override
    public int setView() {
        return R.layout.fragment_teaching;
    }

    @Override
    public void addListener() {
        tab1.setOnClickListener(this);
        tab2.setOnClickListener(this);
        search.setOnClickListener(this);
    }

    /**
     * 初始化ViewPager页面
     */
    private void initViewPager() {

        ArrayList<Fragment> list = new ArrayList<>();

        // The factory keys decide the page types; a key that yields a different fragment class
        // makes these casts throw ClassCastException.
        fragment1 = (ECollegeFragment) FragmentFactory.createFragment("e_college");
        fragment2 = (EChannelFragment) FragmentFactory.createFragment("e_channel");
        list.add(fragment1);
        list.add(fragment2);

        // 设置ViewPager的适配器
        vPager.setAdapter(new FragmentAdapter(getChildFragmentManager(), list));
        // 默认显示
        vPager.setCurrentItem(0);
        //绑定监听
        vPager.addOnPageChangeListener(this);

    }

    public void change(int position){

        if(vPager != null){
            vPager.setCurrentItem(position);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Unregisters the listener added in initViewPager.
        vPager.removeOnPageChangeListener(this);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {

        // Only positions 0 and 1 exist. Each branch highlights one tab in the accent colour and
        // shows only its cursor.
        if(position == 0){
            tab1.setTextColor(ContextCompat.getColor(mActivity,R.color.color_EB003B));
            tab2.setTextColor(ContextCompat.getColor(mActivity,R.color.color_202020));

            cursor1.setVisibility(View.VISIBLE);
            cursor2.setVisibility(View.GONE);
        }else if(1 == position){
            tab1.setTextColor(ContextCompat.getColor(mActivity,R.color.color_202020));
            tab2.setTextColor(ContextCompat.getColor(mActivity,R.color.color_EB003B));

            cursor1.setVisibility(View.GONE);
            cursor2.setVisibility(View.VISIBLE);

        }

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.tab1){ // e大学tab

            // Styles the tab here as well as in onPageSelected, so the tapped tab is highlighted
            // at once.
            tab1.setTextColor(ContextCompat.getColor(mActivity,R.color.color_EB003B));
            tab2.setTextColor(ContextCompat.getColor(mActivity,R.color.color_202020));

            cursor1.setVisibility(View.VISIBLE);
            cursor2.setVisibility(View.GONE);

            vPager.setCurrentItem(0);

        }else if(v.getId() == R.id.tab2){ // e频道

            tab1.setTextColor(ContextCompat.getColor(mActivity,R.color.color_202020));
            tab2.setTextColor(ContextCompat.getColor(mActivity,R.color.color_EB003B));

            cursor1.setVisibility(View.GONE);
            cursor2.setVisibility(View.VISIBLE);

            vPager.setCurrentItem(1);
        }else if(v.getId() == R.id.search){
            startActivity(new Intent(mActivity,SearchActivity.class));
        }
    }
}
