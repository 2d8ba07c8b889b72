/*
 * Tests follow-back and unfollow for uid 1 on the screen that shows follows and fans in two
 * fragments. counts builds the expected tab labels from the backend's follows table, and shown
 * reads the actual labels. stateOfUser2 finds user 2's row in a named fragment and returns its
 * follow icon, and icon reads back which drawable resource that icon uses.
 */
package sq.com.aizhuang.activity.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.time.Duration;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import backend.Backend;
import sq.com.aizhuang.R;
import sq.com.aizhuang.Wait;
import sq.com.aizhuang.util.SharePreferenceUtils;

@RunWith(RobolectricTestRunner.class)
public class MyFansAndFollowsActivityTest {

    private MyFansAndFollowsActivity activity;

    @Before
    public void setUp() {
        Wait.backend();
        SharePreferenceUtils.put(RuntimeEnvironment.getApplication(), "uid", "1");
        // The phone is stored as well as the uid.
        SharePreferenceUtils.put(RuntimeEnvironment.getApplication(), "phone", "13800000001");
    }

    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    private String counts() {
        // A follows row reads uid follows oid. The first label counts rows where uid is 1, and the
        // second counts rows where oid is 1.
        return String.format(activity.getString(R.string.my_atten), Backend.rows("follows", "uid", "1").size())
                + String.format(activity.getString(R.string.my_fan), Backend.rows("follows", "oid", "1").size());
    }

    private String shown() {
        // The two labels joined, to compare against counts().
        return text(activity.findViewById(R.id.tab1)) + text(activity.findViewById(R.id.tab2));
    }

    /** The follow_state icon of user 2's row in the page's list, once loaded and laid out. */
    private ImageView stateOfUser2(String page) {
        // The fragment is read by field name ("fragment1" or "fragment2").
        Fragment fragment = ReflectionHelpers.getField(activity, page);
        RecyclerView rv = (RecyclerView) fragment.getView().findViewById(R.id.rv);
        Wait.until(() -> {
            // Measured and laid out again on every pass at an exact 1080x6000, so rows bound since
            // the last pass become children. The wait ends once one of them shows user 2's name.
            rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(6000, View.MeasureSpec.EXACTLY));
            rv.layout(0, 0, 1080, 6000);
            for (int i = 0; i < rv.getChildCount(); i++) {
                View name = rv.getChildAt(i).findViewById(R.id.name);
                if (name != null && "台球新手".equals(text(name))) {
                    return true;
                }
            }
            return false;
        });
        List<?> data = ReflectionHelpers.getField(fragment, "mData");
        // mData's index is used as the adapter position. The loop has no bound, so get throws
        // IndexOutOfBoundsException if no item has id "2".
        for (int i = 0; ; i++) {
            if ("2".equals(ReflectionHelpers.callInstanceMethod(data.get(i), "getId"))) {
                return (ImageView) rv.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.follow_state);
            }
        }
    }

    private static int icon(ImageView view) {
        // The shadow reports the resource id the drawable was inflated from.
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void followsAFanBackThenUnfollowsFromMyFollowsAndTheCountsFollow() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MyFansAndFollowsActivity.class).putExtra("from", "1");
        activity = Robolectric.buildActivity(MyFansAndFollowsActivity.class, intent).setup().get();
        // Holds until the tab labels match the backend counts.
        Wait.until(() -> counts().equals(shown()));

        ImageView fan = stateOfUser2("fragment2");
        // In the fans list, user 2 is not yet followed back, so the row shows the plain follow
        // icon.
        assertEquals(R.drawable.icon_follow, icon(fan));
        fan.performClick();
        Wait.until(() -> "关注成功".equals(ShadowToast.getTextOfLatestToast()));
        // Following back adds exactly one row from uid 1 to user 2, and the icon turns to the
        // mutual one.
        assertEquals(1, Backend.rows("follows", "uid", "1", "oid", "2").size());
        assertEquals(R.drawable.icon_inter_follow, icon(stateOfUser2("fragment2")));
        activity.onRefresh();
        // Advances the main looper's clock by one second, so work posted with a delay up to that
        // long runs before the labels are compared again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        Wait.until(() -> counts().equals(shown()));

        // Tab 1 shows fragment1, the follows list, where user 2 now shows as mutual. Tapping the
        // icon there unfollows.
        activity.findViewById(R.id.tab1).performClick();
        ImageView followed = stateOfUser2("fragment1");
        assertEquals(R.drawable.icon_inter_follow, icon(followed));
        followed.performClick();
        Wait.until(() -> "取消关注成功".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(Backend.rows("follows", "uid", "1", "oid", "2").isEmpty());
        assertEquals(R.drawable.icon_follow, icon(stateOfUser2("fragment1")));
    }
}
