/*
 * Checks that the points-rules screen lists every row of the backend's integral_rules table, in
 * order, showing each row's type, info and num texts.
 */
package sq.com.aizhuang.activity.integral;

import static org.junit.Assert.assertEquals;

import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import backend.Backend;
import sq.com.aizhuang.R;
import sq.com.aizhuang.Wait;

@RunWith(RobolectricTestRunner.class)
public class IntegralRulerActivityTest {

    @Before
    public void setUp() {
        Wait.backend();
    }

    @Test
    public void listsThePointsRules() {
        List<Map<String, String>> rules = Backend.rows("integral_rules");
        IntegralRulerActivity activity = Robolectric.buildActivity(IntegralRulerActivity.class).setup().get();
        RecyclerView rv = (RecyclerView) activity.findViewById(R.id.rv);
        // getChildAt below reads laid-out children, so the test waits until the RecyclerView has
        // one child per rule, not just one adapter item per rule.
        Wait.until(() -> rv.getChildCount() == rules.size());
        for (int i = 0; i < rules.size(); i++) {
            Map<String, String> rule = rules.get(i);
            // Joining the three fields with | gives one assertion per row and shows the whole row
            // in a failure message.
            assertEquals(rule.get("type") + "|" + rule.get("info") + "|" + rule.get("num"),
                    ((TextView) rv.getChildAt(i).findViewById(R.id.type)).getText() + "|"
                            + ((TextView) rv.getChildAt(i).findViewById(R.id.info)).getText() + "|"
                            + ((TextView) rv.getChildAt(i).findViewById(R.id.num)).getText());
        }
    }
}
