/*
 * A screen with no layout: its start helper launches it, and onCreate forwards to the go-live
 * screen at once.
 */
package sq.com.aizhuang.activity.live;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import sq.com.aizhuang.activity.StartLiveActivity;

/**
 * 主播入口：进入开播页
 */
public class EnterLiveActivity extends Activity {

    public static void start(Context context) {
        context.startActivity(new Intent(context, EnterLiveActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startActivity(new Intent(this, StartLiveActivity.class));
        // Finishing immediately removes this entry from the back stack, so pressing Back on the
        // next screen skips it.
        finish();
    }
}
