/*
 * Hosts HomeBottomFragment in a bare AppCompatActivity for uid 2 and checks its load-more path:
 * tapping tip fetches a second page that takes the list from 5 to 10 items with the adapter
 * notified, and a page answer arriving after the fragment has been removed is dropped.
 */
package sq.com.aizhuang.fragment.home;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v7.app.AppCompatActivity;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import sq.com.aizhuang.Announced;
import sq.com.aizhuang.Wait;
import sq.com.aizhuang.util.SharePreferenceUtils;

@RunWith(RobolectricTestRunner.class)
public class HomeBottomFragmentTest {

    @Before
    public void setUp() {
        Wait.backend();
        SharePreferenceUtils.put(RuntimeEnvironment.getApplication(), "uid", "2");
    }

    @Test
    public void loadMoreTellsTheListOfTheNextPage() {
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        HomeBottomFragment fragment = new HomeBottomFragment();
        // commitNow attaches the fragment synchronously, so its views and adapter exist before the
        // wait starts.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        Wait.until(() -> fragment.moreAdapter.getItemCount() == 5);
        // Counting starts after the first page of 5, and the count is compared with 10 once the
        // second page has landed.
        int[] announced = Announced.count(fragment.moreAdapter);
        fragment.tip.performClick();
        // Runs main-looper tasks due within 1500 ms, so a load posted with a delay after the tap
        // is sent.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        Wait.until(() -> fragment.moreAdapter.getItemCount() == 10);
        assertEquals(10, announced[0]);
    }

    @Test
    public void aLoadedMorePageArrivingAfterTheFragmentIsGoneIsDropped() {
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        HomeBottomFragment fragment = new HomeBottomFragment();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        Wait.until(() -> fragment.moreAdapter.getItemCount() == 5);
        // The indexDown answer is held until the block has sent the request and removed the
        // fragment.
        Wait.answersAfter(() -> {
            fragment.tip.performClick();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
            host.getSupportFragmentManager().beginTransaction().remove(fragment).commitNow();
        }, "a=indexDown", 1);
    }
}
