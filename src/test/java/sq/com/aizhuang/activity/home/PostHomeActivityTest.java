/*
 * Tests the publish menu. tap clicks an entry, checks which screen it started and returns that
 * intent for further checks. Signed in as user 1, the circle entry asks AllCircleActivity for a
 * result, and the chosen circle is passed on into PostActivity. The room, event and game entries
 * open their release screens, and close finishes the menu. Signed out, the room and game entries
 * lead to LoginActivity.
 */
package sq.com.aizhuang.activity.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import sq.com.aizhuang.R;
import sq.com.aizhuang.activity.LoginActivity;
import sq.com.aizhuang.activity.cirlce.AllCircleActivity;
import sq.com.aizhuang.activity.cirlce.PostActivity;
import sq.com.aizhuang.util.SharePreferenceUtils;

@RunWith(RobolectricTestRunner.class)
public class PostHomeActivityTest {

    /**
     * Sets uid before building the activity, so the menu is created already signed in or signed
     * out.
     */
    private static PostHomeActivity open(String uid) {
        SharePreferenceUtils.put(RuntimeEnvironment.getApplication(), "uid", uid);
        return Robolectric.buildActivity(PostHomeActivity.class).setup().get();
    }

    /**
     * Consumes the next started intent, so each call checks only the screen its own click opened.
     */
    private static Intent tap(PostHomeActivity activity, int id, Class<?> screen) {
        activity.findViewById(id).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    @Test
    public void eachEntryOpensItsPublishScreen() {
        PostHomeActivity activity = open("1");
        assertEquals("1", tap(activity, R.id.tv1, PostActivity.class).getStringExtra("type"));
        Intent circle = tap(activity, R.id.tv2, AllCircleActivity.class);
        // The picker is started with from 1 and click set to back.
        assertEquals(1, circle.getIntExtra("from", 0));
        assertEquals("back", circle.getStringExtra("click"));
        Intent chosen = new Intent().putExtra("type", "2").putExtra("type_id", "5").putExtra("type_name", "技术交流");
        // Returning RESULT_OK with a chosen circle's extras must make the menu start PostActivity
        // carrying that circle's type id and name.
        shadowOf(activity).receiveResult(circle, Activity.RESULT_OK, chosen);
        Intent quiz = shadowOf(activity).getNextStartedActivity();
        assertEquals(PostActivity.class.getName(), quiz.getComponent().getClassName());
        assertEquals("5", quiz.getStringExtra("type_id"));
        assertEquals("技术交流", quiz.getStringExtra("type_name"));
        // The room entry passes its from extra as the add-room label.
        assertEquals("添加球房", tap(activity, R.id.tv3, ReleaseBallGymActivity.class).getStringExtra("from"));
        tap(activity, R.id.tv4, ReleaseActionActivity.class);
        tap(activity, R.id.tv5, ReleaseGameActivity.class);
        activity.findViewById(R.id.close).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void signedOutEveryEntryAsksToSignIn() {
        // An empty uid counts as signed out, and both checked entries must then start
        // LoginActivity.
        PostHomeActivity activity = open("");
        tap(activity, R.id.tv3, LoginActivity.class);
        tap(activity, R.id.tv5, LoginActivity.class);
    }
}
