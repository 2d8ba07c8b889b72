/*
 * Opens the agreement screen once for each value of the "from" extra and checks that this extra
 * picks both the title and the body text, which arrives after the screen is set up.
 */
package sq.com.aizhuang.activity.mine;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import sq.com.aizhuang.R;
import sq.com.aizhuang.Wait;

@RunWith(RobolectricTestRunner.class)
public class UserAgreementActivityTest {

    @Before
    public void setUp() {
        Wait.backend();
    }

    /**
     * Builds the activity with the given "from" extra, checks the title straight away, then waits
     * until the body view is non-empty and returns it.
     */
    private TextView open(String from, String title) {
        UserAgreementActivity activity = Robolectric.buildActivity(UserAgreementActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), UserAgreementActivity.class).putExtra("from", from))
                .setup().get();
        assertEquals(title, ((TextView) activity.findViewById(R.id.title)).getText().toString());
        TextView tv = (TextView) activity.findViewById(R.id.tv);
        // The body is filled in after setup, so reading it immediately could give empty text.
        Wait.until(() -> tv.getText().length() > 0);
        return tv;
    }

    @Test
    public void showsTheUserAgreement() {
        assertEquals(true, open("UserAgreement", "用户协议").getText().toString().startsWith("爱撞用户协议"));
    }

    @Test
    public void showsTheDistributionExplanation() {
        assertEquals(true, open("Distribution", "分销说明").getText().toString().startsWith("分销说明"));
    }
}
