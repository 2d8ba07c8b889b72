/*
 * Tests the order review screen for order 300 as user 1. setUp opens it with the order number and
 * order id extras, then waits until the list holds the order's two goods rows. One test rates and
 * describes both items, attaches a gallery photo to the first, and submits. It expects the orders
 * screen to start with from 19, each item to get a comments row, the photo path to be stored in
 * img and the order to move to state 4. The other test shows that an unrated item is refused.
 */
package sq.com.aizhuang.activity.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;
import sq.com.aizhuang.Pick;
import sq.com.aizhuang.R;
import sq.com.aizhuang.Wait;
import sq.com.aizhuang.activity.DemoActivity;
import sq.com.aizhuang.util.SharePreferenceUtils;

@RunWith(RobolectricTestRunner.class)
public class CommentActivityTest {
    private CommentActivity activity;
    private RecyclerView rv;

    @Before
    public void setUp() {
        Wait.backend();
        SharePreferenceUtils.put(RuntimeEnvironment.getApplication(), "uid", "1");
        // as JSInterface.pageJump(11, {orderN, orderId}) starts it
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CommentActivity.class)
                .putExtra("orderN", "LB2026112030001").putExtra("order_id", "300");
        activity = Robolectric.buildActivity(CommentActivity.class, intent).setup().get();
        rv = (RecyclerView) activity.findViewById(R.id.rv);
        Wait.until(() -> rv.getAdapter().getItemCount() == 2);
    }

    /**
     * Measures and lays out the list at 1080 by 4000 before each lookup, so both rows have view
     * holders even after a rebind; otherwise the lookup can return null.
     */
    private View row(int position) {
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 4000);
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void reviewsEachItemWithStarsTextAndAPhoto() {
        assertEquals("碳纤维台球杆", ((TextView) row(0).findViewById(R.id.detail)).getText().toString());
        assertEquals("¥128.00", ((TextView) row(0).findViewById(R.id.price)).getText().toString());
        // Tapping add leads to choosing item2 and supplying a gallery picture; the second slot
        // add2 becoming visible shows the photo was taken in.
        row(0).findViewById(R.id.add).performClick();
        Pick.tap(R.id.item2);
        Pick.gallery(activity);
        Wait.until(() -> row(0).findViewById(R.id.add2).getVisibility() == View.VISIBLE);
        // Row 0 gets 5 stars with text ending in 0 and row 1 gets 4 stars with text ending in 1,
        // so each item's saved row can be told apart.
        for (int i = 0; i < 2; i++) {
            ((RatingBar) row(i).findViewById(R.id.ratingbar)).setRating(5 - i);
            ((EditText) row(i).findViewById(R.id.content)).setText("好用" + i);
        }
        activity.findViewById(R.id.commit).performClick();
        // Submitting is asynchronous, so the test peeks without consuming until some activity has
        // been started, then takes that intent.
        Wait.until(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent orders = shadowOf(activity).getNextStartedActivity();
        assertEquals(DemoActivity.class.getName(), orders.getComponent().getClassName());
        // The orders screen receives from 19 on this path.
        assertEquals(19, orders.getIntExtra("from", 0));
        List<Map<String, String>> cue = Backend.rows("comments", "type", "goods", "type_id", "300", "order_id", "300");
        assertEquals("5", cue.get(cue.size() - 1).get("level"));
        // img holds upload paths, each followed by a comma, so a single photo gives a value ending
        // in one comma.
        assertTrue(cue.get(cue.size() - 1).get("img").matches("data/upload/.+,"));
        // The second item's review is stored against type_id 301, while the first item's uses
        // type_id 300.
        assertEquals("好用1", Backend.rows("comments", "type", "goods", "type_id", "301").get(0).get("content"));
        // Submitting moves order 300 to state 4.
        assertEquals("4", Backend.rows("orders", "id", "300").get(0).get("state"));
    }

    @Test
    public void everyItemNeedsStarsAndText() {
        ((EditText) row(0).findViewById(R.id.content)).setText("好用");
        activity.findViewById(R.id.commit).performClick();
        assertEquals("请完善信息", ShadowToast.getTextOfLatestToast());
    }
}
