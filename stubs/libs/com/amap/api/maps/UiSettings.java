/* Stand-in for the AMap 3D map SDK (map renderer; needs native GL code and AMap's servers): the map's controls. */
package com.amap.api.maps;

public class UiSettings {

    private int logoBottomMargin;
    private boolean myLocationButtonEnabled;

    UiSettings() {
    }

    public void setLogoBottomMargin(int margin) {
        this.logoBottomMargin = margin;
    }

    public void setMyLocationButtonEnabled(boolean enabled) {
        this.myLocationButtonEnabled = enabled;
    }
}
