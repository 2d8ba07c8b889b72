/*
 * Tests the screen that reports a corrected map position for ball room 12. Each test waits for the
 * located address, may tap the map, submits, and reads the newest report the backend recorded. A
 * tap reports the tapped point with its reverse-geocoded street. No tap, or the locate button
 * after a tap, reports the located point, and submitting with no stored uid fails.
 */
package sq.com.aizhuang.activity;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.TextView;

import com.amap.api.maps.MapView;
import com.amap.api.maps.model.LatLng;

import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;
import sq.com.aizhuang.R;
import sq.com.aizhuang.Wait;
import sq.com.aizhuang.util.SharePreferenceUtils;

@RunWith(RobolectricTestRunner.class)
public class MapModifyActivityTest {

    private MapModifyActivity activity;

    @Before
    public void setUp() {
        // No uid is stored here; each test that should succeed stores uid 2 itself, and the
        // refused case relies on Robolectric starting every test with empty preferences.
        Wait.backend();
    }

    private void tapMapAndSubmit() {
        activity = Robolectric.buildActivity(MapModifyActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MapModifyActivity.class).putExtra("id", "12"))
                .setup().get();
        TextView location = (TextView) activity.findViewById(R.id.location);
        // The map is tapped only once the label shows the located address; after the tap the label
        // shows the tapped street with a 附近 suffix.
        Wait.until(() -> location.getText().toString().equals("西湖区文三路90号"));
        ((MapView) activity.findViewById(R.id.map)).getMap().performMapClick(new LatLng(30.283, 120.155));
        Wait.until(() -> location.getText().toString().equals("西湖区文二路附近"));
        activity.findViewById(R.id.sure).performClick();
    }

    @Test
    public void reportsTheTappedPlaceOfTheBallRoom() {
        SharePreferenceUtils.put(RuntimeEnvironment.getApplication(), "uid", "2");
        tapMapAndSubmit();
        Wait.until(() -> "提交成功".equals(ShadowToast.getTextOfLatestToast()));
        List<Map<String, String>> reports = Backend.locationReports();
        // Reports accumulate, so the newest one is last in the list.
        Map<String, String> report = reports.get(reports.size() - 1);
        assertEquals("12", report.get("room_id"));
        assertEquals("2", report.get("uid"));
        // The city field holds province, city and district together, while the label showed only
        // district plus street.
        assertEquals("浙江省杭州市西湖区", report.get("city"));
        assertEquals("文二路", report.get("address"));
        assertEquals("30.283", report.get("lat"));
        assertEquals("120.155", report.get("lng"));
    }

    private Map<String, String> submitAndGetReport() {
        activity.findViewById(R.id.sure).performClick();
        Wait.until(() -> "提交成功".equals(ShadowToast.getTextOfLatestToast()));
        List<Map<String, String>> reports = Backend.locationReports();
        return reports.get(reports.size() - 1);
    }

    @Test
    public void withoutATapTheLocatedPlaceIsReported() {
        SharePreferenceUtils.put(RuntimeEnvironment.getApplication(), "uid", "2");
        activity = Robolectric.buildActivity(MapModifyActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MapModifyActivity.class).putExtra("id", "12")).setup().get();
        Wait.until(() -> ((TextView) activity.findViewById(R.id.location)).getText().toString().equals("西湖区文三路90号"));
        Map<String, String> report = submitAndGetReport();
        // Without a tap, the located coordinates and full street address are sent.
        assertEquals("30.274085", report.get("lat"));
        assertEquals("120.15507", report.get("lng"));
        assertEquals("浙江省杭州市西湖区", report.get("city"));
        assertEquals("文三路90号", report.get("address"));
    }

    @Test
    public void theLocateButtonAfterATapReportsTheLocatedPlace() {
        SharePreferenceUtils.put(RuntimeEnvironment.getApplication(), "uid", "2");
        tapMapAndSubmit();
        Wait.until(() -> "提交成功".equals(ShadowToast.getTextOfLatestToast()));
        // Clears the earlier success toast so the next wait cannot be satisfied by it.
        ShadowToast.reset();
        activity.findViewById(R.id.location_site).performClick();
        // After pressing locate the label carries the suffix, unlike on first load, but the report
        // again uses the located place.
        Wait.until(() -> ((TextView) activity.findViewById(R.id.location)).getText().toString().equals("西湖区文三路90号附近"));
        Map<String, String> report = submitAndGetReport();
        assertEquals("30.274085", report.get("lat"));
        assertEquals("文三路90号", report.get("address"));
    }

    @Test
    public void reportWithoutLoginIsRefused() {
        tapMapAndSubmit();
        // Without a stored uid, submitting ends in the failure toast.
        Wait.until(() -> "提交失败".equals(ShadowToast.getTextOfLatestToast()));
    }
}
