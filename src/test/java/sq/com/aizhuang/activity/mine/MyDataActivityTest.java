/*
 * Tests the profile screen for uid 2. It edits the nickname, signature, gender, birthday and
 * avatar through popups and pickers, confirms each save by its toast, and reopens the screen to
 * read the values back. The other test checks which screen each entry opens. open waits for the
 * profile to load, input drives a text popup, and saved waits for a fresh success toast.
 */
package sq.com.aizhuang.activity.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;
import sq.com.aizhuang.Pick;
import sq.com.aizhuang.R;
import sq.com.aizhuang.Wait;
import sq.com.aizhuang.activity.DemoActivity;
import sq.com.aizhuang.util.SharePreferenceUtils;

@RunWith(RobolectricTestRunner.class)
public class MyDataActivityTest {
    /**
     * The phone is the lookup key for user 2's backend record.
     */
    private static final String PHONE = "13900000002";

    @Before
    public void setUp() {
        Wait.backend();
        SharePreferenceUtils.put(RuntimeEnvironment.getApplication(), "uid", "2");
    }

    private static MyDataActivity open() {
        MyDataActivity activity = Robolectric.buildActivity(MyDataActivity.class).setup().get();
        // A non-empty gender label marks the profile as loaded, since even an unset gender shows
        // text.
        Wait.until(() -> !text(activity, R.id.set_gender).isEmpty());
        return activity;
    }

    private static String text(MyDataActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void saved(String before) {
        // before is the toast count taken ahead of the action. The wait needs the success text and
        // a higher count, so an earlier success toast cannot satisfy it. For example, before "3"
        // needs a fourth toast.
        Wait.until(() -> "修改成功".equals(ShadowToast.getTextOfLatestToast()) && ShadowToast.shownToastCount() > Integer.parseInt(before));
    }

    private static void input(MyDataActivity activity, int item, String text) {
        // Read before the click so that saved can tell a new toast from an old one.
        String count = String.valueOf(ShadowToast.shownToastCount());
        activity.findViewById(item).performClick();
        ((EditText) Pick.popup().getContentView().findViewById(R.id.content)).setText(text);
        Pick.tap(R.id.sure);
        saved(count);
    }

    @Test
    public void editsMyProfileAndShowsItAgain() {
        MyDataActivity activity = open();
        assertEquals("台球新手", text(activity, R.id.set_nick));
        // An unset gender shows the unsetted string resource rather than being blank.
        assertEquals(activity.getString(R.string.unsetted), text(activity, R.id.set_gender));

        input(activity, R.id.item_nick, "新手小李");
        assertEquals("新手小李", Backend.userByPhone(PHONE).get("user_nicename"));
        input(activity, R.id.item_sign, "每天练球一小时");
        String count = String.valueOf(ShadowToast.shownToastCount());
        activity.findViewById(R.id.item_gender).performClick();
        // item2 of the gender chooser is read back below as "女".
        Pick.tap(R.id.item2);
        saved(count);
        count = String.valueOf(ShadowToast.shownToastCount());
        // The month is passed zero-based, so 4 is shown as 5, without zero-padding: "1998-5-20".
        Pick.date(R.id.item_birthday, activity, 1998, 4, 20);
        saved(count);
        count = String.valueOf(ShadowToast.shownToastCount());
        // Choosing item2 and then a gallery image uploads an avatar. The backend then stores a
        // path under data/upload/.
        activity.findViewById(R.id.item_head).performClick();
        Pick.tap(R.id.item2);
        Pick.gallery(activity);
        saved(count);
        assertTrue(Backend.userByPhone(PHONE).get("avatar").startsWith("data/upload/"));

        // A new instance reloads from the backend, so these checks prove the edits were saved.
        MyDataActivity again = open();
        assertEquals("新手小李", text(again, R.id.set_nick));
        assertEquals("每天练球一小时", text(again, R.id.set_sign));
        assertEquals("女", text(again, R.id.set_gender));
        assertEquals("1998-5-20", text(again, R.id.set_birthday));
        input(again, R.id.item_nick, "台球新手"); // as the other tests know user 2
    }

    @Test
    public void itsEntriesOpenTheirScreens() {
        MyDataActivity activity = open();
        // items and screens are index-aligned.
        int[] items = {R.id.item_certificated, R.id.item_received_address, R.id.item_account_security, R.id.item_extend, R.id.item_player};
        Class<?>[] screens = {IWantCerticatedActivity.class, DemoActivity.class, AccountSecurityActivity.class, ExtensionActivity.class,
                PlayerActivity.class};
        for (int i = 0; i < items.length; i++) {
            activity.findViewById(items[i]).performClick();
            Intent intent = shadowOf(activity).getNextStartedActivity();
            assertEquals(screens[i].getName(), intent.getComponent().getClassName());
        }
        // The loop checks only the target class, so the address entry is tapped again to check its
        // "from" value of 24.
        activity.findViewById(R.id.item_received_address).performClick();
        assertEquals(24, shadowOf(activity).getNextStartedActivity().getIntExtra("from", 0));
    }
}
