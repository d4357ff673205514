// Stand-in for Google Maps API v1 (com.google.android.maps, not available from Maven Central).
package com.google.android.maps;

public class MapController {
    GeoPoint center;
    int zoom;

    MapController() {
    }

    /**
     * Jumps without animating; setZoom stores the level unclamped.
     */
    public void animateTo(GeoPoint point) {
        center = point;
    }

    public void setZoom(int zoomLevel) {
        zoom = zoomLevel;
    }
}
