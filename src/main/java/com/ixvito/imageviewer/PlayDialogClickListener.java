package com.ixvito.imageviewer;

import android.content.DialogInterface;

final class PlayDialogClickListener implements android.content.DialogInterface.OnClickListener {
    private Play play;

    PlayDialogClickListener(Play play) {
        this.play = play;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // Neutral (-3) finishes the activity, negative (-2) sets slideshowRunning, and positive (-1)
        // only redraws.
        switch(which) {
        case -3:
            this.play.finish();
            break;
        case -2:
            Play.slideshowRunning = true;
            break;
        case -1:
            this.play.plasmaView.postInvalidate();
        }

    }
}
