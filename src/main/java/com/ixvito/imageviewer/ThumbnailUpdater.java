/*
 * Runnable that puts a loaded thumbnail into a list row's ImageView and its pending name text. It
 * also clears the position's loadedFlags entry.
 */
package com.ixvito.imageviewer;

import android.graphics.Bitmap;
import android.widget.ImageView;

final class ThumbnailUpdater implements Runnable {
    private Bitmap bitmap;
    private int position;
    private FileOpen fileOpen;
    private ImageView imageView;

    public ThumbnailUpdater(FileOpen fileOpen, Bitmap bitmap, ImageView imageView, int position) {
        this.fileOpen = fileOpen;
        this.bitmap = bitmap;
        this.imageView = imageView;
        this.position = position;
    }

    @Override
    public final void run() {
        if (this.imageView != null) {
            // Rows carry their position as an Integer tag, so a view since reused for another
            // position is left untouched. A null bitmap or out-of-range position shows
            // FileOpen.iconOther.
            if (((Integer) this.imageView.getTag()).intValue() == this.position) {
                if (this.bitmap == null || this.position < 0 || this.position >= FileOpen.files.length) {
                    this.imageView.setImageBitmap(FileOpen.iconOther);
                } else {
                    if (!this.bitmap.isRecycled()) {
                        this.imageView.setImageBitmap(this.bitmap);
                    }
                    // The name is set from H5 once; nulling the slot stops later runs from setting
                    // it again.
                    if (FileOpen.nameViews[this.position] != null) {
                        FileOpen.nameViews[this.position].setText(this.fileOpen.H5(this.position));
                        FileOpen.nameViews[this.position] = null;
                    }
                }
            }
            // Cleared whenever the position is in range, whether or not the tag matched.
            if (this.position >= 0 && this.position < FileOpen.files.length) {
                FileOpen.loadedFlags[this.position] = false;
            }
        }
    }
}
