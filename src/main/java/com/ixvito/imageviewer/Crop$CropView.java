package com.ixvito.imageviewer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

/**
 * Draws the fitted image and the crop rectangle from Crop's static state. The context cast means
 * the host must be a Crop activity.
 */
public class Crop$CropView extends View {
    private Crop activity;

    public Crop$CropView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        this.activity = (Crop) context;
        setFocusable(true);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Skipped before the first size change and after onDestroy.
        if (Crop.cropBitmap != null) {
            Paint paint = new Paint();
            Rect rect = new Rect();
            Rect rect2 = new Rect();
            rect.left = 0;
            // The source is the fitted area at cropBitmap's origin, and the destination is the
            // same size shifted by the offsets, so no scaling happens here. Example: view 532 with
            // offset 16 maps source 0..499 to destination 16..515.
            rect.right = (Crop.viewWidth - (Crop.cropOffsetX << 1)) - 1;
            rect2.left = Crop.cropOffsetX;
            rect2.right = Crop.viewWidth - Crop.cropOffsetX;
            rect2.right--;
            rect.top = 0;
            rect.bottom = (Crop.viewHeight - (Crop.cropOffsetY << 1)) - 1;
            rect2.top = Crop.cropOffsetY;
            rect2.bottom = Crop.viewHeight - Crop.cropOffsetY;
            rect2.bottom--;
            canvas.drawBitmap(Crop.cropBitmap, rect, rect2, (Paint) null);
            if (this.activity.dragMode == 5) {
                paint.setColor(-32640);
            } else {
                paint.setColor(-8323200);
            }
            paint.setStyle(Paint.Style.STROKE);
            // The stroke straddles cropRect's edges; the half-handle shift in updateCropRect keeps
            // it outside the selection.
            paint.setStrokeWidth(Crop.handleSize);
            canvas.drawRect(this.activity.cropRect, paint);
            // While an edge is dragged, that edge is drawn again over the frame in the highlight
            // colour.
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
    public void onSizeChanged(int i, int i2, int i3, int i4) {
        // Runs only on a real size change. The old bitmap is recycled before a view-sized one
        // replaces it. fitToView must run before updateCropRect, which uses its scale and offsets.
        if (Crop.viewWidth != i || Crop.viewHeight != i2) {
            Crop.viewWidth = i;
            Crop.viewHeight = i2;
            Crop.topOffset = Crop.screenHeight - Crop.viewHeight;
            if (Crop.cropBitmap != null && !Crop.cropBitmap.isRecycled()) {
                Crop.cropBitmap.recycle();
            }
            Crop.cropBitmap = Bitmap.createBitmap(Crop.viewWidth, Crop.viewHeight, Play.bitmapConfig);
            this.activity.fitToView();
            this.activity.updateCropRect();
        }
        super.onSizeChanged(i, i2, i3, i4);
    }
}
