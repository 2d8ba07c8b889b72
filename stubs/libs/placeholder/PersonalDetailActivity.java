// Placeholder for the first-commit src/main/.../activity/mine/PersonalDetailActivity.java, which another branch brings in
// (this folder is not its package path, so that exclude line does not hide it): only so that the circle screens that start
// it compile here. Delete this file when that branch is merged.
package sq.com.aizhuang.activity.mine;

import android.view.View;

import sq.com.aizhuang.base.BaseActivity;

public class PersonalDetailActivity extends BaseActivity { public int setView() { return android.R.layout.simple_list_item_1; } public void initUI() { } public void initData() { } public void addListener() { } public void handleClick(View v) { } }
