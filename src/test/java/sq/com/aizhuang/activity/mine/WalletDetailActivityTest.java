/*
 * Checks the wallet history list: for uid 1 it must show every backend wallet row with the newest
 * first, and for uid 999 the list must be hidden behind the empty view. Expected values come from
 * the backend's own rows rather than fixed text, so the test follows whatever data is served.
 */
package sq.com.aizhuang.activity.mine;

import static org.junit.Assert.assertEquals;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import java.util.List;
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
public class WalletDetailActivityTest {

    @Before
    public void setUp() {
        Wait.backend();
    }

    @Test
    public void listsTheUsersRecordsNewestFirst() {
        SharePreferenceUtils.put(RuntimeEnvironment.getApplication(), "uid", "1");
        // The wallet rows for uid 1 are read before the screen loads them, so the expected count
        // and contents come from the same data.
        List<Map<String, String>> records = Backend.rows("wallet", "uid", "1");
        WalletDetailActivity activity = Robolectric.buildActivity(WalletDetailActivity.class).setup().get();
        RecyclerView rv = (RecyclerView) activity.findViewById(R.id.rv);
        // The adapter fills in after an answer, so the test waits until its count equals the
        // number of backend rows.
        Wait.until(() -> rv.getAdapter().getItemCount() == records.size());
        // RecyclerView only binds view holders after measure and layout; without these two calls
        // findViewHolderForAdapterPosition(0) would return null. A fixed 480 by 800 size is enough
        // to lay out the first row.
        rv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 480, 800);
        View first = rv.findViewHolderForAdapterPosition(0).itemView;
        // The test takes the last backend row as the newest, so list position 0 must match it in
        // type, time and amount.
        Map<String, String> newest = records.get(records.size() - 1);
        assertEquals(newest.get("type"), ((TextView) first.findViewById(R.id.type)).getText().toString());
        assertEquals(newest.get("time"), ((TextView) first.findViewById(R.id.time)).getText().toString());
        assertEquals(newest.get("num"), ((TextView) first.findViewById(R.id.num)).getText().toString());
    }

    @Test
    public void showsTheEmptyViewWhenRefused() {
        // uid 999 is a user the backend refuses, and the refusal must switch the screen to its
        // empty state.
        SharePreferenceUtils.put(RuntimeEnvironment.getApplication(), "uid", "999");
        WalletDetailActivity activity = Robolectric.buildActivity(WalletDetailActivity.class).setup().get();
        Wait.until(() -> activity.findViewById(R.id.empty).getVisibility() == View.VISIBLE);
        // Once the empty view shows, the list itself must be gone rather than merely empty.
        assertEquals(View.GONE, activity.findViewById(R.id.rv).getVisibility());
    }
}
