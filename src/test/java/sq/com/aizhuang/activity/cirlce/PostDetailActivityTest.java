/*
 * Tests the detail screen for a post (PostDetailActivity) and for a question
 * (InterLocutionDetailActivity, which open accepts as a subclass of it). open stores the uid,
 * starts the chosen class with a String id extra and waits until the title is filled. The list
 * then holds the item as its header row followed by one row per comment, so comment(i) reads row i
 * + 1. The tests send comments and replies, like the post and a comment, adopt an answer, and
 * check the sign-in and empty-text handling, confirming each write against the backend's rows.
 */
package sq.com.aizhuang.activity.cirlce;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Before;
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
import sq.com.aizhuang.activity.LoginActivity;
import sq.com.aizhuang.util.SharePreferenceUtils;

@RunWith(RobolectricTestRunner.class)
public class PostDetailActivityTest {

    /**
     * Both fields are set by open and then read by text, comment and send.
     */
    private PostDetailActivity activity;
    private RecyclerView rv;

    @Before
    public void setUp() {
        Wait.backend();
    }

    /** Opens the detail as its callers do (a String extra id) and waits for the item's title. */
    private void open(Class<? extends PostDetailActivity> cls, String uid, String id) {
        // Stored before the activity starts; an empty uid stands for a signed-out user.
        SharePreferenceUtils.put(RuntimeEnvironment.getApplication(), "uid", uid);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), cls).putExtra("id", id);
        activity = Robolectric.buildActivity(cls, intent).setup().get();
        rv = (RecyclerView) activity.findViewById(R.id.rv);
        // The title is filled only after the item loads, so a non-empty title marks the detail as
        // loaded.
        Wait.until(() -> text(R.id.title).length() > 0);
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** A view of the comment at list index i (row i + 1: the item is the list's header). */
    private View comment(int i, int id) {
        return Rows.row(rv, i + 1).findViewById(id);
    }

    private void send(String content) {
        ((EditText) activity.findViewById(R.id.et)).setText(content);
        activity.findViewById(R.id.send).performClick();
    }

    @Test
    public void postShowsItsCommentsAndTakesCommentsRepliesAndLikes() {
        open(PostDetailActivity.class, "1", "100");
        assertEquals("周六下午约球", text(R.id.title));
        assertEquals("周六下午两点西湖区约中八，有人一起吗？", text(R.id.content));
        assertEquals(1, ((LinearLayout) activity.findViewById(R.id.imgs)).getChildCount());
        int comments = Backend.rows("comments", "post_id", "100").size();
        // One row per comment plus the header row.
        assertEquals(comments + 1, rv.getAdapter().getItemCount());
        assertEquals("算我一个，周六见", ((TextView) comment(1, R.id.back_content)).getText().toString());

        send("周日也可以");
        Wait.until(() -> rv.getAdapter().getItemCount() == comments + 2);
        // A top-level comment is stored with parent_id "0".
        assertEquals("0", Backend.rows("comments", "post_id", "100", "content", "周日也可以").get(0).get("parent_id"));

        // Clicking comment 0's reply count makes the next send a reply, with the hint naming that
        // comment's author.
        comment(0, R.id.comment_num).performClick();
        assertEquals("回复给台球新手", ((EditText) activity.findViewById(R.id.et)).getHint().toString());
        send("几点集合？");
        Wait.until(() -> rv.getAdapter().getItemCount() == comments + 3);
        // The reply is stored with parent_id "100", unlike the "0" of the earlier top-level
        // comment.
        assertEquals("100", Backend.rows("comments", "post_id", "100", "content", "几点集合？").get(0).get("parent_id"));

        // From here on, likes are made as user 3.
        SharePreferenceUtils.put(RuntimeEnvironment.getApplication(), "uid", "3"); // a user that no other test likes with
        // The current count is read first: with 5 likes the button must show 6, and the praised
        // line must read 6 followed by its suffix.
        int likes = Integer.parseInt(text(R.id.praise));
        activity.findViewById(R.id.praise).performClick();
        Wait.until(() -> text(R.id.praise).equals(String.valueOf(likes + 1)));
        assertEquals((likes + 1) + "人赞过", text(R.id.praised));
        assertEquals(1, Backend.rows("likes", "uid", "3", "type", "posts", "type_id", "100").size());

        int commentLikes = Integer.parseInt(((TextView) comment(0, R.id.praise_num)).getText().toString());
        comment(0, R.id.praise_num).performClick();
        Wait.until(() -> String.valueOf(commentLikes + 1).equals(((TextView) comment(0, R.id.praise_num)).getText().toString()));
        // A comment like is stored with type "comment" and type_id "100".
        assertEquals(1, Backend.rows("likes", "uid", "3", "type", "comment", "type_id", "100").size());

        activity.findViewById(R.id.praised).performClick();
        Intent likers = shadowOf(activity).getNextStartedActivity();
        assertEquals(PraisedPersonActivity.class.getName(), likers.getComponent().getClassName());
        // The likers list handed to PraisedPersonActivity has one entry per like, including the
        // new one.
        assertEquals(likes + 1, likers.getParcelableArrayListExtra("praise").size());
    }

    @Test
    public void askerAdoptsAnAnswer() {
        open(InterLocutionDetailActivity.class, "1", "101");
        assertEquals("悬赏 10", text(R.id.reward));
        assertEquals(View.VISIBLE, comment(0, R.id.iv_adapt).getVisibility());

        // Adopting comment 0 stores "103" in the question's accept field, shows adapted and hides
        // the adopt button.
        comment(0, R.id.iv_adapt).performClick();
        Wait.until(() -> comment(0, R.id.adapted).getVisibility() == View.VISIBLE);
        assertEquals("103", Backend.rows("posts", "id", "101").get(0).get("accept"));
        assertEquals(View.GONE, comment(0, R.id.iv_adapt).getVisibility());
    }

    @Test
    public void signInAndTextAreAskedForAndASecondLikeChangesNothing() {
        open(PostDetailActivity.class, "", "102");
        // With an empty uid, sending opens LoginActivity instead of posting.
        send("好的");
        assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        SharePreferenceUtils.put(RuntimeEnvironment.getApplication(), "uid", "2");
        // A text of only a space is rejected like an empty one, and no comment by user 2 is
        // stored.
        send(" ");
        assertEquals("请输入内容！", ShadowToast.getTextOfLatestToast());
        assertTrue(Backend.rows("comments", "post_id", "102", "uid", "2").isEmpty());
        activity.findViewById(R.id.praise).performClick();
        Wait.until(() -> Backend.rows("likes", "uid", "2", "type", "posts", "type_id", "102").size() == 1);
        // A second like on the same post only shows a toast, and user 2 still has exactly one like
        // on it.
        activity.findViewById(R.id.praise).performClick();
        Wait.until(() -> "已经点过赞".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, Backend.rows("likes", "uid", "2", "type", "posts", "type_id", "102").size());
    }
}
