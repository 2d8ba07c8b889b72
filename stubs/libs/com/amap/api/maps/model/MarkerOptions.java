/* Stand-in for the AMap 3D map SDK (map renderer; needs native GL code and AMap's servers): how a new marker looks. */
package com.amap.api.maps.model;

public class MarkerOptions {

    LatLng position;

    public MarkerOptions position(LatLng position) {
        this.position = position;
        return this;
    }

    /** Nothing is drawn, so the icon is not kept. */
    public MarkerOptions icon(BitmapDescriptor icon) {
        return this;
    }
}
