/*
 * Map listener for loading markers around a center and a location, for the end of a move, and for
 * marker taps.
 */
package com.brivolix.client.jiaoyun.callback;

import com.amap.api.maps.AMap;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;

public interface MapCallback {
    void loadMarkers(AMap map,LatLng center,LatLng location);

    void onMoveFinished();

    void onMarkerSelected(Marker marker);

}
