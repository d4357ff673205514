/*
 * A plain mutable record with no behaviour, whose fields other code reads and writes directly. The
 * tests read width, height and loaded on Play.pageStates[1], the current-page slot.
 */
package com.ixvito.imageviewer;

/**
 * State of one of Play's five slots (0 previous page, 1 current page, 2 next page, 3 previous
 * file, 4 next file): the image's properties as the native library reports them and how the
 * page is placed on the screen. scale is 8.8 fixed point (256 is 1:1); offsetX and offsetY
 * centre an image smaller than the screen; scrollX and scrollY are the image pixel shown at the
 * top left.
 */
final class PageState {
    int scale;
    int scrollX;
    int scrollY;
    int offsetX;
    int offsetY;
    int width;
    int height;
    int pageIndex;
    int pageCount;
    int fileType;
    int bitDepth;
    int colorMode;
    int limitWidth;
    int limitHeight;
    /** Milliseconds left before an animated image shows its next frame. */
    int frameDelay;
    /**
     * Tests wait for this flag on slot 1 before checking the size or the screen.
     */
    boolean loaded;
    boolean animated;
    /** Decoded at a reduced size; the full decode is still to come. */
    boolean backgroundPending;
}
