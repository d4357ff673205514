/*
 * Dismisses the dialog stored in Play.activityInstance.activeDialog, clears that field, then asks
 * the owning loop's player to redraw its plasmaView.
 */
package com.ixvito.imageviewer;

final class DialogCloseTask implements Runnable {
    private PlaybackLoop owner;

    DialogCloseTask(PlaybackLoop loop) {
        this.owner = loop;
    }

    @Override
    public final void run() {
        Play.activityInstance.activeDialog.dismiss();
        Play.activityInstance.activeDialog = null;
        this.owner.player.plasmaView.postInvalidate();
    }
}
