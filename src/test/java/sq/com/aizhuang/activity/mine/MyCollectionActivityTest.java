package sq.com.aizhuang.activity.mine;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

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
import sq.com.aizhuang.activity.cirlce.PostDetailActivity;
import sq.com.aizhuang.util.SharePreferenceUtils;

@RunWith(RobolectricTestRunner.class)
public class MyCollectionActivityTest {

    @Before
    public void setUp() {
        Wait.backend();
        SharePreferenceUtils.put(RuntimeEnvironment.getApplication(), "uid", "2");
    }

    private static RecyclerView laidOut(RecyclerView rv) {
        rv.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.AT_MOST));
        rv.layout(0, 0, 1000, 5000);
        return rv;
    }

    @Test
    public void collectedPostsAreCountedOpenedAndRemoved() {
        MyCollectionActivity activity = Robolectric.buildActivity(MyCollectionActivity.class).setup().get();
        int posts = Backend.rows("collects", "uid", "2", "type", "posts").size() + Backend.rows("collects", "uid", "2", "type", "problem").size();
        RecyclerView tabs = (RecyclerView) activity.findViewById(R.id.tab);
        Wait.until(() -> ("(" + posts + ")").equals(((TextView) laidOut(tabs).findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.num)).getText().toString()));
        RecyclerView rv = (RecyclerView) activity.findViewById(R.id.rv);
        Wait.until(() -> rv.getAdapter().getItemCount() == posts);

        View first = laidOut(rv).findViewHolderForAdapterPosition(0).itemView;
        String title = ((TextView) first.findViewById(R.id.content)).getText().toString();
        first.performClick();
        assertEquals(PostDetailActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        first.findViewById(R.id.delete).performClick();
        Wait.until(() -> rv.getAdapter().getItemCount() == posts - 1);
        String id = Backend.rows("posts", "post_title", title).get(0).get("id");
        assertEquals(0, Backend.rows("collects", "uid", "2", "type_id", id).size());
    }
}
