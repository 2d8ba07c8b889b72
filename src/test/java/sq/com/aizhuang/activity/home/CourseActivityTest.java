/*
 * Tests the course screen, which open starts with a lesson id and a type, type "2" being a set of
 * lessons. Each test waits until the buy state text is filled. A bought set plays lessons, records
 * watch history, hands the play position to full screen, takes comments and collects, and tries to
 * share. An unbought course shows a price popup that leads to EnsurePayActivity and refuses
 * comments. It stops its preview with a buy dialog within 31 seconds, but shows none once the
 * screen is destroyed. Popup contents are found through the latest popup window, and lists are
 * laid out by hand before their rows are read.
 */
package sq.com.aizhuang.activity.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.time.Duration;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;
import sq.com.aizhuang.R;
import sq.com.aizhuang.Wait;
import sq.com.aizhuang.player.media.NEVideoPlayView;
import sq.com.aizhuang.util.SharePreferenceUtils;

@RunWith(RobolectricTestRunner.class)
public class CourseActivityTest {

    private CourseActivity activity;
    private RecyclerView rv;

    @Before
    public void setUp() {
        Wait.backend();
        SharePreferenceUtils.put(RuntimeEnvironment.getApplication(), "uid", "1");
    }

    /** Nothing starts it: started directly with the extras it reads (a set of lessons is type "2"). */
    private void open(String lessonId, String type) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CourseActivity.class)
                .putExtra("lesson_id", lessonId).putExtra("type", type);
        activity = Robolectric.buildActivity(CourseActivity.class, intent).setup().get();
        rv = (RecyclerView) activity.findViewById(R.id.rv);
        TextView buyState = (TextView) activity.findViewById(R.id.buy_state);
        // A filled buy state means the purchase check has answered, so tests can rely on bought or
        // unbought behaviour.
        Wait.until(() -> buyState.getText().length() > 0);
    }

    /**
     * Measures at 720 wide with height at most 4000, then lays out at the measured height, so
     * every row that fits gets a holder; e.g. three 200-pixel rows measure 600.
     */
    private static void layout(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST));
        view.layout(0, 0, 720, view.getMeasuredHeight());
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Looks inside the most recently shown popup window, so it depends on the tap before it having
     * opened one.
     */
    private View popupView(int id) {
        PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        return pop.getContentView().findViewById(id);
    }

    @Test
    public void boughtSetPlaysLessonsTakesCommentsCollectsAndShares() {
        open("2", "2");
        // More than one item means the header row at position 0 and at least one comment row have
        // loaded.
        Wait.until(() -> rv.getAdapter().getItemCount() > 1);
        layout(rv);
        assertEquals("√ 已购买", text(R.id.buy_state));
        assertEquals("第一讲 低杆", text(R.id.title));
        NEVideoPlayView player = (NEVideoPlayView) activity.findViewById(R.id.videoplayer);
        // The player starts on the set's first lesson.
        assertEquals("http://www.video-host.example/course/2-1.mp4", player.getVideoPath());
        View comment = rv.findViewHolderForAdapterPosition(1).itemView;
        assertEquals("低杆讲得很清楚", ((TextView) comment.findViewById(R.id.content)).getText().toString());
        assertEquals("谢谢支持，多练习", ((TextView) comment.findViewById(R.id.back_content)).getText().toString());

        // another lesson of the set, then play it
        RecyclerView lessons = (RecyclerView) rv.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.rv);
        assertEquals(3, lessons.getAdapter().getItemCount());
        // Tapping the second lesson in the nested list switches the player's path straight away.
        lessons.findViewHolderForAdapterPosition(1).itemView.performClick();
        assertEquals("http://www.video-host.example/course/2-2.mp4", player.getVideoPath());
        // Play is pressed only after the media reports a duration, that is, once it is prepared.
        Wait.until(() -> player.getDuration() > 0);
        activity.findViewById(R.id.start_layout).performClick();
        assertTrue(player.isPlaying());
        // Playing records a look_history row for lesson 2 and user 1.
        Wait.until(() -> !Backend.rows("look_history", "uid", "1", "type", "lesson", "type_id", "2").isEmpty());
        // Idling four seconds advances playback, so the full-screen intent must carry a position
        // of at least 4000 milliseconds.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));

        // full screen gets the video and where it is
        activity.findViewById(R.id.fullscreen).performClick();
        // Full screen is started for a result, so it is read with getNextStartedActivityForResult.
        Intent full = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(VideoPlayWithFullActivity.class.getName(), full.getComponent().getClassName());
        assertEquals("http://www.video-host.example/course/2-2.mp4", full.getStringExtra("url"));
        assertTrue(full.getIntExtra("position", 0) >= 4000);

        EditText et = (EditText) activity.findViewById(R.id.et);
        et.setText("加塞那一讲最有用");
        // The keyboard's send action submits the comment.
        et.onEditorAction(EditorInfo.IME_ACTION_SEND);
        Wait.until(() -> "回复成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, Backend.rows("lesson_comments", "lesson_id", "2", "content", "加塞那一讲最有用").size());
        // The new comment appears at position 1, just under the header, and the count grows from 2
        // to 3.
        Wait.until(() -> rv.getAdapter().getItemCount() == 3);
        layout(rv);
        assertEquals("加塞那一讲最有用", ((TextView) rv.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.content)).getText().toString());

        // Existing collects rows for lesson 2 are counted first; the tap must add exactly one.
        int collects = Backend.rows("collects", "type", "lesson", "type_id", "2").size();
        activity.findViewById(R.id.tv_collect).performClick();
        Wait.until(() -> "收藏成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(collects + 1, Backend.rows("collects", "type", "lesson", "type_id", "2").size());

        activity.findViewById(R.id.more).performClick();
        RecyclerView share = (RecyclerView) popupView(R.id.rv);
        layout(share);
        // Position 4 in the share popup names a client that is not installed, so only a toast
        // appears.
        share.findViewHolderForAdapterPosition(4).itemView.findViewById(R.id.tv).performClick();
        assertEquals("未安装微博客户端", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void buyingOpensThePaymentAndTheOrderStaysUnpaid() {
        open("1", "1");
        assertEquals("购买", text(R.id.buy_state));
        activity.findViewById(R.id.buy_state).performClick();
        // The popup shows the original price of 99.00, while the payment screen below charges
        // 79.00.
        assertEquals("原价 ： ¥ 99.00", ((TextView) popupView(R.id.text1)).getText().toString());
        popupView(R.id.item).performClick();
        Intent pay = shadowOf(activity).getNextStartedActivity();
        assertEquals("1", pay.getStringExtra("typeId"));
        // The payment intent is replayed into a real EnsurePayActivity.
        EnsurePayActivity ensure = Robolectric.buildActivity(EnsurePayActivity.class, pay).setup().get();
        // user 1 is a member (vips): the member price
        assertEquals("¥79.00", ((TextView) ensure.findViewById(R.id.pay)).getText().toString());

        // Orders are counted first so the two attempts below can be checked as exactly two new
        // rows.
        int before = Backend.rows("orders", "uid", "1", "type", "4", "type_id", "1").size();
        // The second payment method fails with a toast, and the first is tried next. Both attempts
        // leave unpaid orders (state 0) at 79.00, the screen stays open and no subscription is
        // created.
        ensure.findViewById(R.id.item_pay2).performClick();
        ensure.findViewById(R.id.sure).performClick();
        Wait.until(() -> "支付失败".equals(ShadowToast.getTextOfLatestToast()));
        ensure.findViewById(R.id.item_pay1).performClick();
        ensure.findViewById(R.id.sure).performClick();
        Wait.until(() -> Backend.rows("orders", "uid", "1", "type", "4", "type_id", "1").size() == before + 2);
        for (Map<String, String> order : Backend.rows("orders", "uid", "1", "type", "4", "type_id", "1")) {
            assertEquals("0", order.get("state"));
            assertEquals("79.00", order.get("price"));
        }
        assertFalse(ensure.isFinishing());
        assertTrue(Backend.rows("subscriptions", "uid", "1", "type_id", "1").isEmpty());
    }

    @Test
    public void anUnboughtCourseOnlyPreviewsAndTakesNoComment() {
        open("1", "1");
        EditText et = (EditText) activity.findViewById(R.id.et);
        // Empty text is refused first; non-empty text is then refused because the course is not
        // bought.
        et.onEditorAction(EditorInfo.IME_ACTION_SEND);
        assertEquals("请输入内容", ShadowToast.getTextOfLatestToast());
        et.setText("想先看看");
        et.onEditorAction(EditorInfo.IME_ACTION_SEND);
        assertEquals("请先购买课程", ShadowToast.getTextOfLatestToast());

        NEVideoPlayView player = (NEVideoPlayView) activity.findViewById(R.id.videoplayer);
        Wait.until(() -> player.getDuration() > 0);
        activity.findViewById(R.id.start_layout).performClick();
        assertTrue(player.isPlaying());
        // 31 seconds of looper time takes the preview past its limit: the player stops and the buy
        // dialog shows.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        assertFalse(player.isPlaying());
        assertEquals("请先购买课程", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_content)).getText().toString());
    }

    @Test
    public void leavingDuringThePreviewShowsNoLateBuyDialog() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CourseActivity.class)
                .putExtra("lesson_id", "1").putExtra("type", "1");
        ActivityController<CourseActivity> controller = Robolectric.buildActivity(CourseActivity.class, intent).setup();
        activity = controller.get();
        TextView buyState = (TextView) activity.findViewById(R.id.buy_state);
        Wait.until(() -> buyState.getText().length() > 0);
        NEVideoPlayView player = (NEVideoPlayView) activity.findViewById(R.id.videoplayer);
        Wait.until(() -> player.getDuration() > 0);
        activity.findViewById(R.id.start_layout).performClick();
        assertTrue(player.isPlaying());
        // Dialogs are counted before leaving, so any dialog shown after destroy would show up as
        // growth.
        int dialogs = ShadowDialog.getShownDialogs().size();
        // Destroys the activity while the preview plays; idling past the preview length must add
        // no dialog.
        controller.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
    }
}
