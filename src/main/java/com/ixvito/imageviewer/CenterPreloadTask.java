package com.ixvito.imageviewer;

final class CenterPreloadTask implements Runnable {
  private Play.PlasmaView outer;

  CenterPreloadTask(Play.PlasmaView view) {
    this.outer = view;
  }

  @Override
  public final void run() {
    // Only a zero result applies mode 5 with slot 1's G1 values and clears backgroundPending.
    if (Play.PlasmaView.F1(Play.decodeFlags) == 0) {
      final int width = Play.G1(1, 1);
      final int height = Play.G1(1, 2);
      this.outer.play.applyViewMode(1, 5, width, height);
      Play.pageStates[1].backgroundPending = false;
    }
  }
}
