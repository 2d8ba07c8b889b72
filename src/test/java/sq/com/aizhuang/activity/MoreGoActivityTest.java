package sq.com.aizhuang.activity;

import static org.junit.Assert.assertEquals;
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
import sq.com.aizhuang.activity.home.VideoDetailActivity;
import sq.com.aizhuang.util.SharePreferenceUtils;

@RunWith(RobolectricTestRunner.class)
public class MoreGoActivityTest {

    @Before
    public void setUp() {
        Wait.backend();
        SharePreferenceUtils.put(RuntimeEnvironment.getApplication(), "uid", "1");
    }

    @Test
    public void gameVideosListAndOpen() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MoreGoActivity.class)
                .putExtra("from", "video_game").putExtra("id", "400").putExtra("user", "杭州城市赛");
        MoreGoActivity activity = Robolectric.buildActivity(MoreGoActivity.class, intent).setup().get();
        assertEquals("杭州城市赛", ((TextView) activity.findViewById(R.id.title)).getText().toString());
        RecyclerView rv = (RecyclerView) activity.findViewById(R.id.rv);
        int count = Backend.rows("videos", "game_id", "400").size();
        Wait.until(() -> rv.getAdapter().getItemCount() >= count && rv.getAdapter().getItemViewType(count - 1) == 0);
        rv.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(50000, View.MeasureSpec.AT_MOST));
        rv.layout(0, 0, 1000, 50000);
        rv.findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent video = shadowOf(activity).getNextStartedActivity();
        assertEquals(VideoDetailActivity.class.getName(), video.getComponent().getClassName());
        assertEquals(Backend.rows("videos", "game_id", "400").get(1).get("id"), video.getStringExtra("id"));
    }

    @Test
    public void liveModeListsTheLivesOnAir() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MoreGoActivity.class).putExtra("from", "live");
        MoreGoActivity activity = Robolectric.buildActivity(MoreGoActivity.class, intent).setup().get();
        RecyclerView rv = (RecyclerView) activity.findViewById(R.id.rv);
        int count = Backend.rows("lives", "state", "living").size();
        Wait.until(() -> rv.getAdapter().getItemCount() >= count && rv.getAdapter().getItemViewType(count - 1) == 0);
        assertEquals("热门直播", ((TextView) activity.findViewById(R.id.title)).getText().toString());
    }
}
