package com.ixvito.imageviewer;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.ExifInterface;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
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
import org.robolectric.fakes.RoboMenu;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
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
        pil_lib.Slots.clear();
    }

    @After
    public void stopLoop() {
        Play.appRunning = false;
    }

    private static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    /** The activity of that class the app started last; those started after it are passed over. */
    private static Intent next(Activity from, Class<?> type) {
        Intent intent;
        do
            intent = shadowOf(from).getNextStartedActivity();
        while (intent != null && (intent.getComponent() == null
                || !intent.getComponent().getClassName().equals(type.getName())));
        assertNotNull(type.getSimpleName() + " was not started", intent);
        return intent;
    }

    /**
     * Starts Play and picks position (counting "..") of dir in FileOpen, which finishes and is
     * destroyed, ending its thumbnail thread; waits for the image.
     */
    private Play pickInFileOpen(File dir, int position) {
        prefs().edit().putString("CurrentDir", dir.getAbsolutePath()).commit();
        Play play = Host.startAfterLicence();
        Intent open = next(play, FileOpen.class);
        ActivityController<FileOpen> controller = Robolectric.buildActivity(FileOpen.class, open).setup();
        FileOpen fileOpen = controller.get();
        fileOpen.adapter.selectItem(position);
        controller.pause().stop().destroy();
        shadowOf(play).receiveResult(open, Activity.RESULT_OK, shadowOf(fileOpen).getResultIntent());
        Host.waitUntil(() -> Play.pageStates[1].loaded);
        return play;
    }

    /** A JPEG with the EXIF tags given as name, value pairs. */
    private static File jpeg(File file, String... tags) throws IOException {
        Host.writeImage(file, "jpeg", 64, 48, 0xFF0000, 0x0000FF);
        ExifInterface exif = new ExifInterface(file.getPath());
        for (int i = 0; i < tags.length; i += 2)
            exif.setAttribute(tags[i], tags[i + 1]);
        exif.saveAttributes();
        return file;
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
        Date date = new Date(file.lastModified());
        return shown.toString().replaceAll("Sample interval: \\d+\\.\\d+ ms", "Sample interval: *")
                .replaceAll("File size: \\d+\\.\\d+K", "File size: *")
                .replace(new SimpleDateFormat("M/d/yyyy").format(date), "DATE")
                .replace(new SimpleDateFormat("H:mm:ss").format(date), "TIME");
    }

    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    /** Whether Play's menu, as prepared for showing, offers the map. */
    private static boolean mapOffered(Play play) {
        Menu menu = new RoboMenu(play);
        play.onCreateOptionsMenu(menu);
        play.onPrepareOptionsMenu(menu);
        return menu.findItem(2131427529).isVisible();
    }

    @Test
    public void fileInfoFromMenuShowsFileAndExifRows() throws Exception {
        File dir = tmp.newFolder("pictures");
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
        Play play = pickInFileOpen(dir, 1);
        shadowOf(play).clickMenuItem(2131427522);
        FileInfo info = Robolectric.buildActivity(FileInfo.class, next(play, FileInfo.class)).setup().get();

        assertEquals("photo.jpg", text(info.findViewById(R.id.TitleText)));
        assertEquals("File type: JPEG\nCompression: JPEG\nBits per pixel: 24\nImage size: 64 x 48 pixels\n"
                + "Photometric: YCbCr\nSample interval: *\nCapture device: robolectric\nFile size: *\n"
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
        ImageWriter writer = ImageIO.getImageWritersByFormatName("tiff").next();
        try (ImageOutputStream out = ImageIO.createImageOutputStream(tiff)) {
            writer.setOutput(out);
            writer.prepareWriteSequence(null);
            IIOImage page = new IIOImage(new BufferedImage(40, 30, BufferedImage.TYPE_BYTE_GRAY), null, null);
            writer.writeToSequence(page, null);
            writer.writeToSequence(page, null);
            writer.endWriteSequence();
        }
        Play play = pickInFileOpen(dir, 1);
        assertFalse(mapOffered(play));

        play.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_I));
        FileInfo info = Robolectric.buildActivity(FileInfo.class, next(play, FileInfo.class)).setup().get();
        assertEquals("File type: TIFF\nCompression: None\nBits per pixel: 8\nImage size: 40 x 30 pixels\n"
                + "Photometric: grayscale\nSample interval: *\nCapture device: robolectric\nFile size: *\n"
                + "File date: DATE\nFile time: TIME\nPage: 1 of 2\n", rows(info, tiff));
    }

    @Test
    public void mapShowsMarkerAtGpsPositionAndButtonsActOnIt() throws Exception {
        File dir = tmp.newFolder("pictures");
        jpeg(new File(dir, "trip.jpg"),
                TAG_GPS_LATITUDE, "48/1,30/1,0/1", TAG_GPS_LATITUDE_REF, "N",
                TAG_GPS_LONGITUDE, "2/1,15/1,0/1", TAG_GPS_LONGITUDE_REF, "W");
        Play play = pickInFileOpen(dir, 1);
        assertTrue(mapOffered(play));
        shadowOf(play).clickMenuItem(2131427529);
        MyMap map = Robolectric.buildActivity(MyMap.class, next(play, MyMap.class)).setup().get();

        MapView view = (MapView) map.findViewById(2131427445);
        GeoPoint marker = ((ItemizedOverlay<?>) view.getOverlays().get(0)).getItem(0).getPoint();
        assertEquals(48500000, marker.getLatitudeE6());
        assertEquals(-2250000, marker.getLongitudeE6());
        map.findViewById(2131427444).performClick();
        assertTrue(view.isSatellite());
        map.findViewById(2131427443).performClick();
        assertFalse(view.isSatellite());
        view.getController().animateTo(new GeoPoint(0, 0));
        view.getController().setZoom(3);
        map.findViewById(2131427399).performClick();
        assertEquals(marker, view.getMapCenter());
        assertEquals(15, view.getZoomLevel());
    }
}
