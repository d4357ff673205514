// Stand-in for Google Maps API v1 (com.google.android.maps, not available from Maven Central).
package com.google.android.maps;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class MapView extends ViewGroup {
    private final List<Overlay> overlays = new ArrayList<>();
    private final MapController controller = new MapController();
    private boolean satellite;

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
    }

    public List<Overlay> getOverlays() {
        return overlays;
    }

    /**
     * Ignored, so no zoom controls appear.
     */
    public void setBuiltInZoomControls(boolean on) {
    }

    public void setSatellite(boolean on) {
        satellite = on;
    }

    public boolean isSatellite() {
        return satellite;
    }

    public MapController getController() {
        return controller;
    }

    /**
     * Null until animateTo, and the zoom stays 0 until setZoom.
     */
    public GeoPoint getMapCenter() {
        return controller.center;
    }

    public int getZoomLevel() {
        return controller.zoom;
    }
}
