/*
 * Routes clicks from MyMap's buttons by view id. The two ids that MyMap binds to its normal and
 * satellite buttons switch the map layer. Any other view recentres the map on map.center at zoom
 * 15.
 */
package com.ixvito.imageviewer;

import android.view.View;

final class MapClickListener implements View.OnClickListener {
    private MyMap map;

    MapClickListener(MyMap map) {
        this.map = map;
    }

    public final void onClick(View view) {
        int id = view.getId();
        if (id == 2131427443) {
            this.map.mapView.setSatellite(false);
        } else if (id == 2131427444) {
            this.map.mapView.setSatellite(true);
        } else {
            this.map.mapView.getController().animateTo(this.map.center);
            this.map.mapView.getController().setZoom(15);
        }

    }
}
