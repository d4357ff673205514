// Stand-in for the app's native imaging library pil_lib (libpil_lib.so, not in the sources):
// Play.PlasmaView's F natives, run as a Robolectric shadow.
package pil_lib;

import android.graphics.Bitmap;

import com.ixvito.imageviewer.Play;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowView;

import java.io.IOException;

@Implements(Play.PlasmaView.class)
public class ShadowPlasmaView extends ShadowView {
    /** Opens page of path into slot; 0 when decoded in full, 1 when reduced, or an error code. */
    private static int load(int slot, String path, int page, int maxWidth, int maxHeight) {
        try {
            Slots.Image image = Slots.open(path, page, maxWidth, maxHeight);
            Slots.set(slot, image);
            return image.reduced ? 1 : 0;
        } catch (IOException e) {
            return Slots.codeOf(e);
        }
    }

    /** Decodes the current file in full after a reduced preload. */
    @Implementation
    protected static int F1(int decFlags) {
        Slots.Image image = Slots.get(1);
        if (image == null)
            return Slots.ERR_OPEN;
        return image.reduced ? load(1, image.path, image.page, 0, 0) : 0;
    }

    /** Advances the current animation to its next frame and answers that frame's delay. */
    @Implementation
    protected static int F10(int decFlags) {
        return Slots.nextFrame();
    }

    /** Opens a neighbouring file into slot 3 or 4, reduced when over twice the screen size. */
    @Implementation
    protected static int F3(int index, String fileName, boolean slideshow, int screenWidth, int screenHeight, int decFlags) {
        return load(index, fileName, 0, 2 * screenWidth, 2 * screenHeight);
    }

    /** Opens page pageIdx of a file into slot 1. */
    @Implementation
    protected static int F4(String filePath, int pageIdx, int decFlags) {
        return load(1, filePath, pageIdx, 0, 0);
    }

    @Implementation
    protected static int F5() {
        Slots.clear();
        return 0;
    }

    /** Decodes the page before (slot 0) or after (slot 2) the current page of the current file. */
    @Implementation
    protected static int F6(int index, int position, int decFlags) {
        Slots.Image current = Slots.get(1);
        if (current == null)
            return Slots.ERR_OPEN;
        return load(index, current.path, position + (index == 0 ? -1 : 1), 0, 0);
    }

    @Implementation
    protected static void F7(int index) {
        Slots.shift(index);
    }

    /** Decodes page index of the current file into slot 1. */
    @Implementation
    protected static int F8(int index, int decFlags) {
        Slots.Image current = Slots.get(1);
        if (current == null)
            return Slots.ERR_OPEN;
        return load(1, current.path, index, 0, 0);
    }

    @Implementation
    protected static int F11(String filePath, int format, int compression, boolean autoBitDepth) { return Writers.write(filePath, format, compression, autoBitDepth); }

    @Implementation
    protected static void F9(int index, Bitmap bitmap, int scrollX, int scrollY, int scale, boolean smooth) {
        Slots.draw(index, bitmap, scrollX, scrollY, scale, smooth);
    }
}
