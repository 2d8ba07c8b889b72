/*
 * Robolectric tests that fill in the activity-publishing screen the way a user would, against the
 * backend that Wait.backend() prepares, and then read back the row the screen wrote through
 * Backend.rows. setUp stores uid "1" before each test. open() must run after that, because the
 * activity is built with whatever uid is stored at that moment. aUserWithoutRoomsIsTold depends on
 * this order: it overwrites the uid first and only then calls open().
 */
package sq.com.aizhuang.activity.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.widget.EditText;

import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import backend.Backend;
import sq.com.aizhuang.Pick;
import sq.com.aizhuang.R;
import sq.com.aizhuang.Wait;
import sq.com.aizhuang.util.SharePreferenceUtils;

@RunWith(RobolectricTestRunner.class)
public class ReleaseActionActivityTest {
    private ReleaseActionActivity activity;

    @Before
    public void setUp() {
        Wait.backend();
        SharePreferenceUtils.put(RuntimeEnvironment.getApplication(), "uid", "1");
    }

    private void open() {
        activity = Robolectric.buildActivity(ReleaseActionActivity.class).setup().get();
    }

    @Test
    public void publishesAnActivityInOneOfMyRooms() {
        open();
        // Waits until the activity's private rooms list holds the three rooms loaded for uid 1,
        // because the ball_gym chooser has nothing to offer until then.
        Wait.until(() -> ((List<?>) ReflectionHelpers.getField(activity, "rooms")).size() == 3);
        ((EditText) activity.findViewById(R.id.name)).setText("元旦九球公开赛");
        // Month 0 is January, and the assertion below expects "2027-1-1", so the field shows the
        // month plus one, with no zero padding.
        Pick.date(R.id.start_time, activity, 2027, 0, 1);
        Pick.date(R.id.end_time, activity, 2027, 0, 2);
        assertEquals("2027-1-1", ((EditText) activity.findViewById(R.id.start_time)).getText().toString());
        activity.findViewById(R.id.ball_gym).performClick();
        // Chooses the second room in the list opened by the ball_gym click; the saved row is
        // expected to carry room_id 301.
        Pick.choose(1);
        assertEquals("乔氏台球会所", ((EditText) activity.findViewById(R.id.ball_gym)).getText().toString());
        RecyclerView photos = (RecyclerView) activity.findViewById(R.id.rv);
        ((android.view.ViewGroup) Pick.row(photos, 0)).getChildAt(0).performClick(); // the choose_image footer
        Pick.tap(R.id.item2);
        Pick.gallery(activity);
        // Two items means one picked photo plus the add tile.
        Wait.until(() -> photos.getAdapter().getItemCount() == 2);
        ((EditText) activity.findViewById(R.id.content)).setText("欢迎报名");
        activity.findViewById(R.id.end).performClick();
        // The screen finishes only after the submit has gone through, so this waits for the whole
        // upload and publish.
        Wait.until(activity::isFinishing);
        assertEquals("发布成功", ShadowToast.getTextOfLatestToast());
        List<Map<String, String>> rows = Backend.rows("activities", "uid", "1", "activity_name", "元旦九球公开赛");
        assertEquals("301", rows.get(0).get("room_id"));
        // The end date is stored in the "last" column, in the same unpadded format as the field.
        assertEquals("2027-1-2", rows.get(0).get("last"));
        assertEquals("0", rows.get(0).get("state"));
        assertTrue(rows.get(0).get("cover").startsWith("data/upload/"));
    }

    @Test
    public void everyFieldAndAPhotoAreNeeded() {
        open();
        ((EditText) activity.findViewById(R.id.name)).setText("练球日");
        activity.findViewById(R.id.end).performClick();
        // The assertion comes straight after the click with no Wait, so the missing-field check
        // runs before any backend call.
        assertEquals("请完善活动信息", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aUserWithoutRoomsIsTold() {
        SharePreferenceUtils.put(RuntimeEnvironment.getApplication(), "uid", "3");
        open();
        Wait.until(() -> "没有可供发布活动选择的球房".equals(ShadowToast.getTextOfLatestToast()));
    }
}
