/*
 * Tests Play's other activities under Robolectric. Each test seeds the default preferences or
 * writes images into a temporary folder, and reaches Play through Host helpers. It then clicks
 * menu items, keys or buttons and builds the activity Play asked for from its recorded intent.
 * Finally it checks what that activity shows or stores. Host.resetApp before and Host.stopApp
 * after each test keep static state from leaking between tests. Helpers pull the started intent of
 * a given class, write JPEGs with EXIF tags, pad files to an exact size, and flatten list rows
 * into text so whole screens compare as one string.
 */
package com.ixvito.imageviewer;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.media.ExifInterface;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.MapView;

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
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.text.SimpleDateFormat;
import java.util.Date;
import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriter;
import javax.imageio.stream.ImageOutputStream;

import static android.media.ExifInterface.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The other screens: file information, map, about, help, announcements, settings, keys, recent files. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Before
    public void clearState() {
        Host.resetApp();
    }

    @After
    public void stopLoop() {
        Host.stopApp();
    }

    private static SharedPreferences prefs() {
        // These are the app's default preferences, taken from the application so they can be
        // seeded before any activity exists.
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    /** The activity of that class the app started last; those started after it are passed over. */
    private static Intent next(Activity from, Class<?> type) {
        Intent intent;
        // Each call removes one intent from the shadow's queue, so intents passed over here are
        // gone for later calls. Intents with no component are passed over as well.
        do
            intent = shadowOf(from).getNextStartedActivity();
        while (intent != null && (intent.getComponent() == null
                || !intent.getComponent().getClassName().equals(type.getName())));
        // An empty queue gives null, which fails here and names the class that was expected.
        assertNotNull(type.getSimpleName() + " was not started", intent);
        return intent;
    }

    /** A JPEG with the EXIF tags given as name, value pairs. */
    private static File jpeg(File file, String... tags) throws IOException {
        // The image is written first because ExifInterface edits an existing JPEG; the tags are
        // added on top of it.
        Host.writeImage(file, "jpeg", 64, 48, 0xFF0000, 0x0000FF);
        ExifInterface exif = new ExifInterface(file.getPath());
        // Tags come as name and value pairs, so an odd count throws ArrayIndexOutOfBoundsException
        // on the last name.
        for (int i = 0; i < tags.length; i += 2)
            exif.setAttribute(tags[i], tags[i + 1]);
        // Nothing reaches the file until saveAttributes runs.
        exif.saveAttributes();
        return file;
    }

    /** Makes file that many bytes long, with zeros after its image. */
    private static void padTo(File file, int length) throws IOException {
        // The file must be shorter than the target, so padding only adds bytes and the image stays
        // intact.
        assertTrue(file.length() < length);
        try (RandomAccessFile out = new RandomAccessFile(file, "rw")) {
            // setLength fills with zero bytes up to the exact size FileInfo reports. For example,
            // 2047 bytes is 1.999 K, which shows as 1.99K.
            out.setLength(length);
        }
    }

    /** FileInfo's rows as "label: value" lines, with the values that vary from run to run masked. */
    private static String rows(FileInfo info, File file) {
        ListView list = info.getListView();
        ListAdapter adapter = list.getAdapter();
        StringBuilder shown = new StringBuilder();
        for (int i = 0; i < adapter.getCount(); i++) {
            View row = adapter.getView(i, null, list);
            shown.append(((TextView) row.findViewById(R.id.fileinforow_tv1)).getText()).append(": ")
                    .append(((TextView) row.findViewById(R.id.fileinforow_tv2)).getText()).append('\n');
        }
        // The file date and time change on every run, so they are replaced by DATE and TIME in
        // these formats. The sample interval is masked by a pattern because it is a measured
        // duration.
        Date date = new Date(file.lastModified());
        return shown.toString().replaceAll("Sample interval: \\d+\\.\\d\\d ms", "Sample interval: *")
                .replace(new SimpleDateFormat("M/d/yyyy").format(date), "DATE")
                .replace(new SimpleDateFormat("H:mm:ss").format(date), "TIME");
    }

    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    /** The names RecentList shows, one a line. */
    private static String names(RecentList recent) {
        ListView list = recent.getListView();
        StringBuilder shown = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            shown.append(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.recentitemname))
                    .getText()).append('\n');
        return shown.toString();
    }

    /** Whether Play's menu, as prepared for showing, offers the map. */
    private static boolean mapOffered(Play play) {
        // Runs create and then prepare on a fresh menu, as Android does before showing one, so the
        // visibility read is what a user would see.
        Menu menu = new RoboMenu(play);
        play.onCreateOptionsMenu(menu);
        play.onPrepareOptionsMenu(menu);
        return menu.findItem(2131427529).isVisible();
    }

    private static boolean arm() {
        // The about captions checked below depend on the JVM's own architecture, so the expected
        // text follows os.arch.
        String arch = System.getProperty("os.arch");
        return arch.startsWith("arm") || arch.startsWith("aarch");
    }

    /** The feedback button of an about dialog: a chooser for a mail about this version. */
    private static void assertFeedbackMail(Activity from, Dialog about) {
        // Clicking send starts a chooser that wraps the mail intent.
        about.findViewById(R.id.send_button).performClick();
        Intent chooser = shadowOf(from).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // The spaces on both sides stop "1.0" from matching inside a longer version such as 1.01.
        assertTrue(mail.getStringExtra(Intent.EXTRA_SUBJECT).contains(" 1.0 "));
        assertFalse(about.isShowing());
    }

    @Test
    public void fileInfoFromMenuShowsFileAndExifRows() throws Exception {
        File dir = tmp.newFolder("pictures");
        // Values use ExifInterface's string forms: rationals as n/d, and GPS positions as degrees,
        // minutes and seconds.
        File photo = jpeg(new File(dir, "photo.jpg"),
                TAG_MAKE, "Maker", TAG_MODEL, "Cam 1",
                TAG_DATETIME_ORIGINAL, "2020:05:06 07:08:09",
                TAG_EXPOSURE_TIME, "0.004", TAG_ISO_SPEED_RATINGS, "200",
                TAG_F_NUMBER, "2.8", TAG_FOCAL_LENGTH, "54/10",
                TAG_FLASH, "0", TAG_EXPOSURE_BIAS_VALUE, "-7/10",
                TAG_LIGHT_SOURCE, "1", TAG_METERING_MODE, "3",
                TAG_ORIENTATION, "6",
                TAG_GPS_LATITUDE, "48/1,30/1,0/1", TAG_GPS_LATITUDE_REF, "N",
                TAG_GPS_LONGITUDE, "2/1,15/1,0/1", TAG_GPS_LONGITUDE_REF, "W",
                TAG_GPS_ALTITUDE, "35/1", TAG_GPS_ALTITUDE_REF, "0");
        padTo(photo, 2047);
        // Row 1 is picked because row 0 of the browser is the parent entry "..".
        Play play = Host.pickInFileOpen(dir, 1);
        shadowOf(play).clickMenuItem(2131427522);
        FileInfo info = Robolectric.buildActivity(FileInfo.class, next(play, FileInfo.class)).setup().get();

        assertEquals("photo.jpg", text(info.findViewById(R.id.TitleText)));
        // Worked values: 0.004 s is 1/250 sec, and 54/10 is 5.4 mm. A bias of -7/10 shows as -0.7.
        // 48°30' N is 48.5, and 2°15' W is 2.25° W. Light source 1 shows as Daylight, and metering
        // mode 3 as Single.
        assertEquals("File type: JPEG\nCompression: JPEG\nBits per pixel: 24\nImage size: 64 x 48 pixels\n"
                + "Photometric: YCbCr\nSample interval: *\nCapture device: robolectric\nFile size: 1.99K\n"
                + "File date: DATE\nFile time: TIME\nOrientation: 6 = Rotate 90° clockwise\n"
                + "Camera make: Maker\nCamera model: Cam 1\nJPEG type: Baseline\nSub-sampling: 2h x 2v (4:2:0)\n"
                + "Latitude: 48.50000° N\nLongitude: 2.25000° W\nDistance: 35 meters\n"
                + "Date taken: 2020:05:06 07:08:09\nExposure time: 1/250 sec.\nSensitivity: ISO-200\n"
                + "F-stop: f/2.8\nFocal length: 5.4 mm\nFlash: No\nExposure bias: -0.7\n"
                + "White balance: Daylight\nMetering mode: Single\n", rows(info, photo));
    }

    /** A file without EXIF shows the file rows and the pages, and offers no map. */
    @Test
    public void infoKeyOnTwoPageTiffShowsNoExifRows() throws Exception {
        File dir = tmp.newFolder("pictures");
        File tiff = new File(dir, "scan.tif");
        // Java's ImageIO writes the TIFF; writing the same gray page twice gives the "Page: 1 of
        // 2" row.
        ImageWriter writer = ImageIO.getImageWritersByFormatName("tiff").next();
        try (ImageOutputStream out = ImageIO.createImageOutputStream(tiff)) {
            writer.setOutput(out);
            writer.prepareWriteSequence(null);
            IIOImage page = new IIOImage(new BufferedImage(40, 30, BufferedImage.TYPE_BYTE_GRAY), null, null);
            writer.writeToSequence(page, null);
            writer.writeToSequence(page, null);
            writer.endWriteSequence();
        }
        // (1 << 20) + 1048000 = 2096576 bytes, which is 1.999 times 1048576, so the size shows as
        // 1.99M.
        padTo(tiff, (1 << 20) + 1048000);
        Play play = Host.pickInFileOpen(dir, 1);
        // The TIFF has no GPS tags, so the map item stays hidden.
        assertFalse(mapOffered(play));

        // A key press alone reaches FileInfo, without the menu.
        play.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_I));
        FileInfo info = Robolectric.buildActivity(FileInfo.class, next(play, FileInfo.class)).setup().get();
        assertEquals("File type: TIFF\nCompression: None\nBits per pixel: 8\nImage size: 40 x 30 pixels\n"
                + "Photometric: grayscale\nSample interval: *\nCapture device: robolectric\nFile size: 1.99M\n"
                + "File date: DATE\nFile time: TIME\nPage: 1 of 2\n", rows(info, tiff));
    }

    @Test
    public void mapShowsMarkerAtGpsPositionAndButtonsActOnIt() throws Exception {
        File dir = tmp.newFolder("pictures");
        jpeg(new File(dir, "trip.jpg"),
                TAG_GPS_LATITUDE, "48/1,30/1,0/1", TAG_GPS_LATITUDE_REF, "N",
                TAG_GPS_LONGITUDE, "2/1,15/1,0/1", TAG_GPS_LONGITUDE_REF, "W");
        Play play = Host.pickInFileOpen(dir, 1);
        assertTrue(mapOffered(play));
        shadowOf(play).clickMenuItem(2131427529);
        MyMap map = Robolectric.buildActivity(MyMap.class, next(play, MyMap.class)).setup().get();

        MapView view = (MapView) map.findViewById(2131427445);
        GeoPoint marker = ((ItemizedOverlay<?>) view.getOverlays().get(0)).getItem(0).getPoint();
        // 48°30' N is 48.5°, stored in microdegrees as 48500000. W makes the longitude negative,
        // so 2.25° becomes -2250000.
        assertEquals(48500000, marker.getLatitudeE6());
        assertEquals(-2250000, marker.getLongitudeE6());
        // The first button turns satellite view on and the second turns it off again.
        map.findViewById(2131427444).performClick();
        assertTrue(view.isSatellite());
        map.findViewById(2131427443).performClick();
        assertFalse(view.isSatellite());
        // Moving away and zooming out first means the last button must bring the view back to the
        // marker at zoom 15.
        view.getController().animateTo(new GeoPoint(0, 0));
        view.getController().setZoom(3);
        map.findViewById(2131427399).performClick();
        assertEquals(marker, view.getMapCenter());
        assertEquals(15, view.getZoomLevel());
    }

    @Test
    public void aboutInPlayShowsVersionAndDeviceAndItsButtonsAct() {
        Play play = Host.startAfterLicence();
        shadowOf(play).clickMenuItem(2131427520);
        Dialog about = ShadowDialog.getLatestDialog();
        assertEquals("Version: 1.0", text(about.findViewById(R.id.about_version)));
        // The caption follows the JVM running the test: 64-bit when os.arch contains 64, and ARM
        // or X86 according to arm().
        String bits = System.getProperty("os.arch").contains("64") ? "64" : "32";
        assertEquals("Display = 32 bpp, " + bits + "-bit, " + (arm() ? "ARM" : "X86") + " CPU",
                text(about.findViewById(R.id.about_caption)));

        // The EULA button closes the about dialog and opens a dialog titled with the agreement.
        about.findViewById(R.id.show_eula_button).performClick();
        assertFalse(about.isShowing());
        assertEquals("End User License Agreement", shadowOf(ShadowDialog.getLatestDialog()).getTitle());
        // showDialog(0) shows again the dialog kept under id 0. assertFeedbackMail relies on that
        // being the about object held above, since it checks that this object closes.
        play.showDialog(0);
        assertFeedbackMail(play, about);
    }

    @Test
    @Config(qualifiers = "de")
    public void helpShowsPageOfDeviceLanguage() throws Exception {
        Play play = Host.startAfterLicence();
        shadowOf(play).clickMenuItem(2131427521);
        ShowHelp help = Robolectric.buildActivity(ShowHelp.class, next(play, ShowHelp.class)).setup().get();
        WebView page = (WebView) help.findViewById(R.id.helpView);
        assertEquals("file:///android_asset/fivhelpde.html", shadowOf(page).getLastLoadedUrl());
        // Opening the asset proves the page exists, not just that its URL was requested; open
        // throws IOException when the asset is missing.
        help.getAssets().open("fivhelpde.html").close();
    }

    @Test
    public void announcementsShowOncePerVersionAndFromMenu() {
        // FirstTime false skips the licence, and the older stored version makes Play show
        // announcements on this start.
        prefs().edit().putBoolean("FirstTime", false).putString("AnnouncementVersion", "0.9").commit();
        Host.installFromStore();
        Play play = Host.startPlay(null).get();
        Intent shown = next(play, Announcements.class);
        Announcements news = Robolectric.buildActivity(Announcements.class, shown).setup().get();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(news.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(news).getResultCode());
        // Accepting stores the current version, 1.0, so later starts skip the announcements.
        assertEquals("1.0", prefs().getString("AnnouncementVersion", null));

        // Reset between starts, as Launch does in its finally block, before Play is started a
        // second time.
        Play.appRunning = false;
        // Drops what the first start queued, so only the second start's intents are seen below.
        shadowOf(play).clearNextStartedActivities();
        Play again = Host.startPlay(null).get();
        // With the version stored, the second start goes straight to FileOpen and starts nothing
        // else.
        assertEquals(FileOpen.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
        assertNull(shadowOf(again).getNextStartedActivity());
        // The menu still opens the announcements on demand.
        shadowOf(again).clickMenuItem(2131427531);
        next(again, Announcements.class);
    }

    @Test
    public void settingsShowStoredValuesSaveThemAndPlayAppliesThem() {
        // Stored values the Settings screen must show: smooth scaling on, zoom controls off, and
        // transition at position 2.
        prefs().edit().putBoolean("SmoothScaling", true).putBoolean("ZoomControls", false)
                .putInt("SSTransition", 2).commit();
        Play play = Host.startAfterLicence();
        shadowOf(play).clickMenuItem(2131427516);
        Intent intent = next(play, Settings.class);
        ActivityController<Settings> controller = Robolectric.buildActivity(Settings.class, intent).setup();
        Settings settings = controller.get();
        CheckedTextView smooth = (CheckedTextView) settings.findViewById(R.id.cbSmoothScaling);
        CheckedTextView zoom = (CheckedTextView) settings.findViewById(R.id.cbZoomControls);
        assertTrue(smooth.isChecked());
        assertFalse(zoom.isChecked());
        // unstored, ShowName is on in Settings as in Play
        assertTrue(((CheckedTextView) settings.findViewById(R.id.cbShowName)).isChecked());
        assertEquals(2, ((Spinner) settings.findViewById(R.id.transitionSpinner)).getSelectedItemPosition());

        // Each box is clicked once; the asserts below expect smooth scaling off and 16 bpp and
        // auto-rotate on afterwards.
        smooth.performClick();
        zoom.performClick();
        settings.findViewById(R.id.cb16bpp).performClick();
        settings.findViewById(R.id.cbAutoRotate).performClick();
        ((Spinner) settings.findViewById(R.id.slideDelaySpinner)).setSelection(4);
        // The stored values are checked only after pause, the point at which Settings writes them.
        controller.pause();
        assertFalse(prefs().getBoolean("SmoothScaling", true));
        assertTrue(prefs().getBoolean("ShowName", false));

        // Even with RESULT_CANCELED, Play takes up the saved settings, as its static fields and
        // views show below.
        shadowOf(play).receiveResult(intent, Activity.RESULT_CANCELED, null);
        assertFalse(Play.smoothScaling);
        // The slide delay equals the selected position 4, and the transition keeps the stored 2.
        assertEquals(4, Play.slideshowDelay);
        assertEquals(2, Play.slideshowTransition);
        assertEquals(View.VISIBLE, play.findViewById(2131427440).getVisibility());
        // The 16 bpp box maps to RGB_565, and auto-rotate maps to SCREEN_ORIENTATION_USER.
        assertEquals(Bitmap.Config.RGB_565, Play.bitmapConfig);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_USER, play.getRequestedOrientation());
    }

    @Test
    public void keyDefinedInSettingsOpensFileInfoInPlay() throws Exception {
        File dir = tmp.newFolder("pictures");
        Host.writeImage(new File(dir, "a.png"), "png", 40, 20, 0xFF0000);
        Play play = Host.pickInFileOpen(dir, 1);
        shadowOf(play).clickMenuItem(2131427516);
        Settings settings = Robolectric.buildActivity(Settings.class, next(play, Settings.class)).setup().get();
        settings.findViewById(R.id.button_actions).performClick();
        DefineKeys keys = Robolectric.buildActivity(DefineKeys.class, next(settings, DefineKeys.class)).setup().get();
        Button info = (Button) keys.findViewById(R.id.button_down);
        // 37 is KeyEvent.KEYCODE_I, the default key for this action; after F is pressed the button
        // reads 34, which is KEYCODE_F.
        assertEquals("37", text(info));
        info.performClick();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        // The dialog takes the next key press as the new binding and closes.
        ask.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_F));
        assertFalse(ask.isShowing());
        assertEquals("34", text(info));
        assertEquals(KeyEvent.KEYCODE_F, prefs().getInt("keyaction1", 0));

        shadowOf(play).clearNextStartedActivities();
        play.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_I));
        assertNull(shadowOf(play).getNextStartedActivity());
        play.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_F));
        assertEquals("a.png", next(play, FileInfo.class).getStringExtra("Filename"));
    }

    @Test
    public void recentListModeOpensChosenFileAndGoesToBrowser() throws Exception {
        File dir = tmp.newFolder("pictures");
        File a = Host.writeImage(new File(dir, "a.png"), "png", 40, 20, 0xFF0000);
        File b = Host.writeImage(new File(dir, "b.png"), "png", 40, 20, 0x0000FF);
        // Three entries are stored, and the middle one does not exist on disk.
        prefs().edit().putBoolean("RecentList", true).putInt("RecentFileCount", 3).putString("recent0", b.getPath())
                .putString("recent1", new File(dir, "gone.png").getPath()).putString("recent2", a.getPath()).commit();
        Play play = Host.startAfterLicence();
        Intent list = next(play, RecentList.class);
        RecentList recent = Robolectric.buildActivity(RecentList.class, list).setup().get();
        // The missing file is dropped from the list, and the stored count falls from 3 to 2.
        assertEquals("b.png\na.png\n", names(recent));
        assertEquals(2, prefs().getInt("RecentFileCount", 0));

        // Row 1 is a.png; its result and data are passed back to Play by hand.
        shadowOf(recent.getListView()).performItemClick(1);
        shadowOf(play).receiveResult(list, shadowOf(recent).getResultCode(), shadowOf(recent).getResultIntent());
        // Waits until Play marks page 1 loaded before any pixels are read.
        Host.waitUntil(() -> Play.pageStates[1].loaded);
        // a.png is solid 0xFF0000, so the centre of the screen is opaque red, 0xFFFF0000.
        assertEquals(0xFFFF0000, Host.screen(play).getPixel(Play.screenWidth / 2, Play.screenHeight / 2));
        // Opening a.png moves it to recent0 and pushes b.png down to recent1.
        assertEquals(a.getPath(), prefs().getString("recent0", null));
        assertEquals(b.getPath(), prefs().getString("recent1", null));

        // Back returns to the recent list, which now shows the new order.
        play.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        list = next(play, RecentList.class);
        recent = Robolectric.buildActivity(RecentList.class, list).setup().get();
        assertEquals("a.png\nb.png\n", names(recent));
        // Play has let its pictures go, and File information still describes the file shown last
        shadowOf(recent).clickMenuItem(R.id.menu_localinfo);
        FileInfo info = Robolectric.buildActivity(FileInfo.class, next(recent, FileInfo.class)).setup().get();
        assertTrue(rows(info, a).startsWith("File type: PNG\nCompression: Deflate (ZIP)\nBits per pixel: 32\n"
                + "Image size: 40 x 20 pixels\n"));
        // OK leaves the list, and the result sends Play on to the file browser.
        recent.findViewById(R.id.OKbutton).performClick();
        shadowOf(play).receiveResult(list, shadowOf(recent).getResultCode(), null);
        next(play, FileOpen.class);
    }

    @Test
    public void recentListMenuGivesInfoAboutHelpSettingsAndClears() throws Exception {
        File a = Host.writeImage(tmp.newFile("a.png"), "png", 40, 20, 0xFF0000);
        prefs().edit().putBoolean("RecentList", true).putInt("RecentFileCount", 1).putString("recent0", a.getPath()).commit();
        Play play = Host.startAfterLicence();
        RecentList recent = Robolectric.buildActivity(RecentList.class, next(play, RecentList.class)).setup().get();

        shadowOf(recent).clickMenuItem(R.id.menu_localinfo);
        FileInfo info = Robolectric.buildActivity(FileInfo.class, next(recent, FileInfo.class)).setup().get();
        assertEquals("a.png", text(info.findViewById(R.id.TitleText)));
        // the list shows while Play has no image: there is none to describe
        assertTrue(rows(info, a).startsWith("File type: Unknown\nCompression: Unknown\n"));

        shadowOf(recent).clickMenuItem(R.id.menu_about);
        Dialog about = ShadowDialog.getLatestDialog();
        assertEquals("Version: 1.0", text(about.findViewById(R.id.about_version)));
        // Here the caption reports NEON by host architecture, unlike the CPU caption Play shows.
        assertEquals("Display = 32 bpp, " + (arm() ? "has" : "no") + " NEON",
                text(about.findViewById(R.id.about_caption)));
        assertFeedbackMail(recent, about);

        shadowOf(recent).clickMenuItem(R.id.menu_help);
        ShowHelp help = Robolectric.buildActivity(ShowHelp.class, next(recent, ShowHelp.class)).setup().get();
        // Without a language qualifier, the page with no suffix loads.
        assertEquals("file:///android_asset/fivhelp.html",
                shadowOf((WebView) help.findViewById(R.id.helpView)).getLastLoadedUrl());

        shadowOf(recent).clickMenuItem(R.id.menu_systemsettings);
        Intent intent = next(recent, Settings.class);
        ActivityController<Settings> settings = Robolectric.buildActivity(Settings.class, intent).setup();
        // Auto-rotate is saved on pause, and RecentList applies it itself when Settings returns.
        settings.get().findViewById(R.id.cbAutoRotate).performClick();
        settings.pause();
        shadowOf(recent).receiveResult(intent, Activity.RESULT_CANCELED, null);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_USER, recent.getRequestedOrientation());

        // The -1 default below proves that clearing really stored a count of 0.
        shadowOf(recent).clickMenuItem(R.id.menu_clearlist);
        assertEquals("", names(recent));
        assertEquals(0, prefs().getInt("RecentFileCount", -1));
    }

    @Test
    public void openedFileGoesOnTopOfTwentyAndOldestDrops() throws Exception {
        // Twenty old entries fill the list. Opening a.png puts it at recent0 and shifts each old
        // entry down by one. /old/19.png is dropped, so the count stays at 20.
        SharedPreferences.Editor editor = prefs().edit().putInt("RecentFileCount", 20);
        for (int i = 0; i < 20; i++)
            editor.putString("recent" + i, "/old/" + i + ".png");
        editor.commit();
        File dir = tmp.newFolder("pictures");
        File a = Host.writeImage(new File(dir, "a.png"), "png", 40, 20, 0xFF0000);
        Host.pickInFileOpen(dir, 1);
        assertEquals(20, prefs().getInt("RecentFileCount", 0));
        assertEquals(a.getPath(), prefs().getString("recent0", null));
        assertEquals("/old/0.png", prefs().getString("recent1", null));
        assertEquals("/old/18.png", prefs().getString("recent19", null));
    }
}
