/*
 * Robolectric tests for the purchases screen. Each test stores a uid in shared preferences, builds
 * MyPurchaseActivity, and finds the RecyclerView inside the course or coach fragment. It polls
 * with Wait.until until an expected row appears, then checks that row's texts and the intent a
 * click on it starts. The helpers list, row and text find a fragment's list, find a row by the
 * text one of its views shows, and read that text. The asserted titles, dates and ids depend on
 * the records held for users 1 and 2.
 */
package sq.com.aizhuang.activity.mine;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import sq.com.aizhuang.Pick;
import sq.com.aizhuang.R;
import sq.com.aizhuang.Wait;
import sq.com.aizhuang.activity.DemoActivity;
import sq.com.aizhuang.fragment.mine.PurchaseCoachFragment;
import sq.com.aizhuang.fragment.mine.PurchaseCourseFragment;
import sq.com.aizhuang.util.SharePreferenceUtils;

@RunWith(RobolectricTestRunner.class)
public class MyPurchaseActivityTest {

    @Before
    public void setUp() {
        Wait.backend();
    }

    private static MyPurchaseActivity open(String uid) {
        // The uid is written before the activity is built, so it is already present when setup()
        // drives the activity through its creation callbacks.
        SharePreferenceUtils.put(RuntimeEnvironment.getApplication(), "uid", uid);
        return Robolectric.buildActivity(MyPurchaseActivity.class).setup().get();
    }

    private static RecyclerView list(MyPurchaseActivity activity, Class<?> fragment) {
        // The first attached fragment that is an instance of the requested class wins. An absent
        // fragment fails the test with an AssertionError naming the class, rather than returning
        // null.
        for (android.support.v4.app.Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (fragment.isInstance(f)) {
                // Assumes the fragment's view has been created and contains a view with the id rv.
                return (RecyclerView) f.getView().findViewById(R.id.rv);
            }
        }
        throw new AssertionError("no " + fragment.getSimpleName());
    }

    /** The row whose view of that id shows the text, or null. */
    private static View row(RecyclerView rv, int id, String text) {
        // Walks every adapter position, not just the children on screen, with Pick.row supplying
        // the view for position i. Rows without a view of that id are skipped rather than failing
        // on a null cast.
        for (int i = 0; i < rv.getAdapter().getItemCount(); i++) {
            View row = Pick.row(rv, i);
            if (row.findViewById(id) != null && text.equals(text(row, id))) {
                return row;
            }
        }
        return null;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void listsMyCoursesAndCoachesAndOpensThem() {
        MyPurchaseActivity activity = open("1");
        RecyclerView courses = list(activity, PurchaseCourseFragment.class);
        // Wait.until only reports whether the condition holds, so the row is looked up again on
        // the next line to get hold of it.
        Wait.until(() -> row(courses, R.id.title, "斯诺克进阶：走位十讲") != null);
        View course = row(courses, R.id.title, "斯诺克进阶：走位十讲");
        assertEquals("共3节", text(course, R.id.num));
        assertEquals("2026-03-15 20:30", text(course, R.id.time));
        course.performClick();
        Intent page = shadowOf(activity).getNextStartedActivity();
        assertEquals(DemoActivity.class.getName(), page.getComponent().getClassName());
        // A course click must start DemoActivity with from=12 and with lesson_id and type as
        // string extras. The default 0 would only appear if from were missing.
        assertEquals(12, page.getIntExtra("from", 0));
        assertEquals("2", page.getStringExtra("lesson_id"));
        assertEquals("2", page.getStringExtra("type"));

        // Clicking tab2 must switch the ViewPager to index 1, the coach page, before that page's
        // list is read.
        activity.findViewById(R.id.tab2).performClick();
        assertEquals(1, ((ViewPager) activity.findViewById(R.id.vPager)).getCurrentItem());
        RecyclerView coaches = list(activity, PurchaseCoachFragment.class);
        // Coach rows are matched by their expiry text, which tells apart the subscriptions these
        // tests check.
        Wait.until(() -> row(coaches, R.id.time, "有效期至：2027-06-30") != null);
        View coach = row(coaches, R.id.time, "有效期至：2027-06-30");
        assertEquals("爱撞认证：每天进步一点点", text(coach, R.id.sign));
        assertEquals("√已订阅", text(coach, R.id.state));
        coach.performClick();
        Intent home = shadowOf(activity).getNextStartedActivity();
        assertEquals(2, home.getIntExtra("from", 0));
        assertEquals("2", home.getStringExtra("coach_id"));
    }

    @Test
    public void anExpiredSubscriptionIsShownSo() {
        // User 2 is expected to hold a coach subscription whose row, found by its expiry text,
        // shows the expired state label.
        MyPurchaseActivity activity = open("2");
        RecyclerView coaches = list(activity, PurchaseCoachFragment.class);
        Wait.until(() -> row(coaches, R.id.time, "有效期至：2026-01-31") != null);
        assertEquals("已过期", text(row(coaches, R.id.time, "有效期至：2026-01-31"), R.id.state));
    }
}
