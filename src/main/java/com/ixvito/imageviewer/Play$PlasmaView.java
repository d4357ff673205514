package com.ixvito.imageviewer;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.view.View;

// 图像显示视图，负责绘制和启动后台加载
public class Play$PlasmaView extends View {
    public Play play;
    private Context context;
    private SharedPreferences prefs;
    /**
     * These are shared by all instances and used as scratch in onDraw: first page 1's margins,
     * then a neighbor page's margins.
     */
    private static int marginX;
    private static int marginY;

    public Play$PlasmaView(Context context, AttributeSet attrs) {
        super(context, attrs);
        new Object();
        this.context = context;
        // The context must be a Play activity, or this cast throws ClassCastException.
        this.play = (Play) context;
        this.setFocusable(true);
        prefs = PreferenceManager.getDefaultSharedPreferences(this.context);
    }

    static native int F1(int i);

    private static native int F10(int nComp);

    static native int F11(String filePath, int pageIdx, int decFlags,
                          boolean isAnimated);

    static native int F3(int index, String fileName, boolean isMono,
                         int bitsPerComp, int decFlags, int quality);

    private static native int F4(String filePath, int pageIdx, int decFlags);

    private static native int F5();

    static native int F6(int index, int position, int whence);

    static native void F7(int index);

    private static native int F8(int index, int decFlags);

    private static native void F9(int index, Bitmap bitmap,
                                  int srcXLo, int srcXHi, int flags, boolean isScaled);

    public static int queryState(int index) {
        return F8(index, Play.decodeFlags);
    }

    public static void stopAllPlayers() {
        // All five slots are cleared before the 50 ms pause and F5. drawFrame skips any slot whose
        // loaded flag is false.
        Play.pageStates[1].busy = false;
        Play.pageStates[2].loaded = false;
        Play.pageStates[0].loaded = false;
        Play.pageStates[4].loaded = false;
        Play.pageStates[3].loaded = false;

        SystemClock.sleep(50L);
        F5();
    }

    public static void clearFrame(int pageIdx, Bitmap bitmap) {
        Canvas canvas = new Canvas();
        Rect rect = new Rect();

        // Fills the bitmap with opaque black using the shared paint. The color stays changed for
        // the next user of bitmapPaint.
        Play.bitmapPaint.setColor(-16777216);
        rect.right = Play.screenWidth - 1;
        rect.left = 0;
        rect.top = 0;
        rect.bottom = Play.screenHeight - 1;
        canvas.setBitmap(bitmap);
        canvas.drawRect(rect, Play.bitmapPaint);

        // With zero margins, onDraw maps the blank frame edge to edge.
        Play.pageStates[pageIdx].marginX = 0;
        Play.pageStates[pageIdx].marginY = 0;
    }

    public static void drawFrame(int pageIdx, Bitmap bitmap,
                                 int srcXLo, int srcXHi, int flags) {
        // If the slot is not loaded, the bitmap is left untouched.
        if (Play.pageStates[pageIdx].loaded) {
            F9(pageIdx, bitmap, srcXLo, srcXHi, flags, Play.smoothScaling);
        }
    }

    public static boolean canOpenFile(String filePath, int pageIdx) {
        // An empty path returns false without calling F4. Otherwise the result is true only when
        // F4 returns a negative value.
        return filePath.length() > 0 &&
                F4(filePath, pageIdx, Play.decodeFlags) < 0;
    }

    public static int queryCount() {
        return F10(Play.decodeFlags);
    }

    public final void setScreenSize(int w, int h) {
        Play.screenWidth = w;
        Play.screenHeight = h;

        // The old bitmaps are recycled before both are recreated at the new size with
        // bitmapConfig.
        if (Play.placeholderBitmap != null && !Play.placeholderBitmap.isRecycled()) {
            Play.placeholderBitmap.recycle();
        }
        if (Play.snapshotBitmap != null && !Play.snapshotBitmap.isRecycled()) {
            Play.snapshotBitmap.recycle();
        }

        Play.placeholderBitmap = Bitmap.createBitmap(Play.screenWidth, Play.screenHeight, Play.bitmapConfig);
        Play.snapshotBitmap = Bitmap.createBitmap(Play.screenWidth, Play.screenHeight, Play.bitmapConfig);

        // Page 1 always gets the view mode. Pages 2 and 0 get it only with more than one image and
        // a nonzero handle. Pages 3 and 4 get it only when loaded.
        Play.fitMode = 0;
        play.applyViewMode(1, 1, 0, 0);

        if (Play.pageStates[1].imageCount > 1 && Play.pageStates[2].handle != 0) {
            play.applyViewMode(2, 1, 0, 0);
        }
        if (Play.pageStates[1].imageCount > 1 && Play.pageStates[0].handle != 0) {
            play.applyViewMode(0, 1, 0, 0);
        }
        if (Play.pageStates[3].loaded) {
            play.applyViewMode(3, 1, 0, 0);
        }
        if (Play.pageStates[4].loaded) {
            play.applyViewMode(4, 1, 0, 0);
        }
    }

    // 启动后台加载线程
    public final void scheduleLoad(int pageIdx) {
        // Nothing starts with a single image or while page 1 is busy. Each call starts a new,
        // unjoined thread.
        if (Play.pageStates[1].imageCount == 1 ||
                Play.pageStates[1].busy) {
            return;
        }
        PlasmaPreloadTask task = new PlasmaPreloadTask(this, pageIdx);
        Thread thread = new Thread(task);
        thread.start();
    }

    final String getRecentFile(int index) {
        // Uses the same "recentN" keys that RecentList compacts. A missing key gives "".
        String key = "recent" + String.valueOf(index);
        return this.prefs.getString(key, "");
    }

    // 刷新当前帧
    public final void refreshFrame() {
        // Draws page 1 into the placeholder bitmap. postInvalidate then asks for a redraw and may
        // be called from any thread.
        drawFrame(1, Play.placeholderBitmap, Play.pageStates[1].scrollX, Play.pageStates[1].scrollY, Play.pageStates[1].handle);
        postInvalidate();
    }

    // 在新线程中运行后台任务
    public final void startBackgroundTask() {
        CenterPreloadTask task = new CenterPreloadTask(this);
        Thread thread = new Thread(task);
        thread.start();
    }

    // 启动切换动画
    public final void startTransition(int animType) {
        // A negative type or a single file returns without starting a thread.
        if (animType < 0 || Play.fileCount == 1) {
            return;
        }
        ImageLoadTask task = new ImageLoadTask(this, animType);
        Thread thread = new Thread(task);
        thread.start();
    }
    // 绘制方法，处理图片切换动画效果
    @Override
    protected void onDraw(Canvas canvas) {
        Rect src_rect = new Rect();
        Rect dst_rect = new Rect();

        // A size change must rebuild both bitmaps before the rects below are computed from
        // Play.screenWidth and Play.screenHeight.
        int newScreenHeight = this.play.getWindow().getDecorView().getMeasuredHeight();
        int newScreenWidth = this.play.getWindow().getDecorView().getMeasuredWidth();
        if(newScreenWidth != Play.screenWidth || newScreenHeight != Play.screenHeight){
            setScreenSize(newScreenWidth, newScreenHeight);
        }

        // 水平拖动超过屏幕宽度时切换文件并交换位图
        if(Play.dragMode == 7 && Math.abs(Play.horizontalDragOffset) >= Play.screenWidth){
            // 避免在对话框显示的时候也执行同样的操作
            if(this.play.activeDialog == null){
                // A left drag (negative offset) moves to the next file, and a right drag moves to
                // the previous one.
                if(Play.horizontalDragOffset < 0){
                    play.switchFile(1);
                } else {
                    play.switchFile(-1);
                }

                // 交换
                Bitmap tb = Play.snapshotBitmap;
                // onDraw draws the snapshot as the incoming neighbor, so swapping makes that frame
                // current at once.
                Play.snapshotBitmap = Play.placeholderBitmap;
                Play.placeholderBitmap = tb;

                int animType;
                // Type 4 follows a left drag and 3 a right drag. These match the neighbor slots 4
                // and 3 drawn below.
                if(Play.horizontalDragOffset < 0){
                    animType = 4;
                } else {
                    animType = 3;
                }
                startTransition(animType);
            }

            // Reset even while a dialog is shown, so the switch happens at most once per drag.
            Play.dragMode = 0;
        }

        // Right and bottom hold size minus one. Example: width 1080, marginX 40 gives src 0..999
        // and dst 40..1039, both 1000 px wide, so no scaling.
        src_rect.left	= 0;
        src_rect.right	= Play.screenWidth - Play.pageStates[1].marginX * 2 - 1;
        dst_rect.left	= Play.pageStates[1].marginX;
        dst_rect.right	= Play.screenWidth - Play.pageStates[1].marginX - 1;

        marginX			= Play.pageStates[1].marginX;
        marginY			= Play.pageStates[1].marginY;

        if(Play.dragMode == 2 || Play.dragMode == 5){
            if(Play.verticalDragOffset < 0){
                // 设置源图像位图的顶部，向上滑动时
                if(-Play.verticalDragOffset < marginY){
                    src_rect.top	= 0;
                } else {
                    // Rows pushed off the top are skipped. Example: marginY 100, offset -150 gives
                    // src top 50 and dst top 0.
                    src_rect.top	= -(marginY + Play.verticalDragOffset);
                }
                src_rect.bottom		= Play.screenHeight - marginY * 2 - 1;

                // 目标位图的顶部
                dst_rect.top		= Math.max(0, marginY + Play.verticalDragOffset);
                // The destination height matches the source height, so the image is cropped, not
                // scaled.
                dst_rect.bottom		= dst_rect.top + (src_rect.bottom - src_rect.top + 1);
            } else {
                src_rect.top	= 0;
                if(Play.verticalDragOffset < marginY){
                    src_rect.bottom	= Play.screenHeight - marginY * 2 - 1;
                } else {
                    // Example: height 1920, marginY 100, offset 300 gives src rows 0..1519 and dst
                    // rows 400..1919, 1520 each.
                    src_rect.bottom	= Play.screenHeight - marginY * 2 - 1 - (Play.verticalDragOffset - marginY);
                }

                dst_rect.top		= marginY + Play.verticalDragOffset;
                dst_rect.bottom		= Math.min(Play.screenHeight - 1, Play.screenHeight - marginY - 1 + Play.verticalDragOffset);
            }
        } else if(Play.dragMode == 6 || Play.dragMode == 7){
            src_rect.top	= 0;
            src_rect.bottom	= Play.screenHeight - marginY * 2 - 1;

            dst_rect.top	= marginY;
            dst_rect.bottom	= Play.screenHeight - marginY - 1;

            if(Play.horizontalDragOffset < 0){
                if(Play.confirmingExit && Play.slideshowTransition == 0){
                    int alpha_val= -(255 - (Play.horizontalDragOffset << 8) / Play.screenWidth);
                    Play.fillPaint.setAlpha(alpha_val);
                } else {
                    if(-Play.horizontalDragOffset < marginX){
                        src_rect.left	= 0;
                    } else {
                        src_rect.left	= -(marginX + Play.horizontalDragOffset);
                    }
                    src_rect.right		= Play.screenWidth - marginX * 2 - 1;

                    dst_rect.left		= Math.max(0, marginX + Play.horizontalDragOffset);
                    dst_rect.right		= dst_rect.left + (src_rect.right - src_rect.left + 1);
                }
            } else {
                src_rect.left	= 0;
                if(Play.horizontalDragOffset < marginX){
                    src_rect.right	= Play.screenWidth - marginX * 2 - 1;
                } else {
                    src_rect.right	= Play.screenWidth - marginX * 2 - 1 - (Play.horizontalDragOffset - marginX);
                }

                dst_rect.left		= marginX + Play.horizontalDragOffset;
                dst_rect.right		= Math.min(Play.screenWidth - 1, Play.screenWidth - marginX - 1 + Play.horizontalDragOffset);
            }
        } else if(Play.dragMode == 3){
            // Mode 3 keeps the full source and shrinks only the destination, so the image is
            // scaled rather than cropped.
            src_rect.top	= 0;
            src_rect.bottom	= Play.screenHeight - marginY * 2 - 1;

            if(Play.verticalDragOffset < 0){
                dst_rect.top	= marginY;
                dst_rect.bottom	= Play.screenHeight - 1 - marginY + Play.verticalDragOffset;
            } else {
                dst_rect.top	= marginY + Play.verticalDragOffset;
                dst_rect.bottom	= Play.screenHeight - marginY - 1;
            }
        } else if(Play.dragMode == 4){
            // Mode 4 applies the same scaling horizontally.
            src_rect.top	= 0;
            src_rect.bottom	= Play.screenHeight - marginY * 2 - 1;

            dst_rect.top	= marginY;
            dst_rect.bottom	= Play.screenHeight - 1 - marginY;

            if(Play.horizontalDragOffset < 0){
                dst_rect.left	= marginX;
                dst_rect.right	= Play.screenWidth - marginX - 1 + Play.horizontalDragOffset;
            } else {
                dst_rect.left	= marginX + Play.horizontalDragOffset;
                dst_rect.right	= Play.screenWidth - marginX - 1;
            }
        } else {
            src_rect.top	= 0;
            src_rect.bottom	= Play.screenHeight - marginY * 2 - 1;

            dst_rect.top	= marginY;
            dst_rect.bottom	= Play.screenHeight - marginY - 1;
        }

        // 绘制当前图像；对话框显示时只填充黑色
        if(Play.pageStates[1].loaded && this.play.activeDialog == null){
            if(!(Play.confirmingExit && Play.slideshowTransition == 0)){
                canvas.drawBitmap(Play.placeholderBitmap, src_rect, dst_rect, null);
            } else {
                canvas.drawBitmap(Play.placeholderBitmap, src_rect, dst_rect, Play.fillPaint);
            }
        } else {
            // Only the destination rect is filled, not the whole canvas.
            Play.bitmapPaint.setColor(-16777216);
            canvas.drawRect(dst_rect, Play.bitmapPaint);
        }

        // 绘制当前图像的序号
        if(Play.dragMode == 2 || Play.dragMode == 3){
            int	voffset;
            // In mode 3 the number stays centered. In mode 2 it moves with the drag.
            if(Play.dragMode == 3){
                voffset	= 0;
            } else {
                voffset	= Play.verticalDragOffset;
            }

            Play.bitmapPaint.setTextAlign(Paint.Align.CENTER);

            // An 8 px blue stroke is drawn first, then the same text in yellow with width 0. The
            // paint state stays changed afterwards.
            Play.bitmapPaint.setStyle(Paint.Style.STROKE);
            Play.bitmapPaint.setTextSize(60);
            Play.bitmapPaint.setStrokeWidth(8);
            Play.bitmapPaint.setColor(0xFF0000FF);
            canvas.drawText(String.valueOf(Play.pageStates[1].index + 1), Play.screenWidth / 2, Play.screenHeight / 2 + voffset, Play.bitmapPaint);

            Play.bitmapPaint.setStrokeWidth(0);
            Play.bitmapPaint.setColor(0xFFFFFF00);
            canvas.drawText(String.valueOf(Play.pageStates[1].index + 1), Play.screenWidth / 2, Play.screenHeight / 2 + voffset, Play.bitmapPaint);
        }

        // 垂直拖动时绘制相邻图像
        if(Play.dragMode == 2 || Play.dragMode == 5){
            if(Play.verticalDragOffset < 0){
                // An upward drag reveals page 2's frame from below.
                marginX	= Play.pageStates[2].marginX;
                marginY	= Play.pageStates[2].marginY;

                src_rect.left	= 0;
                src_rect.top	= 0;
                src_rect.right	= Play.screenWidth - marginX * 2 - 1;
                // The visible height is the drag beyond the margin, clamped to the image height.
                // Example: offset -300, marginY 100 gives src 0..200 and dst 1719..1919 on a 1920
                // screen.
                src_rect.bottom	= -Play.verticalDragOffset - marginY;

                if(src_rect.bottom > Play.screenHeight - marginY * 2 - 1){
                    src_rect.bottom= Play.screenHeight - marginY * 2 - 1;
                }

                dst_rect.left	= marginX;
                dst_rect.right	= Play.screenWidth - marginX - 1;
                dst_rect.top	= Play.screenHeight - 1 + marginY + Play.verticalDragOffset;
                dst_rect.bottom= Play.screenHeight - 1;

                if(dst_rect.bottom - dst_rect.top > Play.screenHeight - marginY * 2 - 1){
                    dst_rect.bottom	= dst_rect.top + (Play.screenHeight - marginY * 2 - 1);
                }

                // Nothing is drawn once the strip has no visible height.
                if(dst_rect.top < Play.screenHeight - 1){
                    canvas.drawBitmap(Play.snapshotBitmap, src_rect, dst_rect, null);
                }
            } else {
                // A downward drag shows the bottom rows of page 0's frame above the current image.
                marginX	= Play.pageStates[0].marginX;
                marginY	= Play.pageStates[0].marginY;

                src_rect.left	= 0;
                src_rect.right	= Play.screenWidth - marginX * 2 - 1;
                src_rect.bottom	= Play.screenHeight - marginY * 2 - 1;
                src_rect.top	= Play.screenHeight - marginY * 2 - 1 - (Play.verticalDragOffset - marginY);

                dst_rect.left	= marginX;
                dst_rect.right	= Play.screenWidth - marginX - 1;
                dst_rect.top	= 0;
                dst_rect.bottom= Play.verticalDragOffset - marginY;

                if(src_rect.top < Play.screenHeight - marginY * 2){
                    canvas.drawBitmap(Play.snapshotBitmap, src_rect, dst_rect, null);
                }
            }
        }

        // 水平拖动时绘制相邻图像
        if(Play.dragMode == 6 || Play.dragMode == 7){
            // 向左拖动时从右侧绘制进入的图像
            if(Play.horizontalDragOffset < 0){
                // Page 4 is the neighbor entering from the right.
                marginX	= Play.pageStates[4].marginX;
                marginY	= Play.pageStates[4].marginY;

                src_rect.left	= 0;
                src_rect.top	= 0;
                src_rect.bottom	= Play.screenHeight - marginY * 2 - 1;

                dst_rect.top	= marginY;
                dst_rect.bottom	= Play.screenHeight - marginY - 1;

                if(!(Play.confirmingExit && Play.slideshowTransition == 0)){
                    // 非淡入淡出模式：图像从右侧滑入
                    src_rect.right	= -Play.horizontalDragOffset - marginX;

                    if(src_rect.right >= Play.screenWidth - marginX * 2)
                        src_rect.right	= Play.screenWidth - marginX * 2 - 1;

                    dst_rect.left	= Play.screenWidth - 1 + marginX + Play.horizontalDragOffset;
                    dst_rect.right= Play.screenWidth - 1;

                    if(dst_rect.right - dst_rect.left >= Play.screenWidth - marginX * 2)
                        dst_rect.right	= dst_rect.left + (Play.screenWidth - marginX * 2 - 1);
                } else {
                    // 淡入淡出模式：整幅绘制
                    src_rect.right	= Play.screenWidth - 1 - marginX * 2;
                    dst_rect.right	= Play.screenWidth - 1 - marginX;
                    dst_rect.left	= marginX;

                    // 按拖动距离计算alpha，最大255
                    int alpha_val= -((Play.horizontalDragOffset << 8) / Play.screenWidth);

                    if(alpha_val > 255)
                        alpha_val= 255;

                    Play.fillPaint.setAlpha(alpha_val);
                }

                // Nothing is drawn if the strip starts at or after the last column.
                if(dst_rect.left < Play.screenWidth - 1){
                    // 淡入淡出模式下使用带alpha的画笔
                    if(Play.confirmingExit && Play.slideshowTransition == 0){
                        canvas.drawBitmap(Play.snapshotBitmap, src_rect, dst_rect, Play.fillPaint);
                    } else {
                        canvas.drawBitmap(Play.snapshotBitmap, src_rect, dst_rect, null);
                    }
                }
            } else {
                // 向右拖动时图像从左侧滑入
                marginX	= Play.pageStates[3].marginX;
                marginY	= Play.pageStates[3].marginY;

                src_rect.top	= 0;
                src_rect.bottom	= Play.screenHeight - marginY * 2 - 1;
                src_rect.right	= Play.screenWidth - marginX * 2 - 1;
                // The rightmost columns of page 3's frame enter from the left edge.
                src_rect.left	= Play.screenWidth - marginX * 2 - 1 - (Play.horizontalDragOffset - marginX);

                dst_rect.top	= marginY;
                dst_rect.bottom	= Play.screenHeight - marginY - 1;
                dst_rect.left	= 0;
                dst_rect.right	= Play.horizontalDragOffset - marginX;

                if(src_rect.left < Play.screenWidth - marginX * 2){
                    canvas.drawBitmap(Play.snapshotBitmap, src_rect, dst_rect, null);
                }
            }
        }

        if(Play.textWidth > 0){
            // OSD消息随计数淡出
            int	alpha_val= 255;
            // 计数超过200时完全不透明
            if(Play.textWidth <= 200){
                // Example: a count of 100 gives alpha 127.
                alpha_val	= (Play.textWidth * 255) / 200;
            }

            Play.bitmapPaint.setTextAlign(Paint.Align.CENTER);
            Play.bitmapPaint.setShadowLayer(7, 6, 6, 0xFF000000);
            Play.bitmapPaint.setTextSize(Play.textSize);
            Play.bitmapPaint.setStyle(Paint.Style.FILL);
            // Alpha goes in the top byte over a grey of 0x484848. The baseline sits at y =
            // textSize, near the top edge.
            Play.bitmapPaint.setColor((alpha_val << 24) + 0x484848);
            canvas.drawText(Play.overlayText, Play.screenWidth / 2, Play.textSize, Play.bitmapPaint);
        }

        // Cleared after every draw, including draws that returned early from a dialog state.
        play.needsRefresh = false;

        if(play.redrawPending){
            play.updateZoomButtons();
        }
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        // The bitmaps are rebuilt only on a real change. onDraw performs the same check against
        // the decor view.
        if(Play.screenWidth != w || Play.screenHeight != h){
            if(Play.screenWidth != w || Play.screenHeight != h){
                setScreenSize(w, h);
            }
        }

        super.onSizeChanged(w, h, oldw, oldh);
    }

}
