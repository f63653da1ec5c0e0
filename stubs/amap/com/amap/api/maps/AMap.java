// Stand-in for the AMap 3D map SDK (com.amap.api.maps.AMap): no drawing; it keeps the camera
// position and the added markers so code can read them back.
package com.amap.api.maps;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public class AMap {
    private CameraPosition cameraPosition;
    private final List<Marker> markers = new ArrayList<>();

    AMap() {
    }

    public void moveCamera(CameraUpdate update) {
        float zoom = update.zoom != null ? update.zoom : cameraPosition != null ? cameraPosition.zoom : 10f;
        cameraPosition = new CameraPosition(update.target, zoom);
    }

    /** The current camera position, or null before the first moveCamera. */
    public CameraPosition getCameraPosition() {
        return cameraPosition;
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options);
        markers.add(marker);
        return marker;
    }

    /**
     * All added markers, not only those on screen as in AMap.
     */
    public List<Marker> getMapScreenMarkers() {
        return new ArrayList<>(markers);
    }
}
