/* Stand-in for the AMap location SDK (location device; needs AMap's servers): hears a position fix. */
package com.amap.api.location;

public interface AMapLocationListener {

    void onLocationChanged(AMapLocation location);
}
