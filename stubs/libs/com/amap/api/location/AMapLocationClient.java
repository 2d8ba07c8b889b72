/* Stand-in for the AMap location SDK (location device; needs AMap's servers): startLocation reports one fix, on the
 * main Looper, read from the JVM setting "amap.location" = "lat,lng,province,city,district,address"
 * (default: 30.274085,120.155070,浙江省,杭州市,西湖区,浙江省杭州市西湖区文三路90号). */
package com.amap.api.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class AMapLocationClient {

    private static final String SETTING = "amap.location";
    private static final String DEFAULT_LOCATION = "30.274085,120.155070,浙江省,杭州市,西湖区,浙江省杭州市西湖区文三路90号";

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private AMapLocationClientOption option = new AMapLocationClientOption();
    private AMapLocationListener listener;
    private Runnable pending;

    public AMapLocationClient(Context context) {
    }

    public void setLocationOption(AMapLocationClientOption option) {
        // The option is stored but never read, so interval and once-only settings do nothing; the
        // AMap client applies them.
        this.option = option;
    }

    public void setLocationListener(AMapLocationListener listener) {
        this.listener = listener;
    }

    /** Reads the fix now (a bad setting fails here) and reports it once on the main Looper. */
    public void startLocation() {
        stopLocation();
        final AMapLocation location = readSetting();
        pending = new Runnable() {
            @Override
            public void run() {
                pending = null;
                if (listener != null) {
                    listener.onLocationChanged(location);
                }
            }
        };
        // This stub makes one report per start, whereas the AMap client keeps reporting at the
        // option's interval unless it is set to locate once.
        mainHandler.post(pending);
    }

    public void stopLocation() {
        if (pending != null) {
            mainHandler.removeCallbacks(pending);
            pending = null;
        }
    }

    public void onDestroy() {
        stopLocation();
        listener = null;
    }

    private static AMapLocation readSetting() {
        String value = System.getProperty(SETTING, DEFAULT_LOCATION);
        String[] f = value.split(",", 6);
        if (f.length != 6) {
            throw new IllegalStateException(SETTING + " must be \"lat,lng,province,city,district,address\": " + value);
        }
        try {
            return new AMapLocation(Double.parseDouble(f[0].trim()), Double.parseDouble(f[1].trim()),
                    f[2].trim(), f[3].trim(), f[4].trim(), f[5].trim());
        } catch (NumberFormatException e) {
            throw new IllegalStateException(SETTING + " has a bad latitude or longitude: " + value, e);
        }
    }
}
