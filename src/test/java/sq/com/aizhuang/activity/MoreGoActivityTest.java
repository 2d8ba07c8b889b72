/*
 * Drives MoreGoActivity under Robolectric in each list mode picked by its "from" extra. The modes
 * are video_game, live, elite, free, subscribe, everyday, update and video_teaching. The tests
 * check the title, the rows against the Backend fixture tables, the screen each row click starts,
 * paging to the end, and refresh. Every test first runs setUp, which prepares the backend and
 * stores uid "1" before any activity is built; the circle test overwrites it with "2". Lists load
 * asynchronously, so each test blocks in Wait.until on the adapter or on the activity's private
 * mData list before it asserts.
 */
package sq.com.aizhuang.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import java.time.Duration;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import backend.Backend;
import sq.com.aizhuang.Announced;
import sq.com.aizhuang.Pick;
import sq.com.aizhuang.R;
import sq.com.aizhuang.Wait;
import sq.com.aizhuang.activity.home.VideoDetailActivity;
import sq.com.aizhuang.util.SharePreferenceUtils;

@RunWith(RobolectricTestRunner.class)
public class MoreGoActivityTest {

    @Before
    public void setUp() {
        // The backend must be ready before any activity is built, because each mode asks it for
        // its first page during setup().
        Wait.backend();
        // The preference is written before the activity is created, so the screen sees uid "1" as
        // the current user from its first request.
        SharePreferenceUtils.put(RuntimeEnvironment.getApplication(), "uid", "1");
    }

    @Test
    public void gameVideosListAndOpen() {
        // The game mode takes its game id and its title text from the extras; the title asserted
        // below is exactly the "user" extra.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MoreGoActivity.class)
                .putExtra("from", "video_game").putExtra("id", "400").putExtra("user", "杭州城市赛");
        MoreGoActivity activity = Robolectric.buildActivity(MoreGoActivity.class, intent).setup().get();
        assertEquals("杭州城市赛", ((TextView) activity.findViewById(R.id.title)).getText().toString());
        RecyclerView rv = (RecyclerView) activity.findViewById(R.id.rv);
        // Rows whose game_id is 400 in the fixture; the adapter must hold at least that many
        // before a row can be clicked.
        int count = Backend.rows("videos", "game_id", "400").size();
        // The view-type check on the last expected position makes sure that slot holds a loaded
        // row of type 0 and not the extra row that pageToTheEnd accounts for with its rows + 1.
        Wait.until(() -> rv.getAdapter().getItemCount() >= count && rv.getAdapter().getItemViewType(count - 1) == 0);
        // Pick.laidOut lays the list out so view holders exist; position 1 is used, so the click
        // also proves that the list keeps the backend's row order beyond the first row.
        Pick.laidOut(rv).findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent video = shadowOf(activity).getNextStartedActivity();
        assertEquals(VideoDetailActivity.class.getName(), video.getComponent().getClassName());
        // The started video's id must be the id of the second fixture row, matching the clicked
        // adapter position 1.
        assertEquals(Backend.rows("videos", "game_id", "400").get(1).get("id"), video.getStringExtra("id"));
    }

    @Test
    public void liveModeListsTheLivesOnAir() {
        // Live mode gets no id or user extra, so its title comes from the screen itself.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MoreGoActivity.class).putExtra("from", "live");
        MoreGoActivity activity = Robolectric.buildActivity(MoreGoActivity.class, intent).setup().get();
        RecyclerView rv = (RecyclerView) activity.findViewById(R.id.rv);
        // Only lives whose state is "living" are expected in the list.
        int count = Backend.rows("lives", "state", "living").size();
        Wait.until(() -> rv.getAdapter().getItemCount() >= count && rv.getAdapter().getItemViewType(count - 1) == 0);
        assertEquals("热门直播", ((TextView) activity.findViewById(R.id.title)).getText().toString());
    }

    /**
     * Opens the screen with only a "from" extra, as the course and circle modes need no id or
     * user.
     */
    private static MoreGoActivity start(String from) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MoreGoActivity.class).putExtra("from", from);
        return Robolectric.buildActivity(MoreGoActivity.class, intent).setup().get();
    }

    /** Lays the list out and lets its load-more row ask for pages until no more rows come. */
    private static void pageToTheEnd(RecyclerView rv, int rows) {
        // announced[0] is compared below with the final item count, so it must count every item
        // the adapter reported to the list. Each pass lays the list out, which binds the load-more
        // row so it asks for the next page, and then runs one second of main-looper time so posted
        // work executes. The loop stops when the count is exactly rows + 1, meaning all rows plus
        // the single load-more row.
        int[] announced = Announced.count(rv.getAdapter());
        Wait.until(() -> {
            Pick.laidOut(rv);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            return rv.getAdapter().getItemCount() == rows + 1;
        });
        assertEquals(rv.getAdapter().getItemCount(), announced[0]); // every page was announced to the list
    }

    @Test
    public void collegeModesListTheirCoursesToTheEndAndOpenThem() {
        // Both course modes share one loop; they differ only in which courses they list and the
        // "type" extra they pass on.
        for (String from : new String[] {"elite", "free"}) {
            MoreGoActivity activity = start(from);
            RecyclerView rv = (RecyclerView) activity.findViewById(R.id.rv);
            int rows = 0;
            for (Map<String, String> c : Backend.rows("courses")) {
                // The ">" binds before "==", so a course counts when "is elite" equals "has a
                // positive price". For example, in "free" a price of "0" gives false == false and
                // is counted, while "19.9" gives false == true and is not. A zero price is
                // therefore free. A price that is not a number makes BigDecimal throw.
                rows += "elite".equals(from) == new java.math.BigDecimal(c.get("price")).signum() > 0 ? 1 : 0;
            }
            pageToTheEnd(rv, rows);
            // a course's length: its own (course 1, no lessons) or the sum of its lessons (course 2: 12:30 + 10:05 + 15:40)
            if ("elite".equals(from)) {
                // Only the elite fixture holds courses 1 and 2 at positions 0 and 1, so the length
                // text is checked in that mode alone; the second lookup skips Pick.laidOut because
                // the list is already laid out.
                assertEquals("25分钟/0节课", ((TextView) Pick.laidOut(rv).findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.time)).getText().toString());
                assertEquals("38分钟/3节课", ((TextView) rv.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.time)).getText().toString());
            }
            // Position 0 exists in both modes because pageToTheEnd has already loaded every row.
            rv.findViewHolderForAdapterPosition(0).itemView.performClick();
            Intent course = shadowOf(activity).getNextStartedActivity();
            // getIntExtra falls back to 0, so a started intent without the int "from" extra fails
            // here rather than matching by accident.
            assertEquals(12, course.getIntExtra("from", 0));
            // Elite courses are opened with type "1" and free ones with type "2".
            assertEquals("elite".equals(from) ? "1" : "2", course.getStringExtra("type"));
        }
        MoreGoActivity activity = start("subscribe");
        RecyclerView rv = (RecyclerView) activity.findViewById(R.id.rv);
        // Subscribe mode lists exactly one row in the fixture.
        pageToTheEnd(rv, 1);
        rv.findViewHolderForAdapterPosition(0).itemView.performClick();
        // Clicking the subscribed course passes its owner's uid as "coach_id".
        assertEquals(Backend.rows("courses").get(0).get("uid"), shadowOf(activity).getNextStartedActivity().getStringExtra("coach_id"));
    }

    /**
     * Changes the first loaded course's duration through reflection and rebinds it, so the time
     * text is computed from a known value.
     */
    @Test
    public void aCourseOfAnHourOrMoreShowsAllItsMinutes() {
        MoreGoActivity activity = start("elite");
        RecyclerView rv = (RecyclerView) activity.findViewById(R.id.rv);
        java.util.List<?> rows = org.robolectric.util.ReflectionHelpers.getField(activity, "mData");
        // The first page must be in mData before rows.get(0) can be read.
        Wait.until(() -> rows.size() > 0);
        // 5400 seconds / 60 = 90, so the text must read 90 minutes in full, with no split into
        // hours.
        org.robolectric.util.ReflectionHelpers.setField(rows.get(0), "duration", "5400");
        // The adapter is told about the change so the holder at position 0 is bound again with the
        // new duration.
        rv.getAdapter().notifyItemChanged(0);
        assertEquals("90分钟/0节课", ((TextView) Pick.laidOut(rv).findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.time)).getText().toString());
    }

    @Test
    public void circleModesPageToTheEndAndLike() {
        // The circle modes run as user "2", the user that the like below is made for.
        SharePreferenceUtils.put(RuntimeEnvironment.getApplication(), "uid", "2");
        for (String from : new String[] {"everyday", "update"}) {
            MoreGoActivity activity = start(from);
            RecyclerView rv = (RecyclerView) activity.findViewById(R.id.rv);
            // Both modes must page through every post of type 1.
            pageToTheEnd(rv, Backend.rows("posts", "type", "1").size());
            java.util.Set<String> titles = new java.util.HashSet<>();
            for (int i = 0; i < Backend.rows("posts", "type", "1").size(); i++) {
                // Each title is read from a freshly laid-out holder, since positions past the
                // first screen only get holders once laid out.
                titles.add(((TextView) Pick.laidOut(rv).findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.title)).getText().toString());
            }
            // As many distinct titles as fixture posts shows that no page was added twice; this
            // holds only while the fixture's titles are distinct. The mode name is the failure
            // message.
            assertEquals(from, Backend.rows("posts", "type", "1").size(), titles.size());
            Pick.likePost(rv, "2");
        }
    }

    @Test
    public void teachingVideosOpenInTeachingMode() {
        // Teaching mode takes a coach's id and name; the title is that name followed by the mode's
        // own suffix.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MoreGoActivity.class)
                .putExtra("from", "video_teaching").putExtra("id", "2").putExtra("user", "王教练");
        MoreGoActivity activity = Robolectric.buildActivity(MoreGoActivity.class, intent).setup().get();
        assertEquals("王教练视频教学", ((TextView) activity.findViewById(R.id.title)).getText().toString());
        RecyclerView rv = (RecyclerView) activity.findViewById(R.id.rv);
        // Waits until position 0 is a loaded row of view type 0 before clicking it.
        Wait.until(() -> rv.getAdapter().getItemCount() > 0 && rv.getAdapter().getItemViewType(0) == 0);
        Pick.laidOut(rv).findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent video = shadowOf(activity).getNextStartedActivity();
        assertEquals(VideoDetailActivity.class.getName(), video.getComponent().getClassName());
        // Videos opened from this mode carry "teaching" as their "from" extra.
        assertEquals("teaching", video.getStringExtra("from"));
    }

    @Test
    public void aListAnswerArrivingAfterTheScreenIsClosedIsDropped() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MoreGoActivity.class).putExtra("from", "everyday");
        // The whole lifecycle from setup through destroy runs inside the lambda, so any list
        // answer that Wait.answersAfter lets through afterwards reaches a screen that is already
        // destroyed.
        Wait.answersAfter(() -> Robolectric.buildActivity(MoreGoActivity.class, intent).setup().pause().stop().destroy(), "", 1);
    }

    @Test
    public void refreshReloadsTheWholeListsOfLivesAndVideosOnce() {
        // Each pair is a "from" mode and its id extra; live mode needs no id, so it gets an empty
        // string.
        String[][] modes = {{"live", ""}, {"video_teaching", "2"}, {"video_game", "400"}};
        for (String[] mode : modes) {
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), MoreGoActivity.class).putExtra("from", mode[0]).putExtra("id", mode[1]);
            MoreGoActivity activity = Robolectric.buildActivity(MoreGoActivity.class, intent).setup().get();
            java.util.List<?> rows = org.robolectric.util.ReflectionHelpers.getField(activity, "mData");
            Wait.until(() -> rows.size() > 0);
            int count = rows.size();
            // Dropping one row makes the refresh visible. With count 5 the list shrinks to 4. A
            // refresh that replaces the list gives back 5, while one that appended a second copy
            // would give 9.
            rows.remove(0); // comes back with the refresh's answer
            RecyclerView rv = (RecyclerView) activity.findViewById(R.id.rv);
            int[] announced = Announced.count(rv.getAdapter());
            activity.onRefresh();
            // One second of main-looper time lets work that the refresh posted run before the test
            // waits for the answer.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            // Waits for any change, so an append would also end the wait and be caught by the
            // exact size check that follows.
            Wait.until(() -> rows.size() != count - 1);
            assertEquals(mode[0], count, rows.size());
            // The adapter must have been told about every item the refresh brought back.
            assertEquals(mode[0], rv.getAdapter().getItemCount(), announced[0]);
        }
    }
}
