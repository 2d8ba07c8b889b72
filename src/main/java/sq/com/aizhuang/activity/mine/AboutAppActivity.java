/*
 * Displays the app name followed by a version string supplied by the caller as an intent extra.
 * The toolbar's back button closes the screen.
 */
package sq.com.aizhuang.activity.mine;

import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.jaeger.library.StatusBarUtil;
import com.netease.demo.live.util.StatusBarFontUtils;

import sq.com.aizhuang.R;
import sq.com.aizhuang.base.BaseActivity;

/**
 * 关于爱撞：显示当前版本
 */
public class AboutAppActivity extends BaseActivity {

    private Toolbar toolbar;
    private TextView version;

    @Override
    public int setView() {
        return R.layout.activity_about_app;
    }

    @Override
    public void initUI() {
        // Zero means dark icons are unavailable, so the bar is made translucent; otherwise it is
        // painted white behind the dark icons.
        if (StatusBarFontUtils.StatusBarLightMode(this) == 0) {
            StatusBarUtil.setTranslucent(this, 50);
        } else {
            StatusBarUtil.setColorNoTranslucent(this, ContextCompat.getColor(this, R.color.color_FFFFFF));
        }
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        version = (TextView) findViewById(R.id.version);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
    }

    @Override
    public void initData() {
        // The text is built by concatenating the app-name resource, " V" and the version extra
        // read from the launching intent.
        version.setText(getString(R.string.app_name) + " V" + getIntent().getStringExtra("version"));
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
