/*
 * Tests the return request for order 300, opened the same way the JS bridge opens it; setUp waits
 * until the goods list shows two rows. fillAndPhotograph picks a reason and a courier, types a
 * waybill number, and takes a camera photo into the file behind the activity's imageUri. The two
 * tests then submit, one with the photo and one after removing it.
 */
package sq.com.aizhuang.activity.home;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import java.io.File;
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
import sq.com.aizhuang.activity.DemoActivity;
import sq.com.aizhuang.util.SharePreferenceUtils;

@RunWith(RobolectricTestRunner.class)
public class ReturnActivityTest {
    private ReturnActivity activity;

    @Before
    public void setUp() {
        Wait.backend();
        SharePreferenceUtils.put(RuntimeEnvironment.getApplication(), "uid", "1");
        // as JSInterface.pageJump(10, order) starts it
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ReturnActivity.class).putExtra("order_id", "300");
        activity = Robolectric.buildActivity(ReturnActivity.class, intent).setup().get();
        // Waiting for the list ensures the order data has loaded before the amount assertions run.
        Wait.until(() -> ((RecyclerView) activity.findViewById(R.id.rv)).getAdapter().getItemCount() == 2);
    }

    private void fillAndPhotograph() {
        activity.findViewById(R.id.reason).performClick();
        // Reason 0 is confirmed with the sure button; the wait on the private mData list reaching
        // three entries keeps later steps from running before that update.
        Pick.choose(0);
        Pick.tap(R.id.sure);
        Wait.until(() -> ((List<?>) ReflectionHelpers.getField(activity, "mData")).size() == 3);
        activity.findViewById(R.id.company).performClick();
        Pick.choose(0);
        ((EditText) activity.findViewById(R.id.num)).setText("SF1234567890");
        activity.findViewById(R.id.add).performClick();
        Pick.tap(R.id.item1);
        // Pick.camera writes the picture to the path of the activity's own imageUri, which is
        // where the activity reads the camera result from.
        Pick.camera(activity, new File(((Uri) ReflectionHelpers.getField(activity, "imageUri")).getPath()));
        // The close button becoming visible shows that the photo is attached.
        Wait.until(() -> activity.findViewById(R.id.close).getVisibility() == View.VISIBLE);
    }

    @Test
    public void asksToReturnTheGoodsWithAPhoto() {
        assertEquals("146.00", ((TextView) activity.findViewById(R.id.money)).getText().toString());
        assertEquals("最多可退¥146.00，含运费¥10.00", ((TextView) activity.findViewById(R.id.limit)).getText().toString());
        fillAndPhotograph();
        assertEquals("7天无理由退货", ((EditText) activity.findViewById(R.id.reason)).getText().toString());
        assertEquals("顺丰速运", ((EditText) activity.findViewById(R.id.company)).getText().toString());
        ((EditText) activity.findViewById(R.id.description)).setText("尺寸不合适");
        activity.findViewById(R.id.commit).performClick();
        // Submitting is asynchronous, so the test polls with peek, which leaves the Intent queued,
        // and then takes it with get.
        Wait.until(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent progress = shadowOf(activity).getNextStartedActivity();
        assertEquals(DemoActivity.class.getName(), progress.getComponent().getClassName());
        assertEquals(25, progress.getIntExtra("from", 0));
        assertEquals("300", progress.getStringExtra("order"));
        List<Map<String, String>> rows = Backend.rows("returns", "order_id", "300", "waybill", "SF1234567890");
        // Courier option 0 is shown by its name but stored by the pinyin code "shunfeng".
        assertEquals("shunfeng", rows.get(0).get("pinyin"));
        assertEquals("尺寸不合适", rows.get(0).get("info"));
    }

    @Test
    public void aRemovedPhotoIsNoLongerSent() {
        fillAndPhotograph();
        // Closing the photo detaches it, so the following submit is refused with the
        // incomplete-info toast.
        activity.findViewById(R.id.close).performClick();
        activity.findViewById(R.id.commit).performClick();
        assertEquals("请完善信息！", ShadowToast.getTextOfLatestToast());
    }
}
