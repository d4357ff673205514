/*
 * Groups a thumbnail bitmap, its ImageView, a file index and a delay count; the constructor
 * ignores its argument.
 */
package com.ixvito.imageviewer;

import android.graphics.Bitmap;
import android.widget.ImageView;

final class ThumbnailHolder {
    Bitmap bitmap;
    ImageView imageView;
    int fileIndex;
    int delayRemaining;

    ThumbnailHolder(FileOpen fileOpen) {
    }
}
