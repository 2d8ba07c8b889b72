/*
 * Checks the sign-in calendar for uid 1 against the backend's signs rows: the streak text, the
 * month heading, and which day cells are marked. The expected days come from each row's days_ago
 * offset from today, so the test holds whatever date it runs on.
 */
package sq.com.aizhuang.activity.integral;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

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
public class SignActivityTest {

    @Before
    public void setUp() {
        Wait.backend();
    }

    /** The day numbers the calendar shows as signed. */
    private static Set<Integer> marked(ViewGroup calendar) {
        Set<Integer> days = new TreeSet<>();
        // The loop starts at child 1, so the calendar's first child is never parsed as day
        // numbers. The text of each selected cell is read as its day of the month.
        for (int r = 1; r < calendar.getChildCount(); r++) {
            ViewGroup row = (ViewGroup) calendar.getChildAt(r);
            for (int c = 0; c < row.getChildCount(); c++) {
                if (row.getChildAt(c).isSelected()) days.add(Integer.parseInt(((TextView) row.getChildAt(c)).getText().toString()));
            }
        }
        return days;
    }

    @Test
    public void marksThisMonthsSignInDaysAndTheRun() {
        SharePreferenceUtils.put(RuntimeEnvironment.getApplication(), "uid", "1");
        LocalDate today = LocalDate.now();
        Set<Integer> expected = new TreeSet<>();
        for (Map<String, String> sign : Backend.rows("signs", "uid", "1")) {
            LocalDate day = today.minusDays(Long.parseLong(sign.get("days_ago")));
            // Only days in the current month are shown. For example, on the 2nd a row with
            // days_ago 3 falls in the previous month and is left out, while a row with days_ago 1
            // adds day 1.
            if (day.getMonth() == today.getMonth()) expected.add(day.getDayOfMonth());
        }
        SignActivity activity = Robolectric.buildActivity(SignActivity.class).setup().get();
        ViewGroup calendar = (ViewGroup) activity.findViewById(R.id.sc);
        Wait.until(() -> !((TextView) activity.findViewById(R.id.tv2)).getText().toString().isEmpty());
        assertEquals("已连续签到3天", ((TextView) activity.findViewById(R.id.tv2)).getText().toString());
        // The heading is today's year and two-digit month, followed by 年 and 月.
        assertEquals(today.format(DateTimeFormatter.ofPattern("yyyy年MM月")), ((TextView) activity.findViewById(R.id.tv1)).getText().toString());
        assertEquals(expected, marked(calendar));

        activity.findViewById(R.id.tv3).performClick();
        assertEquals(IntegralRulerActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
