/*
 * The second recovery step shows the phone number passed in by the previous screen and reads the
 * SMS code the user types. It sends no request of its own. When Next is tapped, it checks only
 * that the code is not blank, then hands the phone and the code to the password-setting screen as
 * extras.
 */
package sq.com.aizhuang.activity;

import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.jaeger.library.StatusBarUtil;
import com.netease.demo.live.util.StatusBarFontUtils;

import sq.com.aizhuang.R;
import sq.com.aizhuang.base.BaseActivity;

/**
 * 找回密码第二步：输入短信验证码，再去设置新密码
 */
public class EnterCodeActivity extends BaseActivity {

    private Toolbar toolbar;
    private TextView tvPhone;
    private EditText etYzm;
    private Button bnNext;
    private String phone;

    @Override
    public int setView() {
        return R.layout.activity_enter_code;
    }

    @Override
    public void initUI() {
        // A result of zero means the dark-icon mode was not applied, so the bar is made
        // translucent. Otherwise it gets a solid white colour to sit behind the now-dark icons.
        if (StatusBarFontUtils.StatusBarLightMode(this) == 0) {
            StatusBarUtil.setTranslucent(this, 50);
        } else {
            StatusBarUtil.setColorNoTranslucent(this, ContextCompat.getColor(this, R.color.color_FFFFFF));
        }
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        tvPhone = (TextView) findViewById(R.id.tv_phone);
        etYzm = (EditText) findViewById(R.id.et_yzm);
        bnNext = (Button) findViewById(R.id.bn_next);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
    }

    @Override
    public void initData() {
        // The phone is kept in a field so handleClick can forward it later; if the extra is
        // missing, the field stays null.
        phone = getIntent().getStringExtra("phone");
        tvPhone.setText(phone);
    }

    @Override
    public void addListener() {
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        bnNext.setOnClickListener(this);
    }

    @Override
    public void handleClick(View v) {
        if (v.getId() == R.id.bn_next) {
            // Trimming first makes a code made only of spaces count as empty, so it gets the
            // prompt instead of being forwarded.
            String code = etYzm.getText().toString().trim();
            if (TextUtils.isEmpty(code)) {
                showShort("请输入验证码！");
            } else {
                startActivity(getIntent(SetPasswordActivity.class).putExtra("phone", phone).putExtra("code", code));
            }
        }
    }
}
