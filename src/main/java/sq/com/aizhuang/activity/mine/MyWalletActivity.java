/*
 * Shows the wallet balance passed in the "balance" intent extra and opens the recharge, detail or
 * withdrawal screen from three text views.
 */
package sq.com.aizhuang.activity.mine;

import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.jaeger.library.StatusBarUtil;

import sq.com.aizhuang.R;
import sq.com.aizhuang.base.BaseActivity;

public class MyWalletActivity extends BaseActivity {

    private TextView tv1, tv2, tv3;
    private Toolbar toolbar;

    @Override
    public int setView() {
        return R.layout.activity_my_wallet;
    }

    @Override
    public void initData() {

    }

    /**
     * tv1, tv2 and tv3 each open one screen through startActivity(Class); other ids do nothing.
     */
    @Override
    public void handleClick(View v) {
        switch (v.getId()){
            case R.id.tv1:
                startActivity(WalletRechargeActivity.class);
                break;
            case R.id.tv2:
                startActivity(WalletDetailActivity.class);
                break;
            case R.id.tv3:
                startActivity(WithDrawalsActivity.class);
                break;
        }
    }


    @Override
    public void initUI() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        tv1 = (TextView) findViewById(R.id.tv1);
        tv2 = (TextView) findViewById(R.id.tv2);
        tv3 = (TextView) findViewById(R.id.tv3);
        TextView textView = (TextView) findViewById(R.id.account);
        // The extra is shown exactly as passed, with no number formatting; only a missing or empty
        // value is replaced.
        String account = TextUtils.isEmpty(getIntent().getStringExtra("balance"))
                ? "0.00"//用户未获取该值之前，显示为0
                :getIntent().getStringExtra("balance");
        textView.setText(account);
        // Makes the status bar fully transparent (alpha 0) and shifts view_need_offset so it
        // clears the status bar.
        StatusBarUtil.setTranslucentForImageView(this, 0, findViewById(R.id.view_need_offset));

        toolbar.setTitle("");
    }

    @Override
    public void addListener() {
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        tv1.setOnClickListener(this);
        tv2.setOnClickListener(this);
        tv3.setOnClickListener(this);
    }
}
