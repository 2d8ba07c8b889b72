/* Stand-in for the AMap 3D map SDK (map renderer; needs native GL code and AMap's servers): a plain FrameLayout
 * that holds the map's state and shows the open info window; no map is drawn. */
package com.amap.api.maps;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class MapView extends FrameLayout {

    private AMap map;

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AMap getMap() {
        if (map == null) {
            map = new AMap(this);
        }
        return map;
    }

    /* Nothing is rendered, so there are no tiles or GL surface to start, pause or save. */

    public void onCreate(Bundle savedInstanceState) {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onSaveInstanceState(Bundle outState) {
    }

    /**
     * Only clears; the real one also frees its renderer.
     */
    public void onDestroy() {
        if (map != null) {
            map.clear();
        }
    }
}
