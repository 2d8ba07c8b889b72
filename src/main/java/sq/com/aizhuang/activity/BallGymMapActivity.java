/*
 * Shows a map centred on, and marked at, the coordinates saved in preferences, using fixed default
 * coordinates when none are stored. The MapView's lifecycle is driven by hand from this activity's
 * own callbacks: create in initUI, then resume, pause and destroy forwarded from the matching
 * activity methods.
 */
package sq.com.aizhuang.activity;

import android.support.v7.widget.Toolbar;
import android.view.View;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.MarkerOptions;

import sq.com.aizhuang.R;
import sq.com.aizhuang.base.BaseActivity;
import sq.com.aizhuang.util.SharePreferenceUtils;

/**
 * 球房地图：以当前位置为中心显示地图
 */
public class BallGymMapActivity extends BaseActivity {
    private Toolbar toolbar;
    private MapView map;

    @Override
    public int setView() {
        return R.layout.activity_ball_gym_map;
    }

    @Override
    public void initUI() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        map = (MapView) findViewById(R.id.map);
        toolbar.setTitle("");
        // The map view needs its own create call before getMap is used; passing null means no
        // saved map state is restored.
        map.onCreate(null);
    }

    @Override
    public void initData() {
        AMap aMap = map.getMap();
        // Preferences hold the coordinates as strings, so they are cast and parsed; a stored value
        // that is not a number makes parseDouble throw.
        LatLng latLng = new LatLng(Double.parseDouble((String) SharePreferenceUtils.get(this, "lat", "30.335641")),
                Double.parseDouble((String) SharePreferenceUtils.get(this, "lng", "120.111225")));
        // Zoom is applied first and the camera is then moved to the point, so the map ends at zoom
        // level 15 over the saved location.
        aMap.moveCamera(CameraUpdateFactory.zoomTo(15));
        aMap.moveCamera(CameraUpdateFactory.changeLatLng(latLng));
        aMap.addMarker(new MarkerOptions().position(latLng));
    }

    @Override
    public void addListener() {
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public void handleClick(View v) {
    }

    @Override
    protected void onResume() {
        super.onResume();
        map.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        map.onPause();
    }

    @Override
    protected void onDestroy() {
        // The map is torn down before the activity's own destroy, matching the onResume and
        // onPause forwards above.
        map.onDestroy();
        super.onDestroy();
    }
}
