/*
 * A button handler that zooms Play in by one step through zoomAtFocus. It keeps only the Play
 * reference.
 */
package com.ixvito.imageviewer;

import android.view.View;

final class ZoomInListener implements View.OnClickListener {
    private Play player;

    ZoomInListener(Play player) {
        this.player = player;
    }

    public final void onClick(View view) {
        // Steps by +10 through zoomAtFocus. ZoomOutListener uses -10.
        this.player.zoomAtFocus(10);
    }
}
