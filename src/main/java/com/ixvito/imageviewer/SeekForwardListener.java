package com.ixvito.imageviewer;

import android.view.View;

final class SeekForwardListener implements View.OnClickListener {
    private Play player;

    SeekForwardListener(Play player) {
        this.player = player;
    }

    public final void onClick(View view) {
        // Steps by +10 through zoomAtFocus. SeekBackListener uses -10.
        this.player.zoomAtFocus(10);
    }
}
