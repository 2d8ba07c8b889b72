/*
 * Tests MyBallRoomAndActionActivity, which switches one RecyclerView between the user's rooms and
 * activities. Each row shows a review state, and the floating button adds an entry of the current
 * kind. open stores the uid and builds the screen. state finds a row by name and returns its state
 * text, and both tests depend on the list being loaded asynchronously.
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

import sq.com.aizhuang.Pick;
import sq.com.aizhuang.R;
import sq.com.aizhuang.Wait;
import sq.com.aizhuang.activity.DemoActivity;
import sq.com.aizhuang.activity.home.ReleaseActionActivity;
import sq.com.aizhuang.activity.home.ReleaseBallGymActivity;
import sq.com.aizhuang.util.SharePreferenceUtils;

@RunWith(RobolectricTestRunner.class)
public class MyBallRoomAndActionActivityTest {

    @Before
    public void setUp() {
        Wait.backend();
    }

    private static MyBallRoomAndActionActivity open(String uid) {
        // The uid must be stored before the build, since the screen loads that user's entries.
        SharePreferenceUtils.put(RuntimeEnvironment.getApplication(), "uid", uid);
        return Robolectric.buildActivity(MyBallRoomAndActionActivity.class).setup().get();
    }

    /** The review state shown in the row with that name. */
    private static String state(RecyclerView rv, String name) {
        // Scans every adapter position in order and returns the first row whose name matches. If
        // none matches, it throws an AssertionError naming the missing row.
        for (int i = 0; i < rv.getAdapter().getItemCount(); i++) {
            View row = Pick.row(rv, i);
            if (name.equals(((TextView) row.findViewById(R.id.name)).getText().toString())) {
                return ((TextView) row.findViewById(R.id.state)).getText().toString();
            }
        }
        throw new AssertionError("no row " + name);
    }

    @Test
    public void listsMyRoomsAndActivitiesWithTheirReviewState() {
        MyBallRoomAndActionActivity activity = open("1");
        RecyclerView rv = (RecyclerView) activity.findViewById(R.id.rv);
        // At least five rooms must have arrived before the states are read.
        Wait.until(() -> rv.getAdapter().getItemCount() >= 5);
        assertEquals("已通过", state(rv, "星牌台球俱乐部"));
        assertEquals("审核中", state(rv, "新开的九球馆"));
        // A rejected entry shows its reason appended after a dash.
        assertEquals("审核未通过-营业执照不清晰", state(rv, "城北桌球室"));
        Pick.row(rv, 0).performClick();
        Intent room = shadowOf(activity).getNextStartedActivity();
        assertEquals(DemoActivity.class.getName(), room.getComponent().getClassName());
        // A room row opens DemoActivity with the int "from" 22 and the room id as the string "id".
        assertEquals(22, room.getIntExtra("from", 0));
        assertEquals("300", room.getStringExtra("id"));
        activity.findViewById(R.id.fab).performClick();
        Intent add = shadowOf(activity).getNextStartedActivity();
        assertEquals(ReleaseBallGymActivity.class.getName(), add.getComponent().getClassName());
        // On the rooms tab the button opens ReleaseBallGymActivity with a "from" string.
        assertEquals("添加球房", add.getStringExtra("from"));

        // Switching tabs keeps the same view id. The wait also checks the first row's name,
        // because the count check alone would already pass on the old rooms list.
        activity.findViewById(R.id.item_activity).performClick();
        RecyclerView actions = (RecyclerView) activity.findViewById(R.id.rv);
        Wait.until(() -> actions.getAdapter().getItemCount() >= 2 && "周末八球积分赛".equals(
                ((TextView) Pick.row(actions, 0).findViewById(R.id.name)).getText().toString()));
        assertEquals("已通过", state(actions, "周末八球积分赛"));
        assertEquals("审核中", state(actions, "新会员充值优惠"));
        Pick.row(actions, 0).performClick();
        Intent action = shadowOf(activity).getNextStartedActivity();
        assertEquals(13, action.getIntExtra("from", 0));
        // An activity row uses "from" 13 and the key action_id. The id value is the same as the
        // room's, but the extra key differs.
        assertEquals("300", action.getStringExtra("action_id"));
        activity.findViewById(R.id.fab).performClick();
        // The same button now opens ReleaseActionActivity, so its target depends on the current
        // tab.
        assertEquals(ReleaseActionActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void nothingSubmittedShowsTheEmptyView() {
        MyBallRoomAndActionActivity activity = open("2");
        RecyclerView rv = (RecyclerView) activity.findViewById(R.id.rv);
        // the rooms' answer first, so that it cannot land after the activities' one
        Wait.until(() -> activity.findViewById(R.id.empty).getVisibility() == View.VISIBLE || rv.getAdapter().getItemCount() > 0);
        activity.findViewById(R.id.item_activity).performClick();
        Wait.until(() -> activity.findViewById(R.id.empty).getVisibility() == View.VISIBLE);
        activity.findViewById(R.id.back).performClick();
        // The back button finishes the activity.
        assertTrue(activity.isFinishing());
    }
}
