/*
 * Exercises MyPostActivity, which lists the posts and questions of the user whose uid is stored in
 * shared preferences. Each test stores a uid, or none, before building the activity, then waits
 * until the list has an adapter and a bound first row. The tests check row contents, likes written
 * to the backend, and the intents started by tapping a row or its avatar. row lays the list out
 * tall and finds a row by title, since positions can shift, and praise reads a row's like count.
 * With no uid, the empty view takes the list's place.
 */
package sq.com.aizhuang.activity.cirlce;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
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

import backend.Backend;
import sq.com.aizhuang.R;
import sq.com.aizhuang.Wait;
import sq.com.aizhuang.activity.mine.PersonalDetailActivity;
import sq.com.aizhuang.util.SharePreferenceUtils;

@RunWith(RobolectricTestRunner.class)
public class MyPostActivityTest {

    @Before
    public void setUp() {
        Wait.backend();
    }

    /** The row showing that title (other tests may add newer posts above it). */
    private static RecyclerView.ViewHolder row(RecyclerView rv, String title) {
        // A 480 by 20000 pixel layout gives a holder to as many rows as fit; a row lying beyond
        // that height is not found.
        rv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 480, 20000);
        // Walks adapter positions and skips any position that has no holder.
        for (int i = 0; i < rv.getAdapter().getItemCount(); i++) {
            RecyclerView.ViewHolder holder = rv.findViewHolderForAdapterPosition(i);
            if (holder != null && title.equals(((TextView) holder.itemView.findViewById(R.id.title)).getText().toString())) {
                return holder;
            }
        }
        throw new AssertionError("no row " + title);
    }

    private static String praise(RecyclerView.ViewHolder holder) {
        return ((TextView) holder.itemView.findViewById(R.id.praise_num)).getText().toString();
    }

    @Test
    public void listsMyPostsAndQuestionsLikesAndOpensThem() {
        // The uid is stored before the activity is built, and the expected count is taken from the
        // posts table filtered by that same uid.
        SharePreferenceUtils.put(RuntimeEnvironment.getApplication(), "uid", "2");
        MyPostActivity activity = Robolectric.buildActivity(MyPostActivity.class).setup().get();
        // The adapter is awaited first, because the list may have none until the data arrives.
        Wait.until(() -> ((RecyclerView) activity.findViewById(R.id.rv)).getAdapter() != null);
        RecyclerView rv = (RecyclerView) activity.findViewById(R.id.rv);
        Wait.until(() -> rv.findViewHolderForAdapterPosition(0) != null);
        assertEquals(Backend.rows("posts", "uid", "2").size(), rv.getAdapter().getItemCount());
        assertEquals("台球新手", ((TextView) rv.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.name)).getText().toString());

        // before counts every user's likes on question 16, since other tests may like it too; with
        // 3 likes already there, the row should then read 4.
        int before = Backend.rows("likes", "type", "problem", "type_id", "16").size();
        row(rv, "新手买什么价位的球杆").itemView.findViewById(R.id.praise_num).performClick();
        // row is called again inside the condition, so the text is read from whichever holder
        // shows that title after the list updates.
        Wait.until(() -> String.valueOf(before + 1).equals(praise(row(rv, "新手买什么价位的球杆"))));
        // User 2 must hold exactly one like on that question.
        assertEquals(1, Backend.rows("likes", "uid", "2", "type", "problem", "type_id", "16").size());

        row(rv, "新手买什么价位的球杆").itemView.performClick();
        // A question row opens InterLocutionDetailActivity and a post row opens
        // PostDetailActivity, both with the id passed as a String extra.
        Intent question = shadowOf(activity).getNextStartedActivity();
        assertEquals(InterLocutionDetailActivity.class.getName(), question.getComponent().getClassName());
        assertEquals("16", question.getStringExtra("id"));
        row(rv, "中八开球技巧").itemView.performClick();
        Intent post = shadowOf(activity).getNextStartedActivity();
        assertEquals(PostDetailActivity.class.getName(), post.getComponent().getClassName());
        assertEquals("8", post.getStringExtra("id"));
        // Tapping the avatar opens PersonalDetailActivity with the author's id, here the signed-in
        // user's.
        row(rv, "中八开球技巧").itemView.findViewById(R.id.head).performClick();
        Intent me = shadowOf(activity).getNextStartedActivity();
        assertEquals(PersonalDetailActivity.class.getName(), me.getComponent().getClassName());
        assertEquals("2", me.getStringExtra("id"));
    }

    @Test
    public void aPostWithOnePictureLeavesTheOtherPictureSlotsHidden() {
        SharePreferenceUtils.put(RuntimeEnvironment.getApplication(), "uid", "2");
        MyPostActivity activity = Robolectric.buildActivity(MyPostActivity.class).setup().get();
        Wait.until(() -> ((RecyclerView) activity.findViewById(R.id.rv)).getAdapter() != null);
        RecyclerView rv = (RecyclerView) activity.findViewById(R.id.rv);
        Wait.until(() -> rv.findViewHolderForAdapterPosition(0) != null);
        View one = row(rv, "一杆破百的感觉").itemView;
        assertEquals(View.VISIBLE, one.findViewById(R.id.img1).getVisibility());
        // assertNotEquals lets an unused slot be either GONE or INVISIBLE.
        assertNotEquals(View.VISIBLE, one.findViewById(R.id.img2).getVisibility());
        assertNotEquals(View.VISIBLE, one.findViewById(R.id.img3).getVisibility());
    }

    @Test
    public void signedOutShowsTheEmptyView() {
        // No uid is stored; Robolectric gives each test fresh preferences, so the activity sees no
        // signed-in user.
        MyPostActivity activity = Robolectric.buildActivity(MyPostActivity.class).setup().get();
        Wait.until(() -> activity.findViewById(R.id.empty).getVisibility() == View.VISIBLE);
        // The list is hidden with GONE, not INVISIBLE.
        assertEquals(View.GONE, activity.findViewById(R.id.rv).getVisibility());
    }
}
