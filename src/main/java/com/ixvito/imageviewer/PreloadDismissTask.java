/*
 * Posted by PlasmaPreloadTask after a page switch; dismisses and clears activeDialog, then
 * requests a redraw.
 */
package com.ixvito.imageviewer;

final class PreloadDismissTask implements Runnable {
  private PlasmaPreloadTask outer;

  PreloadDismissTask(PlasmaPreloadTask task) {
    this.outer = task;
  }

  @Override
  public final void run() {
    this.outer.view.play.activeDialog.dismiss();
    this.outer.view.play.activeDialog = null;
    this.outer.view.postInvalidate();
  }
}
