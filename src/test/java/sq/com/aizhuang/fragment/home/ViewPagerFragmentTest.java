package sq.com.aizhuang.fragment.home;

import android.support.v7.app.AppCompatActivity;

import com.android.volley.RequestQueue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import sq.com.aizhuang.Wait;
import sq.com.aizhuang.net.RequesrQueueInstace;

@RunWith(RobolectricTestRunner.class)
public class ViewPagerFragmentTest {

    @Before
    public void setUp() {
        Wait.backend();
    }

    @Test
    public void theCategoriesArrivingAfterTheFragmentIsGoneAreDropped() {
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        RequestQueue queue = RequesrQueueInstace.getInstance(host);
        queue.stop();
        ViewPagerFragment fragment = new ViewPagerFragment();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        host.getSupportFragmentManager().beginTransaction().remove(fragment).commitNow();
        boolean[] answered = {false};
        queue.addRequestFinishedListener(request -> answered[0] |= request.getUrl().contains("a=goodType"));
        queue.start();
        Wait.until(() -> answered[0]);
    }
}
