/*
 * Drives the full-screen video activity the way its callers start it, with a url and a starting
 * position in milliseconds. Each test first calls open, which builds the activity through setup()
 * and waits for the NEVideoPlayView to report playing. The main looper is then advanced with
 * idleFor to move playback time forward, and the tests check the time labels, pausing, playback to
 * the end, and the position handed back as the result.
 */
package sq.com.aizhuang.activity.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import sq.com.aizhuang.R;
import sq.com.aizhuang.Wait;
import sq.com.aizhuang.player.media.NEVideoPlayView;

@RunWith(RobolectricTestRunner.class)
public class VideoPlayWithFullActivityTest {

    private VideoPlayWithFullActivity activity;
    private NEVideoPlayView player;

    @Before
    public void setUp() {
        Wait.backend();
    }

    /** As CourseActivity and VideoDetailActivity start it: the url and the position reached in the small player. */
    private void open(int position) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoPlayWithFullActivity.class)
                .putExtra("url", "http://www.video-host.example/video/lesson1.mp4").putExtra("position", position);
        activity = Robolectric.buildActivity(VideoPlayWithFullActivity.class, intent).setup().get();
        player = (NEVideoPlayView) activity.findViewById(R.id.videoplayer);
        // The tests read positions and labels right after open, so open ends with the wait for
        // isPlaying.
        Wait.until(() -> player.isPlaying());
    }

    @Test
    public void playsFromThePositionAndReturnsWhereItIs() {
        open(12000);
        assertEquals("http://www.video-host.example/video/lesson1.mp4", player.getVideoPath());
        // 12000 ms is shown as 00:00:12, and the clip's total of 600000 ms as 00:10:00.
        assertEquals("00:00:12", ((TextView) activity.findViewById(R.id.current)).getText().toString());
        assertEquals("00:10:00", ((TextView) activity.findViewById(R.id.total)).getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        activity.findViewById(R.id.fullscreen).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        int returned = shadowOf(activity).getResultIntent().getIntExtra("position", -1);
        // Starting at 12000 and idling 5 s gives at least 17000, and the 500 ms window allows for
        // time that passes while the player starts. The -1 default makes a missing extra fail.
        assertTrue(returned >= 17000 && returned < 17500);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void pausesAndEndsAndTheBackKeyReturnsThePosition() {
        // 595000 is 5 s before the 600000 end, so the 10 s idle after resuming runs past the end.
        open(595000);
        activity.findViewById(R.id.start_layout).performClick();
        assertFalse(player.isPlaying());
        int paused = player.getCurrentPosition();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        // While the player is paused, 10 s of looper time must not move the position.
        assertEquals(paused, player.getCurrentPosition());
        activity.findViewById(R.id.start_layout).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertFalse(player.isPlaying());
        // Playback stops at the clip length instead of counting on, so the position is exactly
        // 600000.
        assertEquals(600000, player.getCurrentPosition());
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(600000, shadowOf(activity).getResultIntent().getIntExtra("position", -1));
    }
}
