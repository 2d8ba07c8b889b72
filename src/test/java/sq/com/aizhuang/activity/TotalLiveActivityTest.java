/*
 * Drives TotalLiveActivity under Robolectric against the backend's data. Its ViewPager holds two
 * fragment pages: page 0 lists lives on air and page 1 lists announced ones, each in a
 * RecyclerView with id rv. list lays out a page's list so its rows exist as children, and row
 * finds a row by its content text. The tests use these helpers to check row fields and tab
 * switching, to open a LiveRoomActivity from a row, and to load a next page. setUp builds a fresh
 * activity for every test.
 */
package sq.com.aizhuang.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import java.time.Duration;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import backend.Backend;
import sq.com.aizhuang.R;
import sq.com.aizhuang.Wait;
import sq.com.aizhuang.activity.live.LiveRoomActivity;
import sq.com.aizhuang.Announced;
import sq.com.aizhuang.player.media.NEVideoPlayView;

@RunWith(RobolectricTestRunner.class)
public class TotalLiveActivityTest {

    /**
     * Built anew in setUp for each test; every helper reaches the pager through it.
     */
    private TotalLiveActivity activity;

    @Before
    public void setUp() {
        // Comes before buildActivity, so whatever the activity asks of the backend while it is set
        // up happens after this wait has returned.
        Wait.backend();
        activity = Robolectric.buildActivity(TotalLiveActivity.class).setup().get();
    }

    /** The list of a page, once its rows are laid out. */
    private RecyclerView list(int page) {
        ViewPager pager = (ViewPager) activity.findViewById(R.id.vPager);
        // Reaches the list through the fragment the adapter returns for that page; getView is
        // non-null only once that fragment's view exists.
        RecyclerView rv = (RecyclerView) ((FragmentPagerAdapter) pager.getAdapter()).getItem(page).getView().findViewById(R.id.rv);
        // Requires at least two items, so a list holding a single item is still treated as not
        // loaded.
        Wait.until(() -> rv.getAdapter().getItemCount() > 1);
        // In a test the list has no window to lay it out, so it is measured and laid out by hand;
        // the 5000-pixel height lets many rows become children for row() to search.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 5000);
        return rv;
    }

    /** The row of the list showing that live's name. */
    private static View row(RecyclerView rv, String name) {
        // Only laid-out children are searched, not the whole adapter, so a row below the
        // 5000-pixel height is not found and the helper throws.
        for (int i = 0; i < rv.getChildCount(); i++) {
            TextView content = (TextView) rv.getChildAt(i).findViewById(R.id.content);
            // contentEquals compares directly with the CharSequence from getText; rows without a
            // content view are skipped.
            if (content != null && name.contentEquals(content.getText())) {
                return rv.getChildAt(i);
            }
        }
        throw new AssertionError("no row " + name);
    }

    @Test
    public void listsTheLivesOnAirAndTheAnnouncedOnes() {
        View living = row(list(0), "新手杆法练习");
        assertEquals("台球新手", ((TextView) living.findViewById(R.id.name)).getText().toString());
        assertEquals("36", ((TextView) living.findViewById(R.id.num)).getText().toString());
        // The tab click must move the pager to page 1, which is checked before that page's list is
        // read.
        activity.findViewById(R.id.tab2).performClick();
        assertEquals(1, ((ViewPager) activity.findViewById(R.id.vPager)).getCurrentItem());
        View notice = row(list(1), "斯诺克走位公开课");
        assertEquals("2027-01-05 19:30:00", ((TextView) notice.findViewById(R.id.time)).getText().toString());
        // row throws AssertionError when the name is missing, so this call alone asserts that the
        // second announced live is listed.
        row(list(1), "中式八球友谊赛");
    }

    @Test
    public void watchesALiveFromItsRow() {
        row(list(0), "周末九球约战").performClick();
        // Robolectric records the started intent instead of launching it, so the room is built by
        // hand from that same intent.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(LiveRoomActivity.class.getName(), intent.getComponent().getClassName());
        LiveRoomActivity room = Robolectric.buildActivity(LiveRoomActivity.class, intent).setup().get();
        NEVideoPlayView player = (NEVideoPlayView) room.findViewById(R.id.videoplayer);
        // The expected video path and room number are read from the backend's row for this live
        // rather than written into the test.
        Map<String, String> live = Backend.rows("lives", "live_name", "周末九球约战").get(0);
        assertEquals(live.get("pullurl"), player.getVideoPath());
        Wait.until(player::isPlaying);
        assertEquals("房间号：" + live.get("room_number"), ((TextView) room.findViewById(R.id.room)).getText().toString());
        room.findViewById(R.id.close).performClick();
        assertTrue(room.isFinishing());
    }

    /** Lays out the list of that page so its load-more row asks for the next page, which here holds that page's first rows
     *  again (the stand-in has fewer lives than a page); returns whether the list was told of every row it then holds. */
    private boolean announcesTheNextPage(int page) {
        RecyclerView rv = list(page);
        // The counter is taken from the adapter before the next page is requested; its first cell
        // is read only after the load.
        int[] announced = Announced.count(rv.getAdapter());
        int before = rv.getAdapter().getItemCount();
        // Sets the fragment's field named page to 1 by reflection, then advances the main looper's
        // clock by 1.5 seconds so delayed work posted to it runs.
        ReflectionHelpers.setField(((FragmentPagerAdapter) ((ViewPager) activity.findViewById(R.id.vPager)).getAdapter()).getItem(page), "page", 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        // before was captured ahead of the request, so this wait ends only once the list has
        // grown.
        Wait.until(() -> rv.getAdapter().getItemCount() > before);
        return announced[0] == rv.getAdapter().getItemCount();
    }

    @Test
    public void theNextPageOfLivesOnAirShowsInTheList() {
        assertTrue(announcesTheNextPage(0));
    }

    @Test
    public void theNextPageOfAnnouncedLivesShowsInTheList() {
        activity.findViewById(R.id.tab2).performClick();
        assertTrue(announcesTheNextPage(1));
    }
}
