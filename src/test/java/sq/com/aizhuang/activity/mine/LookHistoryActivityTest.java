/*
 * One Robolectric test for the viewing history of uid 2: it lists the rows, checks that each one
 * opens the screen for its content type, then clears the history and confirms the backend rows are
 * gone. The expected row count comes from the backend's look_history table, so the test follows
 * whatever seed data is present.
 */
package sq.com.aizhuang.activity.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;
import sq.com.aizhuang.Pick;
import sq.com.aizhuang.R;
import sq.com.aizhuang.Wait;
import sq.com.aizhuang.activity.home.VideoDetailActivity;
import sq.com.aizhuang.util.SharePreferenceUtils;

@RunWith(RobolectricTestRunner.class)
public class LookHistoryActivityTest {

    @Before
    public void setUp() {
        Wait.backend();
        // Stored before any activity is built, so every test here runs as uid 2.
        SharePreferenceUtils.put(RuntimeEnvironment.getApplication(), "uid", "2");
    }

    @Test
    public void historyListsOpensEachTypeAndClears() {
        LookHistoryActivity activity = Robolectric.buildActivity(LookHistoryActivity.class).setup().get();
        RecyclerView rv = (RecyclerView) activity.findViewById(R.id.rv);
        // Counted before waiting, so the wait targets the number of rows the backend holds.
        int count = Backend.rows("look_history", "uid", "2").size();
        // A count check alone is not enough. The item at the last expected position must also
        // report view type 0 before the rows are read.
        Wait.until(() -> rv.getAdapter().getItemCount() >= count && rv.getAdapter().getItemViewType(count - 1) == 0);
        // Lays out the list so that findViewHolderForAdapterPosition returns holders for the rows.
        Pick.laidOut(rv);
        for (int i = 0; i < count; i++) {
            View row = rv.findViewHolderForAdapterPosition(i).itemView;
            String title = ((TextView) row.findViewById(R.id.title)).getText().toString();
            row.performClick();
            Intent next = shadowOf(activity).getNextStartedActivity();
            // Rows are routed by title. The game entry opens VideoDetailActivity with a "from"
            // string and an id, and the teaching entry also passes a "from" string. Every other
            // row carries "from" as the int 12, so the same key holds two different types.
            if ("杭州城市赛决赛".equals(title)) {
                assertEquals(VideoDetailActivity.class.getName(), next.getComponent().getClassName());
                assertEquals("game", next.getStringExtra("from"));
                assertEquals("401", next.getStringExtra("id"));
            } else if ("低杆的出杆要领".equals(title)) {
                assertEquals("teaching", next.getStringExtra("from"));
            } else {
                assertEquals(12, next.getIntExtra("from", 0));
            }
        }

        // Clearing is asynchronous: the test waits for the success toast before checking that the
        // backend table is empty for uid 2.
        activity.findViewById(R.id.clear).performClick();
        Wait.until(() -> "清除成功！".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(Backend.rows("look_history", "uid", "2").isEmpty());
    }
}
