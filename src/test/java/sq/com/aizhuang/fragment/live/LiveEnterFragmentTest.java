/*
 * Checks with Robolectric that each of LiveEnterFragment's two buttons starts an entry activity,
 * which finishes itself at once and opens the next screen. live_btn leads through
 * EnterLiveActivity to StartLiveActivity, and audience_btn leads through EnterAudienceActivity to
 * TotalLiveActivity. The helper follow clicks a button and checks the intent it started. It then
 * builds that entry activity from the intent and returns the class name the entry started.
 */
package sq.com.aizhuang.fragment.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import sq.com.aizhuang.R;
import sq.com.aizhuang.activity.StartLiveActivity;
import sq.com.aizhuang.activity.TotalLiveActivity;
import sq.com.aizhuang.activity.live.EnterAudienceActivity;
import sq.com.aizhuang.activity.live.EnterLiveActivity;

@RunWith(RobolectricTestRunner.class)
public class LiveEnterFragmentTest {

    /** Clicks the button, follows the entry it starts and returns the screen that entry opens. */
    private static String follow(FragmentActivity host, LiveEnterFragment fragment, int button, Class<? extends Activity> entry) {
        fragment.getView().findViewById(button).performClick();
        // getNextStartedActivity takes the intent off the shadow's queue, so the second follow
        // call sees only the intent its own click started.
        Intent intent = shadowOf(host).getNextStartedActivity();
        assertEquals(entry.getName(), intent.getComponent().getClassName());
        Activity enter = Robolectric.buildActivity(entry, intent).setup().get();
        // setup() has taken the entry through create, start and resume, so by now it must already
        // have called finish.
        assertTrue(enter.isFinishing());
        return shadowOf(enter).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void leadsTheAnchorToStartALiveAndTheAudienceToTheLiveList() {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        LiveEnterFragment fragment = new LiveEnterFragment();
        // commitNow attaches the fragment synchronously, so its view exists when follow calls
        // getView().
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        assertEquals(StartLiveActivity.class.getName(), follow(host, fragment, R.id.live_btn, EnterLiveActivity.class));
        assertEquals(TotalLiveActivity.class.getName(), follow(host, fragment, R.id.audience_btn, EnterAudienceActivity.class));
    }
}
