/* Stand-in for the AMap 3D map SDK (map renderer; needs native GL code and AMap's servers): a marker on the map;
 * its info window is the adapter's View, shown inside the MapView. */
package com.amap.api.maps.model;

import android.view.View;

import com.amap.api.maps.AMap;

public class Marker {

    private final AMap map;
    private LatLng position;
    private final BitmapDescriptor icon;
    private View infoWindow;

    /** Made by AMap.addMarker. */
    public Marker(AMap map, MarkerOptions options) {
        this.map = map;
        this.position = options.position;
        this.icon = options.icon;
    }

    public LatLng getPosition() {
        return position;
    }

    public void setPosition(LatLng position) {
        this.position = position;
    }

    public void showInfoWindow() {
        infoWindow = map.showInfoWindow(this);
    }

    /** Shown while the window's View is in the map (showing another marker's window takes it out). */
    public boolean isInfoWindowShown() {
        return infoWindow != null && infoWindow.getParent() != null;
    }
}
