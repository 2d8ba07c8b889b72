/*
 * Exercises the circle screen, which is opened with a circle type, type id, name and image path.
 * Type "1" circles list posts and type "2" circles list questions. setUp signs in as user 1 before
 * each test. open returns only once the list has a bound first row, and the text helpers read rows
 * by adapter position. Checks run against the backend's posts and likes tables and against the
 * intents the screen starts, covering paging, tab switching, liking, signed-out taps and a
 * restart.
 */
package sq.com.aizhuang.activity.cirlce;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import backend.Backend;
import sq.com.aizhuang.Announced;
import sq.com.aizhuang.Pick;
import sq.com.aizhuang.R;
import sq.com.aizhuang.Wait;
import sq.com.aizhuang.activity.LoginActivity;
import sq.com.aizhuang.activity.mine.PersonalDetailActivity;
import sq.com.aizhuang.util.SharePreferenceUtils;

@RunWith(RobolectricTestRunner.class)
public class SkilledQuizActivityTest {

    @Before
    public void setUp() {
        Wait.backend();
        SharePreferenceUtils.put(RuntimeEnvironment.getApplication(), "uid", "1");
    }

    /** As CircleFragment and AllCircleActivity open a circle. */
    static SkilledQuizActivity open(String type, String typeId, String name) {
        // Builds the four extras the opening screens pass; the image path is derived from the type
        // id, so type id "1" gives data/upload/circle1.png.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SkilledQuizActivity.class)
                .putExtra("type", type).putExtra("type_id", typeId).putExtra("type_name", name).putExtra("img", "data/upload/circle" + typeId + ".png");
        SkilledQuizActivity activity = Robolectric.buildActivity(SkilledQuizActivity.class, intent).setup().get();
        RecyclerView rv = (RecyclerView) activity.findViewById(R.id.rv);
        // Requiring both a nonzero item count and a bound holder at position 0 lets callers read
        // row 0 at once; a count alone can come before layout.
        Wait.until(() -> rv.getAdapter().getItemCount() > 0 && rv.findViewHolderForAdapterPosition(0) != null);
        return activity;
    }

    /**
     * Reads a TextView inside the row at an adapter position; it throws NullPointerException if
     * that position has no view holder, so callers wait for the row first.
     */
    static String text(RecyclerView rv, int position, int id) {
        return ((TextView) rv.findViewHolderForAdapterPosition(position).itemView.findViewById(id)).getText().toString();
    }

    /**
     * Reads a TextView from the activity layout itself rather than from a list row.
     */
    private static String text(SkilledQuizActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void postCircleShowsTopAndPagesNewestOrMostLiked() {
        // The circle's type 1 posts are counted before opening, so the header total and the fully
        // paged list are checked against the same number.
        int total = Backend.rows("posts", "circle_id", "1", "type", "1").size();
        SkilledQuizActivity activity = open("1", "1", "斯诺克");
        RecyclerView rv = (RecyclerView) activity.findViewById(R.id.rv);
        Wait.until(() -> text(activity, R.id.tv_top).equals("新人必看：斯诺克握杆要领"));
        // The header shows the backend total followed by zero posts today.
        assertEquals("全部 " + total + " · 今日 0", text(activity, R.id.num));
        // The first page holds 5 rows, so the rest of total must come from later pages.
        assertEquals(5, rv.getAdapter().getItemCount());
        assertEquals("杭州哪里有好的斯诺克球台", text(rv, 0, R.id.title));
        assertEquals("上拉加载更多", text(activity, R.id.tip));

        NestedScrollView scroll = (NestedScrollView) activity.findViewById(R.id.scrollView);
        int[] announced = Announced.count(rv.getAdapter());
        // Scrolls to the bottom: the child's measured height minus the viewport's height is the
        // largest offset, e.g. 3000 - 1800 = 1200.
        scroll.scrollTo(0, scroll.getChildAt(0).getMeasuredHeight() - scroll.getMeasuredHeight());
        // Advances the main looper by one second so that work the scroll posted with a delay can
        // run before the wait.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Wait.until(() -> rv.getAdapter().getItemCount() == total);
        assertEquals(total, announced[0]); // the next page was announced to the list

        // Switching to tab2 reloads the list from its first page: the count returns to 5 and a
        // different post leads, with 2 likes.
        activity.findViewById(R.id.tab2).performClick();
        Wait.until(() -> rv.getAdapter().getItemCount() == 5 && text(rv, 0, R.id.title).equals("分享一局147的录像"));
        assertEquals("2", text(rv, 0, R.id.praise_num));
    }

    @Test
    public void likingAPostOnceAndRowsOpenDetailsAndAuthors() {
        SkilledQuizActivity activity = open("1", "1", "斯诺克");
        RecyclerView rv = (RecyclerView) activity.findViewById(R.id.rv);
        // The like on row 0 is stored in likes as type posts with type_id 7, and the row's count
        // then reads "1".
        rv.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.praise_num).performClick();
        Wait.until(() -> "1".equals(text(rv, 0, R.id.praise_num)));
        assertEquals(1, Backend.rows("likes", "uid", "1", "type", "posts", "type_id", "7").size());
        // A second tap must be refused: the already-liked toast shows, the count stays "1" and
        // likes still holds one row.
        rv.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.praise_num).performClick();
        Wait.until(() -> "已经点过赞".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("1", text(rv, 0, R.id.praise_num));
        assertEquals(1, Backend.rows("likes", "uid", "1", "type", "posts", "type_id", "7").size());

        // Row 1 is post 6: the row itself opens PostDetailActivity, while its head opens the
        // author's page for user 2.
        rv.findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(PostDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("6", detail.getStringExtra("id"));
        rv.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.head).performClick();
        Intent author = shadowOf(activity).getNextStartedActivity();
        assertEquals(PersonalDetailActivity.class.getName(), author.getComponent().getClassName());
        assertEquals("2", author.getStringExtra("id"));
        // The top item's text is loaded separately from the list, so it is awaited before the tap;
        // the top item opens post 1.
        Wait.until(() -> !text(activity, R.id.tv_top).isEmpty());
        activity.findViewById(R.id.item_top).performClick();
        assertEquals("1", shadowOf(activity).getNextStartedActivity().getStringExtra("id"));
    }

    @Test
    public void qaCircleListsQuestionsLikesAsProblemAndAsksInTheCircle() {
        // Type "2" turns the circle into a question list: rows show a reward and content, and
        // likes are stored under type problem.
        SkilledQuizActivity activity = open("2", "4", "技术问答");
        RecyclerView rv = (RecyclerView) activity.findViewById(R.id.rv);
        Wait.until(() -> text(activity, R.id.tv_top).equals("加塞后母球总是跑偏？"));
        assertEquals("贴库球怎么打", text(rv, 0, R.id.title));
        assertEquals("8", text(rv, 0, R.id.reward));
        assertEquals("母球贴库时总是打不实，求教。", text(rv, 0, R.id.content));

        rv.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.praise_num).performClick();
        Wait.until(() -> "1".equals(text(rv, 0, R.id.praise_num)));
        assertEquals(1, Backend.rows("likes", "uid", "1", "type", "problem", "type_id", "15").size());

        // Question rows open InterLocutionDetailActivity with the question id instead of a post
        // detail.
        rv.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(InterLocutionDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("15", detail.getStringExtra("id"));
        rv.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.head).performClick();
        assertEquals("1", shadowOf(activity).getNextStartedActivity().getStringExtra("id"));
        // The fab passes the circle's type and type id on to the asking screen.
        activity.findViewById(R.id.fab).performClick();
        Intent ask = shadowOf(activity).getNextStartedActivity();
        assertEquals(PostActivity.class.getName(), ask.getComponent().getClassName());
        assertEquals("2", ask.getStringExtra("type"));
        assertEquals("4", ask.getStringExtra("type_id"));
    }

    @Test
    public void aQuestionWithOneImageLeavesTheOtherPictureSlotsHidden() {
        SkilledQuizActivity activity = open("2", "4", "技术问答");
        RecyclerView rv = (RecyclerView) activity.findViewById(R.id.rv);
        // The wait scans every adapter position until some row carries the one-image question's
        // title.
        Wait.until(() -> {
            for (int i = 0; i < Pick.laidOut(rv).getAdapter().getItemCount(); i++) if ("缩杆的力度如何控制".equals(text(rv, i, R.id.title))) return true;
            return false;
        });
        for (int i = 0; i < rv.getAdapter().getItemCount(); i++) {
            View row = rv.findViewHolderForAdapterPosition(i).itemView;
            if ("缩杆的力度如何控制".equals(text(rv, i, R.id.title))) {
                // Only the first picture slot shows; assertNotEquals against VISIBLE accepts
                // either INVISIBLE or GONE for the other two.
                assertEquals(View.VISIBLE, row.findViewById(R.id.img1).getVisibility());
                assertNotEquals(View.VISIBLE, row.findViewById(R.id.img2).getVisibility());
                assertNotEquals(View.VISIBLE, row.findViewById(R.id.img3).getVisibility());
            }
        }
    }

    @Test
    public void likingSignedOutAsksToLogIn() {
        // An empty uid makes the user count as signed out, so the like tap must start
        // LoginActivity.
        SharePreferenceUtils.put(RuntimeEnvironment.getApplication(), "uid", "");
        SkilledQuizActivity activity = open("1", "2", "中式八球");
        RecyclerView rv = (RecyclerView) activity.findViewById(R.id.rv);
        rv.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.praise_num).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void comingBackSignedOutReloadsTheChosenSecondTab() {
        // Built without the img extra and kept as a controller, so the test can drive the
        // lifecycle later.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SkilledQuizActivity.class)
                .putExtra("type", "1").putExtra("type_id", "1").putExtra("type_name", "斯诺克");
        ActivityController<SkilledQuizActivity> controller = Robolectric.buildActivity(SkilledQuizActivity.class, intent).setup();
        SkilledQuizActivity activity = controller.get();
        RecyclerView rv = (RecyclerView) activity.findViewById(R.id.rv);
        Wait.until(() -> rv.findViewHolderForAdapterPosition(0) != null && text(rv, 0, R.id.title).equals("杭州哪里有好的斯诺克球台"));
        activity.findViewById(R.id.tab2).performClick();
        Wait.until(() -> rv.getAdapter().getItemCount() == 5 && rv.findViewHolderForAdapterPosition(0) != null
                && text(rv, 0, R.id.title).equals("分享一局147的录像"));
        // Signs out before the restart, so the reload runs for a signed-out user.
        SharePreferenceUtils.put(RuntimeEnvironment.getApplication(), "uid", "");
        // Takes the activity through pause, stop, restart and resume, as returning to the screen
        // would.
        controller.pause().stop().restart().resume();
        // Read by reflection: page is 1 right after resume and must become 2 once the reload
        // finishes, with the second tab's leading post back in row 0.
        assertEquals(1, (int) ReflectionHelpers.getField(activity, "page"));
        Wait.until(() -> (int) ReflectionHelpers.getField(activity, "page") == 2 && rv.findViewHolderForAdapterPosition(0) != null);
        assertEquals("分享一局147的录像", text(rv, 0, R.id.title));
    }
}
