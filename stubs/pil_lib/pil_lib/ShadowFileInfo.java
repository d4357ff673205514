// Stand-in for the app's native imaging library pil_lib (libpil_lib.so, not in the sources):
// FileInfo's I natives, run as a Robolectric shadow. They describe the file shown in slot 1, after F5
// too: its image data through javax.imageio's metadata, its EXIF and GPS through android.media.ExifInterface.
package pil_lib;

import android.media.ExifInterface;

import com.ixvito.imageviewer.FileInfo;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.w3c.dom.Node;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Iterator;
import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.metadata.IIOMetadata;
import javax.imageio.stream.ImageInputStream;

@Implements(FileInfo.class)
public class ShadowFileInfo extends ShadowActivity {
    /** Compression names of javax.imageio, in the order of the array a3; any other is 11, unknown. */
    private static final String[] COMPRESSIONS = {"none|bi_rgb|bi_bitfields", "ccitt t\\.4", "ccitt t\\.6",
            "ccitt rle", "lzw", "jpeg|old jpeg", "packbits", "deflate|zlib", "bi_rle[48]", "jpeg2000"};

    /**
     * A number about the file in slot 1: 0 pages, 1 width, 2 height, 3 file type, 5 compression
     * (11 unknown), 6 bytes, 7 and 8 dpi, 9 page, 10 EXIF orientation, 11 bits per pixel, 12 GPS
     * altitude in m, 13 exposure 1/x s, 14 ISO, 15 f-number x10, 16 focal length x10 mm, 19 flash
     * fired (-1 absent), 20 exposure bias x10 (-100 absent), 21 light source, 22 metering (bit 0
     * spot, -1 absent), 26 and 27 EXIF image size, 28 JPEG SOF marker, 29 JPEG sampling of the
     * first component (h << 4 | v), 30 decode time in 1/100 ms, 31 photometric interpretation as
     * TIFF numbers it (-1 unknown). Other items answer 0 when the file lacks them.
     */
    @Implementation
    protected static int I1(int item) {
        Slots.Image image = Slots.described();
        if (image == null)
            return absent(item);
        switch (item) {
            case 0: return image.pageCount;
            case 1: return image.width;
            case 2: return image.height;
            case 3: return image.fileType;
            case 6: return (int) new File(image.path).length();
            case 9: return image.page;
            case 11: return image.bitDepth;
            case 30: return decodeTime(image);
            case 28:
            case 29: return image.fileType == Slots.JPEG ? fromJpegFrame(image.path, item) : 0;
            case 5:
            case 31: return image.fileType == Slots.JPEG ? fromJpegFrame(image.path, item) : fromImageIo(image, item);
            case 7:
            case 8: return fromImageIo(image, item);
            default: return fromExif(image.path, item);
        }
    }

    /**
     * A text about the file in slot 1, null when the file lacks it: 1 date taken, 4 path, 5 camera
     * make, 6 camera model, 7 latitude, 8 longitude, 9 software, 10 copyright, 11 description.
     */
    @Implementation
    protected static String I2(int item) {
        Slots.Image image = Slots.described();
        if (image == null)
            return item == 4 ? "" : null;
        if (item == 4)
            return image.path;
        ExifInterface exif = exif(image.path);
        if (exif == null)
            return null;
        switch (item) {
            case 1: return exif.getAttribute(ExifInterface.TAG_DATETIME_ORIGINAL);
            case 5: return exif.getAttribute(ExifInterface.TAG_MAKE);
            case 6: return exif.getAttribute(ExifInterface.TAG_MODEL);
            case 7:
            case 8: {
                float[] latLong = new float[2];
                if (!exif.getLatLong(latLong))
                    return null;
                float degrees = latLong[item - 7];
                String hemisphere = item == 7 ? (degrees < 0 ? "S" : "N") : (degrees < 0 ? "W" : "E");
                return String.format(java.util.Locale.US, "%.5f° %s", Math.abs(degrees), hemisphere);
            }
            case 9: return exif.getAttribute(ExifInterface.TAG_SOFTWARE);
            case 10: return exif.getAttribute(ExifInterface.TAG_COPYRIGHT);
            case 11: return exif.getAttribute(ExifInterface.TAG_IMAGE_DESCRIPTION);
            default: return null;
        }
    }

    /** What FileInfo takes for "the file has no such item". */
    private static int absent(int item) {
        return item == 19 || item == 22 || item == 31 ? -1 : item == 20 ? -100 : item == 5 ? 11 : 0;
    }

    private static ExifInterface exif(String path) {
        try {
            return new ExifInterface(path);
        } catch (IOException | RuntimeException e) {
            return null;
        }
    }

    private static int fromExif(String path, int item) {
        ExifInterface exif = exif(path);
        if (exif == null || exif.getAttribute(tagOf(item)) == null)
            return absent(item);
        double value = exif.getAttributeDouble(tagOf(item), 0);
        switch (item) {
            case 12: return (int) Math.round(exif.getAltitude(0));
            case 13: return value > 0 ? (int) Math.round(1 / value) : 0;
            case 15:
            case 16:
            case 20: return (int) Math.round(value * 10);
            case 19: return (int) value & 1;
            case 22: return value == 3 ? 1 : 0;
            default: return (int) value;
        }
    }

    private static String tagOf(int item) {
        switch (item) {
            case 10: return ExifInterface.TAG_ORIENTATION;
            case 12: return ExifInterface.TAG_GPS_ALTITUDE;
            case 13: return ExifInterface.TAG_EXPOSURE_TIME;
            case 14: return ExifInterface.TAG_ISO_SPEED_RATINGS;
            case 15: return ExifInterface.TAG_F_NUMBER;
            case 16: return ExifInterface.TAG_FOCAL_LENGTH;
            case 19: return ExifInterface.TAG_FLASH;
            case 20: return ExifInterface.TAG_EXPOSURE_BIAS_VALUE;
            case 21: return ExifInterface.TAG_LIGHT_SOURCE;
            case 22: return ExifInterface.TAG_METERING_MODE;
            case 26: return ExifInterface.TAG_PIXEL_X_DIMENSION;
            case 27: return ExifInterface.TAG_PIXEL_Y_DIMENSION;
            default: return "";
        }
    }

    /** How long a full decode of the page takes, in hundredths of a millisecond. */
    private static int decodeTime(Slots.Image image) {
        long start = System.nanoTime();
        try {
            Slots.open(image.path, image.page, 0, 0);
        } catch (IOException e) {
            return 0;
        }
        return (int) ((System.nanoTime() - start) / 10000);
    }

    /**
     * Items of a JPEG read from its frame header (SOFn): javax.imageio's JPEG metadata refuses a
     * file whose EXIF segment comes before its JFIF one, as ExifInterface writes them.
     */
    private static int fromJpegFrame(String path, int item) {
        try (DataInputStream in = new DataInputStream(new BufferedInputStream(new FileInputStream(path)))) {
            if (in.readUnsignedShort() != 0xFFD8)
                return absent(item);
            while (true) {
                int marker = in.readUnsignedShort();
                int length = in.readUnsignedShort();
                if (marker >= 0xFFC0 && marker <= 0xFFCF && marker != 0xFFC4 && marker != 0xFFC8 && marker != 0xFFCC) {
                    in.skipBytes(5);
                    int components = in.readUnsignedByte();
                    in.skipBytes(1);
                    int sampling = in.readUnsignedByte();
                    switch (item) {
                        case 5: return 5;
                        // FileInfo names the frame types baseline to lossless, SOF0 to SOF3
                        case 28: return marker <= 0xFFC3 ? marker & 0xFF : 0;
                        case 29: return sampling;
                        default: return components == 1 ? 1 : components == 4 ? 5 : 6;
                    }
                }
                in.skipBytes(length - 2);
            }
        } catch (IOException e) {
            return absent(item);
        }
    }

    /** Items read from the page's metadata; a PDF has none. */
    private static int fromImageIo(Slots.Image image, int item) {
        try (ImageInputStream in = ImageIO.createImageInputStream(new File(image.path))) {
            Iterator<ImageReader> readers = in == null ? null : ImageIO.getImageReaders(in);
            if (readers == null || !readers.hasNext())
                return absent(item);
            ImageReader reader = readers.next();
            try {
                reader.setInput(in);
                IIOMetadata meta = reader.getImageMetadata(image.page);
                Node standard = meta.getAsTree("javax_imageio_1.0");
                switch (item) {
                    case 5: {
                        String name = attr(child(standard, "Compression", "CompressionTypeName"), "value");
                        for (int i = 0; i < COMPRESSIONS.length; i++)
                            if (name != null && name.toLowerCase().matches(COMPRESSIONS[i]))
                                return i;
                        return 11;
                    }
                    case 7:
                    case 8: {
                        String size = attr(child(standard, "Dimension",
                                item == 7 ? "HorizontalPixelSize" : "VerticalPixelSize"), "value");
                        return size == null ? 0 : Math.round(25.4f / Float.parseFloat(size));
                    }
                    default: {
                        if ("Index".equals(attr(child(standard, "Data", "SampleFormat"), "value"))
                                || child(standard, "Chroma", "Palette") != null)
                            return 3;
                        String space = attr(child(standard, "Chroma", "ColorSpaceType"), "name");
                        int at = java.util.Arrays.asList("GRAY", "RGB", "", "", "CMYK", "YCbCr", "", "Lab")
                                .indexOf(space);
                        return at < 0 ? 2 : at + 1;
                    }
                }
            } finally {
                reader.dispose();
            }
        } catch (IOException | RuntimeException e) {
            return absent(item);
        }
    }

    private static Node child(Node node, String... path) {
        for (String name : path) {
            Node found = null;
            for (Node c = node == null ? null : node.getFirstChild(); c != null && found == null; c = c.getNextSibling())
                if (name.equals(c.getNodeName()))
                    found = c;
            node = found;
        }
        return node;
    }

    private static String attr(Node node, String name) {
        Node a = node == null || node.getAttributes() == null ? null : node.getAttributes().getNamedItem(name);
        return a == null ? null : a.getNodeValue();
    }
}
