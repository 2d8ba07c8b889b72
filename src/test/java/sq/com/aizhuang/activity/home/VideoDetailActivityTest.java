package sq.com.aizhuang.activity.home;

import static org.junit.Assert.assertEquals;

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
import sq.com.aizhuang.util.SharePreferenceUtils;

@RunWith(RobolectricTestRunner.class)
public class VideoDetailActivityTest {

    @Before
    public void setUp() {
        Wait.backend();
        SharePreferenceUtils.put(RuntimeEnvironment.getApplication(), "uid", "1");
    }

    @Test
    public void gameVideoShowsAndPlayingWritesItsHistory() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoDetailActivity.class).putExtra("id", "401").putExtra("from", "game");
        VideoDetailActivity activity = Robolectric.buildActivity(VideoDetailActivity.class, intent).setup().get();
        RecyclerView rv = (RecyclerView) activity.findViewById(R.id.rv);
        Wait.until(() -> {
            rv.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(50000, View.MeasureSpec.AT_MOST));
            rv.layout(0, 0, 1000, 50000);
            RecyclerView.ViewHolder head = rv.findViewHolderForAdapterPosition(0);
            return head != null && "杭州城市赛决赛".equals(((TextView) head.itemView.findViewById(R.id.title)).getText().toString());
        });
        activity.findViewById(R.id.start_layout).performClick();
        Wait.until(() -> !Backend.rows("look_history", "uid", "1", "type", "game_video", "type_id", "401").isEmpty());
    }
}
