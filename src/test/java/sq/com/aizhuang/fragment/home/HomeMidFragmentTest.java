/*
 * Hosts HomeMidFragment in a bare AppCompatActivity for uid 2, waits for its problem, res and
 * headline answers, then switches the stored user to uid 3 and pauses and resumes the host so the
 * lists reload. The shared request queue is stopped meanwhile and restarted only after the
 * fragment is removed, so the reload answers arrive with the fragment gone.
 */
package sq.com.aizhuang.fragment.home;

import android.support.v7.app.AppCompatActivity;

import com.android.volley.RequestQueue;

import java.util.concurrent.ConcurrentHashMap;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import sq.com.aizhuang.Wait;
import sq.com.aizhuang.net.RequesrQueueInstace;
import sq.com.aizhuang.util.SharePreferenceUtils;

@RunWith(RobolectricTestRunner.class)
public class HomeMidFragmentTest {

    @Before
    public void setUp() {
        Wait.backend();
        SharePreferenceUtils.put(RuntimeEnvironment.getApplication(), "uid", "2");
    }

    @Test
    public void answersArrivingAfterTheFragmentIsGoneAreDropped() {
        ActivityController<AppCompatActivity> controller = Robolectric.buildActivity(AppCompatActivity.class).setup();
        AppCompatActivity host = controller.get();
        RequestQueue queue = RequesrQueueInstace.getInstance(host);
        // The finished-request listener may not run on the test thread, so a concurrent set
        // collects the answers.
        Set<String> answered = ConcurrentHashMap.newKeySet();
        // Keeps only the text after "&a=", for example "...&a=problem" becomes "problem".
        queue.addRequestFinishedListener(request -> answered.add(request.getUrl().replaceAll(".*&a=", "")));
        HomeMidFragment fragment = new HomeMidFragment();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        // All three first answers must have finished and a dialog must have appeared before the
        // set is cleared.
        Wait.until(() -> answered.contains("problem") && answered.contains("res") && answered.contains("headline")
                && ShadowDialog.getLatestDialog() != null); // the remote switch has refused
        // Clearing means the final wait only counts answers from the reload.
        answered.clear();
        // another user signs in: coming back reloads the lists, whose answers come back after the fragment is destroyed
        queue.stop();
        // The new uid is stored while the queue is stopped, so the reload requests sent on resume
        // wait in the queue.
        SharePreferenceUtils.put(host, "uid", "3");
        controller.pause().resume();
        host.getSupportFragmentManager().beginTransaction().remove(fragment).commitNow();
        // Restarting after the removal lets the held requests go out, so their answers come back
        // with no fragment attached.
        queue.start();
        // The test ends once all three reload answers have finished after the removal.
        Wait.until(() -> answered.contains("problem") && answered.contains("res") && answered.contains("headline"));
    }
}
