package sq.com.aizhuang.activity.cirlce;

import android.view.View;

import sq.com.aizhuang.base.BaseActivity;

// placeholder: the full screen comes from another branch
public class PostDetailActivity extends BaseActivity { public int setView() { return android.R.layout.simple_list_item_1; } public void initUI() { } public void initData() { } public void addListener() { } public void handleClick(View v) { } }
