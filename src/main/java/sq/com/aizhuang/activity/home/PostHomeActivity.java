/*
 * Full-screen posting menu with five entries, each opening a different publishing screen, plus a
 * close button. Every entry first checks the stored uid and sends a user who is not logged in to
 * LoginActivity instead. The uid is reread in onResume, so a login completed elsewhere takes
 * effect on return without recreating the screen. The second entry goes through a circle picker
 * started for a result, and onActivityResult forwards the picked circle to PostActivity.
 */
package sq.com.aizhuang.activity.home;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.jaeger.library.StatusBarUtil;

import sq.com.aizhuang.R;
import sq.com.aizhuang.activity.LoginActivity;
import sq.com.aizhuang.activity.cirlce.AllCircleActivity;
import sq.com.aizhuang.activity.cirlce.PostActivity;
import sq.com.aizhuang.base.BaseActivity;
import sq.com.aizhuang.util.SharePreferenceUtils;

public class PostHomeActivity extends BaseActivity {
    /**
     * Request code for the circle picker started from tv2, matched again in onActivityResult.
     */
    private static final int REQUEST_QUIZ_POST = 0X00;
    private TextView tv1, tv2, tv3, tv4, tv5;
    private String uid;
    private FrameLayout close;

    @Override
    public int setView() {
        return R.layout.activity_post_home;
    }

    @Override
    public void handleClick(View view) {
        switch (view.getId()) {
            case R.id.close:
                finish();
                break;
            case R.id.tv1:
                if (TextUtils.isEmpty(uid)) {
                    startActivity(LoginActivity.class);
                } else {
                    // A general post: type "1" with an empty type_name and no circle picked.
                    startActivity(getIntent(PostActivity.class).putExtra("type", "1").putExtra("type_name", ""));
                }
                break;
            case R.id.tv2:
                if (TextUtils.isEmpty(uid)) {
                    startActivity(LoginActivity.class);
                } else {
                    // Opens AllCircleActivity for a result, passing from 1 and click "back",
                    // instead of going straight to PostActivity.
                    startActivityForResult(getIntent(AllCircleActivity.class).putExtra("from", 1).putExtra("click", "back"), REQUEST_QUIZ_POST);
                }
                break;
            case R.id.tv3:
                if (TextUtils.isEmpty(uid)) {
                    startActivity(LoginActivity.class);
                } else {
                    startActivity(getIntent(ReleaseBallGymActivity.class).putExtra("from", "添加球房"));
                }
                break;
            case R.id.tv4:
                if (TextUtils.isEmpty(uid)) {
                    startActivity(LoginActivity.class);
                } else {
                    startActivity(getIntent(ReleaseActionActivity.class));
                }
                break;
            case R.id.tv5:
                if (TextUtils.isEmpty(uid)) {
                    startActivity(LoginActivity.class);
                } else {
                    startActivity(getIntent(ReleaseGameActivity.class));
                }
                break;
        }
    }

    @Override
    public void initUI() {
        StatusBarUtil.setTransparent(this);
        tv1 = (TextView) findViewById(R.id.tv1);
        tv2 = (TextView) findViewById(R.id.tv2);
        tv3 = (TextView) findViewById(R.id.tv3);
        tv4 = (TextView) findViewById(R.id.tv4);
        tv5 = (TextView) findViewById(R.id.tv5);
        close = (FrameLayout) findViewById(R.id.close);
    }

    @Override
    protected void onResume() {
        // Refreshed on every resume rather than once in initUI, so a login finished in
        // LoginActivity is seen on return; an empty string means not logged in.
        uid = (String) SharePreferenceUtils.get(this, "uid", "");
        super.onResume();
    }

    @Override
    public void initData() {

    }

    @Override
    public void addListener() {
        close.setOnClickListener(this);
        tv1.setOnClickListener(this);
        tv2.setOnClickListener(this);
        tv3.setOnClickListener(this);
        tv4.setOnClickListener(this);
        tv5.setOnClickListener(this);
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed picks do nothing, and a successful pick that carries no data is also
        // ignored.
        if (Activity.RESULT_OK == resultCode) {
            switch (requestCode) {
                case REQUEST_QUIZ_POST:
                    if(data!=null){
                        // Forwards the picked circle's type, type_id and type_name unchanged to
                        // PostActivity.
                        startActivity(getIntent(PostActivity.class)
                                .putExtra("type",data.getStringExtra("type"))
                                .putExtra("type_id",data.getStringExtra("type_id"))
                                .putExtra("type_name",data.getStringExtra("type_name")));
                    }
                    break;
            }
        }
    }
}
