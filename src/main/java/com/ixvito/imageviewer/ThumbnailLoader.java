/*
 * Builds thumbnails for the file browser on a worker thread. It walks FileOpen.files through the
 * shared static FileOpen.currentIndex, loading each non-directory file and marking it in
 * checkedFlags when loading returns 0. A file whose thumbnailViews slot holds a view tagged with
 * its index is drawn at once. Requests in pendingQueue are served once the walk has checked their
 * index, and a final drain handles what remains. Bitmaps reach views only through ThumbnailUpdater
 * on the UI thread.
 */
package com.ixvito.imageviewer;

import android.app.Activity;
import android.graphics.Bitmap;
import android.util.Log;

final class ThumbnailLoader implements Runnable {
    private FileListAdapter owner;
    private int queuedIndex;
    private int loadResult;

    ThumbnailLoader(FileListAdapter owner) {
        this.owner = owner;
    }

    public final void run() {
        // running stays true for the whole run. Clearing loading stops both loops at their next
        // check, and files becoming null ends the walk.
        this.owner.fileOpen.running = true;
        FileOpen.currentIndex = 0;

        while (FileOpen.files != null && FileOpen.currentIndex < FileOpen.files.length && this.owner.fileOpen.loading) {
            if (FileOpen.files[FileOpen.currentIndex].isDirectory()) {
                // Directories stay unchecked, so queued requests for them are never drawn and the
                // final drain drops them.
                FileOpen.checkedFlags[FileOpen.currentIndex] = false;
            } else {
                // Video files get their thumbnail from a separate decoder
                if (!FileOpen.files[FileOpen.currentIndex].getName().contains(".mp4") && !FileOpen.files[FileOpen.currentIndex].getName().contains(".3gp") && !FileOpen.files[FileOpen.currentIndex].getName().contains(".avi") && !FileOpen.files[FileOpen.currentIndex].getName().contains(".m4a")) {
                    // H3 loads every name containing none of the four extensions; contains matches
                    // them anywhere in the name, not only at the end.
                    this.loadResult = this.owner.fileOpen.H3(FileOpen.currentIndex, FileOpen.files[FileOpen.currentIndex].getPath(), this.owner.fileOpen.ignoreErrors);
                } else {
                    this.loadResult = this.owner.fileOpen.createThumbnail(FileOpen.files[FileOpen.currentIndex].getPath());
                }

                // Only a result of 0 marks the file as checked. The bounds test covers a
                // checkedFlags array shorter than files.
                if (this.loadResult == 0 && FileOpen.checkedFlags != null && FileOpen.currentIndex < FileOpen.checkedFlags.length) {
                    FileOpen.checkedFlags[FileOpen.currentIndex] = true;
                    // The view is drawn only if its Integer tag still equals this index.
                    if (FileOpen.thumbnailViews[FileOpen.currentIndex] != null && ((Integer) FileOpen.thumbnailViews[FileOpen.currentIndex].getTag()).intValue() == FileOpen.currentIndex) {
                        // Each thumbnail gets a new thumbSize-square RGB_565 bitmap. If H6 returns
                        // nonzero, the bitmap is recycled and ThumbnailUpdater receives null
                        // instead.
                        Bitmap bitmap = Bitmap.createBitmap(this.owner.fileOpen.thumbSize, this.owner.fileOpen.thumbSize, Bitmap.Config.RGB_565);
                        if (this.owner.fileOpen.H6(FileOpen.currentIndex, bitmap, this.owner.fileOpen.stretchThumb) == 0) {
                            ThumbnailUpdater updater = new ThumbnailUpdater(this.owner.fileOpen, bitmap, FileOpen.thumbnailViews[FileOpen.currentIndex], FileOpen.currentIndex);
                            ((Activity) this.owner.fileOpen.context).runOnUiThread(updater);
                        } else {
                            Log.v("FIV", "FileOpen() - deleting bitmap, spot 2");
                            bitmap.recycle();
                            ThumbnailUpdater updater = new ThumbnailUpdater(this.owner.fileOpen, null, FileOpen.thumbnailViews[FileOpen.currentIndex], FileOpen.currentIndex);
                            ((Activity) this.owner.fileOpen.context).runOnUiThread(updater);
                        }

                        // Clearing the slot keeps the queue path from drawing this index again.
                        FileOpen.thumbnailViews[FileOpen.currentIndex] = null;
                    }
                }
            }

            // At most one queue entry is handled per file step.
            if (!this.owner.fileOpen.pendingQueue.isEmpty() && this.owner.fileOpen.loading) {
                // The head is only peeked and is removed once the walk has reached and checked its
                // index, so a request for a later file holds back the entries behind it.
                this.queuedIndex = ((Integer) this.owner.fileOpen.pendingQueue.peek()).intValue();
                if (this.queuedIndex <= FileOpen.currentIndex && FileOpen.thumbnailViews[this.queuedIndex] != null && FileOpen.checkedFlags[this.queuedIndex]) {
                    this.queuedIndex = ((Integer) this.owner.fileOpen.pendingQueue.remove()).intValue();
                    // A slot whose tag now names another index is dropped, not drawn.
                    if (((Integer) FileOpen.thumbnailViews[this.queuedIndex].getTag()).intValue() == this.queuedIndex) {
                        Bitmap bitmap = Bitmap.createBitmap(this.owner.fileOpen.thumbSize, this.owner.fileOpen.thumbSize, Bitmap.Config.RGB_565);
                        if (this.owner.fileOpen.H6(this.queuedIndex, bitmap, this.owner.fileOpen.stretchThumb) == 0) {
                            ThumbnailUpdater updater = new ThumbnailUpdater(this.owner.fileOpen, bitmap, FileOpen.thumbnailViews[this.queuedIndex], this.queuedIndex);
                            ((Activity) this.owner.fileOpen.context).runOnUiThread(updater);
                        } else {
                            Log.v("FIV", "FileOpen() - deleting bitmap, spot 3");

                            bitmap.recycle();
                            ThumbnailUpdater updater = new ThumbnailUpdater(this.owner.fileOpen, null, FileOpen.thumbnailViews[this.queuedIndex], this.queuedIndex);
                            ((Activity) this.owner.fileOpen.context).runOnUiThread(updater);
                        }
                    } else {
                        FileOpen.thumbnailViews[this.queuedIndex] = null;
                    }
                }
            }

            FileOpen.currentIndex = FileOpen.currentIndex + 1;
        }

        // Drains what the walk left queued. Each entry is removed regardless, and any that is out
        // of range, unchecked or without a view is discarded.
        while (!this.owner.fileOpen.pendingQueue.isEmpty() && this.owner.fileOpen.loading) {
            this.queuedIndex = ((Integer) this.owner.fileOpen.pendingQueue.remove()).intValue();
            if (this.queuedIndex < FileOpen.checkedFlags.length && this.queuedIndex < FileOpen.thumbnailViews.length && FileOpen.checkedFlags[this.queuedIndex] && FileOpen.thumbnailViews[this.queuedIndex] != null) {
                if (((Integer) FileOpen.thumbnailViews[this.queuedIndex].getTag()).intValue() == this.queuedIndex) {
                    Bitmap bitmap = Bitmap.createBitmap(this.owner.fileOpen.thumbSize, this.owner.fileOpen.thumbSize, Bitmap.Config.RGB_565);
                    if (this.owner.fileOpen.H6(this.queuedIndex, bitmap, this.owner.fileOpen.stretchThumb) == 0) {
                        ThumbnailUpdater updater = new ThumbnailUpdater(this.owner.fileOpen, bitmap, FileOpen.thumbnailViews[this.queuedIndex], this.queuedIndex);
                        ((Activity) this.owner.fileOpen.context).runOnUiThread(updater);
                    } else {
                        Log.v("FIV", "FileOpen() - deleting bitmap, spot 1");
                        bitmap.recycle();
                        ThumbnailUpdater updater = new ThumbnailUpdater(this.owner.fileOpen, null, FileOpen.thumbnailViews[this.queuedIndex], this.queuedIndex);
                        ((Activity) this.owner.fileOpen.context).runOnUiThread(updater);
                    }
                } else {
                    FileOpen.thumbnailViews[this.queuedIndex] = null;
                }
            }
        }

        this.owner.fileOpen.running = false;
    }
}
