/*
 * Reacts to button presses on a dialog shown for a Play activity by acting on that Play instance
 * or on Play's static slideshow flag. A button value other than the three named cases passes
 * through the switch and does nothing.
 */
package com.ixvito.imageviewer;

import android.content.DialogInterface;

final class PlayDialogClickListener implements DialogInterface.OnClickListener {
    private Play play;

    PlayDialogClickListener(Play play) {
        this.play = play;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // Neutral finishes the activity, negative sets slideshowRunning, and positive only redraws.
        switch(which) {
        case DialogInterface.BUTTON_NEUTRAL:
            this.play.finish();
            break;
        case DialogInterface.BUTTON_NEGATIVE:
            Play.slideshowRunning = true;
            break;
        case DialogInterface.BUTTON_POSITIVE:
            // Last case, so no break is needed; the dialog is not dismissed here.
            this.play.plasmaView.postInvalidate();
        }

    }
}
