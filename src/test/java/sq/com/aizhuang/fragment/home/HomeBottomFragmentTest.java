package sq.com.aizhuang.fragment.home;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v7.app.AppCompatActivity;

import com.android.volley.RequestQueue;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import sq.com.aizhuang.Announced;
import sq.com.aizhuang.Wait;
import sq.com.aizhuang.net.RequesrQueueInstace;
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
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        Wait.until(() -> fragment.adapter5.getItemCount() == 5);
        int[] announced = Announced.count(fragment.adapter5);
        fragment.tip.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        Wait.until(() -> fragment.adapter5.getItemCount() == 10);
        assertEquals(10, announced[0]);
    }

    @Test
    public void aLoadedMorePageArrivingAfterTheFragmentIsGoneIsDropped() {
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        HomeBottomFragment fragment = new HomeBottomFragment();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        Wait.until(() -> fragment.adapter5.getItemCount() == 5);
        RequestQueue queue = RequesrQueueInstace.getInstance(host);
        queue.stop();
        fragment.tip.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        host.getSupportFragmentManager().beginTransaction().remove(fragment).commitNow();
        boolean[] answered = {false};
        queue.addRequestFinishedListener(request -> answered[0] |= request.getUrl().contains("a=indexDown"));
        queue.start();
        Wait.until(() -> answered[0]);
    }
}
