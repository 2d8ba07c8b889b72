/*
 * Checks the room review screen for user 2 reviewing room 301. A review with stars and text is
 * saved to the backend's comments table, shows a success toast and closes the screen. A review
 * with text but no stars is refused with a prompt, and the screen stays open. setUp passes the
 * room id and the room name, and the screen shows that name as its title.
 */
package sq.com.aizhuang.activity.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;
import sq.com.aizhuang.R;
import sq.com.aizhuang.Wait;
import sq.com.aizhuang.util.SharePreferenceUtils;

@RunWith(RobolectricTestRunner.class)
public class BallGymCommentActivityTest {
    private BallGymCommentActivity activity;

    @Before
    public void setUp() {
        Wait.backend();
        SharePreferenceUtils.put(RuntimeEnvironment.getApplication(), "uid", "2");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BallGymCommentActivity.class)
                .putExtra("room_id", "301").putExtra("room_name", "乔氏台球会所");
        activity = Robolectric.buildActivity(BallGymCommentActivity.class, intent).setup().get();
    }

    @Test
    public void reviewsTheRoom() {
        assertEquals("乔氏台球会所", ((TextView) activity.findViewById(R.id.title)).getText().toString());
        ((RatingBar) activity.findViewById(R.id.ratingbar)).setRating(4);
        ((EditText) activity.findViewById(R.id.content)).setText("球台平整，灯光好");
        activity.findViewById(R.id.commit).performClick();
        // Submitting is asynchronous; the activity starting to finish marks the request as done.
        Wait.until(activity::isFinishing);
        assertEquals("评价成功", ShadowToast.getTextOfLatestToast());
        List<Map<String, String>> rows = Backend.rows("comments", "type", "room", "type_id", "301", "uid", "2");
        // The last matching row is read because earlier reviews of room 301 by user 2 may already
        // exist; the 4-star rating is stored as the string level "4".
        assertEquals("4", rows.get(rows.size() - 1).get("level"));
        assertEquals("球台平整，灯光好", rows.get(rows.size() - 1).get("content"));
    }

    @Test
    public void aReviewNeedsStarsAndText() {
        ((EditText) activity.findViewById(R.id.content)).setText("不错");
        activity.findViewById(R.id.commit).performClick();
        assertEquals("请完善评价信息", ShadowToast.getTextOfLatestToast());
        // The screen must not close on an incomplete review.
        assertTrue(!activity.isFinishing());
    }
}
