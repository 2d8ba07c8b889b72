/*
 * Robolectric tests for the wallet screen, which receives its balance as a string Intent extra.
 * One test checks the shown balance and that tv1, tv2 and tv3 start the recharge, detail and
 * withdrawal activities. The other checks that a missing balance is shown as 0.00.
 */
package sq.com.aizhuang.activity.mine;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import sq.com.aizhuang.R;

@RunWith(RobolectricTestRunner.class)
public class MyWalletActivityTest {

    private static MyWalletActivity open(String balance) {
        // The balance is passed as a string, so the screen can show it exactly as given, such as
        // "520.00".
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MyWalletActivity.class).putExtra("balance", balance);
        return Robolectric.buildActivity(MyWalletActivity.class, intent).setup().get();
    }

    @Test
    public void showsTheBalanceAndOpensRechargeDetailsAndWithdrawal() {
        MyWalletActivity wallet = open("520.00");
        assertEquals("520.00", ((TextView) wallet.findViewById(R.id.account)).getText().toString());
        wallet.findViewById(R.id.tv1).performClick();
        // getNextStartedActivity takes the oldest intent not yet read, so each click is checked
        // right after it is made and cannot be confused with the next.
        assertEquals(WalletRechargeActivity.class.getName(), shadowOf(wallet).getNextStartedActivity().getComponent().getClassName());
        wallet.findViewById(R.id.tv2).performClick();
        assertEquals(WalletDetailActivity.class.getName(), shadowOf(wallet).getNextStartedActivity().getComponent().getClassName());
        wallet.findViewById(R.id.tv3).performClick();
        assertEquals(WithDrawalsActivity.class.getName(), shadowOf(wallet).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void showsZeroBeforeTheBalanceIsKnown() {
        // Passing null stores a null string extra, and the screen must then show "0.00" rather
        // than an empty text.
        assertEquals("0.00", ((TextView) open(null).findViewById(R.id.account)).getText().toString());
    }
}
