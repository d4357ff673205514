// Stand-in for the app's native imaging library pil_lib (libpil_lib.so, not in the sources):
// Play's G natives, run as a Robolectric shadow.
package pil_lib;

import android.app.Activity;
import android.graphics.Bitmap;
import android.media.ExifInterface;
import android.os.Bundle;

import com.ixvito.imageviewer.Play;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.File;
import java.io.IOException;

@Implements(Play.class)
public class ShadowPlay extends ShadowActivity {
    @RealObject
    private Play play;

    /**
     * The host's part, not pil_lib's: ShadowActivity.showDialog asks onCreateDialog(int), while
     * Android asks onCreateDialog(int, Bundle), which Play builds its dialogs in.
     */
    @Implementation
    protected boolean showDialog(int id, Bundle args) {
        return androidShowDialog(play, id, args);
    }

    /** Android's own Activity.showDialog, for the shadows of the activities that build dialogs. */
    public static boolean androidShowDialog(Activity activity, int id, Bundle args) {
        return Shadow.directlyOn(activity, Activity.class, "showDialog", ClassParameter.from(int.class, id),
                ClassParameter.from(Bundle.class, args));
    }

    static boolean arm() {
        String arch = System.getProperty("os.arch", "");
        return arch.startsWith("arm") || arch.startsWith("aarch");
    }

    /** The EXIF GPS latitude and longitude of a file in microdegrees; 0, 0 when it has none. */
    static int[] gpsE6(String path) {
        try {
            float[] latLong = new float[2];
            if (new ExifInterface(path).getLatLong(latLong))
                return new int[] {Math.round(latLong[0] * 1e6f), Math.round(latLong[1] * 1e6f)};
        } catch (IOException e) {
            // no EXIF
        }
        return new int[2];
    }

    /** A property of the image in a slot: see the codes below; 0 for an empty slot. */
    @Implementation
    protected static int G1(int slot, int parameter) {
        Slots.Image image = Slots.get(slot);
        if (image == null)
            return 0;
        switch (parameter) {
            case 0: return image.pageCount;
            case 1: return image.width;
            case 2: return image.height;
            case 3: return image.fileType;
            case 11: return image.bitDepth;
            case 17: return gpsE6(image.path)[0];
            case 18: return gpsE6(image.path)[1];
            case 23: return image.limitWidth;
            case 24: return image.limitHeight;
            // only a PDF page, rendered to a size, can be decoded at other limits
            case 25: return image.fileType == Slots.PDF ? 1 : 0;
            default: return 0;
        }
    }

    @Implementation
    protected static int G4(int command, int param1, int param2, int param3, int param4) {
        return Slots.edit(command, param1, param2, param3, param4);
    }

    /** Renders slot 1 into the bitmap, scaled to fit at its top left; 0 when drawn. */
    @Implementation
    protected int G9(Bitmap bitmap) {
        Slots.Image image = Slots.get(1);
        if (image == null || bitmap == null)
            return Slots.ERR_OPEN;
        int scale = (int) Math.max(((long) image.width << 8) / bitmap.getWidth(), ((long) image.height << 8) / bitmap.getHeight());
        Slots.draw(1, bitmap, 0, 0, Math.max(1, scale), true);
        return 0;
    }

    /** The "_1" JPEG copy shared with options: ShareCopy, as FileOpen's H10 makes it. */
    @Implementation
    protected int G10(boolean keepExif, int sizeIndex, String src, String dst) {
        return ShareCopy.shareCopy(keepExif, sizeIndex, src, dst);
    }

    /** Extensions and compression indexes of the formats as SaveAs numbers them (Writers). */
    private static final String[] EXTENSIONS = {"tif", "pdf", "jpg", "png", "bmp", "gif"};
    private static final int[] COMPRESSIONS = {6, 2, 1, 0, 0, 0};

    /**
     * The copy converted for sharing, written into dstDir under src's name: format 0 keeps the
     * file's own type, else it is entry format - 1 of save_as_formats; size is the share_size
     * entry; color 0 keeps the colours, 1 makes grayscale, 2 black and white. Answers the path
     * written, or null.
     */
    @Implementation
    protected static String G7(String src, String dstDir, int format, int size, int color) {
        if (format < 0 || format > EXTENSIONS.length || size < 0 || size >= ShareCopy.SIZES.length || color < 0 || color > 2)
            return null;
        synchronized (Slots.class) {
            Slots.Image shown = Slots.slots[1];
            try {
                // Writers and the edits work on slot 1: the copy takes its place while it is made
                Slots.Image image = Slots.slots[1] = Slots.open(src, 0, 0, 0);
                int writer = format > 0 ? format - 1 : image.fileType == Slots.TIFF ? 0 : image.fileType == Slots.PDF ? 1
                        : image.fileType == Slots.PNG ? 3 : image.fileType == Slots.BMP ? 4 : image.fileType == Slots.GIF ? 5 : 2;
                int w = image.width, h = image.height, max = ShareCopy.SIZES[size];
                if (max > 0 && Math.max(w, h) > max)
                    Slots.edit(17, Math.max(1, w >= h ? max : w * max / h), Math.max(1, w >= h ? h * max / w : max), 0, 0);
                if (color > 0)
                    Slots.edit(18 + color, 0, 0, 0, 0);
                String name = new File(src).getName();
                String out = new File(dstDir, (name.lastIndexOf('.') > 0 ? name.substring(0, name.lastIndexOf('.')) : name)
                        + "." + EXTENSIONS[writer]).getPath();
                return Writers.write(out, writer, COMPRESSIONS[writer], true) == 0 ? out : null;
            } catch (IOException e) {
                return null;
            } finally {
                Slots.slots[1] = shown;
            }
        }
    }

    @Implementation
    protected static int G8(String src, String dst) { return Writers.pdf(src, dst); }

    /** Sets the decode limits; a PDF page is rendered again to fit them. */
    @Implementation
    protected static void G2(int parameter, int value) {
        Slots.applyLimits(parameter, value);
    }

    @Implementation
    protected static boolean G5() {
        return arm();
    }

    @Implementation
    protected static void G6(int flags) {
        Slots.flags = flags;
    }

    @Implementation
    protected static boolean G11() {
        return System.getProperty("os.arch", "").contains("64");
    }

    @Implementation
    protected static boolean G12() {
        return arm();
    }
}
