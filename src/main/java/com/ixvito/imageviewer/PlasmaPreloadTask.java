/*
 * Runnable that fills slots 0 and 2 for the multi-page image in slot 1 and, when a page switch
 * waits on one of them, completes it. Each successful decode copies that slot's values from G1
 * into pageStates, marks it loaded and applies view mode 1. It shares static Play state with the
 * vertical drag code and hands dialog dismissal to mainHandler through PreloadDismissTask.
 */
package com.ixvito.imageviewer;

import android.graphics.Bitmap;

final class PlasmaPreloadTask implements Runnable {
  final Play.PlasmaView view;
  private final int slot;

  PlasmaPreloadTask(final Play.PlasmaView view2, final int slotIndex) {
    this.view = view2;
    this.slot = slotIndex;
  }

  @Override
  public final void run() {
    // Any slot other than 0 fills slot+1; slot 1, for instance, fills slot 2.
    final int idx = this.slot + 1;
    // runningLoads stays raised for the whole run and is lowered at the end.
    this.view.play.runningLoads++;
    // Slot 0 fills both neighbours.
    if (this.slot == 0) {
      // Slot 0 is filled only past the first page and slot 2 only before the last: with 3 pages
      // and pageIndex 2, only slot 0 is attempted.
      if (Play.pageStates[1].pageIndex > 0
          && Play.PlasmaView.F6(0, Play.pageStates[1].pageIndex,
              Play.decodeFlags) == 0) {
        Play.pageStates[0].width = Play.G1(0, 1);
        Play.pageStates[0].height = Play.G1(0, 2);
        Play.pageStates[0].backgroundPending = false;
        Play.pageStates[0].bitDepth = Play.G1(0, 11);
        Play.pageStates[0].limitWidth = Play.G1(0, 23);
        Play.pageStates[0].limitHeight = Play.G1(0, 24);
        Play.pageStates[0].loaded = true;
        this.view.play.applyViewMode(0, 1, 0, 0);
      }
      if (Play.pageStates[1].pageIndex < Play.pageStates[1].pageCount - 1
          && Play.PlasmaView.F6(2, Play.pageStates[1].pageIndex,
              Play.decodeFlags) == 0) {
        Play.pageStates[2].width = Play.G1(2, 1);
        Play.pageStates[2].height = Play.G1(2, 2);
        Play.pageStates[2].backgroundPending = false;
        Play.pageStates[2].bitDepth = Play.G1(2, 11);
        Play.pageStates[2].limitWidth = Play.G1(2, 23);
        Play.pageStates[2].limitHeight = Play.G1(2, 24);
        Play.pageStates[2].loaded = true;
        this.view.play.applyViewMode(2, 1, 0, 0);
      }
    } else if (Play.PlasmaView.F6(idx, Play.pageStates[1].pageIndex,
        Play.decodeFlags) == 0) {
      Play.pageStates[idx].width = Play.G1(idx, 1);
      Play.pageStates[idx].height = Play.G1(idx, 2);
      Play.pageStates[idx].backgroundPending = false;
      Play.pageStates[idx].bitDepth = Play.G1(idx, 11);
      Play.pageStates[idx].limitWidth = Play.G1(idx, 23);
      Play.pageStates[idx].limitHeight = Play.G1(idx, 24);
      Play.pageStates[idx].loaded = true;
      this.view.play.applyViewMode(idx, 1, 0, 0);
    }
    // In vertical drag mode 2 the slot the drag points at is drawn into snapshotBitmap at scroll
    // 0, 0: slot 2 for a negative offset, otherwise slot 0.
    if (Play.dragMode == 2) {
      final int prevSlot = Play.verticalDragOffset < 0 ? 2 : 0;
      Play.PlasmaView.drawFrame(prevSlot, Play.snapshotBitmap, 0, 0,
          Play.pageStates[prevSlot].scale);
    }
    // Clearing pendingTarget keeps a later run from repeating this switch.
    if (this.view.play.activeDialog != null
        && (Play.pendingTarget == 2 || Play.pendingTarget == 0)) {
      final Bitmap temp = Play.snapshotBitmap;
      Play.snapshotBitmap = Play.frameBitmap;
      Play.frameBitmap = temp;
      Play.pendingTarget = -1;
      // A negative vertical offset shifts pages forward by one, any other offset back by one.
      final int direction = Play.verticalDragOffset < 0 ? 1 : -1;
      this.view.play.shiftPages(direction);
      Play.mainHandler.post(new PreloadDismissTask(this));
    }
    this.view.play.runningLoads--;
  }
}
