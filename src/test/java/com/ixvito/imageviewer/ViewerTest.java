/*
 * Checks what Play shows: images picked in the file browser or sent by another app, fitted or
 * scaled by view mode, stepped through by keys and swipes, pages turned, zoomed and panned, and
 * GIF frames played. Helpers build key and motion events and send them straight to Play, and write
 * single- or multi-page images with ImageIO. Checks read Play's static state, such as pageStates,
 * dragMode and fileList, and read pixels from Host.screen. Host.waitUntil lets background loading
 * and slides finish before each check.
 */
package com.ixvito.imageviewer;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ViewGroup;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageTypeSpecifier;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.metadata.IIOMetadata;
import javax.imageio.metadata.IIOMetadataNode;
import javax.imageio.stream.ImageOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Viewing: images opened in Play and what its screen shows. */
@RunWith(RobolectricTestRunner.class)
public class ViewerTest {
    private static final int RED = 0xFF0000, GREEN = 0x00FF00, BLUE = 0x0000FF;

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    /**
     * A folder made in the device's shared storage by the sent-file test; stopLoop deletes its
     * files and then the folder.
     */
    private File storage;

    @Before
    public void clearState() {
        Host.resetApp();
    }

    @After
    public void stopLoop() throws IOException {
        Host.stopApp();
        // Only files directly inside are deleted before the folder itself, matching the flat
        // folder the test makes.
        if (storage != null)
            for (File f : storage.listFiles())
                Files.delete(f.toPath());
        if (storage != null)
            Files.delete(storage.toPath());
    }

    /** Three one-colour files a, b, c picked at b: a and c are preloaded as its neighbours. */
    private Play pickMiddleOfThree() throws IOException {
        File dir = tmp.newFolder("three");
        Host.writeThree(dir);
        Play play = Host.pickInFileOpen(dir, 2);
        // Slots 3 and 4 hold the previous and next files.
        Host.waitUntil(() -> Play.pageStates[3].loaded && Play.pageStates[4].loaded);
        return play;
    }

    private static int centre(Play play) {
        return Host.screen(play).getPixel(Play.screenWidth / 2, Play.screenHeight / 2) & 0xFFFFFF;
    }

    private static void key(Play play, int keyCode) {
        play.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        play.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
    }

    /** One finger from (x0, y0) to (x1, y1) in steps. */
    private static void swipe(Play play, float x0, float y0, float x1, float y1) {
        long t = SystemClock.uptimeMillis();
        play.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y0, 0));
        // Four moves, each a quarter of the way and 100 ms apart in event time, then the lift at
        // 500 ms.
        for (int i = 1; i <= 4; i++)
            play.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 100, MotionEvent.ACTION_MOVE,
                    x0 + (x1 - x0) * i / 4, y0 + (y1 - y0) * i / 4, 0));
        play.dispatchTouchEvent(MotionEvent.obtain(t, t + 500, MotionEvent.ACTION_UP, x1, y1, 0));
    }

    /** Lets the slide run to its end; drawing the screen then completes a file switch. */
    private static void finishSlide(Play play) {
        // Either the slide has already ended or it has covered a whole screen width.
        Host.waitUntil(() -> Play.dragMode == 0 || Math.abs(Play.horizontalDragOffset) >= Play.screenWidth);
        // Drawing the screen completes the file switch, after which dragMode returns to 0.
        Host.screen(play);
        Host.waitUntil(() -> Play.dragMode == 0 && Play.pageStates[1].loaded);
    }

    private static void writeSequence(File file, String format, int[] delays, BufferedImage... images) throws IOException {
        ImageWriter writer = ImageIO.getImageWritersByFormatName(format).next();
        ImageWriteParam param = writer.getDefaultWriteParam();
        try (ImageOutputStream out = ImageIO.createImageOutputStream(file)) {
            writer.setOutput(out);
            writer.prepareWriteSequence(null);
            for (int i = 0; i < images.length; i++) {
                // The default metadata for each image's type is the base the delay is added to,
                // when one is given.
                IIOMetadata meta = writer.getDefaultImageMetadata(ImageTypeSpecifier.createFromRenderedImage(images[i]), param);
                if (delays != null) {
                    // The GIF native tree takes a GraphicControlExtension; with delays null, as
                    // for TIFF, nothing is added.
                    String name = meta.getNativeMetadataFormatName();
                    IIOMetadataNode root = (IIOMetadataNode) meta.getAsTree(name);
                    IIOMetadataNode control = new IIOMetadataNode("GraphicControlExtension");
                    control.setAttribute("disposalMethod", "none");
                    control.setAttribute("userInputFlag", "FALSE");
                    control.setAttribute("transparentColorFlag", "FALSE");
                    // GIF delays are in hundredths of a second, so 100 ms is written as 10.
                    control.setAttribute("delayTime", String.valueOf(delays[i] / 10));
                    control.setAttribute("transparentColorIndex", "0");
                    root.appendChild(control);
                    // The edited tree replaces the metadata, which is then written with the frame.
                    meta.setFromTree(name, root);
                }
                writer.writeToSequence(new IIOImage(images[i], null, meta), param);
            }
            writer.endWriteSequence();
        }
    }

    private static BufferedImage solid(int width, int height, int rgb) {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < height; y++)
            for (int x = 0; x < width; x++)
                image.setRGB(x, y, rgb);
        return image;
    }

    @Test
    public void imagePickedInFileOpenIsShownFitted() throws Exception {
        File dir = tmp.newFolder("pictures");
        // 200 x 100, red on the left half and blue on the right.
        Host.writeImage(new File(dir, "a.png"), "png", 200, 100, RED, BLUE);
        Play play = Host.pickInFileOpen(dir, 1);
        Bitmap shot = Host.screen(play);
        int w = Play.screenWidth, h = Play.screenHeight;
        // 200 x 100 fitted to the width: 100 rows scaled by w / 200, centred vertically
        int shown = 100 * w / 200;
        assertEquals(0xFFFF0000, shot.getPixel(w / 4, h / 2));
        assertEquals(0xFF0000FF, shot.getPixel(3 * w / 4, h / 2));
        // Two rows above the top edge is background; two rows below it is the picture.
        assertNotEquals(0xFFFF0000, shot.getPixel(w / 4, (h - shown) / 2 - 2));
        assertEquals(0xFFFF0000, shot.getPixel(w / 4, (h - shown) / 2 + 2));
        assertEquals("a.png", Play.overlayText);
    }

    @Test
    public void unreadableFileShowsErrorImageAndToast() throws Exception {
        File dir = tmp.newFolder("pictures");
        // Bytes that are not a PNG make the load fail.
        Files.write(new File(dir, "bad.png").toPath(), "not an image".getBytes());
        Play play = Host.pickInFileOpen(dir, 1);
        // The error picture is a bundled asset; its width and a pixel near its left edge, at mid
        // height, are compared with what Play shows.
        BufferedImage error = ImageIO.read(RuntimeEnvironment.getApplication().getAssets().open("error.png"));
        assertEquals(error.getWidth(), Play.pageStates[1].width);
        assertEquals(error.getRGB(2, error.getHeight() / 2) & 0xFFFFFF,
                Host.screen(play).getPixel(Play.pageStates[1].offsetX + 2, Play.screenHeight / 2) & 0xFFFFFF);
        assertTrue(ShadowToast.getTextOfLatestToast().endsWith(new File(dir, "bad.png").getPath()));
    }

    @Test
    public void fileSentByAnotherAppIsShownWithItsFolderAsNeighbours() throws Exception {
        // Another app hands over a path in the device's shared storage.
        storage = new File("/storage/emulated/0/viewer-test-" + System.nanoTime());
        assertTrue(storage.mkdirs());
        int[] colours = {RED, GREEN, BLUE};
        for (int i = 0; i < 3; i++)
            Host.writeImage(new File(storage, "p" + i + ".png"), "png", 64, 48, colours[i]);
        File sent = new File(storage, "p1.png");
        Host.installFromStore();
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("FirstTime", false).putString("AnnouncementVersion", "1.0").commit();
        Play play = Host.startPlay(new Intent(Intent.ACTION_VIEW, Uri.fromFile(sent))).get();
        // Each neighbour wait applies only where that neighbour exists: there is no previous file
        // when p1 comes first, and no next file when it comes last.
        Host.waitUntil(() -> Play.pageStates[1].loaded && Play.fileCount == 3
                && (Play.currentIndex == 0 || Play.pageStates[3].loaded) && (Play.currentIndex == 2 || Play.pageStates[4].loaded));
        assertEquals(GREEN, centre(play));
        // The folder's order is the one listFiles gives; the next file is the one after p1 in it.
        int next = Play.currentIndex < 2 ? Play.currentIndex + 1 : Play.currentIndex - 1;
        // Names run p0 to p2, so the digit after the p indexes colours.
        int expected = colours[Play.fileList[next].getName().charAt(1) - '0'];
        // Right to left moves to the next file; left to right moves to the previous one.
        if (next > Play.currentIndex)
            swipe(play, Play.screenWidth * 0.9f, 200, Play.screenWidth * 0.1f, 200);
        else
            swipe(play, Play.screenWidth * 0.1f, 200, Play.screenWidth * 0.9f, 200);
        finishSlide(play);
        assertEquals(expected, centre(play));

        // Cleared before each new start of Play.
        Play.appRunning = false;
        Intent send = new Intent(Intent.ACTION_SEND).setType("image/png").putExtra(Intent.EXTRA_STREAM, Uri.fromFile(sent));
        play = Host.startPlay(send).get();
        Host.waitUntil(() -> Play.pageStates[1].loaded);
        assertEquals(GREEN, centre(play));

        // a media Uri that the media store has no row for, nor content: the browser opens instead
        Play.appRunning = false;
        // Registers EmptyMediaStore for the media authority, so the content Uri below finds no
        // row.
        Robolectric.setupContentProvider(EmptyMediaStore.class, "media");
        play = Host.startPlay(new Intent(Intent.ACTION_VIEW, Uri.parse("content://media/sdcard/images/7"))).get();
        assertEquals(FileOpen.class.getName(), shadowOf(play).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }

    /** A media store with no rows and no files. */
    public static class EmptyMediaStore extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // A cursor with the requested columns and no rows, so every lookup finds nothing.
            return new MatrixCursor(projection);
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void keysMoveBetweenFilesAndBackReturnsToTheList() throws Exception {
        Play play = pickMiddleOfThree();
        assertEquals(GREEN, centre(play));
        key(play, KeyEvent.KEYCODE_DPAD_RIGHT);
        finishSlide(play);
        assertEquals(BLUE, centre(play));
        // Waits for slot 3, the previous file, to load before moving back.
        Host.waitUntil(() -> Play.pageStates[3].loaded);
        key(play, KeyEvent.KEYCODE_DPAD_LEFT);
        finishSlide(play);
        assertEquals(GREEN, centre(play));
        Host.waitUntil(() -> Play.pageStates[3].loaded);
        // A left-to-right swipe goes to the previous file, a.
        swipe(play, Play.screenWidth * 0.1f, 200, Play.screenWidth * 0.9f, 200);
        finishSlide(play);
        assertEquals(RED, centre(play));

        key(play, KeyEvent.KEYCODE_BACK);
        ShadowActivity.IntentForResult back = shadowOf(play).getNextStartedActivityForResult();
        assertEquals(FileOpen.class.getName(), back.intent.getComponent().getClassName());
        // Position is a's place in the browser's list; b was picked at 2.
        assertEquals(1, back.intent.getIntExtra("Position", -1));
    }

    @Test
    public void pagesTurnBySwipeAndKeysWithErrorSoundAtTheEnds() throws Exception {
        // The shadow media player needs media info for a source before it can play; every source
        // gets a 200 ms length.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(200, 0));
        ShadowMediaPlayer[] sound = new ShadowMediaPlayer[1];
        // Keeps the last player created, which the error sound at the end uses.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> sound[0] = shadow);
        File dir = tmp.newFolder("pages");
        // Pages of different sizes: each is shown fitted at its own size.
        writeSequence(new File(dir, "doc.tif"), "tiff", null,
                solid(40, 80, RED), solid(80, 40, GREEN), solid(60, 60, BLUE));
        Play play = Host.pickInFileOpen(dir, 1);
        assertEquals(3, Play.pageStates[1].pageCount);
        Host.waitUntil(() -> Play.pageStates[2].loaded);
        // Slot 2 holds the next page, here the 80-wide green one.
        assertEquals(80, Play.pageStates[2].width);
        assertEquals(RED, centre(play));

        key(play, KeyEvent.KEYCODE_DPAD_DOWN);
        Host.waitUntil(() -> Play.dragMode == 0 && Play.pageStates[1].pageIndex == 1);
        assertEquals(GREEN, centre(play));
        assertEquals(80, Play.pageStates[1].width);
        Host.waitUntil(() -> Play.pageStates[2].loaded);
        // A swipe from bottom to top turns to the next page.
        swipe(play, 100, Play.screenHeight * 0.9f, 100, Play.screenHeight * 0.1f);
        Host.waitUntil(() -> Play.dragMode == 0 && Play.pageStates[1].pageIndex == 2);
        assertEquals(BLUE, centre(play));

        // At the last page, DOWN stays put and starts the error sound.
        key(play, KeyEvent.KEYCODE_DPAD_DOWN);
        assertEquals(2, Play.pageStates[1].pageIndex);
        assertEquals(ShadowMediaPlayer.State.STARTED, sound[0].getState());
        // Slot 0, the previous page, is loaded before UP.
        Host.waitUntil(() -> Play.pageStates[0].loaded);
        key(play, KeyEvent.KEYCODE_DPAD_UP);
        Host.waitUntil(() -> Play.dragMode == 0 && Play.pageStates[1].pageIndex == 1);
        assertEquals(GREEN, centre(play));
    }

    @Test
    public void zoomAndPanByTapsPinchKeysControlsAndWheel() throws Exception {
        File dir = tmp.newFolder("zoom");
        Host.writeImage(new File(dir, "wide.png"), "png", 1280, 480, RED, GREEN, BLUE, RED);
        Play play = Host.pickInFileOpen(dir, 1);
        int fit = Play.pageStates[1].scale;
        // The fit scale is 1280 * 256 / screenWidth.
        assertEquals((1280 << 8) / Play.screenWidth, fit);

        // double tap: actual size around the tap, then back to the fit
        long t = SystemClock.uptimeMillis();
        float y = Play.screenHeight / 2f;
        play.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, y, 0));
        play.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 10, y, 0));
        play.dispatchTouchEvent(MotionEvent.obtain(t + 100, t + 100, MotionEvent.ACTION_DOWN, 10, y, 0));
        play.dispatchTouchEvent(MotionEvent.obtain(t + 100, t + 150, MotionEvent.ACTION_UP, 10, y, 0));
        // Two taps 100 ms apart at x = 10 give actual size, scale 256.
        assertEquals(256, Play.pageStates[1].scale);
        assertEquals(RED, centre(play));
        // a drag pans: the picture follows the finger. A touch-down within 250 ms of the second
        // tap's (t + 100) counts as another double tap, so the drag comes after that
        ShadowSystemClock.advanceBy(Duration.ofMillis(350));
        int scrollX = Play.pageStates[1].scrollX;
        swipe(play, 300, y, 100, y);
        // At scale 256, a 200-pixel drag to the left scrolls 200 image pixels to the right.
        assertEquals(scrollX + 200, Play.pageStates[1].scrollX);
        key(play, KeyEvent.KEYCODE_DPAD_RIGHT);
        // The right key pans by half a screen width.
        assertEquals(scrollX + 200 + Play.screenWidth / 2, Play.pageStates[1].scrollX);
        key(play, KeyEvent.KEYCODE_ENTER);
        // ENTER returns to the fit.
        assertEquals(fit, Play.pageStates[1].scale);

        // zoom keys, the zoom controls and the wheel step around the centre
        key(play, KeyEvent.KEYCODE_EQUALS);
        int in = Play.pageStates[1].scale;
        // A smaller scale means fewer image pixels per screen pixel, so zooming in lowers it.
        assertTrue(in < fit);
        key(play, KeyEvent.KEYCODE_MINUS);
        assertTrue(Play.pageStates[1].scale > in);
        ViewGroup controls = (ViewGroup) play.findViewById(2131427440);
        int before = Play.pageStates[1].scale;
        // Child 1 of the zoom controls zooms in.
        controls.getChildAt(1).performClick();
        assertTrue(Play.pageStates[1].scale < before);
        MotionEvent.PointerProperties pp = new MotionEvent.PointerProperties();
        pp.id = 0;
        pp.toolType = MotionEvent.TOOL_TYPE_MOUSE;
        MotionEvent.PointerCoords pc = new MotionEvent.PointerCoords();
        pc.setAxisValue(MotionEvent.AXIS_VSCROLL, 1f);
        before = Play.pageStates[1].scale;
        // A mouse scroll event with a positive vertical axis zooms in.
        play.onGenericMotionEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_SCROLL, 1,
                new MotionEvent.PointerProperties[] {pp}, new MotionEvent.PointerCoords[] {pc}, 0, 0, 1f, 1f, 0, 0,
                InputDevice.SOURCE_MOUSE, 0));
        assertTrue(Play.pageStates[1].scale < before);

        // two fingers moving apart zoom in
        before = Play.pageStates[1].scale;
        pinch(play, 100, 200);
        assertTrue(Play.pageStates[1].scale < before);
    }

    private static void pinch(Play play, float from, float to) {
        long t = SystemClock.uptimeMillis();
        float cx = Play.screenWidth / 2f, cy = Play.screenHeight / 2f;
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[2];
        for (int i = 0; i < 2; i++) {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = i;
        }
        // Finger spacings are 100, 125, 150, 175 and 200; the first event puts the second finger
        // down and the rest move both.
        for (float d = from; d <= to; d += (to - from) / 4) {
            MotionEvent.PointerCoords a = new MotionEvent.PointerCoords(), b = new MotionEvent.PointerCoords();
            a.x = cx - d / 2;
            b.x = cx + d / 2;
            a.y = b.y = cy;
            // The pointer index 1 goes in the action's index bits, from bit 8 up.
            play.onTouchEvent(MotionEvent.obtain(t, t, d == from ? MotionEvent.ACTION_POINTER_DOWN | (1 << 8) : MotionEvent.ACTION_MOVE,
                    2, props, new MotionEvent.PointerCoords[] {a, b}, 0, 0, 1f, 1f, 0, 0, 0, 0));
        }
    }

    @Test
    public void viewModesScaleToTheScreenAndZoomStopsAt800Percent() throws Exception {
        File dir = tmp.newFolder("tall");
        // a tall image, narrower than the screen
        Host.writeImage(new File(dir, "tall.png"), "png", 100, 940, GREEN);
        Play play = Host.pickInFileOpen(dir, 1);
        int w = Play.screenWidth, h = Play.screenHeight;
        PageState page = Play.pageStates[1];
        // fit: the whole height shows, centred across
        assertEquals((940 << 8) / h, page.scale);
        // The shown width, (100 << 8) / scale, is centred within w.
        assertEquals((w - (100 << 8) / page.scale) / 2, page.offsetX);
        // Mode 2 fits the width: scale 100 * 256 / w and no side offset.
        play.applyViewMode(1, 2, 0, 0);
        assertEquals((100 << 8) / w, page.scale);
        assertEquals(0, page.offsetX);
        // fill: the smaller ratio, scrolled to the middle of the long side
        play.applyViewMode(1, 3, 0, 0);
        assertEquals((100 << 8) / w, page.scale);
        // The shown height less the screen height, halved, is turned from screen pixels back into
        // image pixels by scale / 256.
        assertEquals(((940 << 8) / page.scale - h) / 2 * page.scale / 256, page.scrollY);
        play.applyViewMode(1, 4, 0, 0);
        // Mode 4 is actual size, centred across.
        assertEquals(256, page.scale);
        assertEquals((w - 100) / 2, page.offsetX);
        assertEquals(GREEN, centre(play));
        for (int i = 0; i < 40; i++)
            key(play, KeyEvent.KEYCODE_EQUALS);
        // Forty presses stop at 32: 256 / 32 is 8 times, or 800 percent.
        assertEquals(32, page.scale);
    }

    @Test
    public void animatedGifPlaysItsFrames() throws Exception {
        File dir = tmp.newFolder("anim");
        // Two 32 x 32 frames, red then blue, 100 ms each.
        writeSequence(new File(dir, "blink.gif"), "gif", new int[] {100, 100},
                solid(32, 32, RED), solid(32, 32, BLUE));
        Play play = Host.pickInFileOpen(dir, 1);
        assertTrue(Play.pageStates[1].animated);
        Set<Integer> seen = new HashSet<>();
        // add returns false for a repeat, so the wait ends only once both colours have been seen.
        Host.waitUntil(() -> seen.add(centre(play)) && seen.size() == 2);
        assertEquals(new HashSet<>(Arrays.asList(RED, BLUE)), seen);
    }
}
