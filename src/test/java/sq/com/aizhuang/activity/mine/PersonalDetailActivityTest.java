/*
 * Robolectric tests for a user's profile page, opened with an id extra and viewed as the user
 * stored under uid. They cover the header (level, signature, per-tab counts compared with
 * Backend.rows, and a background image loaded as a GlideBitmapDrawable), following and
 * unfollowing, and paging and liking posts. They also cover inserted rows being announced to the
 * list, the questions, replies and follows pages, and the own-profile and signed-out cases. The
 * tab pages are fragments read by reflection from the fields fragment1 to fragment5. The helpers
 * force a tall layout so RecyclerView binds rows before they are looked up.
 */
package sq.com.aizhuang.activity.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.AppBarLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import backend.Backend;
import sq.com.aizhuang.Announced;
import sq.com.aizhuang.R;
import sq.com.aizhuang.Wait;
import sq.com.aizhuang.activity.LoginActivity;
import sq.com.aizhuang.activity.cirlce.InterLocutionDetailActivity;
import sq.com.aizhuang.activity.cirlce.PostDetailActivity;
import sq.com.aizhuang.util.SharePreferenceUtils;

@RunWith(RobolectricTestRunner.class)
public class PersonalDetailActivityTest {

    /**
     * Replaced on each call to open, so after a second open the test reads the second activity.
     */
    private PersonalDetailActivity activity;

    @Before
    public void setUp() {
        Wait.backend();
    }

    private void open(String me, String id) {
        // A null me leaves preferences untouched, which the guest case relies on after clearing
        // them.
        if (me != null) {
            SharePreferenceUtils.put(RuntimeEnvironment.getApplication(), "uid", me);
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PersonalDetailActivity.class).putExtra("id", id);
        activity = Robolectric.buildActivity(PersonalDetailActivity.class, intent).setup().get();
        // The wait ends once the name view shows any text, so the profile has loaded before the
        // test reads the header.
        Wait.until(() -> !"".contentEquals(text(activity.findViewById(R.id.name))));
    }

    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    /** The row at that position, after a layout pass tall enough for every row. */
    private static View row(RecyclerView rv, int position) {
        // An exact 1080 by 6000 pixel measure and layout lets RecyclerView bind rows down to that
        // height. A position beyond it has no view holder, and the call then fails on null.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(6000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 6000);
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }

    /** The laid-out row whose view with that id shows the text, or null. */
    private static View find(RecyclerView rv, int id, String text) {
        // Called only for its layout pass, so the children scanned below include every row that
        // fits.
        row(rv, 0);
        // Only attached children are scanned, not adapter positions, so a row must have been laid
        // out to be found.
        for (int i = 0; i < rv.getChildCount(); i++) {
            View view = rv.getChildAt(i).findViewById(id);
            if (view != null && text.equals(text(view))) {
                return rv.getChildAt(i);
            }
        }
        return null;
    }

    private RecyclerView page(String field) {
        // The fragment is read from a private activity field by name, so renaming fragment1 to
        // fragment5 in the activity breaks these lookups.
        return (RecyclerView) ((Fragment) ReflectionHelpers.getField(activity, field)).getView().findViewById(R.id.rv);
    }

    private void tab(int position) {
        // Tabs are rows of the rv_tab list, and clicking one must move the pager to the same
        // index.
        row((RecyclerView) activity.findViewById(R.id.rv_tab), position).performClick();
        assertEquals(position, ((ViewPager) activity.findViewById(R.id.vPager)).getCurrentItem());
    }

    @Test
    public void showsTheProfileWithCountsBlurredHeaderAndFollowsThenUnfollows() {
        open("1", "2");
        assertEquals("LV2", text(activity.findViewById(R.id.grade)));
        assertEquals("斯诺克爱好者", text(activity.findViewById(R.id.sign)));
        RecyclerView tabs = (RecyclerView) activity.findViewById(R.id.rv_tab);
        // Expected counts in tab order: posts of user 2 with type 1, posts with type 2, comments
        // by uid 2, follows rows with oid 2, and follows rows with uid 2. Each tab label reads
        // "(n)", such as "(3)" for three rows.
        int[] counts = {Backend.rows("posts", "uid", "2", "type", "1").size(), Backend.rows("posts", "uid", "2", "type", "2").size(),
                Backend.rows("comments", "uid", "2").size(), Backend.rows("follows", "oid", "2").size(),
                Backend.rows("follows", "uid", "2").size()};
        for (int i = 0; i < 5; i++) {
            assertEquals("(" + counts[i] + ")", text(row(tabs, i).findViewById(R.id.num)));
        }
        ImageView background = (ImageView) activity.findViewById(R.id.background);
        // The wait ends once the background holds a GlideBitmapDrawable, so the image load has
        // finished.
        Wait.until(() -> background.getDrawable() != null && background.getDrawable().getCurrent() instanceof GlideBitmapDrawable);

        View follow = activity.findViewById(R.id.bn_follow);
        assertEquals("+ 关注", text(follow));
        // The first click must add exactly one follows row from user 1 to user 2 and switch the
        // label. The second click deletes that row and restores the original label.
        follow.performClick();
        Wait.until(() -> "关注成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, Backend.rows("follows", "uid", "1", "oid", "2").size());
        assertEquals("取消关注", text(follow));
        follow.performClick();
        Wait.until(() -> "取消成功".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(Backend.rows("follows", "uid", "1", "oid", "2").isEmpty());
        assertEquals("+ 关注", text(follow));
    }

    @Test
    public void postsPageOnAndAreLikedOnce() {
        open("1", "2");
        RecyclerView rv = page("fragment1");
        Wait.until(() -> rv.getAdapter().getItemCount() == 6); // five posts and the load-more row
        // Laying out through position 5 binds the load-more row, and idling the main looper for
        // 1.5 seconds lets any delayed work posted for page 2 run.
        row(rv, 5);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        Wait.until(() -> find(rv, R.id.content, "一杆破百的感觉") != null); // the oldest, on page 2
        // The time and area label joins the date and the city with a dot, date first.
        assertEquals("2024-05-06.杭州", text(find(rv, R.id.content, "今天清台三次").findViewById(R.id.time_and_area)));

        // The likes on post 205 are counted before the click, so the expected number does not
        // depend on likes left by other tests.
        int likes = Backend.rows("likes", "type", "posts", "type_id", "205").size();
        find(rv, R.id.content, "今天清台三次").findViewById(R.id.tv_praise).performClick();
        Wait.until(() -> String.valueOf(likes + 1).equals(text(find(rv, R.id.content, "今天清台三次").findViewById(R.id.tv_praise))));
        // Exactly one like by user 1 must exist on post 205. A second click is then refused with a
        // toast and leaves the shown count unchanged.
        assertEquals(1, Backend.rows("likes", "uid", "1", "type", "posts", "type_id", "205").size());
        find(rv, R.id.content, "今天清台三次").findViewById(R.id.tv_praise).performClick();
        Wait.until(() -> "已经点过赞".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(String.valueOf(likes + 1), text(find(rv, R.id.content, "今天清台三次").findViewById(R.id.tv_praise)));

        // Each step calls find again, which lays the list out anew, so a view taken before the
        // list changed is never reused.
        find(rv, R.id.content, "今天清台三次").performClick();
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(PostDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("205", detail.getStringExtra("id"));
    }

    /** Counts the rows the list is told were inserted. */
    @Test
    public void furtherPagesOfPostsAndQuestionsAreAnnouncedToTheList() {
        open("1", "2");
        RecyclerView posts = page("fragment1");
        Wait.until(() -> posts.getAdapter().getItemCount() == 6); // five posts and the load-more row
        // The counter is hooked up after page 1. Once page 2 is in, newPosts[0] must equal the
        // adapter's whole item count.
        int[] newPosts = Announced.count(posts.getAdapter());
        row(posts, 5);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        Wait.until(() -> find(posts, R.id.content, "一杆破百的感觉") != null); // the sixth, on page 2
        assertEquals(posts.getAdapter().getItemCount(), newPosts[0]);

        tab(1);
        RecyclerView quiz = page("fragment2");
        Wait.until(() -> quiz.getAdapter().getItemCount() == 6); // five questions and the load-more row
        int[] newQuestions = Announced.count(quiz.getAdapter());
        row(quiz, 5);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        Wait.until(() -> find(quiz, R.id.problem, "加塞后母球总是跑偏？") != null); // the oldest, on page 2
        assertEquals(quiz.getAdapter().getItemCount(), newQuestions[0]);
    }

    @Test
    public void otherPagesShowQuestionsRepliesAndFollows() {
        open("1", "2");
        tab(1);
        RecyclerView quiz = page("fragment2");
        Wait.until(() -> find(quiz, R.id.problem, "球杆多久换一次皮头") != null);
        // The two questions differ in their state label, and the solved one also shows its
        // description in the content view.
        assertEquals("待解决", text(find(quiz, R.id.problem, "球杆多久换一次皮头").findViewById(R.id.state)));
        View solved = find(quiz, R.id.problem, "低杆总是打不出来怎么办");
        assertEquals("出杆时杆头总是上扬", text(solved.findViewById(R.id.content)));
        assertEquals("已解决", text(solved.findViewById(R.id.state)));

        tab(2);
        RecyclerView reply = page("fragment3");
        Wait.until(() -> find(reply, R.id.problem, "加塞怎么练") != null);
        // A reply row under question 209 opens InterLocutionDetailActivity with that id, while the
        // other row checked opens PostDetailActivity.
        find(reply, R.id.problem, "加塞怎么练").performClick();
        Intent question = shadowOf(activity).getNextStartedActivity();
        assertEquals(InterLocutionDetailActivity.class.getName(), question.getComponent().getClassName());
        assertEquals("209", question.getStringExtra("id"));
        find(reply, R.id.problem, "第一次打满一局").performClick();
        assertEquals(PostDetailActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // Index 4 is the fifth page, read from fragment5; the page at index 3 is not exercised.
        tab(4);
        RecyclerView follows = page("fragment5");
        Wait.until(() -> find(follows, R.id.name, "球友小王") != null);
        assertEquals(View.GONE, find(follows, R.id.name, "球友小王").findViewById(R.id.follow_state).getVisibility()); // my own row
        find(follows, R.id.name, "球友小王").performClick();
        // Clicking a follow row starts an intent carrying that user's id, here 1.
        assertEquals("1", shadowOf(activity).getNextStartedActivity().getStringExtra("id"));
    }

    @Test
    public void ownPageHidesFollowTheCollapsedHeaderShowsTheTitleAndAGuestIsSentToLogin() {
        // Opening one's own profile (uid and id both 1) must hide the follow button.
        open("1", "1");
        assertEquals(View.GONE, activity.findViewById(R.id.bn_follow).getVisibility());
        ((AppBarLayout) activity.findViewById(R.id.app_bar)).setExpanded(false, false);
        Wait.until(() -> activity.findViewById(R.id.tv_title).getVisibility() == View.VISIBLE);
        Toolbar toolbar = (Toolbar) activity.findViewById(R.id.toolbar);
        assertEquals(R.drawable.ic_back_red, shadowOf(toolbar.getNavigationIcon()).getCreatedFromResId());

        // Clearing preferences removes the uid, so the next open shows user 2 to a guest. The
        // guest's follow click must start LoginActivity.
        SharePreferenceUtils.clear(RuntimeEnvironment.getApplication());
        open(null, "2");
        activity.findViewById(R.id.bn_follow).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
