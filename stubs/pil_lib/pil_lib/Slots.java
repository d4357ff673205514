// Stand-in for the app's native imaging library pil_lib (libpil_lib.so, not in the sources):
// the five image slots that its natives share, with plain decoding (javax.imageio, PDFBox) and
// drawing into Android Bitmaps.
package pil_lib;

import android.graphics.Bitmap;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.rendering.PDFRenderer;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

import java.awt.image.BufferedImage;
import java.awt.image.ColorModel;
import java.awt.image.IndexColorModel;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import javax.imageio.ImageIO;
import javax.imageio.ImageReadParam;
import javax.imageio.ImageReader;
import javax.imageio.metadata.IIOMetadata;
import javax.imageio.stream.ImageInputStream;

/** Slots 0 previous page, 1 current page, 2 next page, 3 previous file, 4 next file. */
public final class Slots {
    /** File type codes, as Play's array file_types names them. */
    public static final int TIFF = 1, BMP = 3, JPEG = 7, PDF = 11, GIF = 12, PNG = 13;
    /** Native error codes: image_errors[code + 16]. */
    public static final int ERR_FORMAT = -15, ERR_OPEN = -14, ERR_READ = -13, ERR_PAGE = -7, ERR_PARAMETER = -6;
    /** PDF pages are rendered at this resolution unless the decode limits say otherwise. */
    static final int PDF_DPI = 150;

    /** One decoded page (or every frame of an animation) of a file. */
    public static final class Image {
        public String path;
        public int fileType;
        public int pageCount;
        public int page;
        public int width;
        public int height;
        public int bitDepth;
        /** ARGB pixels of the page, or of the frame shown. */
        public int[] pixels;
        List<int[]> frames;
        int[] delays;
        int frame;
        /** Decoded at a reduced size; F1 decodes it in full. */
        boolean reduced;
        int limitWidth;
        int limitHeight;

        public void setPixels(int[] argb, int w, int h) {
            pixels = argb;
            width = w;
            height = h;
            frames = null;
        }
    }

    public static final Image[] slots = new Image[5];
    /** The pixels of the last frame drawn, kept for the next: an animation draws many. */
    private static int[] screen = new int[0];
    public static int flags;
    /** The image that was in slot 1 when the slots were last cleared; a new app has none. */
    public static Image lastShown;

    private Slots() {
    }

    public static synchronized Image get(int slot) {
        return slot >= 0 && slot < 5 ? slots[slot] : null;
    }

    static synchronized void set(int slot, Image image) {
        slots[slot] = image;
    }

    /** F5 lets the slots go; the file information kept of slot 1 outlives it (described). */
    public static synchronized void clear() {
        if (slots[1] != null)
            lastShown = slots[1];
        java.util.Arrays.fill(slots, null);
    }

    /** The image that FileInfo's I1 and I2 describe: slot 1's, or the one last shown there. */
    static synchronized Image described() {
        return slots[1] != null ? slots[1] : lastShown;
    }

    /** F7: 3 or 4 makes that file current, +1 or -1 the next or previous page. */
    static synchronized void shift(int how) {
        if (how == 4 || how == 3) {
            int other = 7 - how;
            slots[other] = slots[1];
            slots[1] = slots[how];
            slots[how] = null;
            slots[0] = null;
            slots[2] = null;
        } else if (how == 1 || how == -1) {
            int from = 1 + how;
            int to = 1 - how;
            slots[to] = slots[1];
            slots[1] = slots[from];
            slots[from] = null;
        }
    }

    /** Opens page of the file at path; with maxWidth and maxHeight above 0 a larger image is reduced. */
    public static Image open(String path, int page, int maxWidth, int maxHeight) throws IOException {
        File file = new File(path);
        if (!file.isFile())
            throw new DecodeException(ERR_OPEN);
        if (isPdf(file))
            return openPdf(file, page, 0, 0);
        try (ImageInputStream in = ImageIO.createImageInputStream(file)) {
            Iterator<ImageReader> readers = in == null ? null : ImageIO.getImageReaders(in);
            if (readers == null || !readers.hasNext())
                throw new DecodeException(ERR_FORMAT);
            ImageReader reader = readers.next();
            try {
                reader.setInput(in);
                Image image = new Image();
                image.path = path;
                image.fileType = typeOf(reader.getFormatName());
                image.pageCount = reader.getNumImages(true);
                if (page < 0 || page >= image.pageCount)
                    throw new DecodeException(ERR_PAGE);
                image.page = page;
                image.bitDepth = depthOf(reader.getRawImageType(page) == null ? null
                        : reader.getRawImageType(page).getColorModel());
                if (image.fileType == GIF && image.pageCount > 1) {
                    readFrames(reader, image);
                } else {
                    ImageReadParam param = reader.getDefaultReadParam();
                    int w = reader.getWidth(page), h = reader.getHeight(page);
                    int factor = 1;
                    if (maxWidth > 0 && maxHeight > 0)
                        while (w / factor > maxWidth || h / factor > maxHeight)
                            factor++;
                    if (factor > 1) {
                        param.setSourceSubsampling(factor, factor, 0, 0);
                        image.reduced = true;
                    }
                    BufferedImage read = reader.read(page, param);
                    image.setPixels(argbOf(read), read.getWidth(), read.getHeight());
                    if (image.bitDepth == 0)
                        image.bitDepth = depthOf(read.getColorModel());
                }
                image.limitWidth = image.reduced ? reader.getWidth(page) : image.width;
                image.limitHeight = image.reduced ? reader.getHeight(page) : image.height;
                return image;
            } catch (IOException | RuntimeException e) {
                if (e instanceof DecodeException)
                    throw e;
                throw new DecodeException(ERR_READ);
            } finally {
                reader.dispose();
            }
        }
    }

    /** Renders a PDF page to fit limitWidth x limitHeight, or at PDF_DPI when they are 0. */
    static Image openPdf(File file, int page, int limitWidth, int limitHeight) throws IOException {
        try (PDDocument doc = Loader.loadPDF(file)) {
            Image image = new Image();
            image.path = file.getPath();
            image.fileType = PDF;
            image.pageCount = doc.getNumberOfPages();
            if (page < 0 || page >= image.pageCount)
                throw new DecodeException(ERR_PAGE);
            image.page = page;
            PDRectangle box = doc.getPage(page).getCropBox();
            float scale = PDF_DPI / 72f;
            if (limitWidth > 0 && limitHeight > 0)
                scale = Math.min(limitWidth / box.getWidth(), limitHeight / box.getHeight());
            BufferedImage read = new PDFRenderer(doc).renderImage(page, scale);
            image.setPixels(argbOf(read), read.getWidth(), read.getHeight());
            image.bitDepth = 24;
            image.limitWidth = read.getWidth();
            image.limitHeight = read.getHeight();
            return image;
        } catch (IOException e) {
            if (e instanceof DecodeException)
                throw e;
            throw new DecodeException(ERR_READ);
        }
    }

    /** G2 on a PDF: the page is rendered again to fit the new limits. */
    static synchronized void applyLimits(int limitWidth, int limitHeight) {
        Image current = slots[1];
        if (current == null || current.fileType != PDF || limitWidth <= 0 || limitHeight <= 0)
            return;
        try {
            Image image = openPdf(new File(current.path), current.page, limitWidth, limitHeight);
            image.limitWidth = limitWidth;
            image.limitHeight = limitHeight;
            slots[1] = image;
        } catch (IOException e) {
            // the page keeps its size
        }
    }

    static boolean isPdf(File file) throws IOException {
        try (InputStream in = new FileInputStream(file)) {
            byte[] head = new byte[5];
            return in.read(head) == 5 && new String(head, "ISO-8859-1").equals("%PDF-");
        }
    }

    static int typeOf(String format) {
        switch (format.toLowerCase()) {
            case "tif":
            case "tiff":
                return TIFF;
            case "bmp":
                return BMP;
            case "jpeg":
            case "jpg":
                return JPEG;
            case "gif":
                return GIF;
            case "png":
                return PNG;
            default:
                return 0;
        }
    }

    static int depthOf(ColorModel model) {
        if (model == null)
            return 0;
        if (model instanceof IndexColorModel && ((IndexColorModel) model).getMapSize() <= 2)
            return 1;
        return model.getPixelSize();
    }

    public static int[] argbOf(BufferedImage image) {
        int w = image.getWidth(), h = image.getHeight();
        return image.getRGB(0, 0, w, h, null, 0, w);
    }

    /** Composes every frame of an animated GIF on its logical screen. */
    private static void readFrames(ImageReader reader, Image image) throws IOException {
        int screenW = 0, screenH = 0;
        Node screen = child(reader.getStreamMetadata().getAsTree("javax_imageio_gif_stream_1.0"), "LogicalScreenDescriptor");
        if (screen != null) {
            screenW = intAttr(screen, "logicalScreenWidth");
            screenH = intAttr(screen, "logicalScreenHeight");
        }
        if (screenW <= 0 || screenH <= 0) {
            screenW = reader.getWidth(0);
            screenH = reader.getHeight(0);
        }
        int[] canvas = new int[screenW * screenH];
        image.frames = new ArrayList<>();
        image.delays = new int[image.pageCount];
        for (int i = 0; i < image.pageCount; i++) {
            BufferedImage frame = reader.read(i);
            IIOMetadata meta = reader.getImageMetadata(i);
            Node tree = meta.getAsTree("javax_imageio_gif_image_1.0");
            Node desc = child(tree, "ImageDescriptor");
            Node control = child(tree, "GraphicControlExtension");
            int left = desc == null ? 0 : intAttr(desc, "imageLeftPosition");
            int top = desc == null ? 0 : intAttr(desc, "imageTopPosition");
            int delay = control == null ? 0 : intAttr(control, "delayTime") * 10;
            image.delays[i] = delay > 0 ? delay : 100;
            int[] before = canvas.clone();
            int fw = frame.getWidth(), fh = frame.getHeight();
            int[] src = argbOf(frame);
            for (int y = 0; y < fh && y + top < screenH; y++)
                for (int x = 0; x < fw && x + left < screenW; x++) {
                    int p = src[y * fw + x];
                    if ((p >>> 24) != 0)
                        canvas[(y + top) * screenW + x + left] = p;
                }
            image.frames.add(canvas.clone());
            String disposal = control == null ? "" : control.getAttributes().getNamedItem("disposalMethod").getNodeValue();
            if (disposal.equals("restoreToBackgroundColor")) {
                for (int y = top; y < top + fh && y < screenH; y++)
                    for (int x = left; x < left + fw && x < screenW; x++)
                        canvas[y * screenW + x] = 0;
            } else if (disposal.equals("restoreToPrevious")) {
                canvas = before;
            }
        }
        image.width = screenW;
        image.height = screenH;
        image.frame = 0;
        image.pixels = image.frames.get(0);
    }

    /** F10: shows the next frame of the current animation and answers its delay in ms. */
    static synchronized int nextFrame() {
        Image image = slots[1];
        if (image == null || image.frames == null)
            return 0;
        image.frame = (image.frame + 1) % image.frames.size();
        image.pixels = image.frames.get(image.frame);
        return image.delays[image.frame];
    }

    private static Node child(Node node, String name) {
        for (Node c = node.getFirstChild(); c != null; c = c.getNextSibling())
            if (name.equals(c.getNodeName()))
                return c;
        return null;
    }

    private static int intAttr(Node node, String name) {
        NamedNodeMap attrs = node.getAttributes();
        Node a = attrs == null ? null : attrs.getNamedItem(name);
        return a == null ? 0 : Integer.parseInt(a.getNodeValue());
    }

    /**
     * F9: the screen pixel (x, y) shows the image pixel (scrollX + x * scale / 256, scrollY + y *
     * scale / 256); the image starts at the top left, black beyond it. smooth interpolates.
     */
    static synchronized void draw(int slot, Bitmap dst, int scrollX, int scrollY, int scale, boolean smooth) {
        Image image = slots[slot];
        if (image == null || dst == null || dst.isRecycled() || scale <= 0)
            return;
        int bw = dst.getWidth(), bh = dst.getHeight();
        int[] src = image.pixels;
        int w = image.width, h = image.height;
        if (screen.length != bw * bh)
            screen = new int[bw * bh];
        int[] out = screen;
        for (int y = 0; y < bh; y++) {
            // 8 bits of fraction for the smooth case
            long fy = ((long) y * scale) + ((long) scrollY << 8);
            int sy = (int) (fy >> 8);
            for (int x = 0; x < bw; x++) {
                long fx = ((long) x * scale) + ((long) scrollX << 8);
                int sx = (int) (fx >> 8);
                int p = 0xFF000000;
                if (sx >= 0 && sy >= 0 && sx < w && sy < h) {
                    p = src[sy * w + sx];
                    if (smooth && sx + 1 < w && sy + 1 < h)
                        p = blend(p, src[sy * w + sx + 1], src[(sy + 1) * w + sx], src[(sy + 1) * w + sx + 1],
                                (int) (fx & 255), (int) (fy & 255));
                    p |= 0xFF000000;
                }
                out[y * bw + x] = p;
            }
        }
        dst.setPixels(out, 0, bw, 0, 0, bw, bh);
    }

    private static int blend(int a, int b, int c, int d, int fx, int fy) {
        int result = 0;
        for (int shift = 0; shift < 32; shift += 8) {
            int top = ((a >>> shift) & 255) * (256 - fx) + ((b >>> shift) & 255) * fx;
            int bottom = ((c >>> shift) & 255) * (256 - fx) + ((d >>> shift) & 255) * fx;
            result |= (((top * (256 - fy) + bottom * fy) >> 16) & 255) << shift;
        }
        return result;
    }

    /**
     * G4: edits the current page in place. 11 flip horizontally, 12 vertically, 13 rotate 180, 14
     * rotate 90 clockwise, 15 rotate 270, 16 invert, 17 resize to p1 x p2, 18 crop to the inclusive
     * corners (p1, p2) and (p3, p4), 19 grayscale, 20 black and white. 0 when done.
     */
    static synchronized int edit(int command, int p1, int p2, int p3, int p4) {
        Image image = slots[1];
        if (image == null)
            return ERR_OPEN;
        int w = image.width, h = image.height;
        int[] src = image.pixels;
        int[] out = new int[w * h];
        int nw = w, nh = h;
        switch (command) {
            case 11:
            case 12:
            case 13:
                for (int y = 0; y < h; y++)
                    for (int x = 0; x < w; x++) {
                        int tx = command == 12 ? x : w - 1 - x;
                        int ty = command == 11 ? y : h - 1 - y;
                        out[ty * w + tx] = src[y * w + x];
                    }
                break;
            case 14:
            case 15:
                nw = h;
                nh = w;
                for (int y = 0; y < h; y++)
                    for (int x = 0; x < w; x++) {
                        int tx = command == 14 ? h - 1 - y : y;
                        int ty = command == 14 ? x : w - 1 - x;
                        out[ty * nw + tx] = src[y * w + x];
                    }
                break;
            case 16:
                for (int i = 0; i < src.length; i++)
                    out[i] = (src[i] & 0xFF000000) | (~src[i] & 0xFFFFFF);
                break;
            case 17: {
                if (p1 <= 0 || p2 <= 0)
                    return ERR_PARAMETER;
                BufferedImage from = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
                from.setRGB(0, 0, w, h, src, 0, w);
                BufferedImage to = new BufferedImage(p1, p2, BufferedImage.TYPE_INT_ARGB);
                java.awt.Graphics2D g = to.createGraphics();
                g.setRenderingHint(java.awt.RenderingHints.KEY_INTERPOLATION,
                        java.awt.RenderingHints.VALUE_INTERPOLATION_BILINEAR);
                g.drawImage(from, 0, 0, p1, p2, null);
                g.dispose();
                nw = p1;
                nh = p2;
                out = argbOf(to);
                break;
            }
            case 18:
                if (p1 < 0 || p2 < 0 || p3 < p1 || p4 < p2 || p3 >= w || p4 >= h)
                    return ERR_PARAMETER;
                nw = p3 - p1 + 1;
                nh = p4 - p2 + 1;
                out = new int[nw * nh];
                for (int y = 0; y < nh; y++)
                    System.arraycopy(src, (y + p2) * w + p1, out, y * nw, nw);
                break;
            case 19:
            case 20:
                for (int i = 0; i < src.length; i++) {
                    int p = src[i];
                    int lum = (((p >> 16) & 255) * 299 + ((p >> 8) & 255) * 587 + (p & 255) * 114) / 1000;
                    if (command == 20)
                        lum = lum < 128 ? 0 : 255;
                    out[i] = (p & 0xFF000000) | lum << 16 | lum << 8 | lum;
                }
                image.bitDepth = command == 19 ? 8 : 1;
                break;
            default:
                return ERR_PARAMETER;
        }
        image.setPixels(out, nw, nh);
        return 0;
    }

    /** A native failure with the code its caller expects. */
    public static final class DecodeException extends IOException {
        public final int code;

        public DecodeException(int code) {
            super("pil_lib error " + code);
            this.code = code;
        }
    }

    static int codeOf(IOException e) {
        return e instanceof DecodeException ? ((DecodeException) e).code : ERR_READ;
    }
}
