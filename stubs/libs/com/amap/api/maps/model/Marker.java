/* Stand-in for the AMap 3D map SDK (map renderer; needs native GL code and AMap's servers): a marker on the map;
 * its info window is the adapter's View, shown inside the MapView. */
package com.amap.api.maps.model;

import com.amap.api.maps.AMap;

public class Marker {

    private final AMap map;
    private LatLng position;

    /** Made by AMap.addMarker. */
    public Marker(AMap map, MarkerOptions options) {
        this.map = map;
        this.position = options.position;
    }

    public void setPosition(LatLng position) {
        this.position = position;
    }

    public void showInfoWindow() {
        map.showInfoWindow(this);
    }
}
