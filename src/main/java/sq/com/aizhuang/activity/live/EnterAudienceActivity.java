/*
 * A screen with no layout: start launches it, and onCreate immediately opens the live list screen
 * and finishes itself.
 */
package sq.com.aizhuang.activity.live;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import sq.com.aizhuang.activity.TotalLiveActivity;

/**
 * 观众入口：进入直播列表
 */
public class EnterAudienceActivity extends Activity {

    public static void start(Context context) {
        context.startActivity(new Intent(context, EnterAudienceActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startActivity(new Intent(this, TotalLiveActivity.class));
        // Finishing at once keeps this entry off the back stack, so pressing Back from the list
        // does not return here.
        finish();
    }
}
