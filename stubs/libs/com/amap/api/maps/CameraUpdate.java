/* Stand-in for the AMap 3D map SDK (map renderer; needs native GL code and AMap's servers): a camera move. */
package com.amap.api.maps;

import com.amap.api.maps.model.LatLng;

public class CameraUpdate {

    /** null: keep the current value. */
    final LatLng target;
    final Float zoom;

    CameraUpdate(LatLng target, Float zoom) {
        this.target = target;
        this.zoom = zoom;
    }
}
