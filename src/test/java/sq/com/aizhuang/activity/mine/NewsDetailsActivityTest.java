/*
 * Robolectric tests for the notice list that NewsActivity opens with a from extra naming the
 * category row: 0 for system notices, 7 for comments, 8 for likes. Each test signs in user 1,
 * opens the list and finds rows by the text they show. It then checks through Backend.rows that
 * the notices were marked read. Next it builds a fresh NewsActivity through badge to confirm that
 * category's badge is now hidden. Row clicks are checked by the activity class and the id extra
 * they start.
 */
package sq.com.aizhuang.activity.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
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

import backend.Backend;
import sq.com.aizhuang.R;
import sq.com.aizhuang.Rows;
import sq.com.aizhuang.Wait;
import sq.com.aizhuang.activity.cirlce.InterLocutionDetailActivity;
import sq.com.aizhuang.activity.cirlce.PostDetailActivity;
import sq.com.aizhuang.util.SharePreferenceUtils;

@RunWith(RobolectricTestRunner.class)
public class NewsDetailsActivityTest {

    /**
     * Both fields are set by open(). A test must call open before row, which reads rv.
     */
    private NewsDetailsActivity activity;
    private RecyclerView rv;

    @Before
    public void setUp() {
        Wait.backend();
        SharePreferenceUtils.put(RuntimeEnvironment.getApplication(), "uid", "1");
    }

    /** Opens the list as NewsActivity does and waits for its rows (an empty list shows one empty row). */
    private void open(int from) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NewsDetailsActivity.class).putExtra("from", from);
        activity = Robolectric.buildActivity(NewsDetailsActivity.class, intent).setup().get();
        rv = (RecyclerView) activity.findViewById(R.id.rv);
        // Because the wait needs more than one item, a category holding a single real notice would
        // never satisfy it.
        Wait.until(() -> rv.getAdapter().getItemCount() > 1);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** The row whose view id shows that text (and whose sender has that name, when one is given). */
    private View row(int id, String text, String... name) {
        for (int i = 0; i < rv.getAdapter().getItemCount(); i++) {
            // The optional name narrows the match to a sender; only its first element is used.
            if (text.equals(text(Rows.row(rv, i), id)) && (name.length == 0 || name[0].equals(text(Rows.row(rv, i), R.id.name)))) {
                return Rows.row(rv, i);
            }
        }
        // Throwing rather than returning null makes a missing row fail at the lookup, with the
        // sought text in the message.
        throw new AssertionError("no row shows " + text);
    }

    private String badge(int i) {
        // A new NewsActivity is built on each call, so the counts are fetched afresh rather than
        // read from a screen opened before the change.
        NewsActivity news = Robolectric.buildActivity(NewsActivity.class).setup().get();
        Wait.until(() -> !NewsActivityTest.badge(news, 5).isEmpty()); // the course notice: the counts have come
        return NewsActivityTest.badge(news, i);
    }

    @Test
    public void readingASystemNoticeMarksItReadAndLowersTheCount() {
        // Before the list is opened, user 1's system category shows one unread notice.
        assertEquals("1", badge(0));
        open(0);
        assertEquals("系统", text(activity.findViewById(R.id.toolbar), R.id.title));
        View unread = row(R.id.title, "欢迎加入爱撞");
        assertEquals(View.VISIBLE, unread.findViewById(R.id.unread).getVisibility());
        assertEquals(View.GONE, row(R.id.title, "账号安全提醒").findViewById(R.id.unread).getVisibility());

        unread.performClick();
        // The row is looked up afresh on each poll rather than reusing unread, so the check also
        // sees a row view bound again after the click.
        Wait.until(() -> row(R.id.title, "欢迎加入爱撞").findViewById(R.id.unread).getVisibility() == View.GONE);
        // Clicking must set state to "1" on notice 100 in the backend, and the system badge must
        // then be hidden.
        assertEquals("1", Backend.rows("notices", "id", "100").get(0).get("state"));
        assertEquals("", badge(0));
    }

    @Test
    public void commentsOnMyPostsAreMarkedReadAndOpenTheirQuestionOrPost() {
        open(7);
        assertEquals("评论", text(activity.findViewById(R.id.toolbar), R.id.title));
        View answer = row(R.id.content, "出杆放平，击打母球中下部");
        assertEquals("评论了你的帖子\n低杆总是跳球怎么办？", text(answer, R.id.back));
        assertTrue(text(answer, R.id.text).startsWith("台球新手\n"));
        // Merely opening the comments list, with no click, must mark comment 103 read. The poll is
        // there because that write lands after the list has shown.
        Wait.until(() -> "1".equals(Backend.rows("comments", "id", "103").get(0).get("read")));
        assertEquals("", badge(7));

        answer.performClick();
        Intent question = shadowOf(activity).getNextStartedActivity();
        assertEquals(InterLocutionDetailActivity.class.getName(), question.getComponent().getClassName());
        // A comment on a question opens InterLocutionDetailActivity with question id 101. The call
        // view of a comment on a post opens PostDetailActivity with post id 100.
        assertEquals("101", question.getStringExtra("id"));
        row(R.id.content, "算我一个，周六见").findViewById(R.id.call).performClick();
        Intent post = shadowOf(activity).getNextStartedActivity();
        assertEquals(PostDetailActivity.class.getName(), post.getComponent().getClassName());
        assertEquals("100", post.getStringExtra("id"));
    }

    @Test
    public void likesOnMyPostsAreListedAndMarkedRead() {
        open(8);
        View like = row(R.id.content, "赞了你的帖子“周六下午约球”", "台球新手"); // the seeded like; other tests add theirs
        for (int i = 0; i < rv.getAdapter().getItemCount(); i++) {
            assertFalse(text(Rows.row(rv, i), R.id.time).isEmpty()); // every like has its time
        }
        // As with comments, showing the likes list alone must mark like 100 read and clear the
        // badge for row 8.
        Wait.until(() -> "1".equals(Backend.rows("likes", "id", "100").get(0).get("read")));
        assertEquals("", badge(8));

        like.performClick();
        Intent post = shadowOf(activity).getNextStartedActivity();
        assertEquals(PostDetailActivity.class.getName(), post.getComponent().getClassName());
        assertEquals("100", post.getStringExtra("id"));
    }
}
