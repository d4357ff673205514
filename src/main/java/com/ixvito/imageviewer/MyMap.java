/*
 * Shows a map centred on one location with a single marker on it. onCreate reads the coordinates
 * from Play.G1, places one MyItemizedOverlay on the map view and gives the normal, satellite and
 * center buttons one shared MapClickListener. That listener reads mapView and center back from
 * this activity. If the layout has no map view, the activity shows an error toast and finishes.
 */
package com.ixvito.imageviewer;

import android.content.pm.ActivityInfo;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapActivity;
import com.google.android.maps.MapView;
import com.google.android.maps.OverlayItem;

import java.util.List;

public class MyMap extends MapActivity {
    private Button centerButton;
    /**
     * Set in onCreate before any click can arrive; the center button animates back to it.
     */
    GeoPoint center;
    private View.OnClickListener clickListener = new MapClickListener(this);
    private Button satelliteButton;
    private Button normalButton;
    private List overlays;
    private Drawable marker;
    private MyItemizedOverlay itemOverlay;
    private int latitude;
    private int longitude;
    /**
     * Package-private so MapClickListener can change its layer and drive its controller.
     */
    MapView mapView;

    /**
     * Required by MapActivity; returning false reports that no route is drawn.
     */
    protected boolean isRouteDisplayed() {
        return false;
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(2130903066);
        // When the preference is off, the requested orientation is left as it was.
        if (PreferenceManager.getDefaultSharedPreferences(this).getBoolean("AutoRotate", true)) {
            // AutoRotate defaults to on.
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        }

        this.mapView = (MapView)this.findViewById(2131427445);
        if (this.mapView != null) {
            this.normalButton = (Button)this.findViewById(2131427443);
            this.satelliteButton = (Button)this.findViewById(2131427444);
            this.centerButton = (Button)this.findViewById(2131427399);
            if (this.normalButton != null) {
                this.normalButton.setOnClickListener(this.clickListener);
            }

            if (this.satelliteButton != null) {
                this.satelliteButton.setOnClickListener(this.clickListener);
            }

            if (this.centerButton != null) {
                this.centerButton.setOnClickListener(this.clickListener);
            }

            // Clearing the live overlay list leaves the marker overlay added below as the only
            // one.
            this.overlays = this.mapView.getOverlays();
            this.overlays.clear();
            this.marker = this.getResources().getDrawable(2130837607);
            this.itemOverlay = new MyItemizedOverlay(this.marker);
            this.mapView.setBuiltInZoomControls(true);
            this.mapView.setSatellite(false);
            // GeoPoint takes microdegrees, so these G1 values are used as latitude and longitude
            // multiplied by one million.
            this.latitude = Play.G1(1, 17);
            this.longitude = Play.G1(1, 18);
            this.center = new GeoPoint(this.latitude, this.longitude);
            OverlayItem item = new OverlayItem(this.center, "", "");
            this.itemOverlay.addItem(item);
            this.overlays.add(this.itemOverlay);
            this.mapView.getController().animateTo(this.center);
            // This is the same zoom level that the center button restores.
            this.mapView.getController().setZoom(15);
        } else {
            Toast.makeText(this.getApplicationContext(), "Error opening map", Toast.LENGTH_LONG).show();
            this.finish();
        }

    }
}
