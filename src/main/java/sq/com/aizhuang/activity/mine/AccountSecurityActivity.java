/*
 * A menu screen with two rows that open the login-password screen and the payment-password screen.
 * The activity itself is the click listener for both rows and routes each tap by view id in
 * handleClick.
 */
package sq.com.aizhuang.activity.mine;

import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import sq.com.aizhuang.R;
import sq.com.aizhuang.base.BaseActivity;

/**
 * 账号与安全：修改登录密码、设置支付密码
 */
public class AccountSecurityActivity extends BaseActivity {
    private Toolbar toolbar;
    private TextView itemLoginPsw;
    private TextView itemPayPsw;

    @Override
    public int setView() {
        return R.layout.activity_account_security;
    }

    @Override
    public void initUI() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        itemLoginPsw = (TextView) findViewById(R.id.item_login_psw);
        itemPayPsw = (TextView) findViewById(R.id.item_pay_psw);
        toolbar.setTitle("");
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
        // Both rows share this activity as their listener; handleClick tells them apart by the
        // clicked view's id.
        itemLoginPsw.setOnClickListener(this);
        itemPayPsw.setOnClickListener(this);
    }

    @Override
    public void handleClick(View v) {
        // Any id not listed falls through without action, so other views routed here do nothing.
        switch (v.getId()) {
            case R.id.item_login_psw:
                startActivity(ModifyLoginPswActivity.class);
                break;
            case R.id.item_pay_psw:
                startActivity(PaymentPswSettingActivity.class);
                break;
        }
    }
}
