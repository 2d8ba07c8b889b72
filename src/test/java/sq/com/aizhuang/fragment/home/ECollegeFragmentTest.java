/*
 * Checks the college page of the Teaching tab in MainActivity for uid 1: the adapter must be told
 * of every row the page adds, including rows beyond the backend's courses, and a college answer
 * arriving after the activity is destroyed must be dropped. Both tests first wait for a dialog to
 * appear, then give Wait.answersAfter a block to run, the URL part of an answer and a count.
 */
package sq.com.aizhuang.fragment.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.widget.RadioButton;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import backend.Backend;
import sq.com.aizhuang.MainActivity;
import sq.com.aizhuang.Announced;
import sq.com.aizhuang.R;
import sq.com.aizhuang.Wait;
import sq.com.aizhuang.fragment.TeachingFragment;
import sq.com.aizhuang.net.RequesrQueueInstace;
import sq.com.aizhuang.util.SharePreferenceUtils;

@RunWith(RobolectricTestRunner.class)
public class ECollegeFragmentTest {

    @Before
    public void setUp() {
        Wait.backend();
        SharePreferenceUtils.put(RuntimeEnvironment.getApplication(), "uid", "1");
    }

    /** Opens the Teaching tab and waits for its college page. */
    private static TeachingFragment college(MainActivity activity) {
        ((RadioButton) activity.findViewById(R.id.rb3)).setChecked(true);
        // Fragment "C" is the Teaching tab; the wait also needs its fragment1, the college page,
        // to have a view before it is returned.
        Wait.until(() -> activity.getSupportFragmentManager().findFragmentByTag("C") != null
                && ((TeachingFragment) activity.getSupportFragmentManager().findFragmentByTag("C")).fragment1.getView() != null);
        return (TeachingFragment) activity.getSupportFragmentManager().findFragmentByTag("C");
    }

    @Test
    public void theListIsToldOfTheEliteAndFreeCourseRows() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Wait.until(() -> ShadowDialog.getLatestDialog() != null); // the remote switch has refused
        // the college page's answers wait until the list is watched
        RecyclerView.Adapter<?>[] adapter = {null};
        int[][] announced = {null};
        // The adapter is captured and counting is started inside the block, so no notification
        // from the charge answer can be missed.
        Wait.answersAfter(() -> {
            adapter[0] = ((RecyclerView) college(activity).fragment1.getView().findViewById(R.id.rv)).getAdapter();
            announced[0] = Announced.count(adapter[0]);
        }, "a=charge", 1);
        // The list must hold more rows than the backend's courses table, and every one of them
        // must have been announced.
        assertTrue(adapter[0].getItemCount() > Backend.rows("courses").size());
        assertEquals(adapter[0].getItemCount(), announced[0][0]);
    }

    @Test
    public void theCollegeAnswerArrivingAfterTheScreenIsGoneIsDropped() {
        org.robolectric.android.controller.ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        Wait.until(() -> ShadowDialog.getLatestDialog() != null); // the remote switch has refused
        // The block opens the college page, then destroys the activity and cancels every queued
        // request except the school one before that answer is let through.
        Wait.answersAfter(() -> {
            college(activity);
            controller.pause().stop().destroy();
            // only the college's answer comes back, after the screen is gone
            RequesrQueueInstace.getInstance(activity).cancelAll(request -> !request.getUrl().contains("a=school"));
        }, "a=school", 1);
    }
}
