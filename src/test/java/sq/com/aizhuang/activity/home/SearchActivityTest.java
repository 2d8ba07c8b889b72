/*
 * Tests the search screen. open() builds it, adding the "Web" extra when asked; search() types the
 * text and fires the keyboard's search action. The tests cover paging through room results, a
 * history that outlives the activity, opening a course result, the empty view, clearing the
 * history after confirming, and web mode, which forwards the term to the shop page without
 * recording it.
 */
package sq.com.aizhuang.activity.home;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import sq.com.aizhuang.Pick;
import sq.com.aizhuang.R;
import sq.com.aizhuang.Wait;
import sq.com.aizhuang.activity.DemoActivity;
import sq.com.aizhuang.view.flowlayout.TagFlowLayout;

@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest {

    @Before
    public void setUp() {
        Wait.backend();
    }

    private static SearchActivity open(boolean web) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SearchActivity.class);
        if (web) {
            intent.putExtra("Web", true);
        }
        return Robolectric.buildActivity(SearchActivity.class, intent).setup().get();
    }

    private static void search(SearchActivity activity, String text) {
        EditText et = (EditText) activity.findViewById(R.id.et_search);
        et.setText(text);
        // onEditorAction sends the same action the keyboard's search key would, which is what
        // starts the search.
        et.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    private static String text(SearchActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void searchesRoomsPagesMoreAndKeepsTheHistory() {
        org.robolectric.android.controller.ActivityController<SearchActivity> controller =
                Robolectric.buildActivity(SearchActivity.class).setup();
        SearchActivity activity = controller.get();
        search(activity, "台球");
        RecyclerView rooms = (RecyclerView) activity.findViewById(R.id.rv1);
        // The footer reports six rooms while the first page shows five; each footer tap loads
        // more, until a tap that finds nothing more shows the more_empty_tip toast.
        Wait.until(() -> "相关球房6个".equals(text(activity, R.id.footer1)));
        assertEquals(5, rooms.getAdapter().getItemCount());
        assertEquals(View.GONE, activity.findViewById(R.id.history).getVisibility());
        activity.findViewById(R.id.footer1).performClick();
        Wait.until(() -> rooms.getAdapter().getItemCount() == 6);
        activity.findViewById(R.id.footer1).performClick();
        Wait.until(() -> activity.getString(R.string.more_empty_tip).equals(ShadowToast.getTextOfLatestToast()));

        Pick.row(rooms, 0).performClick();
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(DemoActivity.class.getName(), detail.getComponent().getClassName());
        // A room result opens DemoActivity with from 22 and the room id.
        assertEquals(22, detail.getIntExtra("from", 0));
        assertEquals("300", detail.getStringExtra("id"));

        // Cancel goes back to the history view, which now holds the term that was searched.
        activity.findViewById(R.id.cancel).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.history).getVisibility());
        TagFlowLayout tags = (TagFlowLayout) activity.findViewById(R.id.list);
        assertEquals(1, tags.getChildCount());
        assertEquals("台球", ((TextView) tags.getChildAt(0)).getText().toString());
        // Destroying the screen and opening a new one still shows the tag, so the history is
        // stored outside the activity; tapping the tag runs that search again.
        controller.pause().stop().destroy();

        SearchActivity again = open(false);
        TagFlowLayout kept = (TagFlowLayout) again.findViewById(R.id.list);
        assertEquals(1, kept.getChildCount());
        kept.getChildAt(0).performClick();
        Wait.until(() -> "相关球房6个".equals(text(again, R.id.footer1)));
    }

    @Test
    public void aCourseResultOpensTheCoursePageWithItsType() {
        SearchActivity activity = open(false);
        search(activity, "走位");
        RecyclerView videos = (RecyclerView) activity.findViewById(R.id.rv2);
        Wait.until(() -> "相关视频1个".equals(text(activity, R.id.footer2)));
        Pick.row(videos, 0).performClick();
        Intent course = shadowOf(activity).getNextStartedActivity();
        assertEquals(12, course.getIntExtra("from", 0));
        // A course result passes both the lesson id and its type as strings.
        assertEquals("2", course.getStringExtra("lesson_id"));
        assertEquals("2", course.getStringExtra("type"));
    }

    @Test
    public void nothingFoundShowsTheEmptyView() {
        SearchActivity activity = open(false);
        search(activity, "保龄球");
        Wait.until(() -> activity.findViewById(R.id.empty).getVisibility() == View.VISIBLE);
        // With no results the empty view replaces the room list.
        assertEquals(View.GONE, activity.findViewById(R.id.rv1).getVisibility());
    }

    @Test
    public void clearsTheHistoryAfterConfirming() {
        SearchActivity activity = open(false);
        search(activity, "九球");
        activity.findViewById(R.id.cancel).performClick();
        // The iv button asks for confirmation before clearing; only the sure button clears the
        // history and shows the success toast.
        activity.findViewById(R.id.iv).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("确定删除历史记录吗？", ((TextView) dialog.findViewById(R.id.dialog_content)).getText().toString());
        dialog.findViewById(R.id.dialog_sure).performClick();
        assertEquals("删除成功！", ShadowToast.getTextOfLatestToast());
        assertEquals(0, ((TagFlowLayout) activity.findViewById(R.id.list)).getChildCount());
    }

    @Test
    public void fromTheWebShopItSearchesTheShopPage() {
        SearchActivity activity = open(true);
        search(activity, "球杆");
        Intent shop = shadowOf(activity).getNextStartedActivity();
        assertEquals(26, shop.getIntExtra("from", 0));
        assertEquals("球杆", shop.getStringExtra("search"));
        // In web mode the term is forwarded with from 26 and not added to the history.
        assertEquals(0, ((TagFlowLayout) activity.findViewById(R.id.list)).getChildCount());
    }
}
