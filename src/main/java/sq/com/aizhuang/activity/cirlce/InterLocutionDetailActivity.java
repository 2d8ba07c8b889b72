package sq.com.aizhuang.activity.cirlce;

import android.view.View;

import sq.com.aizhuang.R;
import sq.com.aizhuang.base.BaseActivity;

/**
 * Placeholder until the circle screens bring the real one.
 */
public class InterLocutionDetailActivity extends BaseActivity {

    @Override
    public int setView() {
        return R.layout.activity_inter_locution_detail;
    }

    @Override
    public void initUI() {
    }

    @Override
    public void initData() {
    }

    @Override
    public void addListener() {
    }

    @Override
    public void handleClick(View v) {
    }
}
