/*
 * Drives the viewer activity Play under Robolectric through its options menu, its operations
 * dialog (dialog 2), its keys and its touches. Each test then checks the result on the drawn
 * screen, in files on disk, in started intents and in toasts. Helpers build test images with
 * ImageIO or PDFBox and open them through Host.pickInFileOpen. Colours are read back by mapping
 * fractions of the shown page to screen pixels through its PageState. Play's state lives in static
 * fields such as pageStates, dragMode and slideshowRunning, so every test starts from
 * Host.resetApp and ends with Host.stopApp.
 */
package com.ixvito.imageviewer;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.TextView;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriter;
import javax.imageio.stream.ImageOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** What Play's menu and keys do to the shown image and file. */
@RunWith(RobolectricTestRunner.class)
public class ViewerActionsTest {
    /**
     * Plain 24-bit RGB with no alpha byte, to match the 0xFFFFFF mask that at and centre apply to
     * screen pixels.
     */
    private static final int RED = 0xFF0000, GREEN = 0x00FF00, BLUE = 0x0000FF, WHITE = 0xFFFFFF;
    /** Dialog 2's radio buttons, in the order of its layout. */
    private static final int FIT = 2131427497, ACTUAL = 2131427498, FLIP_H = 2131427499, FLIP_V = 2131427500,
            ROT180 = 2131427501, ROT90 = 2131427502, ROT270 = 2131427503, INVERT = 2131427504, GRAY = 2131427505,
            BITONAL = 2131427506, GO = 2131427508, PAGE = 2131427509;

    /**
     * A fresh folder per test, so the file lists the browser shows hold only what that test
     * writes.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Before
    public void clearState() {
        // Play's state is static and outlives a test's activity, so it is reset before every test.
        Host.resetApp();
        // The shadowed wallpaper is static too; clearing it stops a bitmap left by an earlier test
        // from passing the wallpaper check.
        HostShadows.Wallpaper.wallpaper = null;
    }

    @After
    public void stopLoop() {
        // Ends the app started in the test, so nothing of it runs on into the next test's reset.
        Host.stopApp();
    }

    private static android.content.SharedPreferences prefs() {
        // The same default preferences whose ShareSize, LoopSlideshow and RecentList values change
        // Play's behaviour in the tests below.
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    /** The item of Play's options menu as onPrepareOptionsMenu leaves it. */
    private static MenuItem item(Play play, int id) {
        // The menu is built and prepared anew on each call, so an item's visibility reflects
        // Play's state now, not when an earlier menu was made.
        Menu menu = new RoboMenu(play);
        play.onCreateOptionsMenu(menu);
        play.onPrepareOptionsMenu(menu);
        return menu.findItem(id);
    }

    private static void choose(Play play, int id) {
        MenuItem item = item(play, id);
        // Fails the test when the item is hidden, since a hidden item could not be chosen from the
        // screen.
        assertTrue(item.isVisible());
        play.onOptionsItemSelected(item);
    }

    /** Opens dialog 2 from the menu and clicks the view given. */
    private static Dialog operation(Play play, int id) {
        // The same menu id opens dialog 2 for both operation and goToPage.
        choose(play, 2131427515);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // Clicking an operation's radio button applies it and closes the dialog, as the first test
        // checks. The dialog is returned so its views can still be read afterwards.
        dialog.findViewById(id).performClick();
        return dialog;
    }

    private static Dialog goToPage(Play play, String page) {
        choose(play, 2131427515);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(PAGE)).setText(page);
        // With a page out of range Go leaves the dialog open, which the page test relies on.
        dialog.findViewById(GO).performClick();
        return dialog;
    }

    /** The colour on screen at the image point (fx, fy), each a fraction of the shown page's size. */
    private static int at(Play play, double fx, double fy) {
        // Slot 1 holds the page on screen. The waits in these tests use slots 0 and 2 for the
        // previous and next pages, and slots 3 and 4 for the previous and next files.
        PageState p = Play.pageStates[1];
        Bitmap shot = Host.screen(play);
        // scale is image pixels per screen pixel times 256, so an image distance d, less the
        // scroll, becomes d * 256 / scale screen pixels from the page's offset. For example, an
        // 80-wide image fitted at scale 64 puts fx = .25, which is 20 image pixels, at 80 screen
        // pixels.
        return shot.getPixel(p.offsetX + (int) ((fx * p.width - p.scrollX) * 256 / p.scale),
                p.offsetY + (int) ((fy * p.height - p.scrollY) * 256 / p.scale)) & 0xFFFFFF;
    }

    /** The four quarters' colours, top left, top right, bottom left, bottom right. */
    private static String quarters(Play play) {
        // Lower-case hex in reading order, so an expected string reads as the picture's layout:
        // top row, then bottom row.
        return String.format("%06x %06x %06x %06x", at(play, .25, .25), at(play, .75, .25), at(play, .25, .75), at(play, .75, .75));
    }

    /**
     * The 2 in the index picks the bottom row and the 1 the right column, so in an 80 x 40 image
     * the pixel (50, 30) gets colors[3].
     */
    private static File quarters(File file, int w, int h, int... colors) throws IOException {
        BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < h; y++)
            for (int x = 0; x < w; x++)
                image.setRGB(x, y, colors[(y < h / 2 ? 0 : 2) + (x < w / 2 ? 0 : 1)]);
        assertTrue(ImageIO.write(image, "png", file));
        return file;
    }

    private static void key(Play play, int keyCode) {
        // Play gets both the key's down and up events, so a handler acting on either sees a whole
        // press.
        play.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        play.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
    }

    private static void press(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        // Runs work the button's handler posted to the main looper before the caller checks its
        // effects.
        Host.runMainLooper();
    }

    /** The file a share chooser started by Play offers. */
    private static Uri shared(Play play) {
        // Takes the next activity Play started off the shadow's queue. It must be a chooser
        // wrapping an ACTION_SEND, and the offered file is that send's EXTRA_STREAM.
        Intent chooser = shadowOf(play).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        return send.getParcelableExtra(Intent.EXTRA_STREAM);
    }

    @Test
    public void operationsFromDialogTwoAndTheRotateKeyChangeThePicture() throws Exception {
        File dir = tmp.newFolder("ops");
        // Four differently coloured quarters make every flip and rotation show up as its own order
        // in quarters.
        quarters(new File(dir, "q.png"), 80, 40, RED, GREEN, BLUE, WHITE);
        Play play = Host.pickInFileOpen(dir, 1);
        // a single file has no slideshow, and a PNG no decode limits
        Menu menu = new RoboMenu(play);
        play.onCreateOptionsMenu(menu);
        play.onPrepareOptionsMenu(menu);
        // The first lookup goes through the menu made here and the second through item's own fresh
        // menu; both see the same state.
        assertFalse(menu.findItem(2131427517).isVisible());
        assertFalse(item(play, 2131427530).isVisible());
        assertEquals("ff0000 00ff00 0000ff ffffff", quarters(play));
        Dialog dialog = operation(play, FLIP_H);
        StringBuilder labels = new StringBuilder();
        // The ids from FIT to BITONAL are consecutive, so this reads all ten radio labels in
        // layout order from the dialog operation already clicked.
        for (int id = FIT; id <= BITONAL; id++)
            labels.append(((RadioButton) dialog.findViewById(id)).getText()).append(", ");
        assertEquals("Fit to screen, Actual size, Flip horizontally, Flip vertically, Rotate 180°, Rotate 90°, "
                + "Rotate 270°, Invert colours, Grayscale, Black and white, ", labels.toString());
        assertEquals(View.VISIBLE, dialog.findViewById(BITONAL).getVisibility());
        assertFalse(dialog.isShowing());
        // A horizontal flip swaps left and right: red green / blue white becomes green red / white
        // blue.
        assertEquals("00ff00 ff0000 ffffff 0000ff", quarters(play));
        operation(play, FLIP_V);
        // Flipping that vertically swaps the rows; the two flips together make a half turn of the
        // original.
        assertEquals("ffffff 0000ff 00ff00 ff0000", quarters(play));
        operation(play, ROT180);
        // A further half turn brings back the original layout.
        assertEquals("ff0000 00ff00 0000ff ffffff", quarters(play));
        operation(play, ROT90);
        // A quarter turn swaps the sides, so the 80 x 40 image becomes 40 wide.
        assertEquals(40, Play.pageStates[1].width);
        // Blue red / white green is the original turned clockwise: the old bottom left is now top
        // left.
        assertEquals("0000ff ff0000 ffffff 00ff00", quarters(play));
        operation(play, ROT270);
        assertEquals(80, Play.pageStates[1].width);
        assertEquals("ff0000 00ff00 0000ff ffffff", quarters(play));
        // The R key gives the same clockwise quarter turn as ROT90.
        key(play, KeyEvent.KEYCODE_R);
        assertEquals("0000ff ff0000 ffffff 00ff00", quarters(play));
        key(play, KeyEvent.KEYCODE_R);
        // Three more presses complete a full turn, leaving the image 80 wide again for the fit
        // check.
        key(play, KeyEvent.KEYCODE_R);
        key(play, KeyEvent.KEYCODE_R);
        operation(play, ACTUAL);
        // Actual size is scale 256: one image pixel per screen pixel, counted in 256ths.
        assertEquals(256, Play.pageStates[1].scale);
        operation(play, FIT);
        // Fitting the 80-wide image to the screen width gives 80 * 256 / screenWidth, truncated.
        assertEquals((80 << 8) / Play.screenWidth, Play.pageStates[1].scale);
        operation(play, INVERT);
        // Inverting maps each channel c to 255 - c: red becomes cyan, white becomes black.
        assertEquals("00ffff ff00ff ffff00 000000", quarters(play));
        operation(play, GRAY);
        // These grays match luma weights .299, .587 and .114, truncated. Cyan is .701 of 255, or
        // 178.8, shown b2; magenta is .413, or 105.3, shown 69; yellow is .886, or 225.9, shown
        // e1.
        assertEquals("b2b2b2 696969 e1e1e1 000000", quarters(play));
        assertEquals(8, Play.pageStates[1].bitDepth);
        operation(play, BITONAL);
        // Of the grays 178, 105, 225 and 0, black and white keeps 178 and 225 as white and 105 and
        // 0 as black, so its threshold lies between 105 and 178.
        assertEquals("ffffff 000000 ffffff 000000", quarters(play));
        // a 1-bit image is offered neither grayscale nor black and white
        dialog = operation(play, FIT);
        assertEquals(View.GONE, dialog.findViewById(GRAY).getVisibility());
        assertEquals(View.GONE, dialog.findViewById(BITONAL).getVisibility());
        assertEquals(View.VISIBLE, dialog.findViewById(INVERT).getVisibility());
        // back in the browser, the folder now holds more files: the same menu offers the slideshow
        Host.writeThree(dir);
        key(play, KeyEvent.KEYCODE_BACK);
        Host.pick(play, 0, 1, 1);
        // The menu made at the start is prepared again against the new folder contents.
        play.onPrepareOptionsMenu(menu);
        assertTrue(menu.findItem(2131427517).isVisible());
    }

    @Test
    public void goToPageShowsThePageAndRefusesNumbersOutOfRange() throws Exception {
        File dir = tmp.newFolder("pages");
        // One TIFF writer writes all three pages as a single multi-page sequence.
        ImageWriter writer = ImageIO.getImageWritersByFormatName("tiff").next();
        try (ImageOutputStream out = ImageIO.createImageOutputStream(new File(dir, "doc.tif"))) {
            writer.setOutput(out);
            writer.prepareWriteSequence(null);
            // Each page's left half carries its colour and the right half is white, so a
            // horizontal flip moves the colour to the right.
            for (int color : new int[] {RED, GREEN, BLUE}) {
                BufferedImage page = new BufferedImage(60, 40, BufferedImage.TYPE_INT_RGB);
                for (int x = 0; x < 60; x++)
                    for (int y = 0; y < 40; y++)
                        page.setRGB(x, y, x < 30 ? color : WHITE);
                writer.writeToSequence(new IIOImage(page, null, null), null);
            }
            writer.endWriteSequence();
        }
        Play play = Host.pickInFileOpen(dir, 1);
        Dialog dialog = goToPage(play, "3");
        assertFalse(dialog.isShowing());
        // pageIndex counts from 0, so typed page 3 is index 2.
        assertEquals(2, Play.pageStates[1].pageIndex);
        assertEquals(BLUE, at(play, .25, .5));
        // Go with a page out of range, or none, after an operation: no page change, no operation
        operation(play, FLIP_H);
        assertEquals(BLUE, at(play, .75, .5));
        // Above the range, below it, empty, and too large for an int are all refused the same way.
        for (String page : new String[] {"4", "0", "", "99999999999"}) {
            dialog = goToPage(play, page);
            assertEquals("Page 3 of 3", ((TextView) dialog.findViewById(2131427507)).getText().toString());
            assertTrue(dialog.isShowing());
            assertEquals(2, Play.pageStates[1].pageIndex);
            // Blue still on the right shows Go applied no operation; a second horizontal flip
            // would have moved blue back to the left.
            assertEquals(BLUE, at(play, .75, .5));
            // Cancelling closes the refused dialog, so the next goToPage opens and reads a fresh
            // one.
            dialog.cancel();
        }
        assertEquals("Enter a page number from 1 to 3", ShadowToast.getTextOfLatestToast());
        goToPage(play, "1");
        assertEquals(RED, at(play, .25, .5));
    }

    /** Three one-colour files a, b, c, picked at a. */
    private Play pickFirstOfThree() throws IOException {
        File dir = tmp.newFolder("three");
        Host.writeThree(dir);
        Play play = Host.pickInFileOpen(dir, 1);
        // Waiting for slot 4, the next file, lets a slide or key move start without waiting on a
        // load.
        Host.waitUntil(() -> Play.pageStates[4].loaded);
        return play;
    }

    private static int centre(Play play) {
        return Host.screen(play).getPixel(Play.screenWidth / 2, Play.screenHeight / 2) & 0xFFFFFF;
    }

    /**
     * Lets the slideshow make its next slide and answers the colour it then shows. PlaybackLoop's
     * ticks take no real time here, so after each slide the test holds the slideshow's count, as a
     * paused activity does, until the next file is preloaded, as the delay leaves time for on a device.
     * The screen is drawn once the slide has run to its end: the fade's last frame on the way sets the
     * alpha that the new slide is drawn with, and a device's last frame comes near the end, while a
     * draw just after the start leaves alpha 0.
     */
    private static int nextSlide(Play play) {
        // Unpausing lets the playback loop count towards the next slide.
        Play.activityPaused = false;
        // dragMode 7 marks a slide under way, the same state the fade test sets by hand.
        Host.waitUntil(() -> Play.dragMode == 7);
        // Pausing again holds the count, so the following slide cannot start before this one is
        // checked.
        Play.activityPaused = true;
        // Waits until the slide has moved a whole screen width.
        Host.waitUntil(() -> Math.abs(Play.horizontalDragOffset) >= Play.screenWidth);
        // Drawing the screen here finishes the slide, after which dragMode goes back to 0.
        Host.waitUntil(() -> Host.screen(play) != null && Play.dragMode == 0);
        int color = centre(play);
        // Waits for the new next file to preload before the caller lets another slide start.
        Host.waitUntil(() -> Play.pageStates[4].loaded);
        return color;
    }

    /** Lets the loop run on for a while: a stopped slideshow stays where it is. */
    private static void assertStaysAt(Play play, int color) throws InterruptedException {
        Play.activityPaused = false;
        Thread.sleep(100);
        Host.runMainLooper();
        // With the count free for 100 ms and posted work done, a running slideshow would have
        // begun another slide; dragMode 0 and the same colour show none did.
        assertEquals(0, Play.dragMode);
        assertEquals(color, centre(play));
    }

    private static AlertDialog touch(Play play) {
        long t = SystemClock.uptimeMillis();
        // A single touch-down at the centre; during a slideshow it raises the stop question,
        // returned as the latest alert dialog.
        play.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, Play.screenWidth / 2f, Play.screenHeight / 2f, 0));
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void slideshowAdvancesAsksBeforeStoppingAndEndsWhereItStarted() throws Exception {
        Play play = pickFirstOfThree();
        choose(play, 2131427517);
        // Starting at a, the first slide shows b's green.
        assertEquals(GREEN, nextSlide(play));
        AlertDialog question = touch(play);
        assertEquals("Stop the slideshow?", shadowOf(question).getMessage().toString());
        // Answering no keeps the slideshow running on to c's blue.
        press(question, DialogInterface.BUTTON_NEGATIVE);
        assertEquals(BLUE, nextSlide(play));
        // A key move during the slideshow asks the same question; answering yes stops it on blue.
        key(play, KeyEvent.KEYCODE_DPAD_RIGHT);
        press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
        assertStaysAt(play, BLUE);
        // S resumes; the slideshow wraps to the first file, where it started, and ends there
        key(play, KeyEvent.KEYCODE_S);
        assertEquals("Slideshow started", ShadowToast.getTextOfLatestToast());
        // From c the slideshow wraps to a, the file it started on, and stops itself there.
        assertEquals(RED, nextSlide(play));
        assertFalse(Play.slideshowRunning);
        assertStaysAt(play, RED);
    }

    /** Halfway through a slide with the fade, before the next picture is drawn in, the shown one is half faded out. */
    @Test
    public void fadeDrawsTheShownPictureFadingOut() throws Exception {
        Play play = pickFirstOfThree();
        // With the app's loop stopped, nothing moves the state set below, so the screen is drawn
        // at exactly that moment of a slide.
        Host.stopApp();
        Play.slideshowRunning = true;
        Play.dragMode = 7;
        // An offset of half the screen width is halfway through the slide.
        Play.horizontalDragOffset = -Play.screenWidth / 2;
        // Alpha 0x80 is about half of 255: picture a's red, drawn half faded out, before the next
        // picture comes in.
        assertEquals(0x80FF0000, Host.screen(play).getPixel(Play.screenWidth / 2, Play.screenHeight / 2));
    }

    @Test
    public void loopedSlideshowGoesOnPastItsStartUntilTheSlideshowKey() throws Exception {
        prefs().edit().putBoolean("LoopSlideshow", true).commit();
        Play play = pickFirstOfThree();
        key(play, KeyEvent.KEYCODE_S);
        assertEquals(GREEN, nextSlide(play));
        assertEquals(BLUE, nextSlide(play));
        // With looping on, wrapping back to a does not end the slideshow; it goes on to green
        // again.
        assertEquals(RED, nextSlide(play));
        assertEquals(GREEN, nextSlide(play));
        key(play, KeyEvent.KEYCODE_S);
        assertEquals("Slideshow stopped", ShadowToast.getTextOfLatestToast());
        assertStaysAt(play, GREEN);
    }

    /** Moves to the next file by key and draws until the slide is done. */
    private static void nextFile(Play play) {
        Host.waitUntil(() -> Play.pageStates[4].loaded);
        key(play, KeyEvent.KEYCODE_DPAD_RIGHT);
        // The move is done once a frame is drawn, no slide is under way and the new shown file has
        // loaded.
        Host.waitUntil(() -> Host.screen(play) != null && Play.dragMode == 0 && Play.pageStates[1].loaded);
    }

    @Test
    public void shareSendsTheFileAndShareWithOptionsACopyThatReplacesTheLastOne() throws Exception {
        File dir = tmp.newFolder("photos");
        // a.jpg is 1280 x 480, red on the left half and blue on the right; b and c are small green
        // files, one JPEG and one PNG.
        File a = Host.writeImage(new File(dir, "a.jpg"), "jpeg", 1280, 480, RED, BLUE);
        Host.writeImage(new File(dir, "b.jpg"), "jpeg", 64, 48, GREEN);
        Host.writeImage(new File(dir, "c.png"), "png", 64, 48, GREEN);
        prefs().edit().putInt("ShareSize", 5).commit();
        Play play = Host.pickInFileOpen(dir, 1);
        choose(play, 2131427518);
        // Plain share offers the file itself.
        assertEquals(Uri.fromFile(a), shared(play));
        choose(play, 2131427519);
        // The copy is written to external storage as the name with _1 before the extension.
        File copyA = new File(Environment.getExternalStorageDirectory(), "a_1.jpg");
        assertEquals(Uri.fromFile(copyA), shared(play));
        BufferedImage read = ImageIO.read(copyA);
        // With ShareSize 5 the copy comes out at half of 1280 x 480.
        assertEquals("640x240", read.getWidth() + "x" + read.getHeight());
        // each channel rounded to 0 or 255, as JPEG keeps them near
        assertEquals(RED, ((read.getRGB(100, 120) & 0x808080) >> 7) * 255);
        assertEquals(BLUE, ((read.getRGB(540, 120) & 0x808080) >> 7) * 255);

        prefs().edit().putInt("ShareSize", 0).commit();
        nextFile(play);
        choose(play, 2131427519);
        File copyB = new File(Environment.getExternalStorageDirectory(), "b_1.jpg");
        assertEquals(Uri.fromFile(copyB), shared(play));
        // With ShareSize 0 the copy keeps b's full 64-pixel width.
        assertEquals(64, ImageIO.read(copyB).getWidth());
        // Making b's copy removed a's, so only the latest copy remains.
        assertFalse(copyA.exists());
        // share with options is for JPEGs only
        nextFile(play);
        assertFalse(item(play, 2131427519).isVisible());
    }

    @Test
    public void wallpaperGetsTheImageAtMostTwiceTheScreenWide() throws Exception {
        File dir = tmp.newFolder("wall");
        Host.writeImage(new File(dir, "w.png"), "png", 1280, 960, RED, BLUE);
        Play play = Host.pickInFileOpen(dir, 1);
        choose(play, 2131427525);
        Bitmap wall = HostShadows.Wallpaper.wallpaper;
        // The width is twice the screen width and the height keeps 1280:960, hence 960 * w / 1280.
        int w = 2 * Play.screenWidth;
        assertEquals(w + "x" + 960 * w / 1280, wall.getWidth() + "x" + wall.getHeight());
        // A quarter across lies in the red half; three quarters across, near the bottom, lies in
        // the blue half.
        assertEquals(0xFFFF0000, wall.getPixel(w / 4, 10));
        assertEquals(0xFF0000FF, wall.getPixel(3 * w / 4, wall.getHeight() - 10));
        assertEquals("Wallpaper set from w.png", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void deleteAsksThenDeletesTheShownFile() throws Exception {
        File dir = tmp.newFolder("del");
        assertTrue(new File(dir, "sub").mkdir());
        File a = Host.writeImage(new File(dir, "a.png"), "png", 64, 48, RED);
        File b = Host.writeImage(new File(dir, "b.png"), "png", 64, 48, GREEN);
        File c = Host.writeImage(new File(dir, "c.png"), "png", 64, 48, BLUE);
        // the folder's first entry is the subfolder; a is shown
        Play play = Host.pickInFileOpen(dir, 2);
        assertEquals(RED, centre(play));
        choose(play, 2131427528);
        AlertDialog question = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Delete a.png?", shadowOf(question).getMessage().toString());
        // Answering no leaves the file in place.
        press(question, DialogInterface.BUTTON_NEGATIVE);
        assertTrue(a.exists());
        choose(play, 2131427528);
        press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
        assertFalse(a.exists());
        assertTrue(b.exists() && c.exists());
        // After deleting, Play starts the file browser for a result with request code 1.
        ShadowActivity.IntentForResult browser = shadowOf(play).getNextStartedActivityForResult();
        assertEquals(FileOpen.class.getName(), browser.intent.getComponent().getClassName());
        assertEquals(1, browser.requestCode);
    }

    @Test
    public void decodeLimitBarsRedrawThePdfPageAndResetRestoresIt() throws Exception {
        File dir = tmp.newFolder("pdf");
        try (PDDocument doc = new PDDocument()) {
            // A first page of 200 x 100 points, red on the left half and blue on the right; the
            // next two pages are blank, 100 x 300 and 100 x 100.
            PDPage page = new PDPage(new PDRectangle(200, 100));
            doc.addPage(page);
            try (PDPageContentStream content = new PDPageContentStream(doc, page)) {
                content.setNonStrokingColor(1f, 0f, 0f);
                content.addRect(0, 0, 100, 100);
                content.fill();
                content.setNonStrokingColor(0f, 0f, 1f);
                content.addRect(100, 0, 100, 100);
                content.fill();
            }
            doc.addPage(new PDPage(new PDRectangle(100, 300)));
            doc.addPage(new PDPage(new PDRectangle(100, 100)));
            doc.save(new File(dir, "doc.pdf"));
        }
        Play play = Host.pickInFileOpen(dir, 1);
        choose(play, 2131427530);
        Dialog dialog = ShadowDialog.getLatestDialog();
        SeekBar width = dialog.findViewById(2131427397);
        TextView label = dialog.findViewById(2131427400);
        int limit = Play.pageStates[1].limitWidth;
        // 200 * 150 / 72 is 416, truncated from 416.67.
        assertEquals(200 * 150 / 72, limit);
        assertEquals(limit, width.getProgress());
        int w = Play.screenWidth, y = Play.screenHeight / 2;
        assertEquals(BLUE, Host.screen(play).getPixel(3 * w / 4, y) & 0xFFFFFF);
        // half the width: the page is drawn again, at half the size
        width.setProgress(limit / 2);
        // Both limits read 208: the width is 416 / 2, and the height limit is 100 * 150 / 72, also
        // 208, so it did not change.
        assertEquals("Width limit = " + limit / 2 + ", Height limit = " + limit / 2, label.getText().toString());
        Bitmap shot = Host.screen(play);
        // The page now covers only the screen's left half, with red an eighth across and blue
        // three eighths across, just under its top edge.
        assertEquals(RED, shot.getPixel(w / 8, Play.pageStates[1].offsetY + 2) & 0xFFFFFF);
        assertEquals(BLUE, shot.getPixel(3 * w / 8, Play.pageStates[1].offsetY + 2) & 0xFFFFFF);
        // Three quarters across, past the page, the pixel's colour bits are 0.
        assertEquals(0, shot.getPixel(3 * w / 4, y) & 0xFFFFFF);
        // Reset puts the width bar back to 416; the height limit stays 208.
        dialog.findViewById(2131427399).performClick();
        assertEquals(limit, width.getProgress());
        assertEquals("Width limit = " + limit + ", Height limit = " + limit / 2, label.getText().toString());
        assertEquals(BLUE, Host.screen(play).getPixel(3 * w / 4, y) & 0xFFFFFF);
        // the next page keeps the file's type, and Reset gives it its own limits
        Host.waitUntil(() -> Play.pageStates[2].loaded);
        key(play, KeyEvent.KEYCODE_DPAD_DOWN);
        // The turn is over when dragMode is back to 0 on page index 1 and the page after it has
        // loaded.
        Host.waitUntil(() -> Play.dragMode == 0 && Play.pageStates[1].pageIndex == 1 && Play.pageStates[2].loaded);
        assertFalse(item(play, 2131427524).isVisible());
        choose(play, 2131427530);
        dialog.findViewById(2131427399).performClick();
        // For the 100 x 300 page, Reset gives 100 * 150 / 72 = 208 and 300 * 150 / 72 = 625.
        assertEquals("Width limit = " + 100 * 150 / 72 + ", Height limit = " + 300 * 150 / 72, label.getText().toString());
    }

    @Test
    public void clearRecentListEmptiesTheRecentFiles() throws Exception {
        File dir = tmp.newFolder("recent");
        File a = Host.writeImage(new File(dir, "a.png"), "png", 64, 48, RED);
        // Seeds the recent-file preferences with a single entry, a's path.
        prefs().edit().putInt("RecentFileCount", 1).putString("recent0", a.getPath()).commit();
        Play play = Host.pickInFileOpen(dir, 1);
        choose(play, 2131427523);
        // With RecentList on, BACK starts the recent list for a result instead of the file
        // browser.
        prefs().edit().putBoolean("RecentList", true).commit();
        key(play, KeyEvent.KEYCODE_BACK);
        Intent list = shadowOf(play).getNextStartedActivityForResult().intent;
        // Built from the intent Play started, the recent list shows what the cleared preferences
        // now hold.
        RecentList recent = Robolectric.buildActivity(RecentList.class, list).setup().get();
        assertEquals(0, recent.getListView().getAdapter().getCount());
    }
}
