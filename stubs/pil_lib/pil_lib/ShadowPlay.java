// Stand-in for the app's native imaging library pil_lib (libpil_lib.so, not in the sources):
// Play's G natives, run as a Robolectric shadow.
package pil_lib;

import android.app.Activity;
import android.media.ExifInterface;
import android.os.Bundle;

import com.ixvito.imageviewer.Play;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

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
        return Shadow.directlyOn(play, Activity.class, "showDialog", ClassParameter.from(int.class, id),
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
    protected static int G1(int page, int parameter) {
        Slots.Image image = Slots.get(page);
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
