/*
 * Tests the channel page reached through tab2 of the Teaching tab in MainActivity for uid 1. The
 * page loads teaching rows and game rows; the tests check that an empty answer from either source
 * still ends the waiting dialog and leaves exactly one row of type 6, and that the adapter is told
 * of every row the first load adds. setUp waits for the home screen to settle, openChannel then
 * waits for the college page before tapping tab2, and a queue listener marks when the game answer
 * has finished.
 */
package sq.com.aizhuang.fragment.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.ProgressDialog;
import android.support.v7.widget.RecyclerView;
import android.widget.RadioButton;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import sq.com.aizhuang.MainActivity;
import sq.com.aizhuang.R;
import sq.com.aizhuang.Announced;
import sq.com.aizhuang.Wait;
import sq.com.aizhuang.net.RequesrQueueInstace;
import sq.com.aizhuang.fragment.TeachingFragment;
import sq.com.aizhuang.util.SharePreferenceUtils;

@RunWith(RobolectricTestRunner.class)
public class EChannelFragmentTest {

    private MainActivity activity;

    @Before
    public void setUp() {
        Wait.backend();
        SharePreferenceUtils.put(RuntimeEnvironment.getApplication(), "uid", "1");
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView more = (RecyclerView) activity.findViewById(R.id.rv_more);
        // Five items in the "more" list with no waiting dialog mark the home screen as settled, so
        // later checks of the dialog cannot be confused by the home load.
        Wait.until(() -> more.getAdapter() != null && more.getAdapter().getItemCount() == 5 && !waiting());
    }

    private boolean waiting() {
        // Reads MainActivity's private waitingDialog by reflection; a null dialog counts as not
        // waiting.
        ProgressDialog dialog = ReflectionHelpers.getField(activity, "waitingDialog");
        return dialog != null && dialog.isShowing();
    }

    /** Set once the channel's game answer has been handled. */
    private final boolean[] games = {false};

    /** Opens the channel page once the college page has loaded; the channel's first load has just been asked for. */
    private EChannelFragment openChannel() {
        // The listener sees every finished request on the shared queue, so a one-element array
        // holds the flag and OR-ing keeps it true once a gameTitle request has finished. It is
        // registered before the tab switch so that answer cannot be missed.
        RequesrQueueInstace.getInstance(activity).addRequestFinishedListener(request -> games[0] |= request.getUrl().contains("a=gameTitle"));
        ((RadioButton) activity.findViewById(R.id.rb3)).setChecked(true);
        Wait.until(() -> activity.getSupportFragmentManager().findFragmentByTag("C") != null);
        TeachingFragment teaching = (TeachingFragment) activity.getSupportFragmentManager().findFragmentByTag("C");
        // The college page must have more than one row and no waiting dialog before tab2 is
        // tapped.
        Wait.until(() -> teaching.fragment1.getView() != null && teaching.fragment2.getView() != null
                && ((RecyclerView) teaching.fragment1.getView().findViewById(R.id.rv)).getAdapter().getItemCount() > 1 && !waiting());
        teaching.getView().findViewById(R.id.tab2).performClick();
        // Tapping tab2 must already have started the channel's first load, which clears isFirst.
        assertFalse(teaching.fragment2.isFirst);
        return teaching.fragment2;
    }

    /**
     * Counts the positions whose view type equals type; for example types 5, 5, 6 with type 5 give
     * 2.
     */
    private static int rowsOfType(RecyclerView.Adapter<?> adapter, int type) {
        int count = 0;
        for (int i = 0; i < adapter.getItemCount(); i++) {
            count += adapter.getItemViewType(i) == type ? 1 : 0;
        }
        return count;
    }

    @Test
    public void gamesStillLoadWhenTeachingHasNothingToShow() {
        EChannelFragment channel = openChannel();
        ReflectionHelpers.setField(channel, "teachingPage", 99); // the teaching answer: status 0, no more
        RecyclerView.Adapter<?> adapter = ((RecyclerView) channel.getView().findViewById(R.id.rv)).getAdapter();
        Wait.until(() -> games[0]);
        assertFalse(waiting());
        // With no teaching data the list has no type-4 rows but still some type-5 game rows and
        // exactly one type-6 row.
        assertEquals(0, rowsOfType(adapter, 4));
        assertTrue(rowsOfType(adapter, 5) > 0);
        assertEquals(1, rowsOfType(adapter, 6));
    }

    @Test
    public void theWaitEndsWhenGamesHaveNothingToShow() {
        EChannelFragment channel = openChannel();
        ReflectionHelpers.setField(channel, "gamePage", 99); // the game answer: status 0, no more
        RecyclerView.Adapter<?> adapter = ((RecyclerView) channel.getView().findViewById(R.id.rv)).getAdapter();
        Wait.until(() -> games[0]);
        assertFalse(waiting());
        // With no game data no type-5 rows appear, yet the single type-6 row is still added.
        assertEquals(0, rowsOfType(adapter, 5));
        assertEquals(1, rowsOfType(adapter, 6));
    }

    @Test
    public void theListIsToldOfEveryRowTheFirstLoadAdds() {
        EChannelFragment channel = openChannel();
        RecyclerView.Adapter<?> adapter = ((RecyclerView) channel.getView().findViewById(R.id.rv)).getAdapter();
        // Counting begins before the first load lands, so the announced total must equal the final
        // item count: every added row was notified.
        int[] announced = Announced.count(adapter);
        Wait.until(() -> games[0]);
        assertFalse(waiting());
        assertEquals(adapter.getItemCount(), announced[0]);
    }
}
