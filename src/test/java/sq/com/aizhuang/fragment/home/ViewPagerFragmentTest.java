/*
 * Runs ViewPagerFragment's attach and detach on a Robolectric AppCompatActivity inside
 * Wait.answersAfter, together with the text "a=goodType" and the count 1; setUp calls
 * Wait.backend() before each test.
 */
package sq.com.aizhuang.fragment.home;

import android.support.v7.app.AppCompatActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import sq.com.aizhuang.Wait;

@RunWith(RobolectricTestRunner.class)
public class ViewPagerFragmentTest {

    @Before
    public void setUp() {
        Wait.backend();
    }

    @Test
    public void theCategoriesArrivingAfterTheFragmentIsGoneAreDropped() {
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        ViewPagerFragment fragment = new ViewPagerFragment();
        Wait.answersAfter(() -> {
            // commitNow runs each transaction at once, so the fragment is added and then removed
            // before the lambda returns.
            host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
            host.getSupportFragmentManager().beginTransaction().remove(fragment).commitNow();
        }, "a=goodType", 1);
    }
}
