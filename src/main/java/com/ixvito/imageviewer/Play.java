/*
 * Runs an image viewer: a file comes from a view or send intent, the file explorer, the recent
 * list, a Drive pick or a capture, its path and page go to native calls, and keys, touches, the
 * wheel and menu items become view changes. Nearly all state is static and shared with PlasmaView,
 * chiefly five PageState slots (0 previous page, 1 current, 2 next page, 3 previous file, 4 next
 * file), the screen size and two screen-sized bitmaps. applyViewMode does every fit, zoom and pan
 * in 8.8 fixed point, scale being image pixels per screen pixel times 256. A page or file turn
 * sets dragMode to 5 or 7, then shiftPages or shiftFiles rotates the slots and starts background
 * loads.
 */
package com.ixvito.imageviewer;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.WallpaperManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.FloatMath;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ZoomControls;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Random;

/**
 * Nearly all state is static, so it outlives one Activity object: onCreate creates pageStates, the
 * paints and the two list intents only while they are still null, and a recreated Play finds the
 * previous slots as they were.
 */
public class Play extends Activity {
    /**
     * Passed as the smooth flag of F9 by every drawFrame call; read from the SmoothScaling
     * preference in onCreate and again when Settings returns.
     */
    public static boolean smoothScaling;
    /**
     * Gesture state shared with onDraw: 0 idle, 2 dragging a page vertically, 3 vertical drag past
     * the first or last page, 4 horizontal drag past the first or last file, 5 page turn after a
     * release or key, 6 dragging a file horizontally, 7 file switch after a release or key.
     * Lifting the last finger turns 3 and 4 back into 0, and onDraw turns 7 into 0 once the offset
     * reaches a full screen width.
     */
    public static int dragMode;
    /**
     * Vertical drag distance in screen pixels, finger position minus touch-down position. Negative
     * moves the page up and shows the next page (slot 2) below it; positive shows the previous
     * page (slot 0) above. switchPage seeds it with -1 or 1 so onDraw already knows the direction.
     */
    public static int verticalDragOffset;
    /**
     * Horizontal drag distance in screen pixels. Negative is a drag to the left that brings in the
     * next file from slot 4; positive brings in the previous file from slot 3. switchFile seeds it
     * with -1 or 1, and in slideshow transition 2 multiplies it by screenWidth.
     */
    public static int horizontalDragOffset;
    /**
     * Bit flags passed to the native load and decode calls: 0x40 when the IgnoreErrors preference
     * is on, plus 0x10 for an RGB_565 bitmapConfig or 0x20 for ARGB_8888. Example: IgnoreErrors on
     * with a 32-bit display gives 0x60. G6 receives a new value when Force16bpp changes.
     */
    public static int decodeFlags;
    /**
     * Pixel format of frameBitmap, snapshotBitmap and the wallpaper bitmap: RGB_565 when the
     * display is 16-bit or Force16bpp is set, otherwise ARGB_8888. setScreenSize has to run after
     * it changes, as that is where the two bitmaps are recreated.
     */
    public static Bitmap.Config bitmapConfig;
    /**
     * The running activity, set in onCreate before the layout is inflated; static helpers use it
     * for the analytics tracker, zoomAtFocus and as the owner of dialogs.
     */
    public static Play activityInstance;
    /**
     * Screen size in pixels: from the display metrics in onCreate, then from setScreenSize
     * whenever the view or its window reports another size. Fit scales, drag thresholds and the
     * size of both bitmaps all depend on it.
     */
    public static int screenWidth;
    public static int screenHeight;
    /**
     * Current view of slot 1 as set by applyViewMode: 1 fit screen, 2 fit width, 3 fill screen, 4
     * actual size, 0 free zoom or pan, -1 during a rotate refit. Keys and drags turn pages and
     * files only while it is 1; otherwise they pan.
     */
    public static int fitMode;
    public static int pendingMode;
    /**
     * Files of the folder shown in the explorer, after filterFiles has dropped folders and
     * non-images; a Drive pick sets it to null.
     */
    public static File[] fileList;
    /**
     * Maps a list position to an index in fileList. filterFiles resets it to the order 0, 1, 2 and
     * so on, and shuffleOrder permutes it when random playback starts a slideshow; code that turns
     * a position into a file reads fileList[shuffledOrder[currentIndex]].
     */
    public static int[] shuffledOrder;
    /**
     * Position of the current file: in explorer mode a position in shuffledOrder, in recent mode
     * an entry of the recent list. Key and drag switches move it by one, and switchFile wraps it
     * from the last position to 0 and back.
     */
    public static int currentIndex;
    /**
     * Position whose file slot 4 holds, or -1 when it holds no known next file. A left drag
     * compares it with currentIndex + 1: on a match slot 4 is drawn, otherwise the incoming area
     * is cleared to black. shiftFiles sets it to -1 after a forward switch and to currentIndex + 1
     * after a backward one.
     */
    public static int nextFileIndex;
    /**
     * Set by a move faster than 20 pixels per millisecond in fit mode; a release with it set
     * commits the page turn or file switch even when the drag is shorter than a third of the
     * screen, and clears it again.
     */
    private static boolean flinging;
    /**
     * Counterpart of nextFileIndex for slot 3, compared with currentIndex - 1 on a right drag;
     * shiftFiles sets it to currentIndex - 1 after a forward switch and to -1 after a backward
     * one.
     */
    public static int prevFileIndex;
    /**
     * Copied from G1(1, 23) and G1(1, 24) on every loadFile; the preload-size dialog shows them
     * and uses them as seek bar positions, with a maximum of at least 4096.
     */
    public static int limitWidth;
    public static int limitHeight;
    /**
     * Read only when the file picker returns index -1: the URI from its a() method is turned into
     * a path by getPathFromUri.
     */
    public static com.google.android.gms.drive.DriveContents driveContents;
    /**
     * The activity as a Context, so that the static trackEvent can read a string array from the
     * resources.
     */
    private static Context appContext;
    /**
     * Time of the last onResume in milliseconds; onPause sends the difference as the Paused
     * timing.
     */
    private static long resumeTime;
    /**
     * Whether the on-screen zoom buttons are visible; re-read from ZoomControls in onCreate,
     * onResume and after Settings.
     */
    private static boolean zoomControlsEnabled;
    /**
     * When set, a tap zoom in fit mode first tries fit width and goes on to actual size only if
     * that leaves the scale unchanged; see zoomOnTap.
     */
    private static boolean tapFitWidth;
    /**
     * Gates all three overlay setters: with it off, no file name, page number or zoom level is put
     * into overlayText.
     */
    private static boolean showName;
    /**
     * Touch-down point of the current gesture, compared with each move to tell a drag from jitter
     * of up to 4 pixels. Outside fit mode every pan moves it to the latest position, so each move
     * pans only by its own increment.
     */
    private static float touchDownX;
    private static float touchDownY;
    /**
     * Finger spacing at the last applied pinch step; a new step is applied only when the spacing
     * has changed by more than 2 pixels since then.
     */
    private static float pinchDistance;
    public static boolean appRunning;
    /**
     * Start time in milliseconds of a crop, resize or slideshow; the crop result and the touch
     * that stops a slideshow send the elapsed time to trackTiming.
     */
    public static long activityStartTime;
    /**
     * Lifetime of the on-screen message, drawn by onDraw while it is above 0; the setters start it
     * at 350 for names and pages and 300 for zoom, and onDraw fades the text linearly once it is
     * 200 or less.
     */
    public static int overlayTicks;
    public static int textSize;
    /**
     * Text of that message, drawn centered at the top of the screen.
     */
    public static String overlayText;
    public static int backgroundColor;
    /**
     * True while a slideshow runs; any touch, or any key but the slideshow key, clears it and asks
     * whether to stop.
     */
    public static boolean slideshowRunning;
    public static boolean loopSlideshow;
    public static boolean backgroundTaskActive;
    public static int slideshowDelay;
    /**
     * Slideshow transition preference: 0 fades the next file in over the current one in onDraw, 2
     * makes switchFile start with a full-width offset so the switch completes on the next frame,
     * and any other value uses the sliding drawing of a normal file drag.
     */
    public static int slideshowTransition;
    public static boolean stretchSlides;
    /**
     * currentIndex at which the last slideshow started. The slideshow key resumes without a
     * restart when the index has moved since then, and calls startSlideshow again when it has not.
     */
    public static int slideshowStartIndex;
    public static boolean activityPaused;
    /**
     * The display's pixel format from onCreate; RGB_565 there forces 16-bit bitmaps and keeps the
     * Force16bpp setting from being applied later.
     */
    public static int pixelFormat;
    /**
     * The open explorer activity, registered through setFileOpen; exitApp finishes it, and a
     * non-null value lets the pick result take its file list.
     */
    public static FileOpen fileOpenInstance = null;
    public static ImageView imageView = null;
    public static int viewState = 0;
    static final Handler mainHandler = new Handler();
    /**
     * Paint whose alpha fades images during a slideshow fade; created once, together with
     * fillPaint, in onCreate.
     */
    public static Paint fadePaint = null;
    /**
     * Shared paint for black fills, the page number and the overlay text; each user sets only what
     * it needs, so color, style, text size and shadow carry over to the next user.
     */
    public static Paint fillPaint = null;
    /**
     * Gates trackEvent only; trackTiming sends whatever its value.
     */
    private static boolean trackingEnabled = true;
    /**
     * Slot (0, 2, 3 or 4) that a turn or switch is waiting for while the wait dialog (id 10) is
     * shown.
     */
    public static int pendingTarget = -1;
    /**
     * Five PageState slots: 0 previous page, 1 current page, 2 next page, 3 previous file, 4 next
     * file. Created once and kept across activity objects; a slot's loaded flag tells drawing and
     * turning code whether it can be used.
     */
    public static PageState[] pageStates = null;
    /**
     * Screen-sized bitmap for slot 1, filled by refreshFrame and shown by onDraw; onDraw swaps it
     * with snapshotBitmap when a file switch completes.
     */
    public static Bitmap frameBitmap = null;
    /**
     * Screen-sized bitmap for the neighbor page or file that a drag or turn brings in; after a
     * completed file switch it holds the new current image, which is why onDraw swaps the two.
     */
    public static Bitmap snapshotBitmap = null;
    /**
     * Null when the layout has no zoom buttons; every use checks for that.
     */
    private static ZoomControls zoomControls = null;
    public static boolean modified = false;
    public static boolean busy = false;
    public static String language = null;
    /**
     * Number of recent entries read in onCreate; used as fileCount when a recent entry is opened
     * and to decide whether the clear-recent menu item shows.
     */
    private static int recentCount = 0;
    /**
     * Where the current file came from: 0 before any, 1 a single file from an intent, Drive or the
     * camera capture, 2 the recent list, 3 the explorer. It decides how a position maps to a path
     * and whether delete is offered.
     */
    public static int sourceMode = 0;
    /**
     * Down time of the last gesture, stored on release; a single-finger down within 250 ms after
     * it counts as a double tap.
     */
    private static long lastTouchDownTime = 0L;
    /**
     * Time of the previous move event, for the fling speed test.
     */
    private static long lastMoveTime = 0L;
    /**
     * True from the first two-finger event until a later event with one pointer; in between, pinch
     * steps zoom.
     */
    private static boolean pinching = false;
    /**
     * Created once and reused; its Position extra is refreshed before each start so the explorer
     * opens at explorerIndex.
     */
    public static Intent fileOpenIntent = null;
    private static Intent recentListIntent = null;
    /**
     * Path of the file in slot 1, used for the title, sharing, saving and the wallpaper; null
     * until a file is opened.
     */
    private static String currentPath = null;
    /**
     * Shared generator for shuffleOrder, seeded with the clock in onCreate.
     */
    private static Random random = new Random();
    /**
     * Index the explorer returned, sent back as its Position when it is reopened in explorer mode.
     */
    public static int explorerIndex = 0;
    /**
     * Number of files that can be switched between; 0 for a single file, which turns off swiping,
     * the file keys and the slideshow menu item.
     */
    public static int fileCount = 0;
    /**
     * Cap on the recent list; once it is reached, add_recent_file no longer writes the oldest
     * entry.
     */
    private static int maxRecentFiles = 20;
    /**
     * Key code for each of ten actions: 0 slideshow, 1 info, 2 right, 3 left, 4 next page, 5
     * previous page, 6 rotate, 7 zoom in, 8 zoom out, 9 tap. Loaded from keyaction0 to keyaction9,
     * defaulting to defaultKeyCodes.
     */
    public static int[] keyCodes = new int[10];
    /** The default key of each action, in slot order. */
    private static int[] defaultKeyCodes = {KeyEvent.KEYCODE_S, KeyEvent.KEYCODE_I,
            KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.KEYCODE_DPAD_LEFT, KeyEvent.KEYCODE_DPAD_DOWN,
            KeyEvent.KEYCODE_DPAD_UP, KeyEvent.KEYCODE_R, KeyEvent.KEYCODE_EQUALS,
            KeyEvent.KEYCODE_MINUS, KeyEvent.KEYCODE_ENTER};
    /**
     * One tracker per TrackerType, created on first use by getTracker.
     */
    private static HashMap<TrackerType, Tracker> trackers = new HashMap<>();
    /**
     * Set whenever slot 1 is redrawn after a view change; onDraw then calls updateZoomButtons,
     * which clears it.
     */
    public boolean redrawPending;
    public int frameCount;
    /** Zoom fling speed while dragMode is 1: positive zooms in, negative zooms out. */
    public int zoomFlingSpeed;
    /**
     * The drawing view from the layout; applyViewMode, the file shifts and the load paths all go
     * through it.
     */
    public PlasmaView plasmaView;
    public boolean updatingSeekBars;
    /**
     * Default shared preferences: settings, key bindings, the recent list and usage counters.
     */
    public SharedPreferences prefs;
    /**
     * Measured once in onCreate as availMem minus threshold. saveFile needs it to be at
     * least twice the file size.
     */
    private long availMemLimit;
    /**
     * Point in image pixels that a zoom keeps at the screen center, set by keys, the wheel, a
     * double tap and the start of a pinch. It is the screen point minus the page offset, times
     * scale / 256, plus the scroll.
     */
    private int focusX;
    private int focusY;
    /**
     * The wait dialog once it has been shown; while it is non-null, onDraw paints black instead of
     * the image and does not complete a file switch.
     */
    public volatile Dialog activeDialog = null;
    public volatile int runningLoads = 0;
    /**
     * False when the app was opened on a file by an intent; the back key then exits instead of
     * returning to the explorer or recent list.
     */
    private boolean returnToList = true;
    /**
     * Set when the explorer was opened from the recent list, so that backing out of the explorer
     * returns to the recent list.
     */
    private boolean openedFromRecentList = false;
    /**
     * Set when the shown image changes and cleared at the end of every onDraw.
     */
    public volatile boolean needsRefresh = false;
    private DialogInterface.OnClickListener deleteListener = new DeleteConfirmListener(this);
    /**
     * Handles both buttons of the stop-slideshow prompt, whether a key or a touch raised it.
     */
    private DialogInterface.OnClickListener stopSlideshowListener = new PlayDialogClickListener(this);

    static {
        // Loads the native library when Play is initialized, before onCreate runs, so the G and F
        // native methods declared here and in PlasmaView are bound by the time they are called.
        System.loadLibrary("pil_lib");
    }

    /**
     * loadFile reads parameters 0, 1, 2, 3, 4, 11, 23 and 24 of slot 1 into pageCount, width,
     * height, fileType, colorMode, bitDepth, limitWidth and limitHeight; the options menu also
     * asks for 17, 18 and 25.
     */
    public static native int G1(int slot, int parameter);

    public static native boolean G11();

    public static native boolean G12();

    public static native void G2(int parameter, int value);

    /**
     * applyViewMode passes its mode as the command, and the crop and resize results pass 18 and 17
     * with coordinates or a size; every caller that checks the result treats 0 as success.
     */
    private static native int G4(int command, int param1, int param2, int param3, int param4);

    public static native boolean G5();

    private static native void G6(int flags);

    /**
     * Called by the share result with the source path, the external storage directory and the
     * ShareFormat, ShareSize and ShareColor preferences; null stops the share, otherwise the
     * result is attached as a file URI.
     */
    private static native String G7(String src, String dstDir, int format, int size, int color);

    /**
     * saveFile returns its result unchanged after the memory check.
     */
    private static native int G8(String src, String dst);

    /**
     * Called by share with options with the ShareEXIF and ShareSize preferences; 0 means the copy
     * at dst can be shared.
     */
    public native int G10(boolean shareExif, int size, String src, String dst);

    /**
     * setWallpaper sets the bitmap as wallpaper only when this returns 0.
     */
    public native int G9(Bitmap bitmap);

    /**
     * synchronized so that two first calls for the same TrackerType cannot each create a tracker;
     * later calls return the stored one.
     */
    private static synchronized Tracker getTracker(TrackerType trackerId) {
        if (!trackers.containsKey(trackerId)) {
            trackers.put(trackerId, GoogleAnalytics.getInstance(activityInstance).newTracker("UA-XXXXXXXX-X"));
        }
        return trackers.get(trackerId);
    }

    /**
     * Looks up the file path of a media URI by querying its DATA column. Only URIs whose text
     * contains sdcard and not provider are queried; any other URI, a failed query, a missing
     * column or an empty result gives null.
     */
    private String getPathFromUri(Uri uri)
    {
        if (uri.toString().contains("sdcard") && !uri.toString().contains("provider"))
        {
            Cursor cursor;
            try {
                // managedQuery ties the cursor to the activity lifecycle; a provider that cannot
                // be queried throws UnsupportedOperationException, which is treated as no cursor.
                cursor = managedQuery(uri, new String[] {MediaStore.Images.Media.DATA}, null, null, null);
            }
            catch (UnsupportedOperationException uoe) {
                uoe.printStackTrace();
                cursor = null;
            }
            if (cursor != null) {
                try {
                    int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                    // A query with no rows gives no path.
                    if (cursor.moveToFirst())
                        return cursor.getString(column_index);
                }
                catch (IllegalArgumentException iae) {
                    // thrown when the column name is invalid
                    iae.printStackTrace();
                }
            }
        }
        return null;
    } // getPathFromUri()

    // save the contents of an input stream to a file in SDCARD
    private static String saveStreamToFile(InputStream in)
    {
        // Copies the stream in 4096-byte reads until read returns -1, into one fixed file, so each
        // new attachment overwrites the previous one.
        byte [] b = new byte[4096];
        int got = 0;
        String attachmentName = "latest_attachment";
        File targetFile = new File("/sdcard/" + attachmentName);

        if (in != null) {
            try {
                FileOutputStream out = new FileOutputStream(targetFile);
                while (got != -1)
                {
                    got = in.read(b, 0, 4096);
                    if (got != -1)
                        out.write(b, 0, got);
                }
                out.flush();
                out.close();
                in.close();
            }
            catch (FileNotFoundException fe) {
                fe.printStackTrace();
            }
            catch (IOException ioe) {
                ioe.printStackTrace();
            }
            // The path is returned whenever the stream was non-null, also after a caught
            // exception, so the file may be partial or absent; a null stream gives null.
            return targetFile.getPath();
        }
        return null;
    } // saveStreamToFile()

    // Extract just the filename from a fully qualified path
    static String getFileName(String path) {
        // Returns the part after the last slash: /sdcard/DCIM/a.jpg gives a.jpg, a name with no
        // slash comes back whole, a trailing slash gives an empty string, and null gives null.
        String filename = null;
        if (path != null) // make sure something was passed
        {
            int i = path.length() - 1;
            while (i >= 0 && !path.regionMatches(i, "/", 0, 1)) // find starting slash
                i--;
            filename = path.substring(i + 1);
        }
        return filename;
    } // getFileName()

    /**
     * Keeps currentIndex on the same file while entries are dropped, by subtracting the dropped
     * entries that came before it, and then resets shuffledOrder to identity, which discards any
     * earlier shuffle. It reads fileCount, so the caller sets it to fileList.length first.
     * Example: [Camera/, a.jpg, b.mp4, c.png] with currentIndex 3 keeps [a.jpg, c.png] and
     * currentIndex becomes 1.
     */
    static void filterFiles()
    {
        boolean keep[];
        File newlist[];
        int i, count, kept, removed;

        // Directories, audio, video and other non-image files are removed from the list
        keep = new boolean[fileCount];
        // count starts at fileCount and loses one for each dropped entry; keep[i] ends true only
        // for a non-folder whose lower-cased name has none of the listed suffixes.
        for (i=0, count=fileCount; i<fileCount; i++) {
            keep[i] = true;
            if (!fileList[i].isDirectory())
            {
                String name = fileList[i].getName();
                name = name.toLowerCase();
                if (!(name.endsWith(".mpeg") ||
                      name.endsWith(".avi") ||
                      name.endsWith(".m4a") ||
                      name.endsWith(".mpg") ||
                      name.endsWith(".3gpp") ||
                      name.endsWith(".3gp") ||
                      name.endsWith(".mp4") ||
                      name.endsWith(".txt") ||
                      name.endsWith(".apk") ||
                      name.endsWith(".zip") ||
                      name.endsWith(".bin")))
                    continue;
            } // not directory
            keep[i] = false;
            count--;
        } // for each item
        // Nothing is rebuilt when every entry was kept.
        if (count != fileCount) {
            newlist = new File[count];
            for (i=0, kept=0, removed=0; i<fileCount; i++) {
                if (keep[i])
                    newlist[kept++] = fileList[i];
                else if (i < currentIndex)
                    removed++;
            }
            fileList = newlist;
            fileCount = count;
            currentIndex -= removed;
        }
        shuffledOrder = new int[count];
        for (i=0; i<count; i++)
            shuffledOrder[i] = i;
    } // filterFiles()

    /**
     * Sends one analytics event when trackingEnabled is set. The code selects a category and
     * action name; codes 5 and 6 add a label taken from a resource string array at index detail,
     * or unknown when out of range, and code 17 sends detail as the value. Codes without a case,
     * such as 33 from a Drive pick, send empty names. The &ec, &ea, &el and &ev keys are the event
     * category, action, label and value hit parameters.
     */
    public static void trackEvent(int eventCode, int detail) {
        if (trackingEnabled) {
            String category;
            String action;
            String label = null;
            long value;

            switch (eventCode) {
                case 0:
                    action = "Started";
                    category = "AppExecution";
                    value = 0L;
                    break;
                case 2:
                    action = "Exited";
                    category = "AppExecution";
                    value = 0L;
                    break;
                case 3:
                    action = "Resumed";
                    category = "AppExecution";
                    value = 0L;
                    break;
                case 5: {
                    String[] items = appContext.getResources().getStringArray(2131296258);
                    action = "Open_From_Intent";
                    category = "FileOpen";
                    if (detail >= 0 && detail < items.length)
                        label = items[detail];
                    else
                        label = "unknown";
                    value = 0L;
                    break;
                }
                case 6: {
                    String[] items = appContext.getResources().getStringArray(2131296258);
                    action = "Open_From_Explorer";
                    category = "FileOpen";
                    if (detail >= 0 && detail < items.length)
                        label = items[detail];
                    else
                        label = "unknown";
                    value = 0L;
                    break;
                }
                case 9:
                    action = "ShowOnMap";
                    category = "AppFunction";
                    value = 0L;
                    break;
                case 10:
                    action = "Info";
                    category = "AppFunction";
                    value = 0L;
                    break;
                case 11:
                    action = "Rotate";
                    category = "AppFunction";
                    value = 0L;
                    break;
                case 12:
                    action = "Invert";
                    category = "AppFunction";
                    value = 0L;
                    break;
                case 13:
                    action = "Grayscale";
                    category = "AppFunction";
                    value = 0L;
                    break;
                case 14:
                    action = "Bitonal";
                    category = "AppFunction";
                    value = 0L;
                    break;
                case 15:
                    action = "GotoPage";
                    category = "AppFunction";
                    value = 0L;
                    break;
                case 16:
                    action = "Share";
                    category = "AppFunction";
                    value = 0L;
                    break;
                case 17:
                    category = "AppFunction";
                    action = "ShareOptions";
                    value = detail;
                    break;
                case 18:
                    action = "Help";
                    category = "AppFunction";
                    value = 0L;
                    break;
                case 19:
                    action = "SaveAs";
                    category = "AppFunction";
                    value = 0L;
                    break;
                case 20:
                    action = "SaveAsPDF";
                    category = "AppFunction";
                    value = 0L;
                    break;
                case 21:
                    action = "SetWallpaper";
                    category = "AppFunction";
                    value = 0L;
                    break;
                case 23:
                    action = "Settings";
                    category = "AppFunction";
                    value = 0L;
                    break;
                case 24:
                    action = "NextPage";
                    category = "AppFunction";
                    value = 0L;
                    break;
                case 25:
                    action = "PrevPage";
                    category = "AppFunction";
                    value = 0L;
                    break;
                case 26:
                    action = "NextFile";
                    category = "AppFunction";
                    value = 0L;
                    break;
                case 27:
                    action = "PrevFile";
                    category = "AppFunction";
                    value = 0L;
                    break;
                case 28:
                    action = "Delete";
                    category = "AppFunction";
                    value = 0L;
                    break;
                case 29:
                    action = "Rename";
                    category = "AppFunction";
                    value = 0L;
                    break;
                case 30:
                    action = "FlipH";
                    category = "AppFunction";
                    value = 0L;
                    break;
                case 31:
                    action = "FlipV";
                    category = "AppFunction";
                    value = 0L;
                    break;
                case 32:
                    action = "BenchMark";
                    category = "AppFunction";
                    value = 0L;
                    break;
                default:
                    action = "";
                    category = "";
                    value = 0L;
                    break;
            }
            // The tracker is created on the first event through getTracker, which needs
            // activityInstance to be set.
            Tracker appTracker = getTracker(TrackerType.APP_TRACKER);

            HitBuilders.EventBuilder builder = new HitBuilders.EventBuilder();
            builder.set("&ec", category);
            builder.set("&ea", action);
            if (label != null)
                builder.set("&el", label);
            // A zero value is left out, so only ShareOptions with a non-zero detail carries one.
            if (value != 0L)
                builder.set("&ev", Long.toString(value));
            appTracker.send(builder.build());
        }
    }

    /**
     * Sends a timing hit: code 1 Paused, 4 Slideshow, 7 Crop, 8 Resize, with the duration in
     * milliseconds as &utt. It does not check trackingEnabled, and an unknown code sends an empty
     * category and a null variable name.
     */
    public static void trackTiming(int eventCode, long duration) {
        String category = "";
        String action = null;
        HitBuilders.TimingBuilder builder;

        switch (eventCode) {
            case 1:
                category = "AppExecution";
                action = "Paused";
                break;
            case 4:
                category = "AppFunction";
                action = "Slideshow";
                break;
            case 7:
                category = "AppFunction";
                action = "Crop";
                break;
            case 8:
                category = "AppFunction";
                action = "Resize";
                break;
            default:
                break;
        }
        Tracker appTracker = getTracker(TrackerType.APP_TRACKER);
        builder = new HitBuilders.TimingBuilder();
        builder.set("&utc", category);
        builder.set("&utv", action);
        builder.set("&utt", Long.toString(duration));
        appTracker.send(builder.build());
    }

    // Allow the fileOpen activity instance to set itself here
    // Used to get a list of all of the files in the current directory
    public static void setFileOpen(FileOpen fo) {
        fileOpenInstance = fo;
    }

    // Render the current image into a bitmap and use it as the wallpaper
    private boolean setWallpaper(Context context, String filename, int width, int height) {
        // Renders the current image into a new bitmap and sets it as the wallpaper. An image wider
        // than twice the screen and taller than the screen is scaled down, in 8.8 fixed point, to
        // twice the screen width. Example: screen width 1080 and image 4320 x 3240 give ratio =
        // 4320 * 256 / 2160 = 512, so 2160 x 1620. Returns false for a zero size, a non-zero G9
        // result or an IOException from setBitmap, which is logged and shows no toast.
        WallpaperManager manager = WallpaperManager.getInstance(this);
        if (width > 0 && height > 0) {
            // limit the wallpaper to twice the screen width
            if (width > screenWidth << 1 && height > screenHeight) {
                int ratio = (width << 8) / (screenWidth << 1);
                width = (width << 8) / ratio;
                height = (height << 8) / ratio;
            }
            // The bitmap uses bitmapConfig, so a 16-bit display or Force16bpp gives a 16-bit
            // wallpaper bitmap.
            Bitmap bitmap = Bitmap.createBitmap(width, height, bitmapConfig);
            if (G9(bitmap) == 0) {
                try {
                    manager.setBitmap(bitmap);
                } catch (IOException e) {
                    e.printStackTrace();
                    return false;
                }
                Toast.makeText(context, getString(2131099744) + " " + getFileName(filename), Toast.LENGTH_LONG).show();
                return true;
            }
        }
        return false;
    }

    // loads an image file by path and name
    private boolean loadFile(String filename, int pageID) {
        // Opens filename at page pageID and fills slot 1 from G1. PlasmaView.openFile returns true
        // on failure, and then the error image is written to a temporary PNG, opened at page 0
        // instead and the temporary file deleted; slot 1 is then still marked loaded with that
        // image's properties. Returns false in every case.
        String outFile;

        // Terminate background task if running
        if (pageStates[1].loaded) {
            PlasmaView.stopPlayback();
            pageStates[1].loaded = false;
        }

        // Open file, show the error image if it fails
        if (PlasmaView.openFile(filename, pageID)) {
            outFile = createTempPng(filename, true);
            PlasmaView.openFile(outFile, 0);
            (new File(outFile)).delete();
        }

        // Now set up all image parameters
        pageStates[1].loaded = true;
        pageStates[1].pageCount = G1(1, 0);
        pageStates[1].width = G1(1, 1);
        pageStates[1].height = G1(1, 2);
        pageStates[1].fileType = G1(1, 3);
        pageStates[1].bitDepth = G1(1, 11);
        pageStates[1].colorMode = G1(1, 4);
        limitWidth = pageStates[1].limitWidth = G1(1, 23);
        limitHeight = pageStates[1].limitHeight = G1(1, 24);
        pageStates[1].backgroundPending = false;
        // fitMode 0 is needed because applyViewMode skips a fit-screen request for slot 1 while
        // fitMode is already 1.
        fitMode = 0;
        pageStates[1].animated = false;
        // Only multi-page files of types 12, 13, 20 and 31 count as animated; an animated file
        // gets no page turning, no page preloading and no crop, resize or PDF menu items.
        if (pageStates[1].pageCount > 1 && (pageStates[1].fileType == 13 || pageStates[1].fileType == 12 ||
                pageStates[1].fileType == 20 || pageStates[1].fileType == 31))
            pageStates[1].animated = true;

        applyViewMode(1, 1, 0, 0);
        return false;
    } // loadFile()

    // Copy attributes from 1 page to another
    private static void copyState(int dst, int src) {
        // Copies position, scale, size, type and state field by field; the PageState objects stay
        // in their slots, so no two slots share one object.
        pageStates[dst].offsetX = pageStates[src].offsetX;
        pageStates[dst].offsetY = pageStates[src].offsetY;
        pageStates[dst].pageIndex = pageStates[src].pageIndex;
        pageStates[dst].height = pageStates[src].height;
        pageStates[dst].width = pageStates[src].width;
        pageStates[dst].scale = pageStates[src].scale;
        pageStates[dst].scrollX = pageStates[src].scrollX;
        pageStates[dst].scrollY = pageStates[src].scrollY;
        pageStates[dst].pageCount = pageStates[src].pageCount;
        pageStates[dst].fileType = pageStates[src].fileType;
        pageStates[dst].bitDepth = pageStates[src].bitDepth;
        pageStates[dst].limitWidth = pageStates[src].limitWidth;
        pageStates[dst].limitHeight = pageStates[src].limitHeight;
        pageStates[dst].loaded = pageStates[src].loaded;
        pageStates[dst].animated = pageStates[src].animated;
        pageStates[dst].backgroundPending = pageStates[src].backgroundPending;
    } // copyState()

    /**
     * Permutes shuffledOrder in place from the last position down: position i is swapped with a
     * position j drawn from 0 to i - 1, since nextInt(i) excludes i. A list of 0 or 1 entries is
     * left as it is.
     */
    static void shuffleOrder()
    {
        int i, j, t;

        for (i=shuffledOrder.length-1; i>0; i--) {
            j = random.nextInt(i);
            t = shuffledOrder[i];
            shuffledOrder[i] = shuffledOrder[j];
            shuffledOrder[j] = t;
        }
    }

    // Add a file to the top of the recently used files list
    private void add_recent_file(String filename)
    {
        // Moves filename to the top of the recent list kept in preferences recent0, recent1 and so
        // on, with RecentFileCount as its length. A name already listed (exact string match) moves
        // up and the count stays; a new name pushes the others down and the count grows up to
        // maxRecentFiles, past which the last entry is no longer written. Example: [A, B, C] plus
        // B gives [B, A, C]; plus D gives [D, A, B, C].
        int i, count, index;
        // One extra slot so that shifting a full list of 20 down by one stays within the array.
        String files[] = new String[maxRecentFiles+1];
        SharedPreferences.Editor editor;
        String name;

        editor = prefs.edit();
        count = prefs.getInt("RecentFileCount", 0);
        index = -1; // Assume file was not in list

        if (count > 0) { // If there are some, load them into array
            for (i=0; i<count; i++) {
                files[i] = getRecentFile(i);
                if (files[i].equals(filename))
                    index = i;
            }
        }
        if (index == -1) { // requested file was not found in list, add to top
            for (i=count-1; i>=0; i--)
                files[i+1] = files[i];
            files[0] = new String(filename);
            if (count < maxRecentFiles)
                count++;
        } else {  // file was found, need to move to top (last accessed)
            name = files[index];
            for (i=index; i>0; i--)
                files[i] = files[i-1];
            files[0] = name;
        }
        editor.putInt("RecentFileCount", count);
        for (i=0; i<count; i++) {
            String pref = "recent" + String.valueOf(i);
            editor.putString(pref, files[i]);
        }
        // commit writes synchronously, so a read right after it sees the new order.
        editor.commit();
    } // add_recent_file()

    // View a video using an external video player
    private void openVideo(String videoFile) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.parse("file://" + videoFile), "video/*");
        startActivity(intent);
    } // openVideo()

    // Extract one of the saved recent file names
    private String getRecentFile(int entry)
    {
        // Reads entry recentN; a missing entry gives an empty string rather than null.
        String pref = "recent" + String.valueOf(entry);
        return prefs.getString(pref, "");
    } // getRecentFile()

    // Play an error sound to alert user of failure
    private void playErrorSound()
    {
        // MediaPlayer.create returns null when the sound cannot be prepared; the resulting
        // NullPointerException is caught with the other failures, so no sound plays and nothing
        // else happens.
        try {
            MediaPlayer mp = MediaPlayer.create(getApplicationContext(), 2130968577);
            mp.start();
        }
        catch (IllegalArgumentException ex) {
            ex.printStackTrace();
        }
        catch (SecurityException ex) {
            ex.printStackTrace();
        }
        catch (IllegalStateException ex) {
            ex.printStackTrace();
        }
        catch (NullPointerException ex) {
            ex.printStackTrace();
        }
    } // playErrorSound()

    private void exitApp()
    {
        // Stops the native playback first, then closes the explorer activity if one is registered,
        // then this activity.
        releasePlasma();
        if (fileOpenInstance != null)
            fileOpenInstance.finish();
        appRunning = false;
        finish();
    }

    // Start turning to the next (1) or previous (-1) page of the current file
    private boolean switchPage(int direction) {
        // Starts a turn to the next (1) or previous (-1) page of slot 1. It returns true and does
        // nothing when a gesture is in progress, the file is animated or single-page, or the
        // target page is out of range. Otherwise it sets dragMode 5 and either draws the ready
        // neighbor slot into snapshotBitmap or waits for it behind dialog 10. Example: pageIndex 0
        // of 3 with direction -1 fails the range test and returns true.
        boolean retval = false;
        int target = 2;

        // Reset even when no turn starts; a forward turn keeps -1 (next page from below), a
        // backward one gets 1 (previous page from above).
        verticalDragOffset = -1;
        if (dragMode == 0 && !pageStates[1].animated && pageStates[1].pageCount > 1
                && pageStates[1].pageIndex + direction >= 0 && pageStates[1].pageIndex + direction < pageStates[1].pageCount) {
            if (direction == -1) {
                verticalDragOffset = 1;
                target = 0;
            }
            dragMode = 5;
            if (pageStates[target].loaded) {
                PlasmaView.drawFrame(target, snapshotBitmap, pageStates[target].scrollX, pageStates[target].scrollY, pageStates[target].scale);
                PlasmaView.F7(target);
            } else {
                // A neighbor that is still loading is recorded in pendingTarget and the wait
                // dialog is shown; dragMode is already 5, so switchPage and switchFile refuse a
                // second turn meanwhile.
                pendingTarget = target;
                showDialog(10);
            }
        } else {
            retval = true;
        }
        return retval;
    }

    // Execute slideshow mode
    private void startSlideshow() {
        // Starts a slideshow from currentIndex. While slideshowRunning is set, the next touch, or
        // any key but the slideshow key, asks whether to stop.
        // Slideshow_Uses counts the starts. With StretchSlides, the next file in slot 4 is
        // switched to fill-screen and redrawn.
        int slideshowUses;

        // With RandomPlayback the file order is shuffled before the run starts.
        if (prefs.getBoolean("RandomPlayback", false))
            shuffleOrder();
        slideshowUses = prefs.getInt("Slideshow_Uses", 0);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("Slideshow_Uses", (slideshowUses + 1));
        editor.commit();
        if (stretchSlides && pageStates[4].loaded) {
            applyViewMode(4, 3, 0, 0);
            PlasmaView.drawFrame(4, snapshotBitmap, pageStates[4].scrollX, pageStates[4].scrollY, pageStates[4].scale);
        }
        slideshowRunning = true;
        slideshowStartIndex = currentIndex;
    }

    // Show file properties
    private void showFileInfo()
    {
        // Picks the name by sourceMode: the recent entry, the explorer file through shuffledOrder,
        // or the last segment of currentPath for a single file; FileInfo receives only the name.
        Intent intent = new Intent(this, FileInfo.class);
        String name;

        if (sourceMode == 2) // recent list
            name = getFileName(getRecentFile(currentIndex));
        else
        if (sourceMode == 3) // file explorer
            name = fileList[shuffledOrder[currentIndex]].getName();
        else
            name = getFileName(currentPath);
        intent.putExtra("Filename", name);
        startActivity(intent);
    }

    // Set the screen title
    private static void updateTitleFromPath() {
        // Shows the current file name for 350 ticks; text size 36 when both screen sides are under
        // 1080 pixels, otherwise 60, so a 1080 x 1920 screen uses 60.
        if (showName) {
            overlayText = getFileName(currentPath);
            overlayTicks = 350;
            if (screenWidth < 1080 && screenHeight < 1080)
                textSize = 36;
            else
                textSize = 60;
        }
    } // updateTitleFromPath()

    // Set the screen title to the page number
    private void updatePageTitle() {
        if (showName) {
            // The page text puts two resource strings around the 1-based page number and the page
            // count, e.g. 3 and 12 for pageIndex 2 of 12.
            overlayText = getString(2131099689) + " " + (pageStates[1].pageIndex + 1) + " " + getString(2131099788) + " " + pageStates[1].pageCount;
            overlayTicks = 350;
            if (screenWidth < 1080 && screenHeight < 1080)
                textSize = 36;
            else
                textSize = 60;
        }
    } // updatePageTitle()

    private static void updateZoomLabel() {
        if (showName) {
            // Zoom percent from the 8.8 scale: scale 256 gives 100, 512 gives 50, and the minimum
            // scale 32 gives 800.
            int level = 25600 / pageStates[1].scale;
            overlayText = String.valueOf(level) + "%";
            overlayTicks = 300;
            if (screenWidth < 1080 && screenHeight < 1080)
                textSize = 40;
            else
                textSize = 72;
        }
    } // updateZoomLabel()

    /**
     * A tap or double tap toggles zoom: from fit screen it goes to actual size centered on focusX,
     * focusY, or with TapFitWidth first to fit width; from any other view it returns to fit
     * screen. The zoom label shows afterwards.
     */
    private void zoomOnTap() {
        if (fitMode == 1) {
            if (tapFitWidth) {
                int oldScale = pageStates[1].scale;
                applyViewMode(1, 2, 0, 0);
                // An image whose fit-screen scale is already set by its width keeps that scale
                // under fit width, so the tap goes on to actual size instead of doing nothing.
                if (oldScale == pageStates[1].scale)
                    applyViewMode(1, 4, focusX, focusY);
            }
            else
            {
                applyViewMode(1, 4, focusX, focusY);
            }
        }
        else
            applyViewMode(1, 1, 0, 0);
        updateZoomLabel();
    } // zoomOnTap()

    // Write the error image from the assets to a temporary file
    public final String createTempPng(String filename, boolean showError) {
        // Writes the bundled error.png asset to tmp.png in external storage and returns that path;
        // showError adds a toast naming the failed file. Any exception is ignored, so the path
        // comes back even when nothing was written.
        if (showError) {
            Toast.makeText(this, getString(2131099774) + " " + filename, Toast.LENGTH_SHORT).show();
        }
        String outFile = Environment.getExternalStorageDirectory().getAbsolutePath().concat("/tmp.png");
        File file = new File(outFile);
        try {
            InputStream png_file = getAssets().open("error.png");
            if (png_file != null) {
                // available() is taken as the whole asset length, and read fills the buffer in one
                // call.
                int size = png_file.available();
                byte[] stream = new byte[size];
                png_file.read(stream);
                png_file.close();
                FileOutputStream os = new FileOutputStream(file);
                os.write(stream, 0, size);
                os.flush();
                os.close();
            }
        } catch (Exception e) {}
        return outFile;
    }

    // Zoom in or out around the center of the screen
    final void zoomAtFocus(int value) {
        // Sets the focus to the image point under the screen center before zooming by value.
        // Example: screen width 1080, offsetX 0, scale 512 and scrollX 100 give focusX = 540 * 512
        // / 256 + 100 = 1180.
        focusX = (screenWidth / 2 - pageStates[1].offsetX) * pageStates[1].scale / 256 + pageStates[1].scrollX;
        focusY = (screenHeight / 2 - pageStates[1].offsetY) * pageStates[1].scale / 256 + pageStates[1].scrollY;
        activityInstance.applyViewMode(1, 6, value, 0);
    } // zoomAtFocus()

    // Position and scale a page: 1 = fit screen, 2 = fit width, 3 = fill screen, 4 = actual size,
    // 5 = resized, 6 = zoom, 7 = pan, 10 = go to page, other values are image operations
    public final void applyViewMode(int pageID, int mode, int x, int y) {
        boolean changed = false;

        // The loop body runs once for nearly every mode and does nothing for a slot that is not
        // loaded; only rotation (14, 15) continues, coming back as a fit-screen of slot 1 with the
        // swapped size.
        while (pageStates[pageID].loaded) {
            PageState page = pageStates[pageID];
            switch (mode) {
                case 1: {
                    // While fitMode is 1 this skips a fit-screen of slot 1, and of any slot with a
                    // zero screen or image side; callers that must refit slot 1 set fitMode to 0
                    // or -1 first.
                    if (fitMode == 1 && (pageID == 1 || screenWidth == 0 || screenHeight == 0 || page.width == 0 || page.height == 0))
                        break;
                    page.scrollY = 0;
                    page.scrollX = 0;
                    // The larger of the two ratios wins so the whole image fits. Example: 4000 x
                    // 3000 on 1080 x 1920 gives scaleX 948 and scaleY 400, so scale 948; the image
                    // shows 1080 x 810 with offsetY (1920 - 810) / 2 = 555.
                    int scaleX = (page.width << 8) / screenWidth;
                    int scaleY = (page.height << 8) / screenHeight;
                    page.scale = scaleX;
                    if (scaleY > scaleX)
                        page.scale = scaleY;
                    // 32 is the smallest scale, 800 percent, so tiny images are not enlarged
                    // further.
                    if (page.scale < 32)
                        page.scale = 32;
                    int w = (page.width << 8) / page.scale;
                    // The offset centers the scaled image in the leftover screen and is never
                    // negative.
                    page.offsetX = (screenWidth - w) / 2;
                    if (page.offsetX < 0)
                        page.offsetX = 0;
                    int h = (page.height << 8) / page.scale;
                    page.offsetY = (screenHeight - h) / 2;
                    if (page.offsetY < 0)
                        page.offsetY = 0;
                    // Only slot 1 changes fitMode and triggers the redraw; neighbor slots are just
                    // laid out.
                    if (pageID == 1) {
                        fitMode = mode;
                        changed = true;
                    }
                    break;
                }
                case 2:
                    // Fit width: scale is the image width times 256 over the screen width, e.g.
                    // 2160 over 1080 gives 512; a zero screen or image width leaves the page as it
                    // is.
                    if (screenWidth != 0 && page.width != 0) {
                        page.scrollY = 0;
                        page.scrollX = 0;
                        page.scale = page.width << 8;
                        page.scale = page.scale / screenWidth;
                        int w = (page.width << 8) / page.scale;
                        page.offsetX = (screenWidth - w) / 2;
                        if (page.offsetX < 0)
                            page.offsetX = 0;
                        int h = (page.height << 8) / page.scale;
                        page.offsetY = (screenHeight - h) / 2;
                        if (page.offsetY < 0)
                            page.offsetY = 0;
                        fitMode = mode;
                        changed = true;
                    }
                    break;
                case 3: {
                    page.scrollY = 0;
                    page.scrollX = 0;
                    page.offsetY = 0;
                    page.offsetX = 0;
                    // Fill screen takes the smaller ratio so the image covers the screen, then
                    // scrolls to its center. Example: 4000 x 3000 on 1080 x 1920 gives scale 400,
                    // a scaled width of 2560, excess (2560 - 1080) / 2 = 740 screen pixels and
                    // scrollX 740 * 400 / 256 = 1156 image pixels.
                    int scaleX = (page.width << 8) / screenWidth;
                    int scaleY = (page.height << 8) / screenHeight;
                    page.scale = scaleX;
                    if (scaleY < scaleX)
                        page.scale = scaleY;
                    if (page.scale < 32)
                        page.scale = 32;
                    int w = (page.width << 8) / page.scale;
                    if (w > screenWidth) {
                        int excess = (w - screenWidth) / 2;
                        page.scrollX = excess * page.scale / 256;
                    }
                    int h = (page.height << 8) / page.scale;
                    if (h > screenHeight) {
                        int excess = (h - screenHeight) / 2;
                        page.scrollY = excess * page.scale / 256;
                    }
                    if (pageID == 1) {
                        fitMode = mode;
                        changed = true;
                    }
                    break;
                }
                case 4:
                    // Actual size centered on image point x, y: the scroll puts that point at the
                    // screen center and is then clamped into the image. A zero in either
                    // coordinate means top-left instead.
                    if (x != 0 && y != 0) {
                        page.scrollX = x - screenWidth / 2;
                        page.scrollY = y - screenHeight / 2;
                        if (page.scrollX < 0)
                            page.scrollX = 0;
                        if (page.scrollY < 0)
                            page.scrollY = 0;
                        // For an image smaller than the screen these lines make the scroll
                        // negative; the offset checks below reset it to 0.
                        if (page.width - page.scrollX < screenWidth)
                            page.scrollX = page.width - screenWidth;
                        if (page.height - page.scrollY < screenHeight)
                            page.scrollY = page.height - screenHeight;
                    } else {
                        page.scrollY = 0;
                        page.scrollX = 0;
                    }
                    page.scale = 256;
                    page.offsetX = (screenWidth - page.width) / 2;
                    if (page.offsetX < 0)
                        page.offsetX = 0;
                    page.offsetY = (screenHeight - page.height) / 2;
                    if (page.offsetY < 0)
                        page.offsetY = 0;
                    if (page.offsetX > 0)
                        page.scrollX = 0;
                    if (page.offsetY > 0)
                        page.scrollY = 0;
                    fitMode = mode;
                    changed = true;
                    break;
                case 5:
                    // Resize to x by y keeps the view on the same spot: scale and scroll are
                    // multiplied by the new-to-old width ratio in 16.16 fixed point. Example:
                    // width 2000 resized to 1000 gives ratio 32768, so scale 512 becomes 256 and
                    // scrollX 400 becomes 200.
                    if (page.width != 0) {
                        int ratio = (x << 16) / page.width;
                        page.scale = page.scale * ratio >> 16;
                        page.scrollX = page.scrollX * ratio >> 16;
                        page.scrollY = ratio * page.scrollY >> 16;
                        page.width = x;
                        page.height = y;
                        changed = true;
                    }
                    break;
                case 6: {
                    // x is a step in screen pixels, turned into a percent factor: 20 on a
                    // 1080-pixel screen gives 20 * 200 / 1080 + 100 = 103, and -20 gives 97.
                    int percent = x * 200 / screenWidth + 100;
                    // Returns without any redraw when zooming in at the 800 percent limit, or
                    // zooming out once both offsets are non-zero, meaning the whole image already
                    // fits.
                    if (percent > 100 && page.scale <= 32 && x > 0 || x < 0 && percent < 100 && page.offsetX != 0 && page.offsetY != 0)
                        return;
                    // zoom is the new zoom percent, the current 25600 / scale times the factor.
                    // Example: scale 256 and factor 103 give 103.0, so the scale becomes
                    // (int)(25600 / 103 + 0.5) = 249.
                    double zoom = percent * (25600.0 / page.scale) / 100.0;
                    // Below 2 percent one point is added, so 1.03 becomes 2.03.
                    double newZoom = zoom < 2.0 ? zoom + 1.0 : zoom;
                    page.scale = (int) (25600.0 / newZoom + 0.5);
                    if (page.scale < 32)
                        page.scale = 32;
                    // The scroll is chosen so that focusX, focusY lands at the screen center at
                    // the new scale; the long arithmetic keeps the product from overflowing.
                    int dx = (int) ((long) (screenWidth / 2 - page.offsetX) * page.scale / 256L);
                    page.scrollX = focusX - dx;
                    int dy = (int) ((long) (screenHeight / 2 - page.offsetY) * page.scale / 256L);
                    page.scrollY = focusY - dy;
                    if (page.scrollX < 0)
                        page.scrollX = 0;
                    if (page.scrollY < 0)
                        page.scrollY = 0;
                    // The page is then re-centered, and the scroll clamped so the visible area
                    // does not run past the right or bottom edge.
                    int w = (page.width << 8) / page.scale;
                    page.offsetX = (screenWidth - w) / 2;
                    if (page.offsetX < 0)
                        page.offsetX = 0;
                    int visibleWidth = screenWidth * page.scale / 256;
                    if (page.scrollX > 0 && page.scrollX + visibleWidth > page.width) {
                        page.scrollX = page.width - visibleWidth;
                        if (page.scrollX < 0)
                            page.scrollX = 0;
                    }
                    int h = (page.height << 8) / page.scale;
                    page.offsetY = (screenHeight - h) / 2;
                    if (page.offsetY < 0)
                        page.offsetY = 0;
                    int visibleHeight = screenHeight * page.scale / 256;
                    if (page.scrollY > 0 && page.scrollY + visibleHeight > page.height) {
                        page.scrollY = page.height - visibleHeight;
                        if (page.scrollY < 0)
                            page.scrollY = 0;
                    }
                    // Both offsets positive means the image is now smaller than the screen both
                    // ways, so it is laid out as fit screen and fitMode becomes 1 again.
                    if (page.offsetX > 0 && page.offsetY > 0) {
                        // image is smaller than the screen, fit it again
                        page.scrollY = 0;
                        page.scrollX = 0;
                        int scaleX = (page.width << 8) / screenWidth;
                        int scaleY = (page.height << 8) / screenHeight;
                        page.scale = scaleX;
                        if (scaleY > scaleX)
                            page.scale = scaleY;
                        if (page.scale < 32)
                            page.scale = 32;
                        int fitW = (page.width << 8) / page.scale;
                        page.offsetX = (screenWidth - fitW) / 2;
                        if (page.offsetX < 0)
                            page.offsetX = 0;
                        int fitH = (page.height << 8) / page.scale;
                        page.offsetY = (screenHeight - fitH) / 2;
                        if (page.offsetY < 0)
                            page.offsetY = 0;
                        fitMode = 1;
                    } else {
                        if (page.offsetX > 0)
                            page.scrollX = 0;
                        if (page.offsetY > 0)
                            page.scrollY = 0;
                        // fitMode 0 makes keys and drags pan rather than turn pages or files.
                        fitMode = 0;
                    }
                    updateZoomLabel();
                    changed = true;
                    break;
                }
                case 7:
                    // Pan by x, y screen pixels, converted to image pixels with scale / 256: at
                    // scale 512 a pan of 540 moves scrollX by 1080.
                    page.scrollX += page.scale * x / 256;
                    page.scrollY += page.scale * y / 256;
                    // When the right or bottom edge would come into view, the scroll is pulled
                    // back to show the last screen of the image; the clamps to 0 below then handle
                    // images smaller than the screen.
                    if (((page.width - page.scrollX) << 8) / page.scale < screenWidth) {
                        int visibleWidth = screenWidth * page.scale / 256;
                        page.scrollX = page.width - visibleWidth;
                    }
                    if (((page.height - page.scrollY) << 8) / page.scale < screenHeight) {
                        int visibleHeight = screenHeight * page.scale / 256;
                        page.scrollY = page.height - visibleHeight;
                    }
                    if (page.scrollX < 0)
                        page.scrollX = 0;
                    if (page.scrollY < 0)
                        page.scrollY = 0;
                    changed = true;
                    break;
                case 10: {
                    trackEvent(15, 0);
                    // Go to page x (0-based) of slot 1 by loading it in place; an animated file,
                    // the same page or an out-of-range page does nothing beyond the GotoPage
                    // event.
                    int delta = x - pageStates[1].pageIndex;
                    if (!pageStates[1].animated && delta != 0 && pageStates[1].loaded
                            && pageStates[1].pageIndex + delta >= 0 && pageStates[1].pageIndex + delta < pageStates[1].pageCount) {
                        // loaded is false while loadPage runs; if it does not return 0, the slot
                        // stays unloaded and nothing is drawn.
                        pageStates[1].loaded = false;
                        pageStates[1].pageIndex += delta;
                        updatePageTitle();
                        if (PlasmaView.loadPage(pageStates[1].pageIndex) == 0) {
                            pageStates[1].loaded = true;
                            pageStates[1].width = G1(1, 1);
                            pageStates[1].height = G1(1, 2);
                            fitMode = 0;
                            applyViewMode(1, 1, 0, 0);
                            // A jump of more than one page also calls scheduleLoad(0); a one-page
                            // step does not.
                            if (delta != 1 && delta != -1)
                                plasmaView.scheduleLoad(0);
                        }
                    }
                    break;
                }
                case 11:
                case 12:
                case 13:
                case 16:
                    // These image operations pass the mode straight to G4 and redraw without
                    // checking its result or changing the size.
                    G4(mode, 0, 0, 0, 0);
                    changed = true;
                    break;
                case 14:
                case 15: {
                    // rotation swaps the dimensions, then fit the page again
                    G4(mode, 0, 0, 0, 0);
                    int swap = pageStates[1].width;
                    pageStates[1].width = pageStates[1].height;
                    pageStates[1].height = swap;
                    // fitMode -1 stops the fit-screen case from skipping, and continue re-enters
                    // the loop as mode 1 on slot 1 with the swapped size.
                    fitMode = -1;
                    y = 0;
                    x = 0;
                    mode = 1;
                    pageID = 1;
                    continue;
                }
                case 19:
                case 20:
                    // Mode 19 sets bitDepth 8 and mode 20 sets 1, only when G4 returns 0; the
                    // go-to-page dialog and Save As read bitDepth.
                    if (G4(mode, 0, 0, 0, 0) == 0) {
                        pageStates[1].bitDepth = mode == 19 ? 8 : 1;
                        changed = true;
                    }
                    break;
                default:
                    break;
            }
            // A change to slot 1 marks it for redraw, renders it into frameBitmap and flags the
            // zoom buttons for an update in the next onDraw.
            if (changed && pageID == 1) {
                needsRefresh = true;
                plasmaView.refreshFrame();
                redrawPending = true;
            }
            // Every path but rotation ends the loop here after one pass.
            break;
        }
    }

    // Save the current file, if there is enough memory for it
    public final int saveFile(String target) {
        // Refuses to save, with a toast and -1, unless the memory measured at start is at least
        // twice the file size, e.g. 60 MB for a 30 MB file; otherwise G8's result is returned.
        File file = new File(currentPath);
        int retval;

        if (availMemLimit < file.length() << 1) {
            Toast.makeText(this, getString(2131099776), Toast.LENGTH_LONG).show();
            retval = -1;
        } else {
            retval = G8(currentPath, target);
        }
        return retval;
    }

    public final void releasePlasma() {
        PlasmaView.stopPlayback();
    }

    // Start moving to the next (1) or previous (-1) file
    final boolean switchFile(int direction) {
        // Starts a switch to the next (1) or previous (-1) file and returns true when nothing can
        // start: a gesture in progress or fewer than two files. With the neighbor slot loaded,
        // currentIndex moves at once and the slot is drawn into snapshotBitmap; otherwise the wait
        // dialog is shown, except during a slideshow.
        int target = 4;
        boolean retval;

        horizontalDragOffset = -1;
        if (dragMode == 0 && fileCount > 1) {
            if (direction == -1) {
                horizontalDragOffset = 1;
                target = 3;
            }
            dragMode = 7;
            if (pageStates[target].loaded) {
                // Wraps around: with 5 files, index 4 plus 1 becomes 0 and index 0 minus 1 becomes
                // 4. The key handler checks the ends first, so keys never wrap.
                currentIndex += direction;
                if (currentIndex < 0) {
                    currentIndex = fileCount - 1;
                } else if (currentIndex == fileCount) {
                    currentIndex = 0;
                }
                PlasmaView.drawFrame(target, snapshotBitmap, pageStates[target].scrollX, pageStates[target].scrollY, pageStates[target].scale);
                PlasmaView.F7(target);
            } else if (!slideshowRunning) {
                pendingTarget = target;
                showDialog(10);
            }
            // Transition 2 turns the seed offset into a full screen width, e.g. -1 becomes -1080,
            // so the next onDraw completes the switch without sliding.
            if (slideshowRunning && slideshowTransition == 2)
                horizontalDragOffset *= screenWidth;
            retval = false;
        } else {
            retval = true;
        }
        return retval;
    } // switchFile()

    // The page turn has finished, shift the prefetched pages
    public final void shiftPages(int direction) {
        // Shifts the page slots once a turn ends. Forward copies 1 into 0 and 2 into 1, then
        // empties slot 2. Backward copies 1 into 2 and 0 into 1, then empties slot 0. pageCount,
        // fileType and the new index are read first because copyState overwrites slot 1.
        int pageCount = pageStates[1].pageCount;
        int fileType = pageStates[1].fileType;
        int newIndex = pageStates[1].pageIndex + direction;

        if (direction == 1) {
            copyState(0, 1);
            copyState(1, 2);
            pageStates[2].loaded = false;
            trackEvent(24, 0);
        } else {
            copyState(2, 1);
            copyState(1, 0);
            pageStates[0].loaded = false;
            trackEvent(25, 0);
        }
        pageStates[1].pageCount = pageCount;
        pageStates[1].fileType = fileType;
        pageStates[1].pageIndex = newIndex;
        updatePageTitle();
        // The direction goes to F7 and scheduleLoad after the slots have moved, and then slot 1 is
        // rendered.
        PlasmaView.F7(direction);
        plasmaView.scheduleLoad(direction);
        plasmaView.refreshFrame();
    }

    /**
     * Zoom in stays allowed until the 800 percent scale of 32; zoom out is disabled in fit screen,
     * the smallest view. Clearing redrawPending ends the request that applyViewMode made.
     */
    final void updateZoomButtons() {
        if (zoomControls != null) {
            zoomControls.setIsZoomInEnabled(pageStates[1].scale > 32);
            zoomControls.setIsZoomOutEnabled(fitMode != 1);
        }
        redrawPending = false;
    }

    // The file switch has finished, shift the prefetched files
    public final void shiftFiles(int direction) {
        // Finishes a file switch once currentIndex already points at the new file. Forward: the
        // current file goes to slot 3, slot 4 becomes current and is emptied; backward mirrors
        // this. The path is then re-read for the source, the title shown outside slideshows, and
        // loads scheduled for the new file.
        if (direction == 1) {
            copyState(3, 1);
            copyState(1, 4);
            pageStates[4].loaded = false;
            // Slot 3 now holds the file just left, one position back, and slot 4 holds no known
            // file.
            prevFileIndex = currentIndex - 1;
            nextFileIndex = -1;
            trackEvent(26, 0);
        } else {
            copyState(4, 1);
            copyState(1, 3);
            pageStates[3].loaded = false;
            prevFileIndex = -1;
            nextFileIndex = currentIndex + 1;
            trackEvent(27, 0);
        }
        // A missing list or a position outside it leaves currentPath null, which also skips the
        // title.
        if (sourceMode == 2)
            currentPath = getRecentFile(currentIndex);
        else if (fileList != null && currentIndex >= 0 && currentIndex < fileList.length)
            currentPath = fileList[shuffledOrder[currentIndex]].getPath();
        else
            currentPath = null;
        if (currentPath != null && !slideshowRunning)
            updateTitleFromPath();
        // The scheduleLoad argument is 1 when the new file is on its first page and 0 otherwise.
        if (pageStates[1].pageIndex == 0)
            plasmaView.scheduleLoad(1);
        else
            plasmaView.scheduleLoad(0);
        // A slot that arrived with backgroundPending set starts its background task now.
        if (pageStates[1].backgroundPending)
            plasmaView.startBackgroundTask();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Maps each key press to one of ten actions through keyCodes; an unmapped key leaves
        // keyIndex at 10. During a slideshow every key but the slideshow key, mapped or not, opens
        // the stop prompt and is consumed; otherwise the event goes on to super, so onKeyDown
        // still sees it.
        int keyIndex, keyCode;

        if (event.getAction() == KeyEvent.ACTION_DOWN)
        {
            keyCode = event.getKeyCode();
            for (keyIndex=0; keyIndex<10; keyIndex++)
                if (keyCode == keyCodes[keyIndex])
                    break;
            if (slideshowRunning && keyIndex != 0) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage(getString(2131099826));
                builder.setPositiveButton(getString(android.R.string.yes), stopSlideshowListener);
                builder.setNegativeButton(getString(android.R.string.no), stopSlideshowListener);
                slideshowRunning = false;
                builder.show();
                return true;
            }
            switch (keyIndex) {
                // When the index has moved since the last start, the key only sets
                // slideshowRunning again; at the same index startSlideshow runs, counting the
                // start and maybe shuffling.
                case 0: // slideshow
                    if (!slideshowRunning)
                    {
                        Toast.makeText(getApplicationContext(), getString(2131099825), Toast.LENGTH_SHORT).show();
                        if (slideshowStartIndex != currentIndex)
                            slideshowRunning = true;
                        else
                            startSlideshow();
                    }
                    else
                    {
                        slideshowRunning = false;
                        Toast.makeText(getApplicationContext(), getString(2131099719), Toast.LENGTH_SHORT).show();
                    }
                    break;
                case 1: // info
                    showFileInfo();
                    break;
                case 2: // right
                    // In fit screen, right goes to the next file only when one exists, so
                    // switchFile does not wrap from here; in any other view it pans half a screen.
                    if (fitMode == 1) {
                        if (fileCount > 1 && currentIndex < (fileCount - 1))
                            switchFile(1);
                    } else
                        applyViewMode(1, 7, screenWidth / 2, 0);
                    break;
                case 3: // left
                    if (fitMode == 1) {
                        if (fileCount > 1 && currentIndex > 0)
                            switchFile(-1);
                    } else
                        applyViewMode(1, 7, -screenWidth / 2, 0);
                    break;
                case 4: // next page
                    // At the last page an error sound plays instead; in any other view down pans
                    // half a screen.
                    if (fitMode == 1) {
                        if (pageStates[1].pageIndex == pageStates[1].pageCount - 1)
                            playErrorSound();
                        else
                            switchPage(1);
                    } else
                        applyViewMode(1, 7, 0, screenHeight / 2);
                    break;
                case 5: // previous page
                    if (fitMode == 1) {
                        if (pageStates[1].pageIndex == 0)
                            playErrorSound();
                        else
                            switchPage(-1);
                    } else
                        applyViewMode(1, 7, 0, -screenHeight / 2);
                    break;
                case 6: // rotate
                    applyViewMode(1, 14, 0, 0);
                    break;
                case 7: // zoom in
                    zoomAtFocus(20);
                    break;
                case 8: // zoom out
                    zoomAtFocus(-20);
                    break;
                // A tap zooms around the middle of the image, and only when no gesture runs and
                // slot 1 is loaded.
                case 9: // tap
                    if (dragMode == 0 && pageStates[1].loaded)
                    {
                        focusX = pageStates[1].width / 2;
                        focusY = pageStates[1].height / 2;
                        zoomOnTap();
                    }
                    break;
                default:
                    break;
            }
        } // key down
        return super.dispatchKeyEvent(event);
    } // dispatchKeyEvent

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Bundle extras;
        int x1, x2, y1, y2, width, height;
        String outFile, filename;

        // Settings returned: the preferences that this class caches in static fields are read
        // again.
        if (requestCode == 3) // settings
        {
            smoothScaling = prefs.getBoolean("SmoothScaling", false);
            trackingEnabled = prefs.getBoolean("TrackEvents", true);
            loopSlideshow = prefs.getBoolean("LoopSlideshow", false);
            slideshowDelay = prefs.getInt("SSDelay", 1);
            stretchSlides = prefs.getBoolean("StretchSlides", true);
            showName = prefs.getBoolean("ShowName", true);
            tapFitWidth = prefs.getBoolean("TapFitWidth", false);
            slideshowTransition = prefs.getInt("SSTransition", 0);
            if (prefs.getBoolean("AutoRotate", true))
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
            else
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
            // The zoom-button and bit-depth updates both sit inside this check, so without zoom
            // buttons in the layout neither runs.
            if (zoomControls != null) {
                if (zoomControlsEnabled = prefs.getBoolean("ZoomControls", false))
                    zoomControls.setVisibility(View.VISIBLE);
                else
                    zoomControls.setVisibility(View.INVISIBLE);
                // screen pixel and file bits per pixel
                if (pixelFormat != PixelFormat.RGB_565) {
                    boolean force16bpp = prefs.getBoolean("Force16bpp", false);

                    // Acts only when Force16bpp and the current config disagree; 0x50 and 0x60
                    // keep bit 0x40 set and select the 16-bit or 32-bit flag.
                    if ((force16bpp && bitmapConfig != Bitmap.Config.RGB_565) ||
                        (!force16bpp && bitmapConfig == Bitmap.Config.RGB_565)) {
                        if (force16bpp) {
                            decodeFlags = 0x50;
                            bitmapConfig = Bitmap.Config.RGB_565;
                        } else {
                            decodeFlags = 0x60;
                            bitmapConfig = Bitmap.Config.ARGB_8888;
                        }
                        // The new flags go to G6, then setScreenSize recreates both bitmaps in the
                        // new config and lays out the loaded slots again.
                        G6(decodeFlags);
                        plasmaView.setScreenSize(screenWidth, screenHeight);
                    }
                }
            }
        } else
        if (requestCode == 9) // crop
        {
            if (resultCode == RESULT_OK)
            {
                // The crop time counts from the menu choice to this result.
                trackTiming(7, (System.currentTimeMillis() - Play.activityStartTime));
                extras = data.getExtras();
                x1 = extras.getInt("x1");
                y1 = extras.getInt("y1");
                x2 = extras.getInt("x2");
                y2 = extras.getInt("y2");
                // The coordinates are inclusive: x1 10 and x2 109 give width 100. fitMode 0 forces
                // the refit that follows.
                if (G4(18, x1, y1, x2, y2) == 0) {
                    needsRefresh = true;
                    Play.pageStates[1].width = (x2 - x1) + 1;
                    Play.pageStates[1].height = (y2 - y1) + 1;
                    fitMode = 0;
                    applyViewMode(1, 1, 0, 0);
                    plasmaView.refreshFrame();
                }
            }
        } else
        if (requestCode == 8) // resize
        {
            if (resultCode == RESULT_OK)
            {
                extras = data.getExtras();
                width = extras.getInt("Width");
                height = extras.getInt("Height");
                boolean autoShare = extras.getBoolean("Share");
                // On success the new size replaces slot 1's and the image is refit; Share in the
                // result starts ExportTask on a separate thread.
                if (G4(17, width, height, 0, 0) == 0) {
                    needsRefresh = true;
                    Play.pageStates[1].width = width;
                    Play.pageStates[1].height = height;
                    fitMode = 0;
                    applyViewMode(1, 1, 0, 0);
                    plasmaView.refreshFrame();
                    if (autoShare)
                        new Thread(new ExportTask(this)).start();
                }
            }
        } else
        if (requestCode == 2) // license
        {
            // Accepting the license clears FirstTime and, unless the app was opened on a file,
            // opens the recent list or the explorer; declining closes the app.
            if (resultCode == RESULT_OK) {
                SharedPreferences.Editor editor = prefs.edit();
                editor.putBoolean("FirstTime", false);
                editor.commit();
                if (returnToList) {
                    if (prefs.getBoolean("RecentList", false))
                        startActivityForResult(recentListIntent, 4);
                    else
                        startActivityForResult(fileOpenIntent, 1);
                }
            } else
                finish();
        } else
        if (requestCode == 6) { // share
            if (resultCode == RESULT_OK)
            {
                int format = prefs.getInt("ShareFormat", 0);
                int size = prefs.getInt("ShareSize", 0);
                int color = prefs.getInt("ShareColor", 0);

                Intent shareIntent = new Intent(Intent.ACTION_SEND);

                shareIntent.setType("image/*");
                shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                // Without any conversion the original file is shared
                if (format == 0 && size == 0 && color == 0) {
                    shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://" + currentPath));
                } else {
                    File dir = Environment.getExternalStorageDirectory();
                    try {
                        dir.createNewFile();
                    } catch (IOException e) {}
                    String path = dir.getPath();
                    // The converted copy goes to the root of external storage, as share with
                    // options writes its copy, where the receiving app can read it. A null result
                    // stops the share with a toast.
                    outFile = G7(currentPath, path, format, size, color);
                    if (outFile == null)
                    {
                        Toast.makeText(this, getString(2131099775), Toast.LENGTH_SHORT).show();
                        return;
                    }
                    shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://" + outFile));
                }
                startActivity(Intent.createChooser(shareIntent, "Send via..."));
            }
        } else
        if (requestCode == 10) { // save as PDF
            if (resultCode == RESULT_OK) {
                String name;

                extras = data.getExtras();
                name = extras.getString("FileName");
                Toast.makeText(this, getString(2131099782), Toast.LENGTH_SHORT).show();
                // Saving as PDF runs on a separate thread after the toast, with the name from the
                // dialog.
                new Thread(new SavePdfTask(this, name)).start();
            }
        } else
        if (requestCode == 7) { // save as
            if (resultCode == RESULT_OK) {
                boolean autoBitDepth = prefs.getBoolean("AutoBitDepth", false);

                extras = data.getExtras();
                String name = extras.getString("FileName");
                int format = extras.getInt("FileFormat");
                int compression = extras.getInt("Compression");
                Toast.makeText(this, getString(2131099782), Toast.LENGTH_SHORT).show();
                // Save as runs on its own thread with the chosen name, format and compression and
                // the AutoBitDepth preference.
                new Thread(new SaveAsTask(this, name, format, compression, autoBitDepth)).start();
            }
        } else
        if (requestCode == 1) { // pick image file
            // A file was picked. Index -1 means a Drive file, opened from a path found through the
            // media store; any other index is a position in the explorer's list.
            if (resultCode == RESULT_OK)
            {
                extras = data.getExtras();
                int index = extras.getInt("FileName");
                currentIndex = index;
                explorerIndex = index;
                if (index == -1) {
                    fileList = null;
                    sourceMode = 1;
                    currentPath = extras.getString("DriveFileName");
                    // Nothing loads when no path is found for the Drive URI; this branch also
                    // leaves fileList null, so fileCount ends at 0 below.
                    filename = getPathFromUri(driveContents.a());
                    if (filename != null) {
                        PlasmaView.stopPlayback();
                        pageStates[1].pageIndex = 0;
                        loadFile(filename, pageStates[1].pageIndex);
                        // Code 33 has no case in trackEvent, so this event goes out with empty
                        // names.
                        trackEvent(33, pageStates[1].fileType);
                        updateTitleFromPath();
                        plasmaView.scheduleLoad(1);
                    }
                } else if (fileOpenInstance != null) {
                    fileList = FileOpen.getFiles();
                    sourceMode = 3;
                }

                // scan for special file types and ignore them
                if (fileList != null) {
                    // filename is taken before filterFiles, so it is the picked entry; filterFiles
                    // then moves currentIndex to the same file in the shorter list.
                    fileCount = fileList.length;
                    filename = fileList[currentIndex].getPath();
                    add_recent_file(filename);
                    filterFiles();
                    // A path without one of these video suffixes is loaded, with the next file
                    // preloaded and the previous one too unless the file is first. A video reopens
                    // the explorer, sets fileCount to 0 and goes to an external player.
                    if (!filename.endsWith(".mpeg") && !filename.endsWith(".mpg") &&
                        !filename.endsWith(".3gpp") && !filename.endsWith(".3gp") &&
                        !filename.endsWith(".mp4") && !filename.endsWith(".m4a") &&
                        !filename.endsWith(".avi")) {
                        PlasmaView.stopPlayback();
                        pageStates[1].pageIndex = 0;
                        loadFile(filename, pageStates[1].pageIndex);
                        trackEvent(6, pageStates[1].fileType);
                        currentPath = new String(filename);
                        updateTitleFromPath();
                        plasmaView.scheduleLoad(1);
                        plasmaView.preloadFile(4);
                        if (currentIndex != 0)
                            plasmaView.preloadFile(3);
                    } else {
                        startActivityForResult(fileOpenIntent, 1);
                        fileCount = 0;
                        openVideo(filename);
                    }
                } else
                    fileCount = 0;
            }
            else // user pressed back out of file open dialog
            {
                // Backing out of the explorer returns to the recent list when that is where it was
                // opened from; otherwise the app exits unless the recent list is the start screen.
                if (openedFromRecentList)
                    startActivityForResult(recentListIntent, 4);
                else if (!prefs.getBoolean("RecentList", false))
                    exitApp();
            }
        } else
        if (requestCode == 4) // recent file list
        {
            // Recent list results: cancel exits, 1 opens the explorer, 2 loads the camera capture,
            // OK opens the chosen entry.
            if (resultCode == RESULT_CANCELED)
                exitApp();
            else
            if (resultCode == 1) {
                openedFromRecentList = true;
                startActivityForResult(fileOpenIntent, 1);
            } else
            if (resultCode == 2) { // capture
                // The capture is loaded as a single file, with no list to switch through.
                PlasmaView.stopPlayback();
                String captureName = "/sdcard/capture.jpg";
                sourceMode = 1;
                currentIndex = 0;
                fileCount = 0;
                loadFile(captureName, 0);
                currentPath = captureName;
            } else
            if (resultCode == RESULT_OK) {
                // add_recent_file moves the entry to the top, so currentIndex is set to 0 to keep
                // pointing at it; fileCount is recentCount as read in onCreate.
                extras = data.getExtras();
                sourceMode = 2;
                currentIndex = extras.getInt("FileIndex");
                currentPath = getRecentFile(currentIndex);
                fileCount = recentCount;
                add_recent_file(currentPath);
                currentIndex = 0;
                if (!currentPath.endsWith(".3gpp") && !currentPath.endsWith(".m4a") &&
                    !currentPath.endsWith(".avi") && !currentPath.endsWith(".mpg") &&
                    !currentPath.endsWith(".3gp") && !currentPath.endsWith(".mp4")) {
                    PlasmaView.stopPlayback();
                    pageStates[1].pageIndex = 0;
                    loadFile(currentPath, pageStates[1].pageIndex);
                    plasmaView.scheduleLoad(1);
                    plasmaView.preloadFile(4);
                } else {
                    // A video reopens the recent list and then goes to an external player.
                    startActivityForResult(recentListIntent, 4);
                    openVideo(currentPath);
                }
            }
        }
    } // onActivityResult()

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Only passes the change on; size changes reach the drawing through
        // PlasmaView.onSizeChanged and the size check in onDraw.
        super.onConfigurationChanged(newConfig);
    } // onConfigurationChanged()

    /**
     * Sets up the display size, preferences, key bindings, bitmap format and decode flags, the
     * shared paints and the objects kept across activity objects, then the layout and bitmaps. On
     * a fresh start, with no retained instance, it opens a file passed by a view or send intent,
     * or else shows the license, a list or the announcements as needed. A PlaybackLoop thread
     * starts at the end of every call.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        String version = null;
        Intent intent = getIntent();
        String action = intent.getAction();
        DisplayMetrics metrics = new DisplayMetrics();

        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        language = getResources().getConfiguration().locale.getLanguage();
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;

        overlayTicks = 0;
        overlayText = "";
        backgroundColor = 0x484848;
        G5();
        // Random number seed for shuffle mode
        random.setSeed(System.currentTimeMillis());
        appContext = this;
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // With AutoRotate the sensor decides the orientation; otherwise the user's orientation
        // setting applies.
        if (prefs.getBoolean("AutoRotate", true))
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        else
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);

        for (int i=0; i<10; i++) {
            String pref = "keyaction" + String.valueOf(i);
            keyCodes[i] = prefs.getInt(pref, defaultKeyCodes[i]);
        }

        // screen pixel and file bits per pixel
        if ((pixelFormat = getWindowManager().getDefaultDisplay().getPixelFormat()) != PixelFormat.RGB_565
                && !prefs.getBoolean("Force16bpp", false))
            bitmapConfig = Bitmap.Config.ARGB_8888;
        else
            bitmapConfig = Bitmap.Config.RGB_565;

        // Initialize variables
        activityPaused = false;
        backgroundTaskActive = false;
        // Set up paints for canvas drawing
        if (fadePaint == null) {
            fadePaint = new Paint();
            fillPaint = new Paint();
        }
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        ((ActivityManager) getSystemService(Context.ACTIVITY_SERVICE)).getMemoryInfo(info);
        // Measured once here; saveFile compares file sizes against this value.
        availMemLimit = info.availMem - info.threshold;
        PackageManager packageManager;
        // 2 is the debuggable flag of the application
        if ((getApplicationInfo().flags &= 2) == 0)
            packageManager = getPackageManager();
        else
            packageManager = null;
        // Devices without multitouch show the zoom buttons by default, since ZoomControls falls
        // back to this value.
        boolean hasNoMultitouch = !packageManager.hasSystemFeature("android.hardware.touchscreen.multitouch");
        // deliberately throws when the app was not installed from a store
        if (packageManager.getInstallerPackageName(getPackageName()) == null) {
            ((String) null).concat("c");
        }

        if (fileOpenIntent == null)
            fileOpenIntent = new Intent(this, FileOpen.class);
        if (recentListIntent == null)
            recentListIntent = new Intent(this, RecentList.class);

        // One time set screen parameters
        if (pageStates == null) {
            // The slots are static, so a recreated activity keeps them with their loaded images;
            // only the first creation makes them and marks both file-neighbor indices unknown.
            pageStates = new PageState[5];
            pageStates[0] = new PageState();
            pageStates[1] = new PageState();
            pageStates[2] = new PageState();
            pageStates[3] = new PageState();
            pageStates[4] = new PageState();
            for (int i=0; i<5; i++)
                pageStates[i].loaded = false;
            nextFileIndex = -1;
            prevFileIndex = -1;
        } // init once only

        // Keep the screen lit while the app is open
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // Set before the layout is inflated and before setScreenSize, zoomAtFocus or a dialog can
        // use it.
        activityInstance = this;
        super.onCreate(savedInstanceState);

        // Rebuilt from zero on each creation: 0x40 for IgnoreErrors, then 0x10 or 0x20 to match
        // bitmapConfig.
        decodeFlags = 0;
        if (prefs.getBoolean("IgnoreErrors", true))
            decodeFlags |= 0x40;
        // Use the screen bitdepth as the preferred output format
        if (bitmapConfig == Bitmap.Config.RGB_565)
            decodeFlags |= 0x10;
        else
            decodeFlags |= 0x20;

        smoothScaling = prefs.getBoolean("SmoothScaling", false);
        trackingEnabled = prefs.getBoolean("TrackEvents", true);
        showName = prefs.getBoolean("ShowName", true);
        zoomControlsEnabled = prefs.getBoolean("ZoomControls", hasNoMultitouch);
        tapFitWidth = prefs.getBoolean("TapFitWidth", false);
        recentCount = prefs.getInt("RecentFileCount", 0);
        loopSlideshow = prefs.getBoolean("LoopSlideshow", false);
        slideshowDelay = prefs.getInt("SSDelay", 1);
        slideshowTransition = prefs.getInt("SSTransition", 0);
        stretchSlides = prefs.getBoolean("StretchSlides", true);

        // Inflating the layout constructs PlasmaView, whose constructor casts its context to Play.
        setContentView(2130903064);
        plasmaView = (PlasmaView) findViewById(2131427396);
        if ((zoomControls = (ZoomControls) findViewById(2131427440)) != null) {
            zoomControls.setOnZoomInClickListener(new ZoomInListener(this));
            zoomControls.setOnZoomOutClickListener(new ZoomOutListener(this));
            // A held zoom button repeats every 32 ms.
            zoomControls.setZoomSpeed(32L);
            if (zoomControlsEnabled)
                zoomControls.setVisibility(View.VISIBLE);
            else
                zoomControls.setVisibility(View.INVISIBLE);
        }

        // Allocates both bitmaps with bitmapConfig, which is why it follows the format choice, and
        // lays out any loaded slots.
        plasmaView.setScreenSize(screenWidth, screenHeight);
        // A retained instance means a recreation with an image already loaded, so the intent and
        // list handling are skipped.
        if (getLastNonConfigurationInstance() == null)
        {
            boolean intentLoadPending = false;

            if (Intent.ACTION_VIEW.equals(action) || Intent.ACTION_SEND.equals(action)) {
                // Opening a file or image into the viewer
                Uri data = intent.getData();
                if (data == null)
                {
                    // When you are sending an attachment, the uri comes as a stream
                    data = (Uri) intent.getExtras().get(Intent.EXTRA_STREAM);
                }
                if (data == null)
                    data = Uri.EMPTY;
                returnToList = false;
                sourceMode = 1;
                // Paths under /mnt or /storage are used as they are; anything else, or no path at
                // all, goes through getPathFromUri.
                String filename = data.getPath(); // might already be a filename
                if (filename == null || !filename.startsWith("/mnt") && !filename.startsWith("/storage"))
                    filename = getPathFromUri(data);
                fileCount = 0; // special external file, until FileSiblingLoader lists its folder
                // A usable path outside /data is loaded while FileSiblingLoader lists its folder
                // on a separate thread; otherwise the content is copied to a local file through
                // the content resolver.
                if (filename != null && !filename.startsWith("/data")) {
                    new Thread(new FileSiblingLoader(this, filename)).start();
                } else
                {
                    // No usable file path, copy the content to a local file
                    InputStream in;
                    try {
                        in = getContentResolver().openInputStream(data);
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                        in = null;
                    }
                    if (in == null)
                    {
                        returnToList = true; // from now on, return to Open File dialog
                        filename = null;
                    } else
                        filename = saveStreamToFile(in);
                }
                // fileCount stays 0 until the sibling list arrives; the file is still loaded and
                // added to the recent list right away.
                if (filename != null) {
                    add_recent_file(filename);
                    if (pageStates[1].loaded) {
                        PlasmaView.stopPlayback();
                        pageStates[1].loaded = false;
                    }
                    currentPath = new String(filename);
                    pageStates[1].pageIndex = 0;
                    loadFile(filename, pageStates[1].pageIndex);
                    trackEvent(5, pageStates[1].fileType);
                    plasmaView.scheduleLoad(1);
                    intentLoadPending = true;
                    updateTitleFromPath();
                }
            }
            // The list opens when no file is shown and the app should return to a list, or when
            // slot 2 is empty; never on the first run or right after an intent file was loaded.
            if ((currentPath == null && returnToList || !pageStates[2].loaded)
                    && !prefs.getBoolean("FirstTime", true) && !intentLoadPending) {
                if (prefs.getBoolean("RecentList", false))
                    startActivityForResult(recentListIntent, 4);
                else
                    startActivityForResult(fileOpenIntent, 1);
            }
            // The first run shows the license, whose result opens the list. Later runs compare the
            // app version with the one stored last time and show the announcements once per new
            // version, or whenever the version cannot be read.
            if (prefs.getBoolean("FirstTime", true)) {
                startActivityForResult(new Intent(this, ShowLicense.class), 2);
            } else {
                String lastVersion = prefs.getString("AnnouncementVersion", "0");

                try {
                    version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
                if (version != null) {
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putString("AnnouncementVersion", version);
                    editor.commit();
                }
                if (version == null || !version.equals(lastVersion))
                    startActivityForResult(new Intent(this, Announcements.class), 11);
            }
        }

        // Start background playback thread during initialization
        new Thread(new PlaybackLoop(this)).start();
    } // onCreate()

    /**
     * Builds a dialog once per id, as Activity keeps it for later showings; onPrepareDialog
     * refreshes it before each showing. Ids 0 about, 2 go to page, 6 license, 10 wait and 11
     * preload size get content; any other id gets an empty dialog.
     */
    @Override
    protected Dialog onCreateDialog(int id, Bundle args)
    {
        Dialog dialog = new Dialog(this);

        if (id == 0) { // about
            dialog.setContentView(2130903040);
            dialog.setTitle(getString(2131099750));
            Button feedbackButton = (Button) dialog.findViewById(2131427361);
            Button licenseButton = (Button) dialog.findViewById(2131427360);

            String version;
            try {
                version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
                version = null;
            }
            PlayFeedbackListener clicker = new PlayFeedbackListener(this, dialog);
            TextView text = (TextView) dialog.findViewById(2131427354);
            StringBuilder sb = new StringBuilder();
            // The version text shows null when the package info cannot be read.
            text.setText("Version: " + version);

            TextView infoText = (TextView) dialog.findViewById(2131427355);
            sb.append("Display = ");
            // The display depth label comes from pixelFormat, and the word size and CPU labels
            // depend on the results of G11 and G12.
            sb.append(pixelFormat == PixelFormat.RGB_565 ? 16 : 32);
            sb.append(" bpp, ");
            if (G11())
                sb.append("64-bit,");
            else
                sb.append("32-bit,");
            if (G12())
                sb.append(" ARM CPU");
            else
                sb.append(" X86 CPU");

            infoText.setText(sb.toString());
            ((ImageView) dialog.findViewById(2131427352)).setImageResource(2130837583);
            feedbackButton.setOnClickListener(clicker);
            licenseButton.setOnClickListener(clicker);
            dialog.setOwnerActivity(activityInstance);
        }
        else
        if (id == 2) { // go to page
            dialog.setContentView(2130903078);
            dialog.setTitle(getString(2131099731));
            pendingMode = 0;
            RadioButton jibNine = (RadioButton) dialog.findViewById(2131427497);
            RadioButton jibEight = (RadioButton) dialog.findViewById(2131427498);
            RadioButton jibSeven = (RadioButton) dialog.findViewById(2131427499);
            RadioButton jibSix = (RadioButton) dialog.findViewById(2131427500);
            RadioButton jibFive = (RadioButton) dialog.findViewById(2131427501);
            RadioButton jibFour = (RadioButton) dialog.findViewById(2131427502);
            RadioButton jibThree = (RadioButton) dialog.findViewById(2131427503);
            RadioButton jibTwo = (RadioButton) dialog.findViewById(2131427504);
            RadioButton jibOne = (RadioButton) dialog.findViewById(2131427505);
            RadioButton jibZero = (RadioButton) dialog.findViewById(2131427506);
            Button okButton = (Button) dialog.findViewById(2131427508);
            EditText pageInput = (EditText) dialog.findViewById(2131427509);

            // Defines a listener that responds to radio button selections from the user.
            LevelSelectListener radioListener = new LevelSelectListener(this, pageInput, dialog);

            // One LevelSelectListener serves all ten radio buttons and the OK button, and holds
            // the page field and the dialog.
            jibNine.setOnClickListener(radioListener);
            jibEight.setOnClickListener(radioListener);
            jibSeven.setOnClickListener(radioListener);
            jibSix.setOnClickListener(radioListener);
            jibFive.setOnClickListener(radioListener);
            jibFour.setOnClickListener(radioListener);
            jibThree.setOnClickListener(radioListener);
            jibTwo.setOnClickListener(radioListener);
            jibOne.setOnClickListener(radioListener);
            jibZero.setOnClickListener(radioListener);
            okButton.setOnClickListener(radioListener);
            dialog.setOwnerActivity(activityInstance);
        }
        else
        if (id == 6) { // license
            dialog.setContentView(2130903077);
            dialog.setTitle("End User License Agreement");
            dialog.setOwnerActivity(activityInstance);
        }
        else
        if (id == 10) { // wait
            dialog.setContentView(2130903079);
            dialog.setTitle(getString(2131099815));
            dialog.setOwnerActivity(activityInstance);
        }
        else
        if (id == 11) { // preload size
            dialog.setContentView(2130903048);
            dialog.setTitle(getString(2131099848));
            dialog.setOwnerActivity(activityInstance);
            updatingSeekBars = false;
            Button reset = (Button) dialog.findViewById(2131427399);
            SeekBar seekX = (SeekBar) dialog.findViewById(2131427397);
            SeekBar seekY = (SeekBar) dialog.findViewById(2131427398);
            TextView textView = (TextView) dialog.findViewById(2131427400);
            // The preload-size dialog sits at the bottom without dimming, so the image stays
            // visible while the bars move.
            WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
            lp.dimAmount = 0.0f; // don't dim the image behind the dialog
            lp.gravity = Gravity.BOTTOM;
            dialog.getWindow().setAttributes(lp);
            PlasmaSeekBarListener seeker = new PlasmaSeekBarListener(this, seekX, seekY, textView);
            reset.setOnClickListener(new ResetSeekBarsListener(this, seekX, seekY, textView));
            seekX.setOnSeekBarChangeListener(seeker);
            seekY.setOnSeekBarChangeListener(seeker);
        }
        return dialog;
    } // onCreateDialog()

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(2131361792, menu);
        return true;
    } // onCreateOptionsMenu()

    @Override
    public void onDestroy()
    {
        activityPaused = true;
        appRunning = false;
        super.onDestroy();
    } // onDestroy()

    /**
     * A wheel notch of 1.0 calls zoomAtFocus(20) and -1.0 calls zoomAtFocus(-20), around the
     * screen center; scroll events need API 12, and every generic motion event is consumed.
     */
    @Override
    public boolean onGenericMotionEvent(MotionEvent motionEvent) {
        // mouse wheel zooms the image
        if (motionEvent.getActionMasked() == MotionEvent.ACTION_SCROLL && Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1)
            zoomAtFocus((int) (motionEvent.getAxisValue(MotionEvent.AXIS_VSCROLL) * 20.0));
        return true;
    } // onGenericMotionEvent()

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
        boolean retval;

        // Back without repeat: when the app should return to a list, native playback stops and the
        // recent list or explorer opens, the explorer at the last explorer index in explorer mode
        // or at 0 otherwise; an app opened on a file exits instead.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                if (keyEvent.getRepeatCount() == 0) {
                    if (returnToList)
                    {
                        releasePlasma();
                        if (prefs.getBoolean("RecentList", false))
                            startActivityForResult(recentListIntent, 4);
                        else { // set FileOpen to the current index before starting
                            int initIndex = sourceMode == 3 ? explorerIndex : 0;
                            fileOpenIntent.putExtra("Position", initIndex);
                            startActivityForResult(fileOpenIntent, 1);
                        }
                    }
                    else
                        exitApp();
                    retval = true;
                    break;
                }
                // repeated back key presses get the default handling
            default:
                retval = super.onKeyDown(keyCode, keyEvent);
                break;
        }
        return retval;
    } // onKeyDown()

    @Override
    public boolean onMenuOpened(int featureId, Menu menu) {
        return true;
    } // onMenuOpened()

    @Override
    public void onNewIntent(Intent intent) {
        // Opens a view or send intent that arrives while the activity runs: the URI's path is
        // loaded as it is, with none of onCreate's media store lookup or stream copy, and
        // fileCount 0 turns off file swiping.
        String action = intent.getAction();
        if (Intent.ACTION_VIEW.equals(action) || Intent.ACTION_SEND.equals(action)) {
            Uri data = intent.getData();
            if (data == null) // may be part of an attachment
                data = (Uri) intent.getExtras().get(Intent.EXTRA_STREAM);
            String filename = (data == null ? Uri.EMPTY : data).getPath();
            if (pageStates[1].loaded) {
                PlasmaView.stopPlayback();
                pageStates[1].loaded = false;
            }
            pageStates[1].pageIndex = 0;
            loadFile(filename, pageStates[1].pageIndex);
            currentPath = new String(filename);
            updateTitleFromPath();
            fileCount = 0;
            plasmaView.scheduleLoad(1);
        }
    } // onNewIntent();

    // Menu option has been selected
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Each menu id is tested in turn, and every item is consumed.
        int id = item.getItemId();

        if (id == 2131427528) { // delete
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            String question = getString(2131099738);
            trackEvent(28, 0);
            // Names the file shown; this item is shown only in explorer mode (sourceMode
            // 3).
            builder.setMessage(question + " " + fileList[shuffledOrder[currentIndex]].getName() + "?");
            builder.setPositiveButton(getString(android.R.string.yes), deleteListener);
            builder.setNegativeButton(getString(android.R.string.no), deleteListener);
            builder.show();
        }
        if (id == 2131427519) { // share with options
            trackEvent(17, 0);
            // Without EXIF and without resizing the file is shared as it is; otherwise G10 writes
            // a copy named with _1 before the extension in the external storage root and that copy
            // is shared. Examples: photo.jpg gives photo_1.jpg, README gives README_1.
            String path = currentPath;
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            boolean shareExif = prefs.getBoolean("ShareEXIF", true);
            int size = prefs.getInt("ShareSize", 0);
            if (!shareExif && size == 0) {
                shareIntent.setType("image/*");
                shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://" + path));
                startActivity(Intent.createChooser(shareIntent, "Send via..."));
            } else {
                String name = getFileName(path);
                String oldName = prefs.getString("OldName", "");
                int dot = name.lastIndexOf(".");
                String newName;
                if (dot == -1)
                    newName = name.concat("_1");
                else
                    newName = name.substring(0, dot) + "_1" + name.substring(dot, name.length());
                String absolutePath = Environment.getExternalStorageDirectory().getAbsolutePath();
                String outFile = absolutePath + "/" + newName;
                // remove the copy made for the previous share
                if (oldName.length() > 0 && !oldName.equalsIgnoreCase(outFile))
                    new File(oldName).delete();
                // Only a successful copy is remembered in OldName, so the next share deletes it
                // unless it writes to the same path.
                if (G10(shareExif, size, path, outFile) == 0) {
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putString("OldName", outFile);
                    editor.commit();
                    shareIntent.setType("image/*");
                    shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://" + outFile));
                    startActivity(Intent.createChooser(shareIntent, "Send via..."));
                }
            }
        }
        if (id == 2131427525) { // wallpaper
            trackEvent(21, 0);
            // The wallpaper is rendered at slot 1's current size, limited inside setWallpaper.
            setWallpaper(this, Play.currentPath, Play.pageStates[1].width, Play.pageStates[1].height);
        } else
        if (id == 2131427531) {
            startActivity(new Intent(this, Announcements.class));
        } else
        if (id == 2131427530) {
            showDialog(11);
        } else
        if (id == 2131427524) { // save as PDF
            trackEvent(20, 0);
            Intent intent = new Intent(this, SaveAsPDF.class);
            intent.putExtra("Filename", getFileName(Play.currentPath));
            startActivityForResult(intent, 10);
        }
        else
        if (id == 2131427513) { // save as
            trackEvent(19, 0);
            Intent intent = new Intent(this, SaveAs.class);
            intent.putExtra("BitDepth", Play.pageStates[1].bitDepth);
            intent.putExtra("Filename", getFileName(Play.currentPath));
            startActivityForResult(intent, 7);
        }
        else
        if (id == 2131427523) { // clear recent list
            // Only the count is reset; the entries stay in the preferences, and recentCount keeps
            // its value until the next onCreate.
            SharedPreferences.Editor editor;
            editor = prefs.edit();
            editor.putInt("RecentFileCount", 0);
            editor.commit();
        } else
        if (id == 2131427529) { // map
            trackEvent(9, 0);
            try {
                startActivity(new Intent(this, MyMap.class));
            } catch (Exception e) { }
        } else
        if (id == 2131427527) { // crop
            // Crop and resize remember their start time for trackTiming.
            Play.activityStartTime = System.currentTimeMillis();
            startActivityForResult(new Intent(this, Crop.class), 9);
        } else
        if (id == 2131427526) { // resize
            Play.activityStartTime = System.currentTimeMillis();
            startActivityForResult(new Intent(this, Resize.class), 8);
        } else
        if (id == 2131427517) { // slideshow
            Play.activityStartTime = System.currentTimeMillis();
            startSlideshow();
        } else
        if (id == 2131427518) { // share
            trackEvent(16, 0);
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("image/*");
            shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://" + Play.currentPath));
            startActivity(Intent.createChooser(shareIntent, "Send via..."));
        } else
        if (id == 2131427522) { // info
            trackEvent(10, 0);
            showFileInfo();
        } else
        if (id == 2131427511) { // open file
            needsRefresh = true;
            openedFromRecentList = false;
            // The explorer opens at the last explorer position only when the current file came
            // from it.
            int initIndex = sourceMode == 3 ? explorerIndex : 0;
            fileOpenIntent.putExtra("Position", initIndex);
            startActivityForResult(fileOpenIntent, 1);
        } else
        if (id == 2131427520) {
            showDialog(0);
        } else
        if (id == 2131427521) { // help
            trackEvent(18, 0);
            startActivity(new Intent(this, ShowHelp.class));
        } else
        if (id == 2131427515) {
            showDialog(2);
        } else
        if (id == 2131427516) { // settings
            trackEvent(23, 0);
            startActivityForResult(new Intent(this, Settings.class), 3);
        }
        return true;
    } // onOptionsItemSelected()

    @Override
    public void onOptionsMenuClosed(Menu menu) {
    } // onOptionsMenuClosed()

    @Override
    protected void onPause() {
        super.onPause();
        // Sends the time from the last resume to this pause.
        trackTiming(1, System.currentTimeMillis() - resumeTime);
        activityPaused = true;
    } // onPause()

    // initialize all dialogs that are inflated from an XML layout file
    @Override
    protected void onPrepareDialog(int id, Dialog dialog)
    {
        // Runs before every showing of a dialog. Views are looked up by id in whichever dialog is
        // shown and null-checked, so the page-number reset only affects dialogs that contain those
        // views.
        RadioButton rb;
        EditText editText;
        TextView textView;
        String pageName, ofName;

        rb = (RadioButton) dialog.findViewById(2131427497);
        editText = (EditText) dialog.findViewById(2131427509);
        textView = (TextView) dialog.findViewById(2131427507);
        if (rb != null)
            rb.setChecked(true);
        if (editText != null)
            editText.setText("");
        if (textView != null) {
            pageName = getString(2131099787);
            ofName = getString(2131099788);
            textView.setText(pageName + " " + (pageStates[1].pageIndex + 1) + " " + ofName + " " + pageStates[1].pageCount);
        }
        if (id == 11) {
            SeekBar seekX = (SeekBar) dialog.findViewById(2131427397);
            SeekBar seekY = (SeekBar) dialog.findViewById(2131427398);
            TextView textView2 = (TextView) dialog.findViewById(2131427400);
            // Set flag so that the seek bar listener ignores these changes
            updatingSeekBars = true;
            // Each bar's maximum is the current limit or 4096, whichever is larger, so the current
            // value fits the bar.
            if (limitWidth > 4096)
                seekX.setMax(limitWidth);
            else
                seekX.setMax(4096);
            if (limitHeight > 4096)
                seekY.setMax(limitHeight);
            else
                seekY.setMax(4096);
            seekX.setProgress(limitWidth);
            seekY.setProgress(limitHeight);
            updatingSeekBars = false;
            textView2.setText(getString(2131099849) + " = " + limitWidth +
                    ", " + getString(2131099850) + " = " + limitHeight);
        }
        // Unchecks every choice except the first, which the common code above has just checked.
        if (id == 2) {
            RadioButton jibEight = (RadioButton) dialog.findViewById(2131427498);
            RadioButton jibSeven = (RadioButton) dialog.findViewById(2131427499);
            RadioButton jibSix = (RadioButton) dialog.findViewById(2131427500);
            RadioButton jibFive = (RadioButton) dialog.findViewById(2131427501);
            RadioButton jibFour = (RadioButton) dialog.findViewById(2131427502);
            RadioButton jibThree = (RadioButton) dialog.findViewById(2131427503);
            RadioButton jibTwo = (RadioButton) dialog.findViewById(2131427504);
            RadioButton jibOne = (RadioButton) dialog.findViewById(2131427505);
            RadioButton jibZero = (RadioButton) dialog.findViewById(2131427506);

            if (jibEight != null)
                jibEight.setChecked(false);
            if (jibSeven != null)
                jibSeven.setChecked(false);
            if (jibSix != null)
                jibSix.setChecked(false);
            if (jibFive != null)
                jibFive.setChecked(false);
            if (jibFour != null)
                jibFour.setChecked(false);
            if (jibThree != null)
                jibThree.setChecked(false);
            if (jibTwo != null)
                jibTwo.setChecked(false);
            if (jibOne != null)
                jibOne.setChecked(false);
            if (jibZero != null)
                jibZero.setChecked(false);
            // the last 2 choices are only offered for non-animated images of at least 8 bits
            if (pageStates[1].bitDepth >= 8 && !pageStates[1].animated) {
                jibOne.setVisibility(View.VISIBLE);
                jibZero.setVisibility(View.VISIBLE);
            } else {
                jibOne.setVisibility(View.GONE);
                jibZero.setVisibility(View.GONE);
            }
        } else
        if (id == 10) {
            dialog.setCancelable(false); // must be canceled explicitly
            // Stored so that onDraw paints black and holds back file switches while the wait is
            // shown.
            activeDialog = dialog;
        }
    } // onPrepareDialog()

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem item = menu.findItem(2131427528);
        if (item != null)
            item.setVisible(sourceMode == 3);
        MenuItem item1 = menu.findItem(2131427512);
        if (item1 != null)
            item1.setVisible(false);
        MenuItem item2 = menu.findItem(2131427530);
        if (item2 != null)
            item2.setVisible(G1(1, 25) != 0);
        MenuItem item3 = menu.findItem(2131427519);
        if (item3 != null)
            item3.setVisible(pageStates[1].loaded && G1(1, 3) == 7);
        MenuItem item4 = menu.findItem(2131427511);
        if (item4 != null)
            item4.setVisible(prefs.getBoolean("RecentList", false));
        MenuItem item5 = menu.findItem(2131427529);
        if (item5 != null)
            item5.setVisible(G1(1, 17) != 0 || G1(1, 18) != 0);
        MenuItem item6 = menu.findItem(2131427518);
        if (item6 != null)
            item6.setVisible(pageStates[1].loaded);
        MenuItem item7 = menu.findItem(2131427515);
        if (item7 != null)
            item7.setVisible(pageStates[1].loaded);
        MenuItem item8 = menu.findItem(2131427522);
        if (item8 != null)
            item8.setVisible(pageStates[1].loaded);
        MenuItem item9 = menu.findItem(2131427523);
        if (item9 != null)
            item9.setVisible(recentCount > 0);
        MenuItem item10 = menu.findItem(2131427524);
        if (item10 != null)
            item10.setVisible(pageStates[1].fileType != 11 && !pageStates[1].animated);
        MenuItem item11 = menu.findItem(2131427527);
        if (item11 != null)
            item11.setVisible(!pageStates[1].animated);
        MenuItem item12 = menu.findItem(2131427526);
        if (item12 != null)
            item12.setVisible(!pageStates[1].animated);
        MenuItem item13 = menu.findItem(2131427514);
        if (item13 != null)
            item13.setVisible(false);
        MenuItem item14 = menu.findItem(2131427517);
        // The slideshow item needs at least two files.
        if (item14 != null)
            item14.setVisible(fileCount >= 2);
        return true;
    } // onPrepareOptionsMenu()

    @Override
    protected void onResume() {
        super.onResume();
        resumeTime = System.currentTimeMillis();
        if (zoomControls != null) {
            // Re-reads ZoomControls, here with default false.
            if (zoomControlsEnabled = prefs.getBoolean("ZoomControls", false))
                zoomControls.setVisibility(View.VISIBLE);
            else
                zoomControls.setVisibility(View.INVISIBLE);
        }
        activityPaused = false;
    } // onResume()

    @Override
    public Object onRetainNonConfigurationInstance() {
        // A non-null result marks a recreation with a loaded image, which makes onCreate skip
        // opening files and lists.
        PlaceholderHelper placeholder;

        if (pageStates[1].loaded) {
            placeholder = new PlaceholderHelper();
            if (sourceMode == 2)
                getRecentFile(currentIndex);
            else if (sourceMode == 3)
                fileList[currentIndex].getPath();
        } else {
            placeholder = null;
        }
        return placeholder;
    } // onRetainNonConfigurationInstance();

    // Handle touch events while the file viewer is displayed
    @Override
    public boolean onTouchEvent(MotionEvent motionEvent) {
        // Outside a slideshow: two fingers pinch-zoom, a quick second tap toggles zoom, in fit
        // screen vertical drags turn pages and horizontal drags switch files with a bounce at the
        // ends, and in other views drags pan. During a slideshow any touch stops it behind a
        // prompt instead. All events are consumed.
        int i;
        float dist, change, xdelta, ydelta;

        if (slideshowRunning) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(getString(2131099826));
            builder.setPositiveButton(getString(android.R.string.yes), stopSlideshowListener);
            builder.setNegativeButton(getString(android.R.string.no), stopSlideshowListener);
            slideshowRunning = false;
            // The slideshow's run time is sent when a touch stops it.
            trackTiming(4, (System.currentTimeMillis() - Play.activityStartTime));
            builder.show();
        } else {
            // A pinch only starts while no page or file drag runs.
            if (motionEvent.getPointerCount() > 1 && dragMode == 0) {
                if (pinching) { // Multi-touch pinch operation to zoom in/out
                    xdelta = motionEvent.getX(0) - motionEvent.getX(1);
                    ydelta = motionEvent.getY(0) - motionEvent.getY(1);
                    dist = FloatMath.sqrt(xdelta * xdelta + ydelta * ydelta);
                    // The change in spacing is the zoom step: fingers moving 30 pixels apart on a
                    // 1080-pixel screen give 30 * 200 / 1080 + 100 = 105 percent.
                    change = dist - pinchDistance; // amount of change
                    if (change > 2.0F || change < -2.0F) {
                        applyViewMode(1, 6, (int) change, 0);
                        pinchDistance = dist;
                    }
                } else {
                    // The first two-finger event records the spacing and the image point under the
                    // midpoint, and each later step puts that point at the screen center.
                    pinching = true;
                    xdelta = motionEvent.getX(0) - motionEvent.getX(1);
                    ydelta = motionEvent.getY(0) - motionEvent.getY(1);
                    pinchDistance = FloatMath.sqrt(xdelta * xdelta + ydelta * ydelta);
                    focusX = ((int) (motionEvent.getX(0) + motionEvent.getX(1))) / 2;
                    focusX -= pageStates[1].offsetX;
                    focusY = ((int) (motionEvent.getY(0) + motionEvent.getY(1))) / 2;
                    focusY -= pageStates[1].offsetY;
                    focusX = (focusX * pageStates[1].scale / 256) + pageStates[1].scrollX;
                    focusY = (focusY * pageStates[1].scale / 256) + pageStates[1].scrollY;
                }
            } else if (pinching) {
                // Touch-down is reset to the remaining finger, so the next pan does not jump by
                // the pinch movement.
                pinching = false;
                touchDownX = motionEvent.getX();
                touchDownY = motionEvent.getY();
            }
            switch (motionEvent.getAction() & MotionEvent.ACTION_MASK) {

                case MotionEvent.ACTION_DOWN:
                case MotionEvent.ACTION_POINTER_DOWN:
                    touchDownX = motionEvent.getX();
                    touchDownY = motionEvent.getY();
                    // double tap
                    if (motionEvent.getPointerCount() == 1 && motionEvent.getEventTime() - lastTouchDownTime < 250L) {
                        focusX = (int) touchDownX - pageStates[1].offsetX;
                        focusY = (int) touchDownY - pageStates[1].offsetY;
                        focusX = (focusX * pageStates[1].scale / 256) + pageStates[1].scrollX;
                        focusY = (focusY * pageStates[1].scale / 256) + pageStates[1].scrollY;
                        zoomOnTap();
                    }
                    plasmaView.postInvalidate();
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_POINTER_UP:
                    if (motionEvent.getPointerCount() == 1) {
                        // Lifting the last finger ends an end-of-list bounce.
                        if (dragMode == 3 || dragMode == 4)
                            dragMode = 0;
                        if (dragMode == 0)
                            plasmaView.postInvalidate();
                    }
                    // Stored for the double-tap test of the next down.
                    lastTouchDownTime = motionEvent.getDownTime();
                    if (fitMode == 1) {
                        if (dragMode == 2) { // vertical page drag
                            // A page drag commits past a third of the screen height, e.g. 640
                            // pixels on 1920, or on a fling; otherwise it snaps back. Dragging up
                            // (negative) targets slot 2, dragging down slot 0.
                            if (Math.abs(verticalDragOffset) <= screenHeight / 3 && !flinging) {
                                dragMode = 0;
                                plasmaView.postInvalidate();
                            } else {
                                dragMode = 5;
                                flinging = false;
                                i = verticalDragOffset < 0 ? 2 : 0;
                                if (!pageStates[i].loaded) {
                                    Play.pendingTarget = i;
                                    showDialog(10);
                                }
                            }
                        }
                        if (dragMode == 6) { // horizontal file drag
                            // A file drag commits the same way past a third of the width; left
                            // targets slot 4 and moves currentIndex up, right targets slot 3 and
                            // moves it down. Without the slot loaded, the wait dialog shows and
                            // currentIndex stays.
                            if (Math.abs(horizontalDragOffset) <= screenWidth / 3 && !flinging) {
                                dragMode = 0;
                                plasmaView.postInvalidate();
                            } else {
                                flinging = false;
                                i = horizontalDragOffset < 0 ? 4 : 3;
                                dragMode = 7;
                                if (pageStates[i].loaded) {
                                    if (horizontalDragOffset < 0)
                                        currentIndex++;
                                    else
                                        currentIndex--;
                                    PlasmaView.F7(i);
                                } else {
                                    Play.pendingTarget = i;
                                    showDialog(10);
                                }
                            }
                        }
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    xdelta = motionEvent.getX();
                    ydelta = motionEvent.getY();
                    if (fitMode == 1) {
                        float xdist = Math.abs(xdelta - touchDownX);
                        float ydist = Math.abs(ydelta - touchDownY);
                        // Fling test: the distance from touch-down along the main axis, over the
                        // time since the previous move, above 20 pixels per millisecond.
                        long timeDelta = motionEvent.getEventTime() - lastMoveTime;
                        if (xdist > ydist && xdist / timeDelta > 20.0) {
                            flinging = true;
                        } else if (ydist > xdist && ydist / timeDelta > 20.0) {
                            flinging = true;
                        }
                        lastMoveTime = motionEvent.getEventTime();
                        // Vertical paging needs a multi-page, non-animated file and at least 4
                        // pixels of movement.
                        if ((dragMode == 0 || dragMode == 3 || dragMode == 5 || dragMode == 2)
                                && pageStates[1].pageCount > 1 && !pageStates[1].animated) {
                            if (ydelta < touchDownY - 4.0F && pageStates[1].pageIndex < pageStates[1].pageCount - 1) {
                                // On entering the drag, or on reversing its direction, the
                                // neighbor page is drawn into snapshotBitmap, or the bitmap is
                                // cleared to black when that page is not loaded yet.
                                if (dragMode != 2 || verticalDragOffset >= 0) {
                                    dragMode = 2;
                                    if (!pageStates[2].loaded)
                                        PlasmaView.clearFrame(2, snapshotBitmap);
                                    else
                                        PlasmaView.drawFrame(2, snapshotBitmap, pageStates[2].scrollX, pageStates[2].scrollY, pageStates[2].scale);
                                }
                                verticalDragOffset = (int) (ydelta - touchDownY);
                                plasmaView.postInvalidate();
                            } else if (ydelta > touchDownY + 4.0F && pageStates[1].pageIndex > 0) {
                                if (dragMode != 2 || verticalDragOffset <= 0) {
                                    dragMode = 2;
                                    if (!pageStates[0].loaded)
                                        PlasmaView.clearFrame(0, snapshotBitmap);
                                    else
                                        PlasmaView.drawFrame(0, snapshotBitmap, pageStates[0].scrollX, pageStates[0].scrollY, pageStates[0].scale);
                                }
                                verticalDragOffset = (int) (ydelta - touchDownY);
                                plasmaView.postInvalidate();
                            } else if (ydelta < touchDownY - 4.0F && pageStates[1].pageIndex == pageStates[1].pageCount - 1
                                    || ydelta > touchDownY + 4.0F && pageStates[1].pageIndex == 0) {
                                // At the first or last page the drag bounces, limited to a quarter
                                // of the screen height, e.g. 480 pixels on 1920.
                                dragMode = 3;
                                // limit how far the first or last page can be dragged
                                if ((verticalDragOffset = (int) (ydelta - touchDownY)) > screenHeight / 4)
                                    verticalDragOffset = screenHeight / 4;
                                else if (-verticalDragOffset > screenHeight / 4)
                                    verticalDragOffset = -screenHeight / 4;
                                plasmaView.postInvalidate();
                            }
                        }
                        // Horizontal file drags work the same way when fileCount > 1, using slot 4
                        // for a left drag and slot 3 for a right one.
                        if ((dragMode == 0 || dragMode == 4 || dragMode == 7 || dragMode == 6) && fileCount > 1) {
                            if (xdelta < touchDownX - 4.0F && currentIndex < fileCount - 1) {
                                if (dragMode != 6 || horizontalDragOffset >= 0) {
                                    // When the slot does not hold the wanted neighbor, the thread
                                    // sleeps 10 ms and the incoming area is cleared to black.
                                    if (nextFileIndex != currentIndex + 1)
                                        SystemClock.sleep(10L);
                                    dragMode = 6;
                                    if (nextFileIndex != currentIndex + 1)
                                        PlasmaView.clearFrame(4, snapshotBitmap);
                                    else
                                        PlasmaView.drawFrame(4, snapshotBitmap, pageStates[4].scrollX, pageStates[4].scrollY, pageStates[4].scale);
                                }
                                horizontalDragOffset = (int) (xdelta - touchDownX);
                                plasmaView.postInvalidate();
                            } else if (xdelta > touchDownX + 4.0F && currentIndex > 0) {
                                if (dragMode != 6 || horizontalDragOffset <= 0) {
                                    if (prevFileIndex != currentIndex - 1)
                                        SystemClock.sleep(10L);
                                    dragMode = 6;
                                    if (prevFileIndex != currentIndex - 1)
                                        PlasmaView.clearFrame(3, snapshotBitmap);
                                    else
                                        PlasmaView.drawFrame(3, snapshotBitmap, pageStates[3].scrollX, pageStates[3].scrollY, pageStates[3].scale);
                                }
                                horizontalDragOffset = (int) (xdelta - touchDownX);
                                plasmaView.postInvalidate();
                            } else if (xdelta < touchDownX - 4.0F && currentIndex == fileCount - 1
                                    || xdelta > touchDownX + 4.0F && currentIndex == 0) {
                                // At the first or last file the drag bounces, limited to a quarter
                                // of the screen width.
                                dragMode = 4;
                                // limit how far the first or last file can be dragged
                                if ((horizontalDragOffset = (int) (xdelta - touchDownX)) > screenWidth / 4)
                                    horizontalDragOffset = screenWidth / 4;
                                else if (-horizontalDragOffset > screenWidth / 4)
                                    horizontalDragOffset = -screenWidth / 4;
                                plasmaView.postInvalidate();
                            }
                        }
                    } else
                    if (Math.abs(touchDownX - xdelta) > 2.0F || Math.abs(touchDownY - ydelta) > 2.0F) {
                        applyViewMode(1, 7, (int) (touchDownX - xdelta), (int) (touchDownY - ydelta));
                        touchDownX = xdelta;
                        touchDownY = ydelta;
                    }
                    break;
                default:
                    break;
            } // switch
        } // if not slideshowRunning
        return true;
    } // onTouchEvent()

// 图像显示视图，负责绘制和启动后台加载
public static class PlasmaView extends View {
    /**
     * The hosting activity, cast from the context, so this view only works inside a Play.
     */
    public Play play;
    private Context context;
    private SharedPreferences prefs;
    /**
     * Offsets of the slot being drawn; onDraw sets them first for the current image and then for
     * each neighbor.
     */
    private static int marginX;
    private static int marginY;

    public PlasmaView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        this.play = (Play) context;
        this.setFocusable(true);
        prefs = PreferenceManager.getDefaultSharedPreferences(this.context);
    }

    static native int F1(int decFlags);

    private static native int F10(int decFlags);

    static native int F11(String filePath, int format, int compression,
                          boolean autoBitDepth);

    static native int F3(int index, String fileName, boolean slideshow,
                         int screenWidth, int screenHeight, int decFlags);

    private static native int F4(String filePath, int pageIdx, int decFlags);

    private static native int F5();

    static native int F6(int index, int position, int decFlags);

    static native void F7(int index);

    private static native int F8(int index, int decFlags);

    private static native void F9(int index, Bitmap bitmap,
                                  int scrollX, int scrollY, int scale, boolean smooth);

    /**
     * Passes the page index and decodeFlags to F8; applyViewMode treats 0 as success.
     */
    public static int loadPage(int index) {
        return F8(index, Play.decodeFlags);
    }

    /**
     * Marks slot 1 non-animated and all five slots unloaded before the 50 ms pause and F5, so
     * drawing and turning code stop using them first.
     */
    public static void stopPlayback() {
        Play.pageStates[1].animated = false;
        Play.pageStates[1].loaded = false;
        Play.pageStates[2].loaded = false;
        Play.pageStates[0].loaded = false;
        Play.pageStates[4].loaded = false;
        Play.pageStates[3].loaded = false;

        SystemClock.sleep(50L);
        F5();
    }

    public static void clearFrame(int pageIdx, Bitmap bitmap) {
        Canvas canvas = new Canvas();
        Rect rect = new Rect();

        // Fills the bitmap with opaque black using the shared paint. The color stays changed for
        // the next user of fillPaint.
        Play.fillPaint.setColor(Color.BLACK);
        rect.right = Play.screenWidth - 1;
        rect.left = 0;
        rect.top = 0;
        rect.bottom = Play.screenHeight - 1;
        canvas.setBitmap(bitmap);
        canvas.drawRect(rect, Play.fillPaint);

        // The offsets go to 0 so that onDraw places the black neighbor across the full screen.
        Play.pageStates[pageIdx].offsetX = 0;
        Play.pageStates[pageIdx].offsetY = 0;
    }

    public static void drawFrame(int pageIdx, Bitmap bitmap,
                                 int scrollX, int scrollY, int scale) {
        // A slot that is not loaded draws nothing and leaves the bitmap as it was.
        if (Play.pageStates[pageIdx].loaded) {
            F9(pageIdx, bitmap, scrollX, scrollY, scale, Play.smoothScaling);
        }
    }

    /**
     * True only when the path is non-empty and F4 returns a negative value; loadFile treats true
     * as failure, so an empty path is not treated as one.
     */
    public static boolean openFile(String filePath, int pageIdx) {
        return filePath.length() > 0 &&
                F4(filePath, pageIdx, Play.decodeFlags) < 0;
    }

    public static int nextFrameDelay() {
        return F10(Play.decodeFlags);
    }

    /**
     * Records the new size, replaces both bitmaps with new ones of that size in bitmapConfig,
     * recycling the old ones, and lays out the slots again.
     */
    public final void setScreenSize(int w, int h) {
        Play.screenWidth = w;
        Play.screenHeight = h;

        if (Play.frameBitmap != null && !Play.frameBitmap.isRecycled()) {
            Play.frameBitmap.recycle();
        }
        if (Play.snapshotBitmap != null && !Play.snapshotBitmap.isRecycled()) {
            Play.snapshotBitmap.recycle();
        }

        Play.frameBitmap = Bitmap.createBitmap(Play.screenWidth, Play.screenHeight, Play.bitmapConfig);
        Play.snapshotBitmap = Bitmap.createBitmap(Play.screenWidth, Play.screenHeight, Play.bitmapConfig);

        // Page 1 always gets the view mode. Pages 2 and 0 get it only with more than one image and
        // a nonzero scale. Pages 3 and 4 get it only when loaded.
        Play.fitMode = 0;
        play.applyViewMode(1, 1, 0, 0);

        if (Play.pageStates[1].pageCount > 1 && Play.pageStates[2].scale != 0) {
            play.applyViewMode(2, 1, 0, 0);
        }
        if (Play.pageStates[1].pageCount > 1 && Play.pageStates[0].scale != 0) {
            play.applyViewMode(0, 1, 0, 0);
        }
        if (Play.pageStates[3].loaded) {
            play.applyViewMode(3, 1, 0, 0);
        }
        if (Play.pageStates[4].loaded) {
            play.applyViewMode(4, 1, 0, 0);
        }
    }

    // 启动后台加载线程
    public final void scheduleLoad(int pageIdx) {
        // Nothing starts with a single image or while page 1 is animated. Each call starts a new,
        // unjoined thread.
        if (Play.pageStates[1].pageCount == 1 ||
                Play.pageStates[1].animated) {
            return;
        }
        PlasmaPreloadTask task = new PlasmaPreloadTask(this, pageIdx);
        Thread thread = new Thread(task);
        thread.start();
    }

    /**
     * Same key scheme as Play.getRecentFile.
     */
    final String getRecentFile(int index) {
        String key = "recent" + String.valueOf(index);
        return this.prefs.getString(key, "");
    }

    // 刷新当前帧
    public final void refreshFrame() {
        // Draws page 1 into the frame bitmap. postInvalidate then asks for a redraw and may
        // be called from any thread.
        drawFrame(1, Play.frameBitmap, Play.pageStates[1].scrollX, Play.pageStates[1].scrollY, Play.pageStates[1].scale);
        postInvalidate();
    }

    // 在新线程中运行后台任务
    public final void startBackgroundTask() {
        CenterPreloadTask task = new CenterPreloadTask(this);
        Thread thread = new Thread(task);
        thread.start();
    }

    // Preloads the previous (3) or next (4) file into its slot
    public final void preloadFile(int slot) {
        // A negative slot or a single file returns without starting a thread.
        if (slot < 0 || Play.fileCount == 1) {
            return;
        }
        ImageLoadTask task = new ImageLoadTask(this, slot);
        Thread thread = new Thread(task);
        thread.start();
    }
    // 绘制方法，处理图片切换动画效果
    @Override
    protected void onDraw(Canvas canvas) {
        // Draws one frame from the shared state: completes a file switch once the drag reached a
        // full width, places slot 1's frameBitmap by its offsets and the drag offset, adds the
        // incoming neighbor from snapshotBitmap, the page number during page drags and the fading
        // overlay text.
        Rect src_rect = new Rect();
        Rect dst_rect = new Rect();

        // The window's measured size is checked on every frame, so a size change reallocates the
        // bitmaps even without onSizeChanged.
        int newScreenHeight = this.play.getWindow().getDecorView().getMeasuredHeight();
        int newScreenWidth = this.play.getWindow().getDecorView().getMeasuredWidth();
        if(newScreenWidth != Play.screenWidth || newScreenHeight != Play.screenHeight){
            setScreenSize(newScreenWidth, newScreenHeight);
        }

        // 水平拖动超过屏幕宽度时切换文件并交换位图
        if(Play.dragMode == 7 && Math.abs(Play.horizontalDragOffset) >= Play.screenWidth){
            // 避免在对话框显示的时候也执行同样的操作
            if(this.play.activeDialog == null){
                // A left drag (negative offset) finishes a forward switch, a right drag a backward
                // one.
                if(Play.horizontalDragOffset < 0){
                    play.shiftFiles(1);
                } else {
                    play.shiftFiles(-1);
                }

                // 交换
                Bitmap tb = Play.snapshotBitmap;
                // snapshotBitmap holds the incoming image, so after the swap frameBitmap shows the
                // new current file without another render.
                Play.snapshotBitmap = Play.frameBitmap;
                Play.frameBitmap = tb;

                int slot;
                // Slot 4 follows a left drag and 3 a right drag. These match the neighbor slots 4
                // and 3 drawn below.
                if(Play.horizontalDragOffset < 0){
                    slot = 4;
                } else {
                    slot = 3;
                }
                preloadFile(slot);
            }

            // dragMode returns to 0 even while the wait dialog holds back the shift.
            Play.dragMode = 0;
        }

        // The current image occupies the screen minus its offsets on both sides, read from the
        // bitmap's top-left.
        src_rect.left	= 0;
        src_rect.right	= Play.screenWidth - Play.pageStates[1].offsetX * 2 - 1;
        dst_rect.left	= Play.pageStates[1].offsetX;
        dst_rect.right	= Play.screenWidth - Play.pageStates[1].offsetX - 1;

        marginX			= Play.pageStates[1].offsetX;
        marginY			= Play.pageStates[1].offsetY;

        // During a page drag the current image moves with verticalDragOffset and is clipped where
        // it leaves the screen.
        if(Play.dragMode == 2 || Play.dragMode == 5){
            if(Play.verticalDragOffset < 0){
                // 设置源图像位图的顶部，向上滑动时
                if(-Play.verticalDragOffset < marginY){
                    src_rect.top	= 0;
                } else {
                    // Example: screen 1920, marginY 555, offset -700: src.top = 145 and src.bottom
                    // = 809, drawn from 0 to 665, so the top 145 rows have left the screen.
                    src_rect.top	= -(marginY + Play.verticalDragOffset);
                }
                src_rect.bottom		= Play.screenHeight - marginY * 2 - 1;

                // 目标位图的顶部
                dst_rect.top		= Math.max(0, marginY + Play.verticalDragOffset);
                dst_rect.bottom		= dst_rect.top + (src_rect.bottom - src_rect.top + 1);
            } else {
                src_rect.top	= 0;
                // Dragging down, the image moves down and its bottom rows past the screen edge are
                // cut off.
                if(Play.verticalDragOffset < marginY){
                    src_rect.bottom	= Play.screenHeight - marginY * 2 - 1;
                } else {
                    src_rect.bottom	= Play.screenHeight - marginY * 2 - 1 - (Play.verticalDragOffset - marginY);
                }

                dst_rect.top		= marginY + Play.verticalDragOffset;
                dst_rect.bottom		= Math.min(Play.screenHeight - 1, Play.screenHeight - marginY - 1 + Play.verticalDragOffset);
            }
        } else if(Play.dragMode == 6 || Play.dragMode == 7){
            src_rect.top	= 0;
            src_rect.bottom	= Play.screenHeight - marginY * 2 - 1;

            dst_rect.top	= marginY;
            dst_rect.bottom	= Play.screenHeight - marginY - 1;

            if(Play.horizontalDragOffset < 0){
                if(Play.slideshowRunning && Play.slideshowTransition == 0){
                    // The current image fades out as the offset goes from 0 to -screenWidth.
                    int alpha_val= 255 + Play.horizontalDragOffset * 255 / Play.screenWidth;
                    // The current image fades out: offset -540 on a 1080 screen gives alpha 255 -
                    // 127 = 128.
                    Play.fadePaint.setAlpha(alpha_val);
                } else {
                    // Without the fade, the image slides left like a page drag turned sideways.
                    if(-Play.horizontalDragOffset < marginX){
                        src_rect.left	= 0;
                    } else {
                        src_rect.left	= -(marginX + Play.horizontalDragOffset);
                    }
                    src_rect.right		= Play.screenWidth - marginX * 2 - 1;

                    dst_rect.left		= Math.max(0, marginX + Play.horizontalDragOffset);
                    dst_rect.right		= dst_rect.left + (src_rect.right - src_rect.left + 1);
                }
            } else {
                src_rect.left	= 0;
                if(Play.horizontalDragOffset < marginX){
                    src_rect.right	= Play.screenWidth - marginX * 2 - 1;
                } else {
                    src_rect.right	= Play.screenWidth - marginX * 2 - 1 - (Play.horizontalDragOffset - marginX);
                }

                dst_rect.left		= marginX + Play.horizontalDragOffset;
                dst_rect.right		= Math.min(Play.screenWidth - 1, Play.screenWidth - marginX - 1 + Play.horizontalDragOffset);
            }
        } else if(Play.dragMode == 3){
            // A bounce at the first or last page squeezes the image from the dragged side instead
            // of moving it.
            src_rect.top	= 0;
            src_rect.bottom	= Play.screenHeight - marginY * 2 - 1;

            if(Play.verticalDragOffset < 0){
                dst_rect.top	= marginY;
                dst_rect.bottom	= Play.screenHeight - 1 - marginY + Play.verticalDragOffset;
            } else {
                dst_rect.top	= marginY + Play.verticalDragOffset;
                dst_rect.bottom	= Play.screenHeight - marginY - 1;
            }
        } else if(Play.dragMode == 4){
            // A bounce at the first or last file squeezes the image horizontally the same way.
            src_rect.top	= 0;
            src_rect.bottom	= Play.screenHeight - marginY * 2 - 1;

            dst_rect.top	= marginY;
            dst_rect.bottom	= Play.screenHeight - 1 - marginY;

            if(Play.horizontalDragOffset < 0){
                dst_rect.left	= marginX;
                dst_rect.right	= Play.screenWidth - marginX - 1 + Play.horizontalDragOffset;
            } else {
                dst_rect.left	= marginX + Play.horizontalDragOffset;
                dst_rect.right	= Play.screenWidth - marginX - 1;
            }
        } else {
            src_rect.top	= 0;
            src_rect.bottom	= Play.screenHeight - marginY * 2 - 1;

            dst_rect.top	= marginY;
            dst_rect.bottom	= Play.screenHeight - marginY - 1;
        }

        // 绘制当前图像；对话框显示时只填充黑色
        if(Play.pageStates[1].loaded && this.play.activeDialog == null){
            // The fade transition draws through fadePaint; every other case draws opaque.
            if(!(Play.slideshowRunning && Play.slideshowTransition == 0)){
                canvas.drawBitmap(Play.frameBitmap, src_rect, dst_rect, null);
            } else {
                canvas.drawBitmap(Play.frameBitmap, src_rect, dst_rect, Play.fadePaint);
            }
        } else {
            // Without a loaded image, or while the wait dialog shows, the image area is black.
            Play.fillPaint.setColor(Color.BLACK);
            canvas.drawRect(dst_rect, Play.fillPaint);
        }

        // 绘制当前图像的序号
        if(Play.dragMode == 2 || Play.dragMode == 3){
            // During a page drag the 1-based page number moves with the image; during a bounce it
            // stays centered. It is drawn twice at size 60, a blue outline of width 8 and then
            // yellow with stroke width 0.
            int	voffset;
            if(Play.dragMode == 3){
                voffset	= 0;
            } else {
                voffset	= Play.verticalDragOffset;
            }

            Play.fillPaint.setTextAlign(Paint.Align.CENTER);

            Play.fillPaint.setStyle(Paint.Style.STROKE);
            Play.fillPaint.setTextSize(60);
            Play.fillPaint.setStrokeWidth(8);
            Play.fillPaint.setColor(0xFF0000FF);
            canvas.drawText(String.valueOf(Play.pageStates[1].pageIndex + 1), Play.screenWidth / 2, Play.screenHeight / 2 + voffset, Play.fillPaint);

            Play.fillPaint.setStrokeWidth(0);
            Play.fillPaint.setColor(0xFFFFFF00);
            canvas.drawText(String.valueOf(Play.pageStates[1].pageIndex + 1), Play.screenWidth / 2, Play.screenHeight / 2 + voffset, Play.fillPaint);
        }

        // 垂直拖动时绘制相邻图像
        if(Play.dragMode == 2 || Play.dragMode == 5){
            // The next page enters from the bottom edge and shows its top part, placed by slot 2's
            // own offsets.
            if(Play.verticalDragOffset < 0){
                marginX	= Play.pageStates[2].offsetX;
                marginY	= Play.pageStates[2].offsetY;

                src_rect.left	= 0;
                src_rect.top	= 0;
                src_rect.right	= Play.screenWidth - marginX * 2 - 1;
                // Example: screen 1920, slot 2 marginY 0, offset -700: source rows 0 to 700 go to
                // screen rows 1219 to 1919.
                src_rect.bottom	= -Play.verticalDragOffset - marginY;

                if(src_rect.bottom > Play.screenHeight - marginY * 2 - 1){
                    src_rect.bottom= Play.screenHeight - marginY * 2 - 1;
                }

                dst_rect.left	= marginX;
                dst_rect.right	= Play.screenWidth - marginX - 1;
                dst_rect.top	= Play.screenHeight - 1 + marginY + Play.verticalDragOffset;
                dst_rect.bottom= Play.screenHeight - 1;

                if(dst_rect.bottom - dst_rect.top > Play.screenHeight - marginY * 2 - 1){
                    dst_rect.bottom	= dst_rect.top + (Play.screenHeight - marginY * 2 - 1);
                }

                // Nothing is drawn until the entering edge is on screen.
                if(dst_rect.top < Play.screenHeight - 1){
                    canvas.drawBitmap(Play.snapshotBitmap, src_rect, dst_rect, null);
                }
            } else {
                // The previous page enters from the top edge and shows its bottom part.
                marginX	= Play.pageStates[0].offsetX;
                marginY	= Play.pageStates[0].offsetY;

                src_rect.left	= 0;
                src_rect.right	= Play.screenWidth - marginX * 2 - 1;
                src_rect.bottom	= Play.screenHeight - marginY * 2 - 1;
                // Example: screen 1920, marginY 0, offset 300: source rows 1619 to 1919 go to
                // screen rows 0 to 300.
                src_rect.top	= Play.screenHeight - marginY * 2 - 1 - (Play.verticalDragOffset - marginY);

                dst_rect.left	= marginX;
                dst_rect.right	= Play.screenWidth - marginX - 1;
                dst_rect.top	= 0;
                dst_rect.bottom= Play.verticalDragOffset - marginY;

                if(src_rect.top < Play.screenHeight - marginY * 2){
                    canvas.drawBitmap(Play.snapshotBitmap, src_rect, dst_rect, null);
                }
            }
        }

        // 水平拖动时绘制相邻图像
        if(Play.dragMode == 6 || Play.dragMode == 7){
            // 向左拖动时从右侧绘制进入的图像
            if(Play.horizontalDragOffset < 0){
                // The next file enters from the right, placed by slot 4's offsets.
                marginX	= Play.pageStates[4].offsetX;
                marginY	= Play.pageStates[4].offsetY;

                src_rect.left	= 0;
                src_rect.top	= 0;
                src_rect.bottom	= Play.screenHeight - marginY * 2 - 1;

                dst_rect.top	= marginY;
                dst_rect.bottom	= Play.screenHeight - marginY - 1;

                if(!(Play.slideshowRunning && Play.slideshowTransition == 0)){
                    // 非淡入淡出模式：图像从右侧滑入
                    src_rect.right	= -Play.horizontalDragOffset - marginX;

                    // Clamped to the image width, so a drag longer than the image does not read
                    // past its area of the bitmap.
                    if(src_rect.right >= Play.screenWidth - marginX * 2)
                        src_rect.right	= Play.screenWidth - marginX * 2 - 1;

                    dst_rect.left	= Play.screenWidth - 1 + marginX + Play.horizontalDragOffset;
                    dst_rect.right= Play.screenWidth - 1;

                    if(dst_rect.right - dst_rect.left >= Play.screenWidth - marginX * 2)
                        dst_rect.right	= dst_rect.left + (Play.screenWidth - marginX * 2 - 1);
                } else {
                    // 淡入淡出模式：整幅绘制
                    src_rect.right	= Play.screenWidth - 1 - marginX * 2;
                    dst_rect.right	= Play.screenWidth - 1 - marginX;
                    dst_rect.left	= marginX;

                    // 按拖动距离计算alpha，最大255
                    int alpha_val= -((Play.horizontalDragOffset << 8) / Play.screenWidth);

                    // The next file fades in: offset -540 on 1080 gives 540 * 256 / 1080 = 128,
                    // and the cap keeps a full-width offset from giving 256.
                    if(alpha_val > 255)
                        alpha_val= 255;

                    Play.fadePaint.setAlpha(alpha_val);
                }

                if(dst_rect.left < Play.screenWidth - 1){
                    // 淡入淡出模式下使用带alpha的画笔
                    if(Play.slideshowRunning && Play.slideshowTransition == 0){
                        canvas.drawBitmap(Play.snapshotBitmap, src_rect, dst_rect, Play.fadePaint);
                    } else {
                        canvas.drawBitmap(Play.snapshotBitmap, src_rect, dst_rect, null);
                    }
                }
            } else {
                // 向右拖动时图像从左侧滑入
                marginX	= Play.pageStates[3].offsetX;
                // The previous file enters from the left and shows its right part, placed by slot
                // 3's offsets.
                marginY	= Play.pageStates[3].offsetY;

                src_rect.top	= 0;
                src_rect.bottom	= Play.screenHeight - marginY * 2 - 1;
                src_rect.right	= Play.screenWidth - marginX * 2 - 1;
                // Example: width 1080, marginX 0, offset 300: source columns 779 to 1079 go to
                // screen columns 0 to 300.
                src_rect.left	= Play.screenWidth - marginX * 2 - 1 - (Play.horizontalDragOffset - marginX);

                dst_rect.top	= marginY;
                dst_rect.bottom	= Play.screenHeight - marginY - 1;
                dst_rect.left	= 0;
                dst_rect.right	= Play.horizontalDragOffset - marginX;

                if(src_rect.left < Play.screenWidth - marginX * 2){
                    canvas.drawBitmap(Play.snapshotBitmap, src_rect, dst_rect, null);
                }
            }
        }

        if(Play.overlayTicks > 0){
            // OSD消息随计数淡出
            int	alpha_val= 255;
            // 计数超过200时完全不透明
            if(Play.overlayTicks <= 200){
                // Example: 100 ticks give alpha 127; above 200 the text is opaque.
                alpha_val	= (Play.overlayTicks * 255) / 200;
            }

            Play.fillPaint.setTextAlign(Paint.Align.CENTER);
            Play.fillPaint.setShadowLayer(7, 6, 6, 0xFF000000);
            Play.fillPaint.setTextSize(Play.textSize);
            Play.fillPaint.setStyle(Paint.Style.FILL);
            // Grey text, color 0x484848 with the computed alpha in the top byte, over a black
            // shadow; its baseline sits textSize pixels from the top.
            Play.fillPaint.setColor((alpha_val << 24) + 0x484848);
            canvas.drawText(Play.overlayText, Play.screenWidth / 2, Play.textSize, Play.fillPaint);
        }

        // The frame is on screen, so no redraw is pending any more.
        play.needsRefresh = false;

        // The zoom buttons update here, after the new scale has been drawn.
        if(play.redrawPending){
            play.updateZoomButtons();
        }
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Recreates the bitmaps only for a real size change; onDraw's own check does the same with
        // the window size.
        if(Play.screenWidth != w || Play.screenHeight != h){
            if(Play.screenWidth != w || Play.screenHeight != h){
                setScreenSize(w, h);
            }
        }

        super.onSizeChanged(w, h, oldw, oldh);
    }

}
}
