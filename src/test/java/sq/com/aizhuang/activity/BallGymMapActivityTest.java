/*
 * Checks that opening the ball-gym map screen puts exactly one marker on the map and centres the
 * camera on latitude 30.335641, longitude 120.111225, within a millionth of a degree.
 */
package sq.com.aizhuang.activity;

import static org.junit.Assert.assertEquals;

import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.LatLng;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import sq.com.aizhuang.R;

@RunWith(RobolectricTestRunner.class)
public class BallGymMapActivityTest {

    @Test
    public void showsTheMapAtTheCurrentPosition() {
        BallGymMapActivity activity = Robolectric.buildActivity(BallGymMapActivity.class).setup().get();
        AMap map = ((MapView) activity.findViewById(R.id.map)).getMap();
        // The markers and camera target are read from the map's fields by name through reflection,
        // so renaming those fields breaks this test.
        List<?> markers = ReflectionHelpers.getField(map, "markers");
        assertEquals(1, markers.size());
        LatLng target = ReflectionHelpers.getField(map, "cameraTarget");
        assertEquals(30.335641, target.latitude, 1e-6);
        assertEquals(120.111225, target.longitude, 1e-6);
    }
}
