// Stand-in for the app's native imaging library pil_lib (libpil_lib.so, not in the sources):
// the JPEG copy made for sharing (FileOpen's H10, Play's G10).
package pil_lib;

import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import javax.imageio.ImageIO;

public final class ShareCopy {
    /** The longest side for each entry of R.array.share_size; 0 keeps the original size. */
    static final int[] SIZES = {0, 2048, 1600, 1024, 800, 640};
    static final int ERR_WRITE = -12;
    private ShareCopy() {
    }

    /**
     * Writes src as a JPEG at dst, its longest side reduced to the share size at sizeIndex, with
     * src's EXIF tags when keepExif. 0 when written, else a pil_lib error code.
     */
    public static int shareCopy(boolean keepExif, int sizeIndex, String src, String dst) {
        if (sizeIndex < 0 || sizeIndex >= SIZES.length)
            return Slots.ERR_PARAMETER;
        try {
            Slots.Image image = Slots.open(src, 0, 0, 0);
            int w = image.width, h = image.height, max = SIZES[sizeIndex];
            BufferedImage copy = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
            copy.setRGB(0, 0, w, h, image.pixels, 0, w);
            if (max > 0 && Math.max(w, h) > max) {
                int nw = Math.max(1, w >= h ? max : w * max / h), nh = Math.max(1, w >= h ? h * max / w : max);
                BufferedImage small = new BufferedImage(nw, nh, BufferedImage.TYPE_INT_RGB);
                java.awt.Graphics2D g = small.createGraphics();
                g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
                g.drawImage(copy, 0, 0, nw, nh, null);
                g.dispose();
                copy = small;
            }
            if (!ImageIO.write(copy, "jpeg", new File(dst)))
                return ERR_WRITE;
            if (keepExif)
                copyExif(src, dst);
            return 0;
        } catch (Slots.DecodeException e) {
            return e.code;
        } catch (IOException e) {
            return ERR_WRITE;
        }
    }

    /** Puts the Exif segment (APP1) of the JPEG src right after the start of the JPEG dst. */
    private static void copyExif(String src, String dst) throws IOException {
        byte[] in = Files.readAllBytes(Paths.get(src));
        for (int pos = 2; pos + 10 <= in.length && (in[0] & 0xFF) == 0xFF && (in[1] & 0xFF) == 0xD8
                && (in[pos] & 0xFF) == 0xFF && (in[pos + 1] & 0xFF) != 0xDA; ) {
            int length = ((in[pos + 2] & 0xFF) << 8) | (in[pos + 3] & 0xFF);
            if ((in[pos + 1] & 0xFF) == 0xE1 && new String(in, pos + 4, 4, StandardCharsets.ISO_8859_1).equals("Exif")) {
                byte[] out = Files.readAllBytes(Paths.get(dst));
                try (OutputStream file = new FileOutputStream(dst)) {
                    file.write(out, 0, 2);
                    file.write(in, pos, Math.min(length + 2, in.length - pos));
                    file.write(out, 2, out.length - 2);
                }
                return;
            }
            pos += 2 + length;
        }
    }
}
