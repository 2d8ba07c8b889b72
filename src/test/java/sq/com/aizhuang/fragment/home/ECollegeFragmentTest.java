package sq.com.aizhuang.fragment.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.widget.RadioButton;

import com.android.volley.RequestQueue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import backend.Backend;
import sq.com.aizhuang.MainActivity;
import sq.com.aizhuang.R;
import sq.com.aizhuang.Announced;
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

    @Test
    public void theListIsToldOfTheEliteAndFreeCourseRows() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Wait.until(() -> ShadowDialog.getLatestDialog() != null); // the remote switch has refused
        // the college page's answers wait until the list is watched
        RequestQueue queue = RequesrQueueInstace.getInstance(activity);
        queue.stop();
        ((RadioButton) activity.findViewById(R.id.rb3)).setChecked(true);
        Wait.until(() -> activity.getSupportFragmentManager().findFragmentByTag("C") != null
                && ((TeachingFragment) activity.getSupportFragmentManager().findFragmentByTag("C")).fragment1.getView() != null);
        TeachingFragment teaching = (TeachingFragment) activity.getSupportFragmentManager().findFragmentByTag("C");
        RecyclerView.Adapter<?> adapter = ((RecyclerView) teaching.fragment1.getView().findViewById(R.id.rv)).getAdapter();
        int[] announced = Announced.count(adapter);
        boolean[] free = {false};
        queue.addRequestFinishedListener(request -> free[0] |= request.getUrl().contains("a=charge"));
        queue.start();
        Wait.until(() -> free[0]);
        assertTrue(adapter.getItemCount() > Backend.rows("courses").size());
        assertEquals(adapter.getItemCount(), announced[0]);
    }

    @Test
    public void theCollegeAnswerArrivingAfterTheScreenIsGoneIsDropped() {
        org.robolectric.android.controller.ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        Wait.until(() -> ShadowDialog.getLatestDialog() != null); // the remote switch has refused
        RequestQueue queue = RequesrQueueInstace.getInstance(activity);
        queue.stop();
        ((RadioButton) activity.findViewById(R.id.rb3)).setChecked(true);
        Wait.until(() -> activity.getSupportFragmentManager().findFragmentByTag("C") != null
                && ((TeachingFragment) activity.getSupportFragmentManager().findFragmentByTag("C")).fragment1.getView() != null);
        controller.pause().stop().destroy();
        // only the college's answer comes back, after the screen is gone
        queue.cancelAll(request -> !request.getUrl().contains("a=school"));
        boolean[] answered = {false};
        queue.addRequestFinishedListener(request -> answered[0] |= request.getUrl().contains("a=school"));
        queue.start();
        Wait.until(() -> answered[0]);
    }
}
