/*
 * One Robolectric test for the message list, plus a badge helper that NewsDetailsActivityTest in
 * the same package reuses. The test signs in user 2 and waits for row 0's badge. It then checks
 * each row's unread count and that clicking row 7 opens NewsDetailsActivity with that row position
 * as the from extra.
 */
package sq.com.aizhuang.activity.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import sq.com.aizhuang.R;
import sq.com.aizhuang.Rows;
import sq.com.aizhuang.Wait;
import sq.com.aizhuang.util.SharePreferenceUtils;

@RunWith(RobolectricTestRunner.class)
public class NewsActivityTest {

    /** The badge of row i, or "" when it is hidden. */
    static String badge(NewsActivity activity, int i) {
        TextView news = (TextView) Rows.row((RecyclerView) activity.findViewById(R.id.rv), i).findViewById(R.id.news);
        return news.getVisibility() == View.VISIBLE ? news.getText().toString() : "";
    }

    @Test
    public void showsTheUnreadCountsAndOpensARow() {
        Wait.backend();
        SharePreferenceUtils.put(RuntimeEnvironment.getApplication(), "uid", "2");
        NewsActivity activity = Robolectric.buildActivity(NewsActivity.class).setup().get();
        // user 2: one system notice and two shop notices unread (rows 0-5 count the notices)
        Wait.until(() -> "1".equals(badge(activity, 0)));
        String[] notices = {"1", "", "", "", "2", ""};
        for (int i = 0; i < notices.length; i++) {
            assertEquals("row " + i, notices[i], badge(activity, i));
        }
        // comments and likes others left on user 2's posts
        assertTrue(Integer.parseInt(badge(activity, 7)) > 0);
        assertTrue(Integer.parseInt(badge(activity, 8)) > 0);

        Rows.row((RecyclerView) activity.findViewById(R.id.rv), 7).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(NewsDetailsActivity.class.getName(), next.getComponent().getClassName());
        // The default -1 makes a missing extra fail the check instead of matching 7.
        assertEquals(7, next.getIntExtra("from", -1));
    }
}
