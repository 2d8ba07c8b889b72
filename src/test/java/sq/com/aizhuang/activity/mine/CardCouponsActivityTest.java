/*
 * Tests the cards-and-coupons screen for the uid in preferences. For uid 1 it checks the member
 * card and then the coupons tab. For uid 2, which has no card, it checks the empty view. Expected
 * texts are built from the backend's vips and coupons rows, so they follow whatever those rows
 * hold.
 */
package sq.com.aizhuang.activity.mine;

import static org.junit.Assert.assertEquals;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import java.util.Map;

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
public class CardCouponsActivityTest {

    @Before
    public void setUp() {
        Wait.backend();
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    @Test
    public void memberCardAndCouponsOfTheUser() {
        SharePreferenceUtils.put(RuntimeEnvironment.getApplication(), "uid", "1");
        CardCouponsActivity activity = Robolectric.buildActivity(CardCouponsActivity.class).setup().get();
        // Checking for null first keeps the condition from throwing while R.id.card is not in the
        // hierarchy.
        Wait.until(() -> activity.findViewById(R.id.card) != null && activity.findViewById(R.id.card).getVisibility() == View.VISIBLE);
        Map<String, String> vip = Backend.rows("vips", "uid", "1").get(0);
        assertEquals("NO." + vip.get("card"), text(activity.findViewById(R.id.card), R.id.code));
        // The term is start and last joined by two spaces, two dashes and two spaces.
        assertEquals(vip.get("start") + "  --  " + vip.get("last"), text(activity.findViewById(R.id.card), R.id.term_validity));

        activity.findViewById(R.id.tab2).performClick();
        RecyclerView rv = (RecyclerView) activity.findViewById(R.id.rv);
        int count = Backend.rows("coupons", "uid", "1").size();
        // Both counts must match: the adapter's count for the data, and the laid-out children's
        // count because getChildAt reads them by index.
        Wait.until(() -> rv.getAdapter().getItemCount() == count && rv.getChildCount() == count);
        for (int i = 0; i < count; i++) {
            Map<String, String> coupon = Backend.rows("coupons", "uid", "1").get(i);
            TextView max = (TextView) rv.getChildAt(i).findViewById(R.id.max);
            assertEquals("满" + coupon.get("max") + "减" + coupon.get("money"), max.getText().toString());
            assertEquals("有效期至" + coupon.get("expiration_time"), text(rv.getChildAt(i), R.id.expiration_time));
            // A coupon with state 1 shows its amount in 0xFF888888, and any other state shows it
            // in 0xFFC3C4C4.
            assertEquals("1".equals(coupon.get("state")) ? 0xFF888888 : 0xFFC3C4C4, max.getCurrentTextColor());
        }
    }

    @Test
    public void noMemberCardShowsTheEmptyView() {
        SharePreferenceUtils.put(RuntimeEnvironment.getApplication(), "uid", "2");
        CardCouponsActivity activity = Robolectric.buildActivity(CardCouponsActivity.class).setup().get();
        Wait.until(() -> activity.findViewById(R.id.empty) != null && activity.findViewById(R.id.empty).getVisibility() == View.VISIBLE);
        // Without a card, the card view is hidden rather than shown empty.
        assertEquals(View.GONE, activity.findViewById(R.id.card).getVisibility());
    }
}
