/*
 * Tests game publishing. setUp builds the screen for uid 1 before each test. The main test fills
 * the fields, sets the date and time through the pickers, and chooses the room on a web page
 * hosted by DemoActivity. It then hands that page's result back by hand, adds a cover photo,
 * submits, and checks the "games" row.
 */
package sq.com.aizhuang.activity.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.EditText;

import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;
import sq.com.aizhuang.Pick;
import sq.com.aizhuang.R;
import sq.com.aizhuang.Wait;
import sq.com.aizhuang.activity.DemoActivity;
import sq.com.aizhuang.activity.DemoActivityTest;
import sq.com.aizhuang.activity.JSInterface;
import sq.com.aizhuang.util.SharePreferenceUtils;

@RunWith(RobolectricTestRunner.class)
public class ReleaseGameActivityTest {
    private ReleaseGameActivity activity;

    @Before
    public void setUp() {
        Wait.backend();
        SharePreferenceUtils.put(RuntimeEnvironment.getApplication(), "uid", "1");
        activity = Robolectric.buildActivity(ReleaseGameActivity.class).setup().get();
    }

    private void text(int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    @Test
    public void publishesAGameInARoomChosenOnThePoolRoomPage() {
        text(R.id.name, "西湖杯九球赛");
        Pick.date(R.id.game_time, activity, 2027, 2, 8);
        activity.findViewById(R.id.start_time).performClick();
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        // The hour 14 and minute 5 show up as "14:5", so minutes are not zero-padded.
        time.updateTime(14, 5);
        time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idles the main looper so that work posted by the positive button runs before the field
        // is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("14:5", ((EditText) activity.findViewById(R.id.start_time)).getText().toString());
        text(R.id.reward, "5000");
        text(R.id.et_detail, "莫干山路100号");

        activity.findViewById(R.id.ball_gym).performClick();
        Intent choose = shadowOf(activity).getNextStartedActivity();
        // The "from" int extra selects which page DemoActivity loads; the loaded URL below, which
        // carries uid 1 from setUp, confirms the choice.
        assertEquals(16, choose.getIntExtra("from", 0));
        DemoActivity page = Robolectric.buildActivity(DemoActivity.class, choose).setup().get();
        assertEquals("http://www.web-host.example/loveZhuang/choosePoolRoom.html?city=拱墅区&uid=1",
                shadowOf(DemoActivityTest.web(page)).getLastLoadedUrl());
        ((JSInterface) shadowOf(DemoActivityTest.web(page)).getJavascriptInterface("Android"))
                .pageJump(8, "{\"poolid\":\"300\",\"room_name\":\"星牌台球俱乐部\"}");
        // Robolectric does not route results between activities built separately, so the page's
        // result intent is delivered to the publishing screen here.
        shadowOf(activity).receiveResult(choose, Activity.RESULT_OK, shadowOf(page).getResultIntent());
        assertEquals("星牌台球俱乐部", ((EditText) activity.findViewById(R.id.ball_gym)).getText().toString());

        RecyclerView photos = (RecyclerView) activity.findViewById(R.id.rv);
        ((ViewGroup) Pick.row(photos, 0)).getChildAt(0).performClick();
        Pick.tap(R.id.item2);
        Pick.gallery(activity);
        // One cover photo plus the add tile.
        Wait.until(() -> photos.getAdapter().getItemCount() == 2);
        text(R.id.unit, "星牌台球俱乐部");
        text(R.id.content, "冠军奖金5000元");
        activity.findViewById(R.id.end).performClick();
        Wait.until(activity::isFinishing);
        assertEquals("发布成功", ShadowToast.getTextOfLatestToast());
        Map<String, String> game = Backend.rows("games", "uid", "1", "title", "西湖杯九球赛").get(0);
        // room_id comes from the poolid in the JSON the page sent.
        assertEquals("300", game.get("room_id"));
        // Month index 2 is stored as month 3.
        assertEquals("2027-3-8", game.get("game_date"));
        // The test never picks a type, so this checks the value sent when none is chosen.
        assertEquals("中式八球", game.get("type_name"));
        assertEquals("浙江省杭州市拱墅区", game.get("game_city"));
        assertTrue(game.get("cover").startsWith("data/upload/"));
    }

    @Test
    public void missingFieldsAreRefused() {
        text(R.id.name, "无奖金赛");
        activity.findViewById(R.id.end).performClick();
        // Refused straight after the click, with only the name filled in.
        assertEquals("请完善赛事信息", ShadowToast.getTextOfLatestToast());
    }
}
