/*
 * Lets the user correct a room's location by picking a point on a map, then posts the chosen place
 * to the server. initUI centres the camera and a marker on the coordinates saved in preferences.
 * When both saved values still equal the built-in defaults, it also starts a one-shot location fix
 * that overwrites lat/lng and fills pcd, adr and the label. Each map tap, or the locate button,
 * moves the marker, records newLat/newLng and starts an asynchronous reverse-geocode whose
 * callback rewrites the label, pcd and adr. Confirming posts pcd, adr and the tapped coordinates,
 * falling back to lat/lng when nothing was tapped.
 */
package sq.com.aizhuang.activity;

import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.android.volley.VolleyError;
import com.jaeger.library.StatusBarUtil;
import com.netease.demo.live.util.StatusBarFontUtils;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import sq.com.aizhuang.R;
import sq.com.aizhuang.net.MyStringRequset;
import sq.com.aizhuang.net.VolleyCallbackHandler;
import sq.com.aizhuang.util.AppManager;
import sq.com.aizhuang.util.SharePreferenceUtils;

public class MapModifyActivity extends AppCompatActivity implements AMap.InfoWindowAdapter,
		AMap.OnMapClickListener,GeocodeSearch.OnGeocodeSearchListener {

	private Toolbar toolbar;
	private MapView map;
	private TextView location;
	private Button sure;
	private ImageView locationSite;
	private AMap aMap;
	private AMapLocationClient mLocationClient;

	/**
	 * Starting coordinates as decimal strings, taken from preferences or replaced by the location
	 * fix; the locate button always returns to these.
	 */
	private String lng;
	private String lat;
	/**
	 * Province, city and district joined together; it is sent as "city". adr is the full address
	 * with that prefix removed and is sent as "address".
	 */
	private String pcd;
	private String adr;
	/**
	 * Set only by onMapClick, so it stays null until the first tap or locate-button press, and
	 * modifyMap then submits lat/lng instead.
	 */
	private String newLng;
	private String newLat;
	/**
	 * Room id from the "id" intent extra, sent as room_id.
	 */
	private String id;

	private Marker marker;
	private GeocodeSearch geocoderSearch;

    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        // The layout must be set before initUI looks up views, and addListener must run after
        // initUI because it attaches to the views found there.
        setContentView(R.layout.activity_map_modify);
        AppManager.getInstance().addActivity(this);
		initUI(savedInstanceState);
		addListener();
    }

	public void initUI(Bundle savedInstanceState) {
		if(StatusBarFontUtils.StatusBarLightMode(this)==0){
			StatusBarUtil.setTranslucent(this,50);
		}else {
			StatusBarUtil.setColorNoTranslucent(this, ContextCompat.getColor(this,R.color.color_FFFFFF));
		}
		id = getIntent().getStringExtra("id");
		toolbar = (Toolbar) findViewById(R.id.toolbar);
		map = (MapView) findViewById(R.id.map);
		location = (TextView) findViewById(R.id.location);
		sure = (Button) findViewById(R.id.sure);
		locationSite = (ImageView) findViewById(R.id.location_site);
		geocoderSearch = new GeocodeSearch(this);
		geocoderSearch.setOnGeocodeSearchListener(this);
		toolbar.setTitle("");
		setSupportActionBar(toolbar);
		// The MapView must receive onCreate before getMap is used; the later lifecycle methods
		// forward onResume, onPause, onSaveInstanceState and onDestroy to it in the same way.
		map.onCreate(savedInstanceState);
		if (aMap == null) {
			aMap = map.getMap();
		}
		aMap.setMyLocationEnabled(true);
		aMap.getUiSettings().setLogoBottomMargin(-50);//隐藏logo
		aMap.getUiSettings().setMyLocationButtonEnabled(false);
		aMap.setInfoWindowAdapter(this);
		// The default strings also serve as a marker: if both stored values still equal them,
		// nothing was saved, so a live fix is requested.
		lat = (String) SharePreferenceUtils.get(this, "lat", "30.335641");
		lng = (String) SharePreferenceUtils.get(this, "lng", "120.111225");
		if (TextUtils.equals(lat, "30.335641") && TextUtils.equals(lng, "120.111225")) {
			initLocation();
		}
		// The fix is asynchronous, so the camera and marker below are placed at the values read
		// above; the fix callback later updates only lat/lng, pcd, adr and the label.
		aMap.moveCamera(CameraUpdateFactory.zoomTo(15));
		// Double.parseDouble throws NumberFormatException if a stored value is not numeric.
		aMap.moveCamera(CameraUpdateFactory.changeLatLng(
				new LatLng(Double.parseDouble(lat), Double.parseDouble(lng))));
		MarkerOptions markerOptions = new MarkerOptions();
		markerOptions.position(new LatLng(Double.parseDouble(lat), Double.parseDouble(lng)));
		markerOptions.icon(BitmapDescriptorFactory.fromBitmap(
				BitmapFactory.decodeResource(getResources(), R.drawable.icon_mark)));
		marker = aMap.addMarker(markerOptions);
		// The info window comes from getInfoWindow, which inflates the custom layout.
		marker.showInfoWindow();
		// The click listener is attached only after the marker exists, because onMapClick moves
		// it.
		aMap.setOnMapClickListener(this);
	}

	private void initLocation() {
		mLocationClient = new AMapLocationClient(this);
		AMapLocationClientOption opt = new AMapLocationClientOption();
		// 设置定位模式为高精度模式
		opt.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
		// 设置是否只定位一次
		opt.setOnceLocation(true);
		// 设置定位的地址模式
		opt.setNeedAddress(true);
		// 给定位客户端对象设置定位参数
		mLocationClient.setLocationOption(opt);
		mLocationClient.setLocationListener(new AMapLocationListener() {
			@Override
			public void onLocationChanged(AMapLocation aMapLocation) {
				if (aMapLocation != null) {
					if (aMapLocation.getErrorCode() == 0) {
						lat = String.valueOf(aMapLocation.getLatitude());
						lng = String.valueOf(aMapLocation.getLongitude());
						String addressStr = aMapLocation.getAddress();
						pcd = aMapLocation.getProvince() + aMapLocation.getCity() + aMapLocation.getDistrict();
						// Example: address "P省C市D区Road 1" with pcd "P省C市D区" leaves adr as "Road
						// 1".
						adr = addressStr.replace(pcd, "");
						// The label shows the text after the first "市", which is "D区Road 1" in the
						// example above; without that character the label is left unchanged.
						if (addressStr.contains("市")) {
							location.setText(addressStr.substring(addressStr.indexOf("市") + 1, addressStr.length()));
						}
					} else {
						// On a failed fix only the error code is logged; lat/lng keep their stored
						// or default values.
						Log.e("location", aMapLocation.getErrorCode() + "");
					}
				}
			}
		});
		mLocationClient.startLocation();
	}

	public void addListener() {
		toolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});
		sure.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Sends whatever pcd and adr were last set by the location fix or the
				// reverse-geocode callback.
				modifyMap(pcd, adr);
			}
		});
		locationSite.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The locate button treats the stored position as a tap, so the marker,
				// newLat/newLng and the reverse-geocode all update through onMapClick; the camera
				// is then panned there.
				LatLng oldLatlrn = new LatLng(Double.parseDouble(lat), Double.parseDouble(lng));
				onMapClick(oldLatlrn);
				aMap.moveCamera(CameraUpdateFactory.changeLatLng(oldLatlrn));
			}
		});
	}


	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The location client exists only if initLocation ran, which is why it is checked for
		// null.
		if (mLocationClient != null) {
			mLocationClient.stopLocation();
			mLocationClient.onDestroy();
		}
		if (map != null) {
			map.onDestroy();
		}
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
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		map.onSaveInstanceState(outState);
	}

	@Override
	public void onMapClick(LatLng latLng) {
		// Coordinates are kept as strings so modifyMap can send them directly as form parameters.
		marker.setPosition(latLng);
		newLat = String.valueOf(latLng.latitude);
		newLng = String.valueOf(latLng.longitude);
		LatLonPoint latLonPoint = new LatLonPoint(latLng.latitude, latLng.longitude);
		getAddress(latLonPoint);
	}

    @Override
    public void onGeocodeSearched(GeocodeResult geocodeResult, int resultCode) {

    }

    @Override
    public void onRegeocodeSearched(RegeocodeResult regeocodeResult, int resultCode) {
        // Only result code 1000 is acted on; any other code leaves the label, pcd and adr as they
        // were.
        if (resultCode == 1000) {
            if (regeocodeResult != null && regeocodeResult.getRegeocodeAddress() != null
                    && regeocodeResult.getRegeocodeAddress().getFormatAddress() != null) {
                // "附近" is appended, and the label is cut after the first "市", or else after the
                // first "省". If neither character appears, indexOf returns -1, substring(0)
                // applies, and the whole text is shown.
                String addressName = regeocodeResult.getRegeocodeAddress().getFormatAddress() + "附近";
                if (addressName.contains("市")) {
                    location.setText(addressName.substring(addressName.indexOf("市") + 1, addressName.length()));
                } else {
                    location.setText(addressName.substring(addressName.indexOf("省") + 1, addressName.length()));
                }
                pcd = regeocodeResult.getRegeocodeAddress().getProvince()
                        + regeocodeResult.getRegeocodeAddress().getCity()
                        + regeocodeResult.getRegeocodeAddress().getDistrict();
                // The prefix is stripped from the formatted address without the appended suffix,
                // so adr never contains "附近".
                adr = regeocodeResult.getRegeocodeAddress().getFormatAddress().replace(pcd, "");
            }
        }
    }

    /**
     * Returns at once; the answer arrives in onRegeocodeSearched. Each tap starts its own query,
     * and each answer overwrites the label, pcd and adr, so the last answer to arrive decides
     * them.
     */
    public void getAddress(final LatLonPoint latLonPoint) {
        //逆地理编码查询条件：逆地理编码查询的地理坐标点、查询范围、坐标类型。
        RegeocodeQuery query = new RegeocodeQuery(latLonPoint, 200,
                GeocodeSearch.AMAP);
        //异步查询
        geocoderSearch.getFromLocationAsyn(query);
    }

	private void modifyMap(String city,String address) {
		HashMap<String, String> params = new HashMap<>();
		params.put("room_id",id);
		params.put("city",city);
		// The uid comes from preferences and is an empty string when none is stored.
		params.put("uid",(String)SharePreferenceUtils.get(this,"uid",""));
		params.put("lat",newLat != null ? newLat : lat);//未点选地图时提交定位处
		params.put("lng",newLng != null ? newLng : lng);
		params.put("address",address);
		MyStringRequset.post("http://www.server.example/app/index.php?g=Room&m=Room&a=error_city", params, new VolleyCallbackHandler() {
			@Override
			public void onSuccess(String s) {
				try {
					JSONObject jsonObject = new JSONObject(s);
					String status = jsonObject.optString("status");
					// Only status "1" counts as success; any other status shows the failure toast,
					// and unparsable JSON is only printed.
					if ("1".equals(status)){
						Toast.makeText(MapModifyActivity.this,"提交成功",Toast.LENGTH_SHORT).show();
					}else {
						Toast.makeText(MapModifyActivity.this,"提交失败",Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onError(VolleyError volleyError) {

			}
		},this);
	}

	@Override
	public View getInfoWindow(Marker marker) {
		// A fresh view is inflated on each call. Because this returns non-null, the map uses it as
		// the whole window, and getInfoContents, which returns null, is not consulted.
		return getLayoutInflater().inflate(R.layout.custom_info_window,null);
	}

	@Override
	public View getInfoContents(Marker marker) {
		return null;
	}




}
