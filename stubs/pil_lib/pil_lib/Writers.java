// Stand-in for the app's native imaging library pil_lib (libpil_lib.so, not in the sources):
// writing the current page in a chosen format (F11) and a PDF of a file (G8), with javax.imageio
// and PDFBox.
package pil_lib;

import com.ixvito.imageviewer.SaveAs;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.graphics.color.PDDeviceGray;
import org.apache.pdfbox.pdmodel.graphics.color.PDDeviceRGB;
import org.apache.pdfbox.pdmodel.graphics.image.CCITTFactory;
import org.apache.pdfbox.pdmodel.graphics.image.JPEGFactory;
import org.apache.pdfbox.pdmodel.graphics.image.LosslessFactory;
import org.apache.pdfbox.pdmodel.graphics.image.PDImageXObject;

import java.awt.image.BufferedImage;
import java.awt.image.IndexColorModel;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.LinkedHashMap;
import java.util.Map;
import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.stream.ImageOutputStream;

public final class Writers {
    /** Native error codes, image_errors[code + 16]: the file could not be written; no encoder. */
    public static final int ERR_WRITE = -12, ERR_ENCODER = -4;
    /** Formats as SaveAs numbers them. */
    static final int TIFF = 0, PDF = 1, JPEG = 2, PNG = 3, BMP = 4, GIF = 5;
    /** The compressions of the arrays compression_tiff and compression_jpg, by index. */
    private static final String[] TIFF_COMPRESSION = {"CCITT T.6", "CCITT T.4", "PackBits", "CCITT RLE", null, "JPEG", "LZW", "Deflate"};
    private static final float[] JPEG_QUALITY = {0.95f, 0.85f, 0.75f, 0.5f};

    private Writers() {
    }

    /**
     * F11: writes slot 1 to path as format with that format's compression index. A combination the
     * image's bit depth can't take is written at a depth it can take when autoBitDepth is set, and
     * answers ERR_ENCODER otherwise. 0 when written.
     */
    public static int write(String path, int format, int compression, boolean autoBitDepth) {
        Slots.Image image = Slots.get(1);
        if (image == null)
            return Slots.ERR_OPEN;
        int depth = image.bitDepth;
        if (!SaveAs.isSupportedCombination(format, compression, depth))
            depth = autoBitDepth ? depthFor(format, compression, depth) : 0;
        if (depth == 0)
            return ERR_ENCODER;
        boolean jpeg = format == JPEG || format == TIFF && compression == 5 || format == PDF && compression == 1;
        BufferedImage out = atDepth(image.pixels, image.width, image.height, depth, jpeg);
        try {
            switch (format) {
                case TIFF:
                    encode(out, "tiff", TIFF_COMPRESSION[compression], -1, path);
                    break;
                case PDF:
                    try (PDDocument doc = new PDDocument()) {
                        addPage(doc, pdfImage(doc, out, compression));
                        doc.save(new File(path));
                    }
                    break;
                case JPEG:
                    encode(out, "jpeg", null, JPEG_QUALITY[compression], path);
                    break;
                case BMP:
                    encode(out, "bmp", compression == 0 ? "BI_RGB" : depth == 4 ? "BI_RLE4" : "BI_RLE8", -1, path);
                    break;
                default:
                    encode(out, format == PNG ? "png" : "gif", null, -1, path);
            }
            return 0;
        } catch (IOException | RuntimeException e) {
            new File(path).delete();
            return ERR_WRITE;
        }
    }

    /** G8: a PDF at dst with one page for each page (or frame) of the file src. 0 when written. */
    public static int pdf(String src, String dst) {
        try (PDDocument doc = new PDDocument()) {
            Slots.Image first = Slots.open(src, 0, 0, 0);
            for (int i = 0; i < first.pageCount; i++) {
                Slots.Image page = i == 0 || first.frames != null ? first : Slots.open(src, i, 0, 0);
                int[] pixels = first.frames != null ? first.frames.get(i) : page.pixels;
                addPage(doc, LosslessFactory.createFromImage(doc, atDepth(pixels, page.width, page.height, 24, true)));
            }
            doc.save(new File(dst));
            return 0;
        } catch (Slots.DecodeException e) {
            return e.code;
        } catch (IOException | RuntimeException e) {
            new File(dst).delete();
            return ERR_WRITE;
        }
    }

    /** The depth nearest below (else above) the image's that the combination takes; 0 for none. */
    static int depthFor(int format, int compression, int depth) {
        int[] depths = {24, 8, 4, 1};
        for (int d : depths)
            if (d < depth && SaveAs.isSupportedCombination(format, compression, d))
                return d;
        for (int i = depths.length - 1; i >= 0; i--)
            if (SaveAs.isSupportedCombination(format, compression, depths[i]))
                return depths[i];
        return 0;
    }

    /**
     * The pixels at a bit depth: 1 black and white, up to 8 a palette of the image's colours (grey
     * levels, or RGB, for a JPEG encoder), above 8 RGB.
     */
    static BufferedImage atDepth(int[] argb, int w, int h, int depth, boolean jpeg) {
        BufferedImage out;
        if (depth == 1) {
            out = new BufferedImage(w, h, BufferedImage.TYPE_BYTE_BINARY);
            for (int i = 0; i < argb.length; i++)
                out.setRGB(i % w, i / w, luminance(argb[i]) < 128 ? 0 : 0xFFFFFF);
            return out;
        }
        boolean grey = true;
        for (int p : argb)
            grey &= ((p >> 16) & 255) == (p & 255) && ((p >> 8) & 255) == (p & 255);
        if (depth > 8 || jpeg) {
            out = new BufferedImage(w, h, jpeg && grey && depth <= 8 ? BufferedImage.TYPE_BYTE_GRAY : BufferedImage.TYPE_INT_RGB);
        } else {
            Map<Integer, Integer> colours = new LinkedHashMap<>();
            for (int p : argb)
                if (colours.size() <= 1 << depth)
                    colours.putIfAbsent(p & 0xFFFFFF, colours.size());
            // more colours than the palette holds: a uniform palette, each pixel its nearest entry
            boolean uniform = colours.size() > 1 << depth;
            // the palette has every entry of its pixel size, as some encoders take its length for it
            int bits = depth <= 4 ? 4 : 8;
            byte[] r = new byte[1 << bits], g = new byte[1 << bits], b = new byte[1 << bits];
            if (uniform) {
                colours.clear();
                for (int i = 0; i < 1 << depth; i++)
                    colours.put(uniformColour(i, depth), i);
            }
            for (Map.Entry<Integer, Integer> e : colours.entrySet()) {
                r[e.getValue()] = (byte) (e.getKey() >> 16);
                g[e.getValue()] = (byte) (e.getKey() >> 8);
                b[e.getValue()] = (byte) (int) e.getKey();
            }
            IndexColorModel model = new IndexColorModel(bits, 1 << bits, r, g, b);
            out = new BufferedImage(w, h, bits == 4 ? BufferedImage.TYPE_BYTE_BINARY : BufferedImage.TYPE_BYTE_INDEXED, model);
            if (!uniform) {
                for (int i = 0; i < argb.length; i++)
                    out.getRaster().setSample(i % w, i / w, 0, colours.get(argb[i] & 0xFFFFFF));
                return out;
            }
        }
        out.setRGB(0, 0, w, h, argb, 0, w);
        return out;
    }

    /** Entry i of a palette of 2^depth colours, 3-3-2 bits for 8 and 1-2-1 for 4. */
    private static int uniformColour(int i, int depth) {
        int rb = depth > 4 ? 3 : 1, gb = depth > 4 ? 3 : 2, bb = depth > 4 ? 2 : 1;
        int r = (i >> (gb + bb)) & ((1 << rb) - 1), g = (i >> bb) & ((1 << gb) - 1), b = i & ((1 << bb) - 1);
        return (r * 255 / ((1 << rb) - 1)) << 16 | (g * 255 / ((1 << gb) - 1)) << 8 | b * 255 / ((1 << bb) - 1);
    }

    private static int luminance(int p) {
        return (((p >> 16) & 255) * 299 + ((p >> 8) & 255) * 587 + (p & 255) * 114) / 1000;
    }

    /** Writes with javax.imageio, with a compression type and/or a quality (-1 for none). */
    private static void encode(BufferedImage image, String formatName, String compression, float quality, String path)
            throws IOException {
        ImageWriter writer = ImageIO.getImageWritersByFormatName(formatName).next();
        ImageWriteParam param = writer.getDefaultWriteParam();
        if (compression != null || quality >= 0) {
            param.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
            if (compression != null)
                param.setCompressionType(compression);
            if (quality >= 0)
                param.setCompressionQuality(quality);
        } else if (formatName.equals("tiff")) {
            param.setCompressionMode(ImageWriteParam.MODE_DISABLED);
        }
        try (OutputStream file = new FileOutputStream(path);
             ImageOutputStream out = ImageIO.createImageOutputStream(file)) {
            writer.setOutput(out);
            writer.write(null, new IIOImage(image, null, null), param);
        } finally {
            writer.dispose();
        }
    }

    /** The image in the compression of the array compression_pdf: CCITT G4, JPEG, Deflate, none. */
    private static PDImageXObject pdfImage(PDDocument doc, BufferedImage image, int compression) throws IOException {
        switch (compression) {
            case 0:
                return CCITTFactory.createFromImage(doc, image);
            case 1:
                return JPEGFactory.createFromImage(doc, image);
            case 2:
                return LosslessFactory.createFromImage(doc, image);
            default:
                boolean grey = image.getType() == BufferedImage.TYPE_BYTE_GRAY;
                int w = image.getWidth(), h = image.getHeight();
                byte[] samples = new byte[w * h * (grey ? 1 : 3)];
                for (int i = 0, k = 0; i < w * h; i++) {
                    int p = image.getRGB(i % w, i / w);
                    if (grey) {
                        samples[k++] = (byte) p;
                    } else {
                        samples[k++] = (byte) (p >> 16);
                        samples[k++] = (byte) (p >> 8);
                        samples[k++] = (byte) p;
                    }
                }
                return new PDImageXObject(doc, new ByteArrayInputStream(samples), null, w, h, 8,
                        grey ? PDDeviceGray.INSTANCE : PDDeviceRGB.INSTANCE);
        }
    }

    /** A page the image's size in points (one point a pixel) showing the image. */
    private static void addPage(PDDocument doc, PDImageXObject image) throws IOException {
        PDPage page = new PDPage(new PDRectangle(image.getWidth(), image.getHeight()));
        doc.addPage(page);
        try (PDPageContentStream content = new PDPageContentStream(doc, page)) {
            content.drawImage(image, 0, 0, image.getWidth(), image.getHeight());
        }
    }
}
