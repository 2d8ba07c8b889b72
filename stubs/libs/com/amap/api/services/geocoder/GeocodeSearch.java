/* Stand-in for the AMap search SDK (geocoding server; needs AMap's servers): answers point-to-address searches on
 * the main Looper from a small table of known places, the JVM setting "amap.places": entries separated by ';', each
 * "lat,lng,province,city,district,formatAddress" (default: two places in Hangzhou about 1 km apart). The nearest
 * place within the query radius is the answer (code 1000); none within it: code 1800 and no result.
 * Coordinates are taken as given whatever the query's coordinate type. */
package com.amap.api.services.geocoder;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.LatLonPoint;

public class GeocodeSearch {

    public static final String AMAP = "autonavi";
    public static final String GPS = "gps";

    public interface OnGeocodeSearchListener {
        void onRegeocodeSearched(RegeocodeResult result, int rCode);

        void onGeocodeSearched(GeocodeResult result, int rCode);
    }

    private static final String SETTING = "amap.places";
    private static final String DEFAULT_PLACES =
            "30.274085,120.155070,浙江省,杭州市,西湖区,浙江省杭州市西湖区文三路90号;"
            + "30.283085,120.155070,浙江省,杭州市,西湖区,浙江省杭州市西湖区文二路";
    private static final int CODE_OK = 1000;
    private static final int CODE_NO_RESULT = 1800;
    private static final double EARTH_RADIUS_METRES = 6371000.0;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private OnGeocodeSearchListener listener;

    public GeocodeSearch(Context context) {
    }

    public void setOnGeocodeSearchListener(OnGeocodeSearchListener listener) {
        this.listener = listener;
    }

    /** Looks the point up now (a bad setting fails here) and answers on the main Looper. */
    public void getFromLocationAsyn(final RegeocodeQuery query) {
        RegeocodeAddress best = null;
        double bestDistance = Double.MAX_VALUE;
        LatLonPoint point = query.point;
        // Unlike the real SDK, no server is asked: only these table entries can answer, so a point
        // outside every entry's radius gets no address.
        for (String entry : System.getProperty(SETTING, DEFAULT_PLACES).split(";")) {
            if (entry.trim().isEmpty()) {
                continue;
            }
            String[] f = entry.split(",", 6);
            if (f.length != 6) {
                throw new IllegalStateException(SETTING
                        + " entries must be \"lat,lng,province,city,district,formatAddress\": " + entry);
            }
            double lat;
            double lng;
            try {
                lat = Double.parseDouble(f[0].trim());
                lng = Double.parseDouble(f[1].trim());
            } catch (NumberFormatException e) {
                throw new IllegalStateException(SETTING + " has a bad latitude or longitude: " + entry, e);
            }
            double distance = distanceMetres(point.getLatitude(), point.getLongitude(), lat, lng);
            if (distance <= query.radius && distance < bestDistance) {
                bestDistance = distance;
                best = new RegeocodeAddress(f[2].trim(), f[3].trim(), f[4].trim(), f[5].trim());
            }
        }
        final RegeocodeResult result = best == null ? null : new RegeocodeResult(best);
        final int code = best == null ? CODE_NO_RESULT : CODE_OK;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onRegeocodeSearched(result, code);
                }
            }
        });
    }

    /** Great-circle distance (haversine). */
    private static double distanceMetres(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2))
                * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 2 * EARTH_RADIUS_METRES * Math.asin(Math.min(1.0, Math.sqrt(a)));
    }
}
