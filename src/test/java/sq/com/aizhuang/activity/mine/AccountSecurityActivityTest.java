/*
 * Checks that the account security screen opens the login-password screen from one item and the
 * payment-password screen from the other.
 */
package sq.com.aizhuang.activity.mine;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import sq.com.aizhuang.R;

@RunWith(RobolectricTestRunner.class)
public class AccountSecurityActivityTest {

    @Test
    public void opensTheLoginAndPaymentPasswordScreens() {
        AccountSecurityActivity activity = Robolectric.buildActivity(AccountSecurityActivity.class).setup().get();
        activity.findViewById(R.id.item_login_psw).performClick();
        assertEquals(ModifyLoginPswActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // getNextStartedActivity consumes each intent, so this check sees only the activity
        // started by the second click.
        activity.findViewById(R.id.item_pay_psw).performClick();
        assertEquals(PaymentPswSettingActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
