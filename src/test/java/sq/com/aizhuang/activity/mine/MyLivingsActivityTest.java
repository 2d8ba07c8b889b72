/*
 * Tests MyLivingsActivity for uid 1. The first test checks that the list matches the backend's
 * lives rows, checks one ended live's time, state and divider views, and checks that the button
 * opens StartLiveActivity. The second checks that a reload tells the adapter's observers its data
 * changed.
 */
package sq.com.aizhuang.activity.mine;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import backend.Backend;
import sq.com.aizhuang.R;
import sq.com.aizhuang.Wait;
import sq.com.aizhuang.activity.StartLiveActivity;
import sq.com.aizhuang.util.SharePreferenceUtils;

@RunWith(RobolectricTestRunner.class)
public class MyLivingsActivityTest {

    @Test
    public void listsMyLivesAndStartsANewOne() {
        Wait.backend();
        Application app = RuntimeEnvironment.getApplication();
        SharePreferenceUtils.put(app, "uid", "1");
        MyLivingsActivity activity = Robolectric.buildActivity(MyLivingsActivity.class, new Intent(app, MyLivingsActivity.class)).setup().get();
        RecyclerView rv = (RecyclerView) activity.findViewById(R.id.rv);
        // The expected count comes from the backend, not from a fixed number.
        int mine = Backend.rows("lives", "uid", "1").size();
        Wait.until(() -> rv.getAdapter().getItemCount() == mine);
        // Exact specs of 1080x5000 make every row a child, so child indexes line up with adapter
        // positions.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 5000);

        View ended = null;
        // Keeps the last child with that title. If none matches, ended stays null and the next
        // line throws.
        for (int i = 0; i < rv.getChildCount(); i++) {
            if ("中式八球清台练习".contentEquals(((TextView) rv.getChildAt(i).findViewById(R.id.title)).getText())) {
                ended = rv.getChildAt(i);
            }
        }
        // The time line joins the start time and the formatted duration.
        assertEquals("2026-11-30 19:00:00 时长：01:25:10", ((TextView) ended.findViewById(R.id.time)).getText().toString());
        assertEquals(View.VISIBLE, ended.findViewById(R.id.state2).getVisibility());
        // This live shows state2 and hides state1.
        assertEquals(View.GONE, ended.findViewById(R.id.state1).getVisibility());
        // The last row hides its divider.
        assertEquals(View.GONE, rv.getChildAt(mine - 1).findViewById(R.id.divider).getVisibility());

        activity.findViewById(R.id.bn).performClick();
        assertEquals(StartLiveActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theListIsToldOfTheLivesThatArrive() {
        Wait.backend();
        Application app = RuntimeEnvironment.getApplication();
        SharePreferenceUtils.put(app, "uid", "1");
        MyLivingsActivity activity = Robolectric.buildActivity(MyLivingsActivity.class, new Intent(app, MyLivingsActivity.class)).setup().get();
        RecyclerView rv = (RecyclerView) activity.findViewById(R.id.rv);
        // A one-element array lets the anonymous observer set a flag from inside, since locals
        // used there must be effectively final.
        boolean[] told = {false};
        // Registered before initData so that notice of the reload is caught. Only onChanged is
        // overridden, so item-range notifications leave the flag false.
        rv.getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                told[0] = true;
            }
        });
        activity.initData();
        Wait.until(() -> told[0]);
        // After the notice, the adapter holds exactly the user's lives.
        assertEquals(Backend.rows("lives", "uid", "1").size(), rv.getAdapter().getItemCount());
    }
}
