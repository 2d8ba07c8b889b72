/*
 * Tests the video detail screen for its three sources, "screen", "teaching" and "game". open()
 * builds it with from, id and an optional title, then waits for the video title in the header row.
 * row() lays out the list before finding a holder, and text() returns "" for a missing view so
 * that waits can keep polling before rows exist. The tests cover comments and replies, likes, play
 * history, the collect toggle, the menu's home and share entries, and seeking on an hour-long
 * video.
 */
package sq.com.aizhuang.activity.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import backend.Backend;
import sq.com.aizhuang.MainActivity;
import sq.com.aizhuang.Pick;
import sq.com.aizhuang.R;
import sq.com.aizhuang.Wait;
import sq.com.aizhuang.player.media.NEVideoPlayView;
import sq.com.aizhuang.util.SharePreferenceUtils;

@RunWith(RobolectricTestRunner.class)
public class VideoDetailActivityTest {

    private VideoDetailActivity activity;
    private RecyclerView rv;

    @Before
    public void setUp() {
        Wait.backend();
        SharePreferenceUtils.put(RuntimeEnvironment.getApplication(), "uid", "1");
    }

    /** Opens the video as its callers do (ScreensActivity also sends the programme name as "title") and waits for its title. */
    private void open(String from, String id, String title, String videoTitle) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoDetailActivity.class).putExtra("from", from).putExtra("id", id);
        if (title != null) {
            intent.putExtra("title", title);
        }
        activity = Robolectric.buildActivity(VideoDetailActivity.class, intent).setup().get();
        rv = (RecyclerView) activity.findViewById(R.id.rv);
        Wait.until(() -> videoTitle.equals(text(row(0), R.id.title)));
    }

    /** The list row at that adapter position (0 is the header), laid out. */
    private View row(int position) {
        RecyclerView.ViewHolder holder = Pick.laidOut(rv).findViewHolderForAdapterPosition(position);
        // When no holder exists at that position yet, the list itself is returned, so callers can
        // search it without a null check.
        return holder == null ? rv : holder.itemView;
    }

    private static String text(View view, int id) {
        TextView tv = (TextView) view.findViewById(id);
        // A missing view reads as "" instead of throwing, which keeps Wait.until polling.
        return tv == null ? "" : tv.getText().toString();
    }

    private void send(String content) {
        EditText et = (EditText) activity.findViewById(R.id.et);
        et.setText(content);
        et.onEditorAction(EditorInfo.IME_ACTION_SEND);
        // A new comment appears as row 1, just below the header. The toast is reset afterwards so
        // that the next send's wait cannot match this toast.
        Wait.until(() -> "回复成功".equals(ShadowToast.getTextOfLatestToast()) && content.equals(text(row(1), R.id.content)));
        ShadowToast.reset();
    }

    @Test
    public void programmeVideoShowsItsCommentsAndTakesACommentAndAReply() {
        open("screen", "402", "桌球周刊", "桌球周刊第一期");
        // The time line shows the programme name, two spaces, then the time.
        assertEquals("桌球周刊  12:00", text(row(0), R.id.time));
        assertEquals("每周一期，带你看遍桌球圈的新鲜事。", text(row(0), R.id.content).trim());
        Wait.until(() -> "同感，看了三遍".equals(text(row(1), R.id.content)));
        assertEquals("这期的翻袋集锦太精彩了", text(row(1), R.id.back_content));
        // The comment in row 2 has no quoted reply, so its reply block is hidden.
        assertEquals(View.GONE, row(2).findViewById(R.id.rl_back).getVisibility());

        send("主持人讲得好");
        assertEquals("3", ((TextView) activity.findViewById(R.id.tv_comment)).getText().toString());
        // A top-level comment is stored with parentid "0".
        assertEquals(1, Backend.rows("video_comments", "video_id", "402", "uid", "1", "parentid", "0", "content", "主持人讲得好").size());

        // reply to 台球新手's comment, now third in the list
        row(3).findViewById(R.id.comment_num).performClick();
        assertEquals("回复给台球新手", ((EditText) activity.findViewById(R.id.et)).getHint().toString());
        send("下期见");
        assertEquals(1, Backend.rows("video_comments", "video_id", "402", "parentid", "500", "content", "下期见").size());
        assertEquals("这期的翻袋集锦太精彩了", text(row(1), R.id.back_content));
    }

    @Test
    public void teachingVideoShowsItsCoachAndTakesLikes() {
        open("teaching", "400", null, "低杆的出杆要领");
        assertEquals("台球新手", text(row(0), R.id.name));
        assertEquals("爱撞认证：斯诺克爱好者", text(row(0), R.id.sign));

        activity.findViewById(R.id.tv_praise).performClick();
        Wait.until(() -> "1".equals(((TextView) activity.findViewById(R.id.tv_praise)).getText().toString()));
        // A video like is stored with type "teach"; a second tap is refused with a toast and the
        // count stays at 1.
        assertEquals(1, Backend.rows("likes", "uid", "1", "type", "teach", "type_id", "400").size());
        activity.findViewById(R.id.tv_praise).performClick();
        Wait.until(() -> "已经点过赞！".equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()));
        assertEquals("1", ((TextView) activity.findViewById(R.id.tv_praise)).getText().toString());

        Wait.until(() -> "低杆终于打出来了".equals(text(row(1), R.id.content)));
        row(1).findViewById(R.id.praise_num).performClick();
        Wait.until(() -> "1".equals(text(row(1), R.id.praise_num)));
        // A comment like is stored with type "teach_comment" and the comment's id.
        assertEquals(1, Backend.rows("likes", "uid", "1", "type", "teach_comment", "type_id", "502").size());
    }

    @Test
    public void gameVideoShowsAndPlayingWritesItsHistory() {
        open("game", "401", null, "杭州城市赛决赛");
        Wait.until(() -> "决赛最后一杆绝了".equals(text(row(1), R.id.content)));
        // Starting playback is what writes the "game_video" look_history row.
        activity.findViewById(R.id.start_layout).performClick();
        Wait.until(() -> !Backend.rows("look_history", "uid", "1", "type", "game_video", "type_id", "401").isEmpty());
    }

    @Test
    public void collectingTogglesAndTheMenuLeadsHomeOrShares() {
        open("screen", "402", "桌球周刊", "桌球周刊第一期");
        TextView collect = (TextView) activity.findViewById(R.id.tv_collect);
        collect.performClick();
        Wait.until(() -> "收藏成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("1", collect.getText().toString());
        // Collecting a video opened from "screen" is stored with type "program_video", and a
        // second tap deletes that row.
        assertEquals(1, Backend.rows("collects", "uid", "1", "type", "program_video", "type_id", "402").size());
        collect.performClick();
        Wait.until(() -> "取消收藏成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("0", collect.getText().toString());
        assertTrue(Backend.rows("collects", "uid", "1", "type", "program_video", "type_id", "402").isEmpty());

        activity.findViewById(R.id.more).performClick();
        Pick.tap(R.id.home);
        Intent home = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        // The home entry opens MainActivity with jump 0.
        assertEquals(0, home.getIntExtra("jump", -1));

        activity.findViewById(R.id.more).performClick();
        Pick.tap(R.id.share);
        RecyclerView share = (RecyclerView) Pick.popup().getContentView().findViewById(R.id.rv);
        // The share list in the popup is never laid out on its own here, so it is measured at 720
        // px wide and laid out by hand before holder 4 is looked up.
        share.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST));
        share.layout(0, 0, 720, share.getMeasuredHeight());
        share.findViewHolderForAdapterPosition(4).itemView.findViewById(R.id.tv).performClick();
        // The fifth share target needs a client app that is not installed, so it only shows a
        // toast.
        assertEquals("未安装微博客户端", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void seekingNearTheEndOfAnHourLongVideoGoesThere() {
        // Sets the player's duration to 3,600,000 ms (one hour); the finally block clears it so
        // other tests see the default again.
        System.setProperty("neplayer.duration", "3600000");
        try {
            open("game", "401", null, "杭州城市赛决赛");
            Wait.until(() -> ReflectionHelpers.getField(activity, "isPrepared"));
            SeekBar seek = (SeekBar) activity.findViewById(R.id.bottom_seek_progress);
            // The expected window starts at 3,240,000 ms, which is 900/1000 of the hour, and
            // allows up to 10 s more.
            seek.setProgress(900);
            // setProgress from code does not fire onStopTrackingTouch, so the listener is called
            // directly, as a finished drag would.
            shadowOf(seek).getOnSeekBarChangeListener().onStopTrackingTouch(seek);
            NEVideoPlayView player = (NEVideoPlayView) activity.findViewById(R.id.videoplayer);
            assertTrue(player.getCurrentPosition() >= 3240000 && player.getCurrentPosition() < 3250000);
        } finally {
            System.clearProperty("neplayer.duration");
        }
    }
}
