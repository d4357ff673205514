/*
 * Handles the delete-confirmation dialog: the positive button deletes the file on screen,
 * refreshes any open file browser, and relaunches the browser with fileOpenIntent under request
 * code 1.
 */
package com.ixvito.imageviewer;

import android.content.DialogInterface;

final class DeleteConfirmListener implements DialogInterface.OnClickListener {
    private Play player;

    DeleteConfirmListener(Play player) {
        this.player = player;
    }

    /**
     * Only the positive button deletes. Every other button does nothing.
     */
    public final void onClick(DialogInterface dialog, int which) {
        switch(which) {
            case DialogInterface.BUTTON_POSITIVE:
                this.player.releasePlasma();
                // currentIndex is mapped through shuffledOrder, so the file deleted is the one on
                // screen even when playback order is shuffled.
                Play.fileList[Play.shuffledOrder[Play.currentIndex]].delete();
                if (Play.fileOpenInstance != null) {
                    Play.fileOpenInstance.refreshAdapter();
                }

                this.player.startActivityForResult(Play.fileOpenIntent, 1);
            default:
        }
    }
}
