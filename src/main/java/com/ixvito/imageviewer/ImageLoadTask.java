/*
 * Runnable that loads the file before or after the current one into a neighbour slot, records its
 * decoded values in pageStates and, when a switch is waiting on that slot, makes that file
 * current. Slot 3 takes the previous file and every other slot takes the next one, wrapping at
 * both ends of the list. A failed decode is retried once through a temporary PNG copy. It reads
 * and writes static Play state shared with the drag and dialog code, and hands dialog dismissal to
 * mainHandler through LoadDismissTask.
 */
package com.ixvito.imageviewer;

import android.graphics.Bitmap;
import android.os.SystemClock;

import java.io.File;

final class ImageLoadTask implements Runnable {
  final Play.PlasmaView view;
  private final int slot;

  ImageLoadTask(final Play.PlasmaView view2, final int slotIndex) {
    this.view = view2;
    this.slot = slotIndex;
  }

  @Override
  public final void run() {
    // Counts this load as running until the decrement at the end of run.
    this.view.play.runningLoads++;
    final boolean goBack = this.slot == 3;
    final int targetIndex = Play.currentIndex + (goBack ? -1 : 1);
    int filePos;
    // Wraps around: with 5 files and currentIndex 0, slot 3 targets -1 and loads position 4; with
    // currentIndex 4, any other slot targets 5 and loads position 0.
    if (targetIndex < 0) {
      filePos = Play.fileCount - 1;
    } else if (targetIndex == Play.fileCount) {
      filePos = 0;
    } else {
      filePos = targetIndex;
    }
    String filePath;
    // Source mode 2 takes the path from the recent-files list; otherwise filePos goes through
    // shuffledOrder before fileList is indexed.
    if (Play.sourceMode == 2) {
      filePath = this.view.getRecentFile(filePos);
    } else {
      filePath = Play.fileList[Play.shuffledOrder[filePos]].getPath();
    }
    int result = Play.PlasmaView.F3(this.slot, filePath,
        Play.slideshowRunning, Play.screenWidth, Play.screenHeight,
        Play.decodeFlags);
    // A negative result triggers one retry on a temporary PNG made from the file, which is deleted
    // after the retry whatever its result.
    if (result < 0) {
      final String tempPath = this.view.play.createTempPng(filePath, false);
      result = Play.PlasmaView.F3(this.slot, tempPath,
          Play.slideshowRunning, Play.screenWidth, Play.screenHeight,
          Play.decodeFlags);
      new File(tempPath).delete();
    }
    // Only a non-negative result fills the slot's state, and a result of 1 also sets
    // backgroundPending.
    if (result >= 0) {
      Play.pageStates[this.slot].pageCount = Play.G1(this.slot, 0);
      Play.pageStates[this.slot].width = Play.G1(
          this.slot, 1);
      Play.pageStates[this.slot].height = Play.G1(
          this.slot, 2);
      Play.pageStates[this.slot].fileType = Play.G1(this.slot, 3);
      Play.pageStates[this.slot].bitDepth = Play.G1(
          this.slot, 11);
      Play.pageStates[this.slot].limitWidth = Play.G1(
          this.slot, 23);
      Play.pageStates[this.slot].limitHeight = Play.G1(
          this.slot, 24);
      Play.pageStates[this.slot].pageIndex = 0;
      Play.pageStates[this.slot].loaded = true;
      Play.pageStates[this.slot].animated = false;
      Play.pageStates[this.slot].backgroundPending = result == 1;
      // Files of type 12, 13, 20 or 31 with more than one page are marked animated; a single-page
      // file never is.
      if (Play.pageStates[this.slot].pageCount > 1
          && (Play.pageStates[this.slot].fileType == 13
              || Play.pageStates[this.slot].fileType == 12
              || Play.pageStates[this.slot].fileType == 20 || Play.pageStates[this.slot].fileType == 31)) {
        Play.pageStates[this.slot].animated = true;
      }
      // Mode 3 applies only while a slideshow runs with stretchSlides set; otherwise mode 1.
      if (Play.slideshowRunning && Play.stretchSlides) {
        this.view.play.applyViewMode(this.slot, 3, 0, 0);
      } else {
        this.view.play.applyViewMode(this.slot, 1, 0, 0);
      }
      // Slot 4 records the position of the next file, and every other slot the previous one.
      if (this.slot == 4) {
        Play.nextFileIndex = filePos;
      } else {
        Play.prevFileIndex = filePos;
      }
    }
    // Waits in 5 ms steps while dragMode is 7, before any drawing or switching.
    while (Play.dragMode == 7) {
      SystemClock.sleep(5);
    }
    // In drag mode 6 only the slot the drag heads toward is drawn into snapshotBitmap: slot 4 for
    // a negative horizontal offset, otherwise slot 3.
    if (Play.dragMode == 6) {
      final int nextSlot = Play.horizontalDragOffset < 0 ? 4 : 3;
      if (this.slot == nextSlot) {
        Play.PlasmaView.drawFrame(this.slot, Play.snapshotBitmap,
            Play.pageStates[this.slot].scrollX,
            Play.pageStates[this.slot].scrollY,
            Play.pageStates[this.slot].scale);
      }
    }
    if (this.view.play.activeDialog != null
        && Play.pendingTarget == this.slot) {
      final int newSlot = Play.pendingTarget;
      // Only the task that loaded the pending slot commits the switch, with its own file's
      // position; clearing pendingTarget lets it do so once.
      Play.pendingTarget = -1;
      Play.PlasmaView.F7(newSlot);
      Play.currentIndex = filePos;
      // A negative offset shifts the file window forward by one, any other offset back by one.
      if (Play.horizontalDragOffset < 0) {
        this.view.play.shiftFiles(1);
      } else {
        this.view.play.shiftFiles(-1);
      }
      // Swapping makes the frame drawn into snapshotBitmap the new frameBitmap.
      final Bitmap temp = Play.snapshotBitmap;
      Play.snapshotBitmap = Play.frameBitmap;
      Play.frameBitmap = temp;
      // Dismissal runs later through mainHandler, so activeDialog stays set until LoadDismissTask
      // clears it.
      Play.mainHandler.post(new LoadDismissTask(this));
      Play.fitMode = -1;
      this.view.play.applyViewMode(1, 1, 0, 0);
      this.view.preloadFile(newSlot);
    }
    this.view.play.runningLoads--;
  }
}
