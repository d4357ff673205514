package com.ixvito.imageviewer;

import android.view.View;

final class SeekBackListener implements View.OnClickListener {
    private Play player;

    SeekBackListener(Play player) {
        this.player = player;
    }

    public final void onClick(View view) {
        // Mirror of SeekForwardListener: -10 instead of +10.
        this.player.zoomAtFocus(-10);
    }
}
