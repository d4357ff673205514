/*
 * Lets the user pick a crop rectangle over a scaled render of page slot 1, either by dragging its
 * edges or body or by typing bounds. CropView's onSizeChanged makes a view-sized bitmap and calls
 * fitToView for the scale and centering offsets. updateCropRect then maps the selection into view
 * pixels, which both onDraw and the touch hit tests read. Drags and resets change the sel* bounds
 * and refresh fields, labels, rectangle and view together. Statics outlive the activity, so
 * onDestroy zeroes the view size to force a rebuild next time.
 */
package com.ixvito.imageviewer;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

/**
 * Lets the user choose a crop rectangle on page slot 1's image by dragging edges or typing bounds.
 * The sel* bounds are inclusive image pixel coordinates, kept at 0 <= left <= right < width and
 * the same vertically. State is static so CropView can read it.
 */
public class Crop extends Activity {
    /**
     * Display height from onCreate; onSizeChanged subtracts the view height from it to get
     * topOffset.
     */
    static int screenHeight;
    private static int screenWidth;
    /**
     * Added to view y values so they compare with touch y values, taking the view's top to sit at
     * screenHeight - viewHeight; x values are compared unshifted.
     */
    static int topOffset;
    private float lastX;
    private float lastY;
    private float downX;
    private float downY;
    private EditText bottomEdit;
    private Button cancelButton;
    /**
     * Selection in view pixels, pushed out by half a handle on each side; written by
     * updateCropRect, read by onDraw and the hit tests.
     */
    Rect cropRect;
    private Button resetButton;
    private Button saveButton;
    private TextView selectionLabel;
    private TextView sizeLabel;
    private SharedPreferences prefs = null;
    CropView cropView = null;
    /**
     * Captured when the activity object is built; fitToView draws through its plasmaView.
     */
    private Play play = Play.activityInstance;
    /**
     * View-sized bitmap; onSizeChanged replaces it and onDestroy recycles it.
     */
    static Bitmap cropBitmap = null;
    private EditText leftEdit = null;
    private EditText topEdit = null;
    private EditText rightEdit = null;
    static int selLeft = 0;
    static int selTop = 0;
    static int selRight = 0;
    static int selBottom = 0;
    /**
     * 0 idle, 1 left edge, 2 top, 3 right, 4 bottom, 5 whole rectangle; chosen on touch down,
     * cleared on release.
     */
    int dragMode = 0;
    /**
     * Bounds copied at touch down. Moves add the offset from the down point to these copies, not
     * to the live bounds, so truncated steps don't pile up over a drag.
     */
    private static int dragLeft = 0;
    private static int dragRight = 0;
    private static int dragTop = 0;
    private static int dragBottom = 0;
    /**
     * Image pixels per view pixel times 256; 256 is 1:1 and 32, the floor set in fitToView, is 8x.
     */
    private static int scale = 1;
    /**
     * Margins that centre the scaled image in the view, never negative.
     */
    static int cropOffsetX = 0;
    static int cropOffsetY = 0;
    static int viewWidth = 0;
    static int viewHeight = 0;
    private static int imageWidth = 0;
    private static int imageHeight = 0;
    /**
     * Outline stroke width and grab tolerance in view pixels, set to 8, 16 or 32 by screen size.
     */
    static int handleSize;
    /**
     * True only around the code paths that write the edit fields and refresh the view.
     */
    static boolean updatingFields = false;

    /**
     * Empty text reads as 0. The fields take digits alone, so text that is no int is a number too
     * long for one and reads as the largest int, which the bounds then clamp.
     */
    private static int readValue(EditText editText) {
        String editable = editText.getText().toString();
        if (editable.length() > 0) {
            try {
                return Integer.parseInt(editable);
            } catch (NumberFormatException e) {
                return Integer.MAX_VALUE;
            }
        }
        return 0;
    }

    /**
     * Writes the sel* bounds into whichever edit fields exist; callers raise updatingFields around
     * it.
     */
    private void updateEditFields() {
        if (this.leftEdit != null) {
            this.leftEdit.setText(String.valueOf(selLeft));
        }
        if (this.topEdit != null) {
            this.topEdit.setText(String.valueOf(selTop));
        }
        if (this.rightEdit != null) {
            this.rightEdit.setText(String.valueOf(selRight));
        }
        if (this.bottomEdit != null) {
            this.bottomEdit.setText(String.valueOf(selBottom));
        }
    }

    /**
     * Takes the larger ratio so the whole image fits in the view less a handle on each side.
     * Example: image 1000x500, view 520x400, handleSize 16 gives ratios 256000/488 = 524 and
     * 128000/368 = 347. The scale is 524, the image shows as 488x244 and the offsets are
     * (520-488)/2 = 16 and (400-244)/2 = 78.
     */
    public final void fitToView() {
        // Image pixels per view pixel in 8.8 fixed point; zoom is capped at 8x.
        int widthRatio = (imageWidth << 8) / (viewWidth - (handleSize << 1));
        int heightRatio = (imageHeight << 8) / (viewHeight - (handleSize << 1));
        int max = Math.max(widthRatio, heightRatio);
        scale = Math.max(max, 32);
        cropOffsetX = (viewWidth - ((imageWidth << 8) / scale)) / 2;
        if (cropOffsetX < 0) {
            cropOffsetX = 0;
        }
        cropOffsetY = (viewHeight - ((imageHeight << 8) / scale)) / 2;
        if (cropOffsetY < 0) {
            cropOffsetY = 0;
        }
        // Hands slot 1, cropBitmap and the scale to drawFrame, then queues a redraw so onDraw
        // shows the bitmap.
        this.play.plasmaView.drawFrame(1, cropBitmap, 0, 0, scale);
        this.cropView.postInvalidate();
    }

    /**
     * Maps inclusive image bounds to view pixels. Left and top count in from the image's near
     * edge; right and bottom count back from its far edge at viewWidth - cropOffsetX by the
     * unselected remainder. Each side moves out by half a handle so the centred stroke falls
     * outside the selection. With the fitToView example and the full image selected, left = 16 - 8
     * + 0 = 8 and right = 520 - 16 + 8 - 0 = 512.
     */
    final void updateCropRect() {
        this.cropRect.left = (cropOffsetX - (handleSize / 2)) + ((selLeft << 8) / scale);
        this.cropRect.top = (cropOffsetY - (handleSize / 2)) + ((selTop << 8) / scale);
        this.cropRect.right = ((viewWidth - cropOffsetX) + (handleSize / 2)) - ((((imageWidth - 1) - selRight) << 8) / scale);
        this.cropRect.bottom = ((viewHeight - cropOffsetY) + (handleSize / 2)) - ((((imageHeight - 1) - selBottom) << 8) / scale);
    }

    /**
     * Reads the four fields and clamps them into the image. Right and bottom go first so that left
     * and top can then be held at or below them. On a 640-wide image, left 700 and right 900 both
     * become 639.
     */
    public final void onEditFieldsChanged() {
        selRight = readValue(this.rightEdit);
        selBottom = readValue(this.bottomEdit);
        if (selRight < 0) {
            selRight = 0;
        }
        if (selRight > imageWidth - 1) {
            selRight = imageWidth - 1;
        }
        if (selBottom < 0) {
            selBottom = 0;
        }
        if (selBottom > imageHeight - 1) {
            selBottom = imageHeight - 1;
        }
        selLeft = readValue(this.leftEdit);
        selTop = readValue(this.topEdit);
        if (selLeft < 0) {
            selLeft = 0;
        }
        if (selLeft > selRight) {
            selLeft = selRight;
        }
        if (selTop < 0) {
            selTop = 0;
        }
        if (selTop > selBottom) {
            selTop = selBottom;
        }
        updateCropRect();
    }

    /**
     * Sizes are inclusive, hence the +1: bounds 0..639 show as 640 wide.
     */
    public final void updateLabels() {
        StringBuilder sb = new StringBuilder();
        sb.append(getString(R.string.original_size)).append(" ").append(imageWidth).append("x").append(imageHeight);
        if (this.sizeLabel != null) {
            this.sizeLabel.setText(sb.toString());
        }
        sb.setLength(0);
        sb.append(getString(R.string.selectionsize)).append(" ").append((selRight - selLeft) + 1).append("x").append((selBottom - selTop) + 1);
        if (this.selectionLabel != null) {
            this.selectionLabel.setText(sb.toString());
        }
    }

    /**
     * Selects the whole image. In onCreate this runs before the view has a size, so the rectangle
     * found there is replaced once onSizeChanged calls fitToView and updateCropRect.
     */
    public final void resetSelection() {
        updatingFields = true;
        selTop = 0;
        selLeft = 0;
        selRight = imageWidth - 1;
        selBottom = imageHeight - 1;
        updateEditFields();
        updateLabels();
        updateCropRect();
        this.cropView.postInvalidate();
        updatingFields = false;
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.crop);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        screenHeight = displayMetrics.heightPixels;
        screenWidth = displayMetrics.widthPixels;
        // Steps with the smaller screen side: on 720x1280 one side is under 800 but none under
        // 480, so 16.
        if (screenHeight < 480 || screenWidth < 480) {
            handleSize = 8;
        } else if (screenWidth < 800 || screenHeight < 800) {
            handleSize = 16;
        } else {
            handleSize = 32;
        }
        this.cropView = (CropView) findViewById(R.id.cropsurface);
        this.resetButton = (Button) findViewById(R.id.button_reset);
        this.cancelButton = (Button) findViewById(R.id.button_cancel);
        this.saveButton = (Button) findViewById(R.id.button_save);
        this.leftEdit = (EditText) findViewById(R.id.cropleft);
        this.topEdit = (EditText) findViewById(R.id.croptop);
        this.rightEdit = (EditText) findViewById(R.id.cropright);
        this.bottomEdit = (EditText) findViewById(R.id.cropbottom);
        // Must come before resetSelection, which sets the bounds from these sizes.
        imageWidth = Play.pageStates[1].width;
        imageHeight = Play.pageStates[1].height;
        this.sizeLabel = (TextView) findViewById(R.id.cropsize);
        this.selectionLabel = (TextView) findViewById(R.id.outloc);
        this.cropRect = new Rect();
        resetSelection();
        this.prefs = PreferenceManager.getDefaultSharedPreferences(this);
        if (this.prefs.getBoolean("AutoRotate", true)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        }
        // One watcher instance serves all four fields.
        CropTextWatcher cropTextWatcher = new CropTextWatcher(this);
        this.leftEdit.addTextChangedListener(cropTextWatcher);
        this.topEdit.addTextChangedListener(cropTextWatcher);
        this.rightEdit.addTextChangedListener(cropTextWatcher);
        this.bottomEdit.addTextChangedListener(cropTextWatcher);
        CropDoneListener cropDoneListener = new CropDoneListener(this);
        this.saveButton.setOnClickListener(cropDoneListener);
        CropCancelListener cropCancelListener = new CropCancelListener(this);
        this.cancelButton.setOnClickListener(cropCancelListener);
        CropResetListener cropResetListener = new CropResetListener(this);
        this.resetButton.setOnClickListener(cropResetListener);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The static view size survives the activity. Zeroing it makes the next CropView's
        // onSizeChanged see a change and rebuild the bitmap and scale.
        viewWidth = 0;
        viewHeight = 0;
        cropBitmap.recycle();
        cropBitmap = null;
    }

    @Override
    public boolean onTouchEvent(MotionEvent motionEvent) {
        // Only single-finger gestures are handled; with more pointers the event is returned
        // unconsumed.
        if (motionEvent.getPointerCount() != 1) {
            return false;
        }
        // The mask strips the pointer index.
        switch (motionEvent.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_POINTER_DOWN:
                this.downX = motionEvent.getX();
                this.downY = motionEvent.getY();
                this.lastY = this.downY;
                this.lastX = this.downX;
                // Hit tests run in the order top edge, left, right, bottom, interior, and the
                // first match wins. The top band spans the width plus half a handle on each side,
                // from a handle above the top to half a handle below it. The side bands reach a
                // handle either way of the edge over the full height. So touches at top corners
                // take the top edge, and those at bottom corners within half a handle take a side
                // edge. Each branch snapshots only the bounds its moves read. A miss leaves
                // dragMode as it was, 0 after a release.
                if (this.downX >= this.cropRect.left - (handleSize / 2) && this.downX < (handleSize / 2) + this.cropRect.right && this.downY < topOffset + this.cropRect.top + (handleSize / 2) && this.downY >= (topOffset + this.cropRect.top) - handleSize) {
                    this.dragMode = 2;
                    dragTop = selTop;
                    dragBottom = selBottom;
                } else if (this.downX >= this.cropRect.left - handleSize && this.downX < this.cropRect.left + handleSize && this.downY >= (topOffset + this.cropRect.top) - (handleSize / 2) && this.downY < this.cropRect.bottom + topOffset + (handleSize / 2)) {
                    this.dragMode = 1;
                    dragLeft = selLeft;
                    dragRight = selRight;
                } else if (this.downX >= this.cropRect.right - handleSize && this.downX < this.cropRect.right + handleSize && this.downY >= (topOffset + this.cropRect.top) - (handleSize / 2) && this.downY < this.cropRect.bottom + topOffset + (handleSize / 2)) {
                    this.dragMode = 3;
                    dragLeft = selLeft;
                    dragRight = selRight;
                } else if (this.downX >= this.cropRect.left - (handleSize / 2) && this.downX < (handleSize / 2) + this.cropRect.right && this.downY >= (topOffset + this.cropRect.bottom) - (handleSize / 2) && this.downY < topOffset + this.cropRect.bottom + handleSize) {
                    this.dragMode = 4;
                    dragTop = selTop;
                    dragBottom = selBottom;
                } else if (this.downX >= this.cropRect.left + (handleSize / 2) && this.downX < this.cropRect.right - (handleSize / 2) && this.downY >= topOffset + this.cropRect.top + (handleSize / 2) && this.downY < (topOffset + this.cropRect.bottom) - (handleSize / 2)) {
                    this.dragMode = 5;
                    dragLeft = selLeft;
                    dragRight = selRight;
                    dragTop = selTop;
                    dragBottom = selBottom;
                }
                // Redraws only when something was grabbed, to show it highlighted.
                if (this.dragMode != 0) {
                    this.cropView.postInvalidate();
                    break;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_POINTER_UP:
                // Releasing clears the mode and redraws without the highlight.
                this.dragMode = 0;
                this.cropView.postInvalidate();
                break;
            case MotionEvent.ACTION_MOVE:
                float x = motionEvent.getX();
                float y = motionEvent.getY();
                // Moves under 2 view pixels on both axes since the last handled one are dropped.
                // The offset itself is always measured from the down point.
                if (Math.abs(x - this.lastX) >= 2.0d || Math.abs(y - this.lastY) >= 2.0d) {
                    this.lastX = x;
                    this.lastY = y;
                    switch (this.dragMode) {
                        case 1:
                            // View offset times scale over 256 gives image pixels, truncated
                            // toward zero: with scale 524 a 50-pixel drag moves the edge 102
                            // pixels. The left edge is held in 0..dragRight.
                            int i = ((int) (x - this.downX)) * scale;
                            int i2 = i / 256;
                            if (dragLeft + i2 < 0) {
                                i2 = -dragLeft;
                            }
                            if (dragLeft + i2 > dragRight) {
                                i2 = dragRight - dragLeft;
                            }
                            selLeft = i2 + dragLeft;
                            updatingFields = true;
                            updateEditFields();
                            updateLabels();
                            updateCropRect();
                            this.cropView.postInvalidate();
                            updatingFields = false;
                            break;
                        case 2:
                            // Same conversion on y; the top edge is held in 0..dragBottom.
                            int i3 = ((int) (y - this.downY)) * scale;
                            int i4 = i3 / 256;
                            if (dragTop + i4 < 0) {
                                i4 = -dragTop;
                            }
                            if (dragTop + i4 > dragBottom) {
                                i4 = dragBottom - dragTop;
                            }
                            selTop = i4 + dragTop;
                            updatingFields = true;
                            updateEditFields();
                            updateLabels();
                            updateCropRect();
                            this.cropView.postInvalidate();
                            updatingFields = false;
                            break;
                        case 3:
                            // The right edge is held in dragLeft..imageWidth-1.
                            int i5 = ((int) (x - this.downX)) * scale;
                            int i6 = i5 / 256;
                            if (dragRight + i6 < dragLeft) {
                                i6 = dragLeft - dragRight;
                            }
                            if (dragRight + i6 >= imageWidth) {
                                i6 = (imageWidth - 1) - dragRight;
                            }
                            selRight = i6 + dragRight;
                            updatingFields = true;
                            updateEditFields();
                            updateLabels();
                            updateCropRect();
                            this.cropView.postInvalidate();
                            updatingFields = false;
                            break;
                        case 4:
                            // The bottom edge is held in dragTop..imageHeight-1.
                            int i7 = ((int) (y - this.downY)) * scale;
                            int i8 = i7 / 256;
                            if (dragBottom + i8 < dragTop) {
                                i8 = dragTop - dragBottom;
                            }
                            if (dragBottom + i8 >= imageHeight) {
                                i8 = (imageHeight - 1) - dragBottom;
                            }
                            selBottom = i8 + dragBottom;
                            updatingFields = true;
                            updateEditFields();
                            updateLabels();
                            updateCropRect();
                            this.cropView.postInvalidate();
                            updatingFields = false;
                            break;
                        case 5:
                            // The whole rectangle shifts by one offset per axis, clamped so no
                            // side leaves the image, so its size stays fixed. Example: dragLeft 10
                            // and dragRight 300 on a 640-wide image with an offset of +400 clamp
                            // to 639-300 = 339, giving 349..639.
                            int i9 = ((int) (x - this.downX)) * scale;
                            int i10 = (int) (y - this.downY);
                            int i11 = i9 / 256;
                            int i12 = (i10 * scale) / 256;
                            if (dragLeft + i11 < 0) {
                                i11 = -dragLeft;
                            }
                            if (dragRight + i11 >= imageWidth) {
                                i11 = (imageWidth - 1) - dragRight;
                            }
                            if (dragTop + i12 < 0) {
                                i12 = -dragTop;
                            }
                            if (dragBottom + i12 >= imageHeight) {
                                i12 = (imageHeight - 1) - dragBottom;
                            }
                            selLeft = dragLeft + i11;
                            selTop = dragTop + i12;
                            selRight = dragRight + i11;
                            selBottom = dragBottom + i12;
                            updatingFields = true;
                            updateEditFields();
                            updateLabels();
                            updateCropRect();
                            this.cropView.postInvalidate();
                            updatingFields = false;
                            break;
                    }
                    break;
                }
                break;
        }
        return true;
    }

/**
 * Draws cropBitmap and the selection for its Crop activity, and on resize rebuilds the bitmap and
 * scale. The constructor casts its context, so the view only works inside Crop.
 */
public static class CropView extends View {
    private Crop activity;

    public CropView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        this.activity = (Crop) context;
        setFocusable(true);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (Crop.cropBitmap != null) {
            Paint paint = new Paint();
            Rect rect = new Rect();
            Rect rect2 = new Rect();
            rect.left = 0;
            // Source and destination have the same size, so there is no scaling. The top-left part
            // of cropBitmap, sized to the scaled image, is drawn shifted by the offsets and ends
            // up centred.
            rect.right = (Crop.viewWidth - (Crop.cropOffsetX << 1)) - 1;
            rect2.left = Crop.cropOffsetX;
            rect2.right = Crop.viewWidth - Crop.cropOffsetX;
            rect2.right--;
            rect.top = 0;
            rect.bottom = (Crop.viewHeight - (Crop.cropOffsetY << 1)) - 1;
            rect2.top = Crop.cropOffsetY;
            rect2.bottom = Crop.viewHeight - Crop.cropOffsetY;
            rect2.bottom--;
            canvas.drawBitmap(Crop.cropBitmap, rect, rect2, null);
            // The outline takes one colour while the whole rectangle is moved and another
            // otherwise; a dragged edge is then redrawn over it in the move colour.
            if (this.activity.dragMode == 5) {
                paint.setColor(-32640);
            } else {
                paint.setColor(-8323200);
            }
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(Crop.handleSize);
            canvas.drawRect(this.activity.cropRect, paint);
            if (this.activity.dragMode != 0) {
                paint.setColor(-32640);
                switch (this.activity.dragMode) {
                    case 1:
                        canvas.drawLine(this.activity.cropRect.left, this.activity.cropRect.top, this.activity.cropRect.left, this.activity.cropRect.bottom, paint);
                        return;
                    case 2:
                        canvas.drawLine(this.activity.cropRect.left, this.activity.cropRect.top, this.activity.cropRect.right, this.activity.cropRect.top, paint);
                        return;
                    case 3:
                        canvas.drawLine(this.activity.cropRect.right, this.activity.cropRect.top, this.activity.cropRect.right, this.activity.cropRect.bottom, paint);
                        return;
                    case 4:
                        canvas.drawLine(this.activity.cropRect.left, this.activity.cropRect.bottom, this.activity.cropRect.right, this.activity.cropRect.bottom, paint);
                        return;
                    default:
                        return;
                }
            }
        }
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Acts only on a real size change; onDestroy's zeroing makes a fresh activity's first
        // nonzero size count as one.
        if (Crop.viewWidth != w || Crop.viewHeight != h) {
            Crop.viewWidth = w;
            Crop.viewHeight = h;
            Crop.topOffset = Crop.screenHeight - Crop.viewHeight;
            if (Crop.cropBitmap != null && !Crop.cropBitmap.isRecycled()) {
                Crop.cropBitmap.recycle();
            }
            // Uses Play's bitmap config. fitToView then recomputes scale and offsets and passes
            // the new bitmap to drawFrame, and updateCropRect follows the new scale.
            Crop.cropBitmap = Bitmap.createBitmap(Crop.viewWidth, Crop.viewHeight, Play.bitmapConfig);
            this.activity.fitToView();
            this.activity.updateCropRect();
        }
        super.onSizeChanged(w, h, oldw, oldh);
    }
}
}
