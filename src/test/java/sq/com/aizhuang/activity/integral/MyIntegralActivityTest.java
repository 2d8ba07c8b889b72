/*
 * Tests the my-points screen for the uid stored in preferences: the total, the history list, the
 * sign-in state label, and the three screens its buttons open. setUp stores uid 1 and builds the
 * activity. The second test switches to uid 2 and builds a second activity.
 */
package sq.com.aizhuang.activity.integral;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import sq.com.aizhuang.Pick;
import sq.com.aizhuang.R;
import sq.com.aizhuang.Wait;
import sq.com.aizhuang.util.SharePreferenceUtils;

@RunWith(RobolectricTestRunner.class)
public class MyIntegralActivityTest {
    private MyIntegralActivity activity;

    @Before
    public void setUp() {
        Wait.backend();
        SharePreferenceUtils.put(RuntimeEnvironment.getApplication(), "uid", "1");
        activity = Robolectric.buildActivity(MyIntegralActivity.class).setup().get();
    }

    @Test
    public void showsMyPointsAndTheirHistoryNewestFirst() {
        TextView num = (TextView) activity.findViewById(R.id.integral_num);
        // uid 1 holds 15 points and three history entries, and the first entry is an exchange
        // costing 10.
        Wait.until(() -> "15".equals(num.getText().toString()));
        RecyclerView rv = (RecyclerView) activity.findViewById(R.id.rv);
        // This counts adapter items rather than laid-out children, so rows that are off screen
        // count too.
        assertEquals(3, rv.getAdapter().getItemCount());
        TextView type = (TextView) Pick.row(rv, 0).findViewById(R.id.type);
        assertEquals("积分兑换", type.getText().toString());
        assertEquals("-10", ((TextView) Pick.row(rv, 0).findViewById(R.id.num)).getText().toString());
        // uid 1 has signed in today, so the state label shows the checkmark text once it is filled
        // in.
        Wait.until(() -> "√ 已签到".equals(((TextView) activity.findViewById(R.id.state)).getText().toString()));
    }

    @Test
    public void aUserNotYetSignedInTodaySeesNotSignedIn() {
        SharePreferenceUtils.put(RuntimeEnvironment.getApplication(), "uid", "2");
        MyIntegralActivity other = Robolectric.buildActivity(MyIntegralActivity.class).setup().get();
        TextView state = (TextView) other.findViewById(R.id.state);
        // The test waits for any text, so the assertion compares the loaded state and not the
        // empty label.
        Wait.until(() -> state.getText().length() > 0);
        assertEquals("未签到", state.getText().toString());
    }

    @Test
    public void opensTheRulesTheShopAndTheSignInCalendar() {
        activity.findViewById(R.id.ruler).performClick();
        // getNextStartedActivity removes the intent it returns, so each check sees only the
        // activity started by the click just before it.
        assertEquals(IntegralRulerActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        activity.findViewById(R.id.shop_go).performClick();
        assertEquals(IntegralShopActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        activity.findViewById(R.id.state).performClick();
        assertEquals(SignActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
