/*
 * Robolectric tests that drive Play through its options menu into the crop, resize, save-as and
 * save-as-PDF screens. They fill in those screens as a user would, hand the results back to Play,
 * and then check the shown image, the toasts from Play's writer thread, and the files written and
 * shared. Images are written to a temporary folder and opened through the recent list, and written
 * files are read back with ImageIO or PDFBox. Each screen needs the same order of steps: choose
 * starts it, Robolectric builds it from the started intent, and handBack returns its result to
 * Play.
 */
package com.ixvito.imageviewer;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import javax.imageio.ImageIO;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.rendering.PDFRenderer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The editing screens started from Play's menu: crop, resize, save as, save as PDF. */
@RunWith(RobolectricTestRunner.class)
public class EditingTest {
    /**
     * Each test's images and folders live here and are deleted afterwards, so names such as a.png
     * can repeat from test to test.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Before
    public void clearState() {
        // SaveAs and SaveAsPDF keep their adapters and listings in static fields that outlive a
        // test. SaveAsPDFFileAdapter reads a directory only when fileList is null, so nulling
        // these makes each test's screens list their folders afresh.
        Host.resetApp();
        SaveAs.fileListAdapter = null;
        SaveAs.fileList = null;
        SaveAsPDF.fileListAdapter = null;
        SaveAsPDF.fileList = null;
    }

    @After
    public void stopLoop() {
        // JUnit runs this after every test, even a failed one, so Host.stopApp always runs before
        // the next test's reset.
        Host.stopApp();
    }

    /**
     * Play showing file, picked from the recent list (so no file browser was ever created), on a
     * device with 512 MB free: Play saves a PDF only when it has twice the file's size free.
     */
    private static Play view(File file) {
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        // 512L << 20 is 512 × 1,048,576 = 536,870,912 bytes.
        memory.availMem = 512L << 20;
        shadowOf((ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE))
                .setMemoryInfo(memory);
        // With only one recent entry, pointing at file, row 0 of the recent list clicked below is
        // this file.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("RecentList", true).putInt("RecentFileCount", 1)
                .putString("recent0", file.getAbsolutePath()).commit();
        Play play = Host.startAfterLicence();
        // This takes the request Play made for the recent list at start-up; its intent builds the
        // RecentList screen, and the same request is later answered by handBack.
        ShadowActivity.IntentForResult list = shadowOf(play).getNextStartedActivityForResult();
        RecentList recent = Robolectric.buildActivity(RecentList.class, list.intent).setup().get();
        shadowOf(recent.getListView()).performItemClick(0);
        handBack(play, list, recent);
        // Slot 1 is the current page, so callers get a Play whose image is already loaded.
        Host.waitUntil(() -> Play.pageStates[1].loaded);
        return play;
    }

    /** Chooses a visible item of Play's options menu and answers the screen it starts. */
    private static ShadowActivity.IntentForResult choose(Play play, int id) {
        Menu menu = new RoboMenu(play);
        // Create and then prepare is the order Android uses, so items hidden during prepare show
        // as not visible.
        play.onCreateOptionsMenu(menu);
        play.onPrepareOptionsMenu(menu);
        MenuItem item = menu.findItem(id);
        // Fails the test if Play hid the item for the current image, rather than selecting a
        // hidden item.
        assertTrue(item.isVisible());
        play.onOptionsItemSelected(item);
        // The returned request's requestCode shows which screen Play asked for, for example 9 for
        // crop, and its intent builds that screen.
        return shadowOf(play).getNextStartedActivityForResult();
    }

    /** Hands the finished screen's result back to Play. */
    private static void handBack(Play play, ShadowActivity.IntentForResult started, Activity screen) {
        // Only a screen that has called finish passes a result on.
        assertTrue(screen.isFinishing());
        // The result goes to Play with the original request, as if the screen had closed on a
        // device.
        shadowOf(play).receiveResult(started.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void type(Activity activity, int id, String text) {
        // The field gets focus before its text is set, as it would for a user typing into it.
        activity.findViewById(id).requestFocus();
        ((TextView) activity.findViewById(id)).setText(text);
    }

    private static void select(Activity activity, int id, int position) {
        ((Spinner) activity.findViewById(id)).setSelection(position);
        // Spinner selection callbacks arrive through the main looper. Idling runs them before the
        // caller checks their effect, such as the filename extension after a format change.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Waits for Play's writer thread to report with a toast, and answers its text. Counted in real
     * sleeps: the clock this package reads is Robolectric's, which PlaybackLoop runs fast.
     */
    private static String reported(int toasts) throws InterruptedException {
        // Up to 4000 passes of 5 ms, about 20 seconds of real time, before the assert below fails.
        for (int i = 0; i < 4000 && ShadowToast.shownToastCount() <= toasts; i++) {
            // Each pass runs whatever the writer thread has posted to the main looper by then.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        // toasts is the count read before the save was triggered, so only a new toast passes.
        // Callers must read the count before that point.
        assertTrue(ShadowToast.shownToastCount() > toasts);
        return ShadowToast.getTextOfLatestToast();
    }

    /** The file a share chooser started by Play offers. */
    private static File shared(Play play) {
        // Play starts a chooser that wraps the SEND intent. The File is built from the path of the
        // wrapped intent's EXTRA_STREAM uri.
        Intent chooser = shadowOf(play).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        return new File(((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
    }

    /** The file a share chooser started by Play offers, checking the type that it is offered as. */
    private static File sharedAs(Play play, String type) {
        // peek leaves the chooser queued, so shared can still take it.
        assertEquals(type, ((Intent) shadowOf(play).peekNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT)).getType());
        return shared(play);
    }

    /** Destroys a save screen while another is shown, then draws the other's first row as bound before. */
    private static void drawAfter(ActivityController<?> destroyed, ListView shown, int iconId) {
        // The row, and its icon, are built before the other screen is destroyed. Drawing
        // afterwards checks that the icon still draws once that screen has ended.
        ImageView icon = shown.getAdapter().getView(0, null, shown).findViewById(iconId);
        destroyed.destroy();
        // An 8x8 canvas is enough to make the drawable draw its bitmap.
        icon.getDrawable().draw(new Canvas(Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888)));
    }

    /** Each channel within 8 of the expected colour's, as a lossy encoder keeps them. */
    private static void assertNear(int expected, int actual) {
        // Shifts 0, 8 and 16 pick blue, green and red, and alpha is not compared. For example,
        // 0x0000FF against 0x0503F9 passes, since the differences of 5, 3 and 6 are all within 8.
        for (int shift = 0; shift < 24; shift += 8)
            assertEquals(expected >> shift & 255, actual >> shift & 255, 8);
    }

    private static void touch(Activity activity, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        activity.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    @Test
    public void cropSelectedByDragAndTypingIsShownAtItsSize() throws Exception {
        // The later checks expect columns 50-149 to show green on the left and blue on the right:
        // the second and third colours given here.
        File file = Host.writeImage(tmp.newFile("a.png"), "png", 200, 100, 0xFF0000, 0x00FF00, 0x0000FF, 0xFFFF00);
        Play play = view(file);
        ShadowActivity.IntentForResult started = choose(play, R.id.menu_crop);
        // The result handed back is matched to Play's request code 9.
        assertEquals(9, started.requestCode);
        Crop crop = Robolectric.buildActivity(Crop.class, started.intent).setup().get();
        assertEquals("Selection size: 200x100", text(crop, R.id.outloc));
        // drag the left edge 10 view pixels right
        float y = Crop.topOffset + (crop.cropRect.top + crop.cropRect.bottom) / 2f;
        // y is the vertical middle of the selection, shifted by Crop.topOffset, so the touch lands
        // on the left edge and not on a corner.
        touch(crop, MotionEvent.ACTION_DOWN, crop.cropRect.left, y);
        touch(crop, MotionEvent.ACTION_MOVE, crop.cropRect.left + 10, y);
        touch(crop, MotionEvent.ACTION_UP, crop.cropRect.left + 10, y);
        // Ten view pixels move the edge to image column 6, so the width falls from 200 to 194.
        assertEquals("6", text(crop, R.id.cropleft));
        assertEquals("Selection size: 194x100", text(crop, R.id.outloc));
        // Columns 50 to 149 inclusive give 100 and rows 20 to 79 give 60, hence 100x60.
        type(crop, R.id.cropleft, "50");
        type(crop, R.id.cropright, "149");
        type(crop, R.id.croptop, "20");
        type(crop, R.id.cropbottom, "79");
        assertEquals("Selection size: 100x60", text(crop, R.id.outloc));
        crop.findViewById(R.id.button_save).performClick();
        handBack(play, started, crop);
        // Crop's result replaces the current page with the cropped image.
        assertEquals(100, Play.pageStates[1].width);
        assertEquals(60, Play.pageStates[1].height);
        Bitmap shot = Host.screen(play);
        // The quarter and three-quarter points of the screen fall in the green and blue halves of
        // the cropped image as Play shows it.
        int w = Play.screenWidth, h = Play.screenHeight;
        assertEquals(0xFF00FF00, shot.getPixel(w / 4, h / 2));
        assertEquals(0xFF0000FF, shot.getPixel(3 * w / 4, h / 2));
    }

    @Test
    public void cropBoundsAreClampedResetRestoresAndCancelKeepsTheImage() throws Exception {
        Play play = view(Host.writeImage(tmp.newFile("a.png"), "png", 200, 100, 0xFF0000));
        ShadowActivity.IntentForResult started = choose(play, R.id.menu_crop);
        Crop crop = Robolectric.buildActivity(Crop.class, started.intent).setup().get();
        // The right edge is clamped to the last column, 199. A top typed below the bottom leaves
        // one row: with bottom 30 and top 80, selTop ends at 30 and the size reads 200x1.
        type(crop, R.id.cropright, "99999999999");
        type(crop, R.id.cropbottom, "30");
        type(crop, R.id.croptop, "80");
        assertEquals("Selection size: 200x1", text(crop, R.id.outloc));
        assertEquals(199, Crop.selRight);
        assertEquals(30, Crop.selTop);
        // Reset brings back the whole image, columns 0-199 by rows 0-99.
        crop.findViewById(R.id.button_reset).performClick();
        assertEquals("199", text(crop, R.id.cropright));
        assertEquals("Selection size: 200x100", text(crop, R.id.outloc));
        // Cancel returns RESULT_CANCELED, so Play keeps its 200x100 image.
        crop.findViewById(R.id.button_cancel).performClick();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(crop).getResultCode());
        handBack(play, started, crop);
        assertEquals(200, Play.pageStates[1].width);
        assertEquals(100, Play.pageStates[1].height);
    }

    @Test
    public void resizedImageIsShownAndItsSharedCopyWritten() throws Exception {
        Play play = view(Host.writeImage(tmp.newFile("a.png"), "png", 200, 100, 0xFF0000, 0x0000FF));
        ShadowActivity.IntentForResult started = choose(play, R.id.menu_resize);
        // Play asks for Resize with request code 8.
        assertEquals(8, started.requestCode);
        Resize resize = Robolectric.buildActivity(Resize.class, started.intent).setup().get();
        assertEquals("Original size: 200 x 100", text(resize, R.id.rs_originalsize));
        // Preset 2 fills in 320 by 240; switching back to preset 0 comes before a size is typed.
        select(resize, R.id.rs_presets, 2);
        assertEquals("320", text(resize, R.id.rs_new_width));
        assertEquals("240", text(resize, R.id.rs_new_height));
        select(resize, R.id.rs_presets, 0);
        type(resize, R.id.rs_new_width, "100");
        // With proportions kept, a width of 100 out of 200 halves the height of 100 to 50.
        assertEquals("50", text(resize, R.id.rs_new_height));
        ((CheckBox) resize.findViewById(R.id.rs_share_new_file)).setChecked(true);
        // Read before the save, so reported waits for this save's own toast.
        int toasts = ShadowToast.shownToastCount();
        resize.findViewById(R.id.rs_ok_button).performClick();
        handBack(play, started, resize);
        assertEquals(100, Play.pageStates[1].width);
        assertEquals(50, Play.pageStates[1].height);
        Bitmap shot = Host.screen(play);
        assertEquals(0xFFFF0000, shot.getPixel(Play.screenWidth / 4, Play.screenHeight / 2));
        // The image was resized on screen and the shared copy was written, both from the same
        // result.
        assertEquals("Resized image saved", reported(toasts));
        File copy = shared(play);
        // The shared copy of a resized PNG is a TIFF, which ImageIO reads back below.
        assertTrue(copy.getName().endsWith(".tif"));
        BufferedImage written = ImageIO.read(copy);
        assertEquals(100, written.getWidth());
        // Column 75 of 100 is in the right half, which comes from the original's blue half.
        assertNear(0x0000FF, written.getRGB(75, 25));
    }

    @Test
    public void resizeRefusesABadOrUnchangedSize() throws Exception {
        Play play = view(Host.writeImage(tmp.newFile("a.png"), "png", 200, 100, 0xFF0000));
        Resize resize = Robolectric.buildActivity(Resize.class, choose(play, R.id.menu_resize).intent).setup().get();
        ((CheckBox) resize.findViewById(R.id.rs_proportional)).performClick();
        // Proportions are off after the click above, so width and height take independent values;
        // 40000 is above the 32767 limit the toast states.
        type(resize, R.id.rs_new_width, "40000");
        type(resize, R.id.rs_new_height, "100");
        resize.findViewById(R.id.rs_ok_button).performClick();
        assertEquals("Width and height must each be between 1 and 32767 pixels", ShadowToast.getTextOfLatestToast());
        // 200 by 100 is the current size, so Resize refuses it and stays open.
        type(resize, R.id.rs_new_width, "200");
        resize.findViewById(R.id.rs_ok_button).performClick();
        assertEquals("The new size is the same as the current size", ShadowToast.getTextOfLatestToast());
        assertFalse(resize.isFinishing());
    }

    @Test
    public void saveAsWritesTheChosenFormatInTheChosenFolderAndSharesIt() throws Exception {
        File dir = tmp.newFolder("pictures");
        File sub = new File(dir, "b-dir");
        assertTrue(sub.mkdir());
        File image = Host.writeImage(new File(dir, "a.png"), "png", 200, 100, 0xFF0000, 0x0000FF);
        // CurrentDir points at pictures and CurrentSaveDir at its subfolder. SaveAs opens in the
        // save folder, as the label check shows.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("CurrentDir", dir.getPath()).putString("CurrentSaveDir", sub.getPath()).commit();
        Play play = view(image);
        ShadowActivity.IntentForResult started = choose(play, R.id.menu_save_as);
        assertEquals(7, started.requestCode);
        ActivityController<SaveAs> first = Robolectric.buildActivity(SaveAs.class, started.intent).setup();
        SaveAs saveAs = first.get();
        assertEquals(sub.getPath(), text(saveAs, R.id.label_path));
        ListView list = saveAs.findViewById(R.id.file_listview);
        // Row 0 is "..", which moves from b-dir up to pictures.
        shadowOf(list).performItemClick(0);
        assertEquals(dir.getPath(), text(saveAs, R.id.label_path));
        View row = list.getAdapter().getView(1, null, list);
        // In pictures, row 1 is b-dir even though a.png comes before it by name.
        assertEquals("b-dir", ((TextView) row.findViewById(R.id.recentitemname)).getText().toString());
        // The suggested name is the image's base name with the default format's extension.
        assertEquals("a.tif", text(saveAs, R.id.EditFilename));
        // Format 2 changes the extension to .jpg, and compression 3 is then chosen for it. Both
        // come back in the result as FileFormat 2 and Compression 3.
        select(saveAs, R.id.format_spinner, 2);
        select(saveAs, R.id.bps_spinner, 3);
        assertEquals("a.jpg", text(saveAs, R.id.EditFilename));
        ((CheckBox) saveAs.findViewById(R.id.shareAfterSave)).setChecked(true);
        saveAs.findViewById(R.id.button_save).performClick();
        Intent result = shadowOf(saveAs).getResultIntent();
        // The path joins the folder being shown, pictures, and not the starting save folder.
        assertEquals(new File(dir, "a.jpg").getPath(), result.getStringExtra("FileName"));
        assertEquals(2, result.getIntExtra("FileFormat", -1));
        assertEquals(3, result.getIntExtra("Compression", -1));
        handBack(play, started, saveAs);
        int toasts = ShadowToast.shownToastCount();
        assertEquals("File saved", reported(toasts));
        File written = shared(play);
        assertEquals(new File(dir, "a.jpg"), written);
        BufferedImage read = ImageIO.read(written);
        assertEquals(200, read.getWidth());
        // Column 150 lies in the blue half. The JPEG is compared within a tolerance because its
        // encoding is lossy.
        assertNear(0x0000FF, read.getRGB(150, 50));
        // saved again as a PDF while the first screen is still there: its end leaves the icons shown
        ShadowActivity.IntentForResult again = choose(play, R.id.menu_save_as);
        SaveAs second = Robolectric.buildActivity(SaveAs.class, again.intent).setup().get();
        drawAfter(first, second.findViewById(R.id.file_listview), R.id.saveasitemicon);
        // Format 1 writes a PDF, shared with the application/pdf type.
        select(second, R.id.format_spinner, 1);
        select(second, R.id.bps_spinner, 2);
        second.findViewById(R.id.button_save).performClick();
        handBack(play, again, second);
        assertEquals("File saved", reported(ShadowToast.shownToastCount()));
        assertEquals(new File(dir, "a.pdf"), sharedAs(play, "application/pdf"));
    }

    @Test
    public void saveAsAsksBeforeOverwritingAndWritesOtherDepthsOnlyWhenAllowed() throws Exception {
        File dir = tmp.newFolder("pictures");
        Host.writeImage(new File(dir, "b.png"), "png", 10, 10, 0);
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("CurrentSaveDir", dir.getPath()).putInt("SaveAsFormat", 0).putInt("SaveAsCompression0", 6).commit();
        Play play = view(Host.writeImage(new File(dir, "a.png"), "png", 200, 100, 0xFF0000, 0xFFFFFF));
        ShadowActivity.IntentForResult started = choose(play, R.id.menu_save_as);
        SaveAs saveAs = Robolectric.buildActivity(SaveAs.class, started.intent).setup().get();
        assertEquals(6, ((Spinner) saveAs.findViewById(R.id.bps_spinner)).getSelectedItemPosition());
        // Format 3's extension turns the typed name b into the existing b.png, so Save asks first,
        // and the negative answer leaves the screen open.
        select(saveAs, R.id.format_spinner, 3);
        type(saveAs, R.id.EditFilename, "b");
        saveAs.findViewById(R.id.button_save).performClick();
        AlertDialog question = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("b: This file already exists. Overwrite it?", shadowOf(question).getMessage().toString());
        question.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(saveAs.isFinishing());
        // Format 0 with compression 0 is refused for a 32bpp image, and the toast names the depth.
        select(saveAs, R.id.format_spinner, 0);
        select(saveAs, R.id.bps_spinner, 0);
        saveAs.findViewById(R.id.button_save).performClick();
        assertEquals("This format and compression cannot be used at the image's bit depth (32bpp)", ShadowToast.getTextOfLatestToast());
        ((CheckBox) saveAs.findViewById(R.id.autoBPP)).setChecked(true);
        // With autoBPP checked, the same choice is saved at a depth the format accepts, here 1 bit
        // per pixel: red becomes black and white stays white.
        saveAs.findViewById(R.id.button_save).performClick();
        handBack(play, started, saveAs);
        assertEquals("File saved", reported(ShadowToast.shownToastCount()));
        BufferedImage read = ImageIO.read(new File(dir, "b.tif"));
        assertEquals(1, read.getColorModel().getPixelSize());
        assertEquals(0xFF000000, read.getRGB(50, 50));
        assertEquals(0xFFFFFFFF, read.getRGB(150, 50));
    }

    @Test
    public void resizedPdfPageIsSharedAsAPdf() throws Exception {
        File file = tmp.newFile("doc.pdf");
        // A blank one-page PDF of 200 by 100 points, built with PDFBox.
        try (PDDocument doc = new PDDocument()) {
            doc.addPage(new PDPage(new PDRectangle(200, 100)));
            doc.save(file);
        }
        Play play = view(file);
        ShadowActivity.IntentForResult started = choose(play, R.id.menu_resize);
        Resize resize = Robolectric.buildActivity(Resize.class, started.intent).setup().get();
        // Only the width is typed. The height check below compares with the height Play now shows
        // rather than a fixed number.
        type(resize, R.id.rs_new_width, "100");
        ((CheckBox) resize.findViewById(R.id.rs_share_new_file)).setChecked(true);
        resize.findViewById(R.id.rs_ok_button).performClick();
        // The count is read before handBack, which is when Play receives the result and starts
        // saving.
        int toasts = ShadowToast.shownToastCount();
        handBack(play, started, resize);
        assertEquals("Resized image saved", reported(toasts));
        File copy = shared(play);
        // A resized PDF page is shared as a one-page PDF with the new width of 100.
        assertTrue(copy.getName().endsWith(".pdf"));
        try (PDDocument doc = Loader.loadPDF(copy)) {
            assertEquals(1, doc.getNumberOfPages());
            assertEquals(100, doc.getPage(0).getMediaBox().getWidth(), 0);
            assertEquals(Play.pageStates[1].height, doc.getPage(0).getMediaBox().getHeight(), 0);
        }
    }

    @Test
    public void saveAsPdfWritesThePagesOfTheFileAfterAskingToOverwrite() throws Exception {
        File dir = tmp.newFolder("pictures");
        // sub becomes row 1, and an empty doc.pdf exists, so the overwrite question appears later.
        assertTrue(new File(dir, "sub").mkdir());
        assertTrue(new File(dir, "doc.pdf").createNewFile());
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("CurrentDir", dir.getPath()).commit();
        Play play = view(Host.writeImage(new File(dir, "a.png"), "png", 200, 100, 0xFF0000, 0x0000FF));
        ShadowActivity.IntentForResult started = choose(play, R.id.menu_save_pdf);
        // Play asks for SaveAsPDF with request code 10.
        assertEquals(10, started.requestCode);
        // the screen started twice: the older one's end leaves the icons shown
        ActivityController<SaveAsPDF> older = Robolectric.buildActivity(SaveAsPDF.class, started.intent).setup();
        // The second screen reuses the static listing the first one loaded, since fileList is
        // already set.
        SaveAsPDF saveAs = Robolectric.buildActivity(SaveAsPDF.class, started.intent).setup().get();
        drawAfter(older, saveAs.findViewById(R.id.file_listview), R.id.fileImage);
        // The suggested name is the image's base name with .pdf.
        assertEquals("a.pdf", text(saveAs, R.id.EditFilename));
        ListView list = saveAs.findViewById(R.id.file_listview);
        // Row 1 enters sub, and row 0 then goes back up to pictures.
        shadowOf(list).performItemClick(1);
        assertEquals(new File(dir, "sub").getPath(), text(saveAs, R.id.label_path));
        shadowOf(list).performItemClick(0);
        assertEquals(dir.getPath(), text(saveAs, R.id.label_path));
        // Typing doc matches the existing doc.pdf, and the positive answer overwrites it.
        type(saveAs, R.id.EditFilename, "doc");
        ((CheckBox) saveAs.findViewById(R.id.shareAfterSave)).setChecked(true);
        saveAs.findViewById(R.id.button_save).performClick();
        AlertDialog question = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("doc: This file already exists. Overwrite it?", shadowOf(question).getMessage().toString());
        question.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling runs the dialog's follow-up on the main looper before the screen is checked as
        // finishing.
        shadowOf(Looper.getMainLooper()).idle();
        handBack(play, started, saveAs);
        assertEquals("File saved", reported(ShadowToast.shownToastCount()));
        File written = sharedAs(play, "application/pdf");
        assertEquals(new File(dir, "doc.pdf"), written);
        try (PDDocument doc = Loader.loadPDF(written)) {
            assertEquals(1, doc.getNumberOfPages());
            // renderImage draws at 72 dpi, so the 200-point-wide page gives 200 pixels: the left
            // half red and the right half blue, like the image.
            BufferedImage page = new PDFRenderer(doc).renderImage(0);
            assertEquals(200, page.getWidth());
            assertNear(0xFF0000, page.getRGB(50, 50));
            assertNear(0x0000FF, page.getRGB(150, 50));
        }
    }
}
