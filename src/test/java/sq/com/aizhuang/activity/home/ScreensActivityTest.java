/*
 * Tests programme 400's screen: it waits for the programme title to load, looks up the first video
 * stored for that programme, and taps list position 1. It then checks that the VideoDetailActivity
 * Intent carries that video's id, "screen" as the source and the programme name as the title.
 */
package sq.com.aizhuang.activity.home;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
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

@RunWith(RobolectricTestRunner.class)
public class ScreensActivityTest {

    @Before
    public void setUp() {
        Wait.backend();
    }

    @Test
    public void programmeShowsItsVideosAndOpensOne() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ScreensActivity.class).putExtra("id", "400");
        ScreensActivity activity = Robolectric.buildActivity(ScreensActivity.class, intent).setup().get();
        RecyclerView rv = (RecyclerView) activity.findViewById(R.id.rv);
        Wait.until(() -> "桌球周刊".equals(((TextView) activity.findViewById(R.id.title)).getText().toString()));
        // Reads the expected id from the backend's first video row for programme 400, so the test
        // doesn't hard-code it.
        String video = Backend.rows("videos", "program_id", "400").get(0).get("id");
        // Position 1 is expected to open that first video, so position 0 is not a video row.
        Pick.laidOut(rv).findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(VideoDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(video, next.getStringExtra("id"));
        assertEquals("screen", next.getStringExtra("from"));
        assertEquals("桌球周刊", next.getStringExtra("title"));
    }
}
