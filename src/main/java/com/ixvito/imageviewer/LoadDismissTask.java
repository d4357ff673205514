/*
 * Posted by ImageLoadTask after a switch; dismisses and clears activeDialog, then requests a
 * redraw.
 */
package com.ixvito.imageviewer;

final class LoadDismissTask implements Runnable {
  private ImageLoadTask outer;

  LoadDismissTask(ImageLoadTask task) {
    this.outer = task;
  }

  @Override
  public final void run() {
    this.outer.view.play.activeDialog.dismiss();
    this.outer.view.play.activeDialog = null;
    this.outer.view.postInvalidate();
  }
}
