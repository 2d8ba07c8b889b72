/*
 * Tests the two-step room flow. ReleaseBallGymActivity collects the room details and starts
 * ReleaseBallGymNextActivity with them in an Intent; the second step takes the contact and papers
 * and writes a "rooms" row. stepOne fills step 1 as a user would and returns the started Intent,
 * which each test then passes in to build step 2. The "from" extra is shown as the title, and the
 * tests expect an add to be stored with kind "add" and rank "0", and a claim with kind "claim" and
 * rank "1". A separate test checks how the photo grid's add tile behaves.
 */
package sq.com.aizhuang.activity.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.lljjcoder.style.citypickerview.CityPickerView;

import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import backend.Backend;
import sq.com.aizhuang.Pick;
import sq.com.aizhuang.R;
import sq.com.aizhuang.Wait;
import sq.com.aizhuang.util.SharePreferenceUtils;

@RunWith(RobolectricTestRunner.class)
public class ReleaseBallGymActivityTest {

    @Before
    public void setUp() {
        Wait.backend();
        SharePreferenceUtils.put(RuntimeEnvironment.getApplication(), "uid", "2");
    }

    private static void text(android.app.Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** Step 1 filled in as a user would; returns the Intent it starts for step 2. */
    private static Intent stepOne(String from, String name) {
        // The "from" extra becomes the screen title, as the assertion below checks, and it also
        // decides between adding and claiming.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ReleaseBallGymActivity.class).putExtra("from", from);
        ReleaseBallGymActivity one = Robolectric.buildActivity(ReleaseBallGymActivity.class, intent).setup().get();
        assertEquals(from, ((TextView) one.findViewById(R.id.title)).getText().toString());
        text(one, R.id.et_name, name);
        one.findViewById(R.id.tv_area).performClick();
        // Option 1 of the area list is expected to reach step 2 as "500-1000m²", and option 2 of
        // the table-count list as "20-30台".
        Pick.choose(1);
        one.findViewById(R.id.tv_num).performClick();
        Pick.choose(2);
        text(one, R.id.et_fee, "30");
        one.findViewById(R.id.tv_location).performClick();
        // The city picker is a singleton whose popup content has the button row as child 0 and the
        // wheels as child 1. The third wheel is the district, and the third button confirms the
        // choice.
        ViewGroup picker = (ViewGroup) CityPickerView.getInstance().getPopupWindow().getContentView();
        ((NumberPicker) ((ViewGroup) picker.getChildAt(1)).getChildAt(2)).setValue(2); // 西湖区
        ((ViewGroup) picker.getChildAt(0)).getChildAt(2).performClick(); // 确定
        // Province, city and district are joined with no separator.
        assertEquals("浙江省杭州市西湖区", ((TextView) one.findViewById(R.id.tv_location)).getText().toString());
        text(one, R.id.et_detail, "曙光路1号");
        RecyclerView photos = (RecyclerView) one.findViewById(R.id.rv);
        ((ViewGroup) Pick.row(photos, 0)).getChildAt(0).performClick();
        Pick.tap(R.id.item2);
        Pick.gallery(one);
        // One photo plus the add tile.
        Wait.until(() -> photos.getAdapter().getItemCount() == 2);
        text(one, R.id.et_summary, "新装修，12张球台");
        one.findViewById(R.id.end).performClick();
        // getNextStartedActivity takes the Intent off the queue, so each call sees it only once.
        Intent next = shadowOf(one).getNextStartedActivity();
        assertEquals(ReleaseBallGymNextActivity.class.getName(), next.getComponent().getClassName());
        return next;
    }

    @Test
    public void addsARoomWithTheOwnersPapersForReview() {
        Intent intent = stepOne("添加球房", "曙光台球馆");
        // The step 1 choices travel to step 2 as display strings in extras.
        assertEquals("500-1000m²", intent.getStringExtra("area"));
        assertEquals("20-30台", intent.getStringExtra("num"));
        ReleaseBallGymNextActivity two = Robolectric.buildActivity(ReleaseBallGymNextActivity.class, intent).setup().get();
        text(two, R.id.et_contact, "13900000002");
        text(two, R.id.et_card, "310101199202022345");
        // fields and items are parallel arrays: clicking items[i] opens the chooser, item2 picks
        // the gallery, and the image ends up in the private field fields[i].
        String[] fields = {"idps", "idng", "buspg"};
        int[] items = {R.id.item_ps, R.id.item_ng, R.id.item_table};
        for (int i = 0; i < 3; i++) {
            two.findViewById(items[i]).performClick();
            Pick.tap(R.id.item2);
            Pick.gallery(two);
            // Copied into a local variable because the lambda needs an effectively final value,
            // and the loop index i is not.
            String field = fields[i];
            // Waits until the field no longer equals the empty string, which shows that the picked
            // image has been recorded.
            Wait.until(() -> !"".equals(ReflectionHelpers.getField(two, field)));
        }
        two.findViewById(R.id.end).performClick();
        Wait.until(two::isFinishing);
        assertEquals("添加成功", ShadowToast.getTextOfLatestToast());
        List<Map<String, String>> rows = Backend.rows("rooms", "uid", "2", "room_name", "曙光台球馆");
        Map<String, String> room = rows.get(0);
        assertEquals("add", room.get("kind"));
        assertEquals("0", room.get("state"));
        // The stored address is the picked location followed by the detail text.
        assertEquals("浙江省杭州市西湖区曙光路1号", room.get("room_address"));
        assertEquals("0", room.get("rank"));
        assertTrue(room.get("card_z").startsWith("data/upload/"));
        assertTrue(room.get("permit").startsWith("data/upload/"));
    }

    @Test
    public void aPlayerClaimsARoomWithAContactOnly() {
        Intent intent = stepOne("认领球房", "风云台球二店");
        ReleaseBallGymNextActivity two = Robolectric.buildActivity(ReleaseBallGymNextActivity.class, intent).setup().get();
        // In this mode the first submit, with no contact, is refused, and a contact alone then
        // succeeds, so no papers are needed.
        two.findViewById(R.id.rb_2).performClick();
        two.findViewById(R.id.end).performClick();
        assertEquals("请完善球房资料", ShadowToast.getTextOfLatestToast());
        text(two, R.id.et_contact, "13900000002");
        two.findViewById(R.id.end).performClick();
        Wait.until(two::isFinishing);
        assertEquals("认领成功", ShadowToast.getTextOfLatestToast());
        Map<String, String> room = Backend.rows("rooms", "uid", "2", "room_name", "风云台球二店").get(0);
        assertEquals("claim", room.get("kind"));
        // A claim gets rank "1", where an added room gets "0".
        assertEquals("1", room.get("rank"));
    }

    @Test
    public void stepOneNeedsEveryField() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ReleaseBallGymActivity.class).putExtra("from", "添加球房");
        ReleaseBallGymActivity one = Robolectric.buildActivity(ReleaseBallGymActivity.class, intent).setup().get();
        text(one, R.id.et_name, "无名球房");
        // Only the name is set, so step 1 refuses right away, before any Intent is started.
        one.findViewById(R.id.end).performClick();
        assertEquals("请完善球房资料", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void deletingOneOfFivePhotosBringsBackTheAddTile() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ReleaseBallGymActivity.class).putExtra("from", "添加球房");
        ReleaseBallGymActivity one = Robolectric.buildActivity(ReleaseBallGymActivity.class, intent).setup().get();
        RecyclerView photos = (RecyclerView) one.findViewById(R.id.rv);
        // Each round taps the last tile of the grid, picks from the gallery and waits for one more
        // item; count is final so the lambda can capture it.
        for (int i = 0; i < 5; i++) {
            ((ViewGroup) Pick.row(photos, i)).getChildAt(0).performClick();
            Pick.tap(R.id.item2);
            Pick.gallery(one);
            int count = i + 2;
            Wait.until(() -> photos.getAdapter().getItemCount() == count);
        }
        ((ViewGroup) Pick.row(photos, 5)).getChildAt(0).performClick();
        assertEquals(5, photos.getAdapter().getItemCount());
        // After one photo is removed the count is still five, because the add tile comes back as
        // the last item, index 4, which the next tap uses.
        Pick.row(photos, 0).findViewById(R.id.close).performClick();
        assertEquals(5, photos.getAdapter().getItemCount());
        ((ViewGroup) Pick.row(photos, 4)).getChildAt(0).performClick();
        Pick.tap(R.id.item2);
        Pick.gallery(one);
        Wait.until(() -> photos.getAdapter().getItemCount() == 6);
    }
}
