/* Stand-in for the AMap search SDK (geocoding server; needs AMap's servers): the answer to an address-to-point
 * search, which the app never makes (it only names the type in its listener). */
package com.amap.api.services.geocoder;

public class GeocodeResult {

    private GeocodeResult() {
    }
}
