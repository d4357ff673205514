/*
 * Keeps a list of OverlayItem markers for a MapView. addItem appends an item and calls populate,
 * after which ItemizedOverlay reads the items back through size and createItem.
 */
package com.ixvito.imageviewer;

import android.graphics.drawable.Drawable;

import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.OverlayItem;

import java.util.ArrayList;

public class MyItemizedOverlay extends ItemizedOverlay {
    private ArrayList items = new ArrayList();

    public MyItemizedOverlay() {
        super(null);
    }

    public MyItemizedOverlay(Drawable marker) {
        // boundCenterBottom anchors the bottom centre of the marker on each item's point.
        super(boundCenterBottom(marker));
    }

    public final void addItem(OverlayItem item) {
        this.items.add(item);
        // populate has to follow each add, or the overlay keeps its earlier item count.
        this.populate();
    }

    protected OverlayItem createItem(int index) {
        return (OverlayItem)this.items.get(index);
    }

    public int size() {
        return this.items.size();
    }
}
