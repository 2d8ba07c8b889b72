/*
 * Drives the like list through to a liker's profile. User 1 is signed in through shared
 * preferences, post 100's detail is opened, and its praised text is awaited and tapped. The liker
 * list is then built from the intent that the detail screen started. Following the first liker is
 * checked by its toast and by a row in the backend's follows table. The same row's click intent
 * opens the profile, whose button must already read as followed, and tapping it there removes the
 * follows row again.
 */
package sq.com.aizhuang.activity.cirlce;

import static org.junit.Assert.assertEquals;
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
import org.robolectric.shadows.ShadowToast;

import backend.Backend;
import sq.com.aizhuang.R;
import sq.com.aizhuang.Rows;
import sq.com.aizhuang.Wait;
import sq.com.aizhuang.activity.mine.PersonalDetailActivity;
import sq.com.aizhuang.util.SharePreferenceUtils;

@RunWith(RobolectricTestRunner.class)
public class PraisedPersonActivityTest {

    @Test
    public void followsSomeoneWhoLikedThePost() {
        Wait.backend();
        SharePreferenceUtils.put(RuntimeEnvironment.getApplication(), "uid", "1");
        Intent open = new Intent(RuntimeEnvironment.getApplication(), PostDetailActivity.class).putExtra("id", "100");
        PostDetailActivity post = Robolectric.buildActivity(PostDetailActivity.class, open).setup().get();
        TextView praised = (TextView) post.findViewById(R.id.praised);
        // The praised view is filled after the screen is set up, so the click waits until it has
        // text and lands on a loaded post.
        Wait.until(() -> praised.getText().length() > 0);
        praised.performClick();

        Intent likers = shadowOf(post).getNextStartedActivity();
        PraisedPersonActivity activity = Robolectric.buildActivity(PraisedPersonActivity.class, likers).setup().get();
        // the first liker of post 100 is user 2, whom user 1 does not follow yet
        RecyclerView rv = (RecyclerView) activity.findViewById(R.id.rv);
        View row = Rows.row(rv, 0);
        assertEquals("台球新手", ((TextView) row.findViewById(R.id.name)).getText().toString());
        row.findViewById(R.id.follow_state).performClick();
        Wait.until(() -> "关注成功".equals(ShadowToast.getTextOfLatestToast()));
        // After the toast, the backend must hold exactly one follows row from uid 1 to oid 2.
        assertEquals(1, Backend.rows("follows", "uid", "1", "oid", "2").size());

        // the row opens their page, which shows the follow (and takes it back, as it was)
        Rows.row(rv, 0).performClick();
        Intent page = shadowOf(activity).getNextStartedActivity();
        // The profile intent carries the liker's id, 2, which matches the row followed above.
        assertEquals("2", page.getStringExtra("id"));
        PersonalDetailActivity person = Robolectric.buildActivity(PersonalDetailActivity.class, page).setup().get();
        TextView follow = (TextView) person.findViewById(R.id.bn_follow);
        // Waiting on the button text shows that the profile reads the follow made from the list
        // screen.
        Wait.until(() -> "取消关注".equals(follow.getText().toString()));
        follow.performClick();
        // The wait ends only once the backend has no follows row left for the pair.
        Wait.until(() -> Backend.rows("follows", "uid", "1", "oid", "2").isEmpty());
    }
}
