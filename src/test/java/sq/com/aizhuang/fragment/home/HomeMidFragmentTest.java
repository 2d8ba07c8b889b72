package sq.com.aizhuang.fragment.home;

import android.support.v7.app.AppCompatActivity;

import com.android.volley.RequestQueue;

import java.util.concurrent.ConcurrentHashMap;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import sq.com.aizhuang.Wait;
import sq.com.aizhuang.net.RequesrQueueInstace;
import sq.com.aizhuang.util.SharePreferenceUtils;

@RunWith(RobolectricTestRunner.class)
public class HomeMidFragmentTest {

    @Before
    public void setUp() {
        Wait.backend();
        SharePreferenceUtils.put(RuntimeEnvironment.getApplication(), "uid", "2");
    }

    @Test
    public void answersArrivingAfterTheFragmentIsGoneAreDropped() {
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        RequestQueue queue = RequesrQueueInstace.getInstance(host);
        queue.stop();
        HomeMidFragment fragment = new HomeMidFragment();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        host.getSupportFragmentManager().beginTransaction().remove(fragment).commitNow();
        // the question, user and headline answers come back after the fragment is destroyed (the remote switch's is dropped)
        queue.cancelAll(request -> request.getUrl().contains("a=lovebump"));
        Set<String> answered = ConcurrentHashMap.newKeySet();
        queue.addRequestFinishedListener(request -> answered.add(request.getUrl().replaceAll(".*&a=", "")));
        queue.start();
        Wait.until(() -> answered.contains("problem") && answered.contains("res") && answered.contains("headline"));
    }
}
