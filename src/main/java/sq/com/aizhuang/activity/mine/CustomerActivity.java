/*
 * A customer-service screen whose title depends on the caller's from extra; only the header text
 * differs between entry points.
 */
package sq.com.aizhuang.activity.mine;

import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import sq.com.aizhuang.R;
import sq.com.aizhuang.base.BaseActivity;

/**
 * 客服：from 1 为广告位（id），from 2 为商城客服
 */
public class CustomerActivity extends BaseActivity {

    private Toolbar toolbar;
    private TextView title;

    @Override
    public int setView() {
        return R.layout.activity_customer;
    }

    @Override
    public void initUI() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        title = (TextView) findViewById(R.id.title);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
    }

    @Override
    public void initData() {
        // A missing from extra defaults to 1, so only an explicit 2 selects the mall title; every
        // other value, such as 0 or 3, shows the general title.
        title.setText(getIntent().getIntExtra("from", 1) == 2 ? R.string.mall_custom : R.string.customer);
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

    @Override
    public void handleClick(View v) {
    }
}
