/*
 * A button handler that zooms Play out by one step through zoomAtFocus. It keeps only the Play
 * reference.
 */
package com.ixvito.imageviewer;

import android.view.View;

final class ZoomOutListener implements View.OnClickListener {
    private Play player;

    ZoomOutListener(Play player) {
        this.player = player;
    }

    public final void onClick(View view) {
        // Mirror of ZoomInListener: -10 instead of +10.
        this.player.zoomAtFocus(-10);
    }
}
