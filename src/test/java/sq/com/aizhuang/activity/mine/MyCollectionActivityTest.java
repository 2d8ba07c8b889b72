/*
 * Tests the collections screen, which has a tab strip with a count per tab and one shared list.
 * The first test uses uid 2 and the posts tab; the second uses uid 601 and each other tab. In
 * both, a row is opened and then deleted, and the test checks the tab count, the list size and the
 * backend collects rows. num reads a tab's count label after laying out the strip.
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

import backend.Backend;
import sq.com.aizhuang.Pick;
import sq.com.aizhuang.R;
import sq.com.aizhuang.Wait;
import sq.com.aizhuang.activity.DemoActivity;
import sq.com.aizhuang.activity.cirlce.PostDetailActivity;
import sq.com.aizhuang.util.SharePreferenceUtils;

@RunWith(RobolectricTestRunner.class)
public class MyCollectionActivityTest {

    @Before
    public void setUp() {
        Wait.backend();
        SharePreferenceUtils.put(RuntimeEnvironment.getApplication(), "uid", "2");
    }

    @Test
    public void collectedPostsAreCountedOpenedAndRemoved() {
        MyCollectionActivity activity = Robolectric.buildActivity(MyCollectionActivity.class).setup().get();
        // The first tab counts both "posts" and "problem" collects, so its expected total is the
        // sum of the two.
        int posts = Backend.rows("collects", "uid", "2", "type", "posts").size() + Backend.rows("collects", "uid", "2", "type", "problem").size();
        RecyclerView tabs = (RecyclerView) activity.findViewById(R.id.tab);
        // The label wraps the count in parentheses, e.g. 3 becomes "(3)".
        Wait.until(() -> ("(" + posts + ")").equals(((TextView) Pick.laidOut(tabs).findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.num)).getText().toString()));
        RecyclerView rv = (RecyclerView) activity.findViewById(R.id.rv);
        Wait.until(() -> rv.getAdapter().getItemCount() == posts);

        View first = Pick.laidOut(rv).findViewHolderForAdapterPosition(0).itemView;
        // The shown content doubles as post_title, and is later used to find the post's id.
        String title = ((TextView) first.findViewById(R.id.content)).getText().toString();
        first.performClick();
        assertEquals(PostDetailActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // Deleting removes the row at once. The title lookup then finds the id, and get(0) throws
        // if no post has that title.
        first.findViewById(R.id.delete).performClick();
        Wait.until(() -> rv.getAdapter().getItemCount() == posts - 1);
        String id = Backend.rows("posts", "post_title", title).get(0).get("id");
        // Filters only by uid and type_id, not by type.
        assertEquals(0, Backend.rows("collects", "uid", "2", "type_id", id).size());
    }

    private static String num(RecyclerView tabs, int tab) {
        // Lays out the strip on every call, so the holder for the given tab position exists.
        return ((TextView) Pick.laidOut(tabs).findViewHolderForAdapterPosition(tab).itemView.findViewById(R.id.num)).getText().toString();
    }

    @Test
    public void everyOtherTabListsOpensAndRemovesItsItems() {
        // Overrides the uid 2 stored in setUp.
        SharePreferenceUtils.put(RuntimeEnvironment.getApplication(), "uid", "601");
        MyCollectionActivity activity = Robolectric.buildActivity(MyCollectionActivity.class).setup().get();
        RecyclerView tabs = (RecyclerView) activity.findViewById(R.id.tab), rv = (RecyclerView) activity.findViewById(R.id.rv);
        // per tab: its count, the first item's text view and text, the DemoActivity "from", the extra naming the item and its id
        Object[][] expected = {{1, "(1)", R.id.title, "星牌台球俱乐部", 22, "id", "300"}, {2, "(1)", R.id.title, "杭州九球公开赛", 7, "id", "600"},
                {3, "(2)", R.id.title, "中式八球入门：站位与瞄准", 12, "lesson_id", "1"}, {4, "(1)", R.id.name, "台球新手", 2, "coach_id", "2"},
                {5, "(1)", R.id.title, "巧粉", 15, "shop_id", "401"}};
        // the counts, and the posts tab's list, whose answer would otherwise clear a later tab's list
        Wait.until(() -> "(1)".equals(num(tabs, 5)) && rv.getAdapter().getItemCount() == 2);
        for (Object[] e : expected) {
            // The count comes from the label with non-digits removed, e.g. "(2)" gives 2.
            int tab = (int) e[0], count = Integer.parseInt(((String) e[1]).replaceAll("\\D", ""));
            assertEquals(e[1], num(tabs, tab));
            // After the tap, the wait needs both the count and the first row's text. A previous
            // tab with the same count would otherwise pass.
            Pick.laidOut(tabs).findViewHolderForAdapterPosition(tab).itemView.performClick();
            Wait.until(() -> rv.getAdapter().getItemCount() == count
                    && e[3].equals(((TextView) Pick.laidOut(rv).findViewHolderForAdapterPosition(0).itemView.findViewById((int) e[2])).getText().toString()));

            View first = rv.findViewHolderForAdapterPosition(0).itemView;
            first.performClick();
            Intent opened = shadowOf(activity).getNextStartedActivity();
            assertEquals(DemoActivity.class.getName(), opened.getComponent().getClassName());
            // "from" is an int extra, while the item's id is a string under a key that varies by
            // tab.
            assertEquals(e[4], opened.getIntExtra("from", 0));
            assertEquals(e[6], opened.getStringExtra((String) e[5]));

            first.findViewById(R.id.delete).performClick();
            // A delete lowers the tab's label by one, e.g. "(2)" to "(1)", and the list size
            // matches it.
            Wait.until(() -> ("(" + (count - 1) + ")").equals(num(tabs, tab)));
            assertEquals(count - 1, rv.getAdapter().getItemCount());
            assertTrue(Backend.rows("collects", "uid", "601", "type_id", (String) e[6]).isEmpty());
        }
    }
}
