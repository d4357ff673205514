// Stand-in for the app's native imaging library pil_lib (libpil_lib.so, not in the sources):
// FileOpen's H natives, run as a Robolectric shadow.
package pil_lib;

import android.graphics.Bitmap;
import android.os.Bundle;

import com.ixvito.imageviewer.FileOpen;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;

import java.io.IOException;

/** The thumbnail table: one decoded image per entry of FileOpen's list, kept across instances. */
@Implements(FileOpen.class)
public class ShadowFileOpen extends ShadowActivity {
    /** Thumbnails are decoded reduced to at most this size (the large thumbnail size). */
    static final int THUMB = 160;
    private static Slots.Image[] table = new Slots.Image[0];
    @RealObject
    private FileOpen fileOpen;

    /**
     * The host's part, not pil_lib's: ShadowActivity.showDialog asks onCreateDialog(int), while
     * Android asks onCreateDialog(int, Bundle), which FileOpen builds its dialogs in.
     */
    @Implementation
    protected boolean showDialog(int id, Bundle args) {
        return ShadowPlay.androidShowDialog(fileOpen, id, args);
    }

    /** The entry of index, decoded from path (or from FileOpen's list when path is null) if it holds no image of it. */
    private static synchronized Slots.Image entry(int index, String path) throws IOException {
        if (index < 0 || index >= table.length)
            throw new Slots.DecodeException(Slots.ERR_PARAMETER);
        if (path == null)
            path = FileOpen.getFiles()[index].getPath();
        if (table[index] == null || !path.equals(table[index].path))
            table[index] = Slots.open(path, 0, THUMB, THUMB);
        return table[index];
    }

    private static synchronized Slots.Image stored(int index) {
        return index >= 0 && index < table.length ? table[index] : null;
    }

    /** Draws w x h pixels into dst, stretched over it or fitted in it on black; false when there is nothing to draw on. */
    static boolean draw(int[] pixels, int w, int h, Bitmap dst, boolean stretch) {
        if (pixels == null || dst == null || dst.isRecycled())
            return false;
        int dw = dst.getWidth(), dh = dst.getHeight();
        int tw = dw, th = dh;
        if (!stretch) {
            if ((long) w * dh >= (long) h * dw)
                th = Math.max(1, (int) ((long) h * dw / w));
            else
                tw = Math.max(1, (int) ((long) w * dh / h));
        }
        int ox = (dw - tw) / 2, oy = (dh - th) / 2;
        int[] out = new int[dw * dh];
        for (int y = 0; y < dh; y++)
            for (int x = 0; x < dw; x++) {
                int p = 0;
                if (x >= ox && y >= oy && x < ox + tw && y < oy + th)
                    p = pixels[(y - oy) * h / th * w + (x - ox) * w / tw];
                out[y * dw + x] = 0xFF000000 | p;
            }
        dst.setPixels(out, 0, dw, 0, 0, dw, dh);
        return true;
    }

    /** Draws the next frame of an animated entry into bitmap and answers its delay in ms. */
    @Implementation
    protected int H1(int index, Bitmap bitmap, boolean stretch) {
        Slots.Image image = stored(index);
        if (image == null || image.frames == null)
            return 100;
        synchronized (image) {
            image.frame = (image.frame + 1) % image.frames.size();
            image.pixels = image.frames.get(image.frame);
            draw(image.pixels, image.width, image.height, bitmap, stretch);
            return image.delays[image.frame];
        }
    }

    /** Mode 0 the width, mode 1 the height of entry index; mode 2 decodes path into bitmap. */
    @Implementation
    protected int H2(int index, int mode, String path, Bitmap bitmap) {
        try {
            if (mode == 2) {
                Slots.Image image = Slots.open(path, 0, 0, 0);
                return draw(image.pixels, image.width, image.height, bitmap, true) ? 0 : Slots.ERR_PARAMETER;
            }
            Slots.Image image = entry(index, null);
            return mode == 0 ? image.limitWidth : mode == 1 ? image.limitHeight : Slots.ERR_PARAMETER;
        } catch (IOException e) {
            return Slots.codeOf(e);
        }
    }

    /** Decodes path into entry index; the image is kept whole or not at all, whatever ignoreErrors says. */
    @Implementation
    protected int H3(int index, String path, boolean ignoreErrors) {
        try {
            entry(index, path);
            return 0;
        } catch (IOException e) {
            return Slots.codeOf(e);
        }
    }

    /** Keeps a copy of a video frame as entry index. */
    @Implementation
    protected int H4(int index, Bitmap thumb) {
        if (index < 0 || index >= table.length || thumb == null)
            return Slots.ERR_PARAMETER;
        Slots.Image image = new Slots.Image();
        int w = thumb.getWidth(), h = thumb.getHeight();
        int[] pixels = new int[w * h];
        thumb.getPixels(pixels, 0, w, 0, 0, w, h);
        image.setPixels(pixels, w, h);
        image.path = FileOpen.getFiles()[index].getPath();
        image.limitWidth = w;
        image.limitHeight = h;
        synchronized (ShadowFileOpen.class) {
            table[index] = image;
        }
        return 0;
    }

    /** The label under a thumbnail: the image's width x height. */
    @Implementation
    protected String H5(int index) {
        Slots.Image image = stored(index);
        return image == null ? "" : image.limitWidth + "x" + image.limitHeight;
    }

    /** Copies thumbnail index into bitmap, stretched or fitted. */
    @Implementation
    protected int H6(int index, Bitmap bitmap, boolean stretch) {
        Slots.Image image = stored(index);
        if (image == null)
            return Slots.ERR_PARAMETER;
        synchronized (image) {
            return draw(image.pixels, image.width, image.height, bitmap, stretch) ? 0 : Slots.ERR_PARAMETER;
        }
    }

    /** Makes the table count entries long, all empty. */
    @Implementation
    protected void H7(int count, boolean showThumbs, String packageName) {
        synchronized (ShadowFileOpen.class) {
            table = new Slots.Image[Math.max(count, 0)];
        }
    }

    /** True when path is an animation (more than one frame). */
    @Implementation
    protected boolean H8(int index, String path) {
        try {
            return entry(index, path).frames != null;
        } catch (IOException e) {
            return false;
        }
    }

    @Implementation
    protected int H10(boolean keepExif, int sizeIndex, String src, String dst) {
        return ShareCopy.shareCopy(keepExif, sizeIndex, src, dst);
    }
}
