package com.ixvito.imageviewer;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.preference.PreferenceManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import pil_lib.Slots;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The host's part in starting Play, as Android does it. */
final class Host {
    private Host() {
    }

    /** The app keeps its state in statics, which outlive an activity: each test starts afresh. */
    static void resetApp() {
        Play.pageStates = null;
        Play.appRunning = false;
        FileOpen.files = null;
        FileOpen.selectionMode = false;
        Play.slideshowRunning = false;
        Play.slideshowStartIndex = 0;
        Play.activityPaused = false;
        Play.dragMode = 0;
        if (FileOpen.instance != null)
            FileOpen.instance.created = false;
        FileOpen.instance = null;
        Slots.clear();
        Slots.lastShown = null;
        // a device has memory to spare: FileOpen makes thumbnails and Play saves PDFs only then
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        memory.availMem = 1L << 30;
        shadowOf((ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE))
                .setMemoryInfo(memory);
        ReflectionHelpers.setStaticField(Play.class, "lastTouchDownTime", 0L);
    }

    /** What a store install leaves behind: the installer's name. Only tests call this. */
    static void installFromStore() {
        RuntimeEnvironment.getApplication().getPackageManager()
                .setInstallerPackageName("com.ixvito.imageviewer", "com.android.vending");
    }

    /**
     * Creates Play for the intent. Play.onCreate rewrites its own ApplicationInfo.flags; on a device
     * that object is the process's own copy, while Robolectric's package manager shares it, so the
     * host gives the package manager a copy of its own first.
     */
    static ActivityController<Play> startPlay(Intent intent) {
        PackageInfo info = shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo("com.ixvito.imageviewer");
        ApplicationInfo own = new ApplicationInfo(info.applicationInfo);
        own.flags |= ApplicationInfo.FLAG_INSTALLED;
        info.applicationInfo = own;
        for (ActivityInfo activity : info.activities)
            activity.applicationInfo = own;
        return Robolectric.buildActivity(Play.class, intent).setup();
    }

    /** Play started from the launcher after the licence was accepted on an earlier run. */
    static Play startAfterLicence() {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("FirstTime", false).putString("AnnouncementVersion", "1.0").commit();
        installFromStore();
        return startPlay(null).get();
    }

    /** Starts Play, picks position (counting "..") in FileOpen on dir and hands the result back. */
    static Play pickInFileOpen(File dir, int position) {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("CurrentDir", dir.getAbsolutePath()).commit();
        Play play = Host.startAfterLicence();
        pick(play, position);
        return play;
    }

    /** Taps the positions (counting "..") in turn in the FileOpen that play started, the last a file, and hands the result back. */
    static void pick(Play play, int... positions) {
        ShadowActivity.IntentForResult open = shadowOf(play).getNextStartedActivityForResult();
        assertEquals(FileOpen.class.getName(), open.intent.getComponent().getClassName());
        ActivityController<FileOpen> browser = Robolectric.buildActivity(FileOpen.class, open.intent).setup();
        FileOpen fileOpen = browser.get();
        for (int position : positions)
            fileOpen.adapter.selectItem(position);
        assertEquals(Activity.RESULT_OK, shadowOf(fileOpen).getResultCode());
        // Android destroys the finished browser, which ends its thumbnail thread.
        browser.pause().stop().destroy();
        shadowOf(play).receiveResult(open.intent, Activity.RESULT_OK, shadowOf(fileOpen).getResultIntent());
        Host.waitUntil(() -> Play.pageStates[1].loaded);
    }

    /**
     * Runs the main looper until the app's worker threads make the condition true and have ended, so
     * that no late load, preload or thumbnail changes what the test does next. PlaybackLoop's
     * SystemClock.sleep moves Robolectric's clock on without waiting, so frames fall due all the
     * time: the looper runs a bounded number of tasks per round rather than until idle.
     */
    static void waitUntil(BooleanSupplier condition) {
        // counted, not timed: the app's clock is Robolectric's
        for (int tries = 0; !condition.getAsBoolean() || !workersDone(); tries++) {
            assertTrue("timed out", tries < 4000);
            runMainLooper();
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        runMainLooper();
    }

    /** What each live thread that the app started runs (Thread's own target, opened by surefire's argLine). */
    private static List<Runnable> appThreads() {
        Thread[] threads = new Thread[Thread.activeCount() + 16];
        List<Runnable> tasks = new ArrayList<>();
        for (int i = Thread.enumerate(threads) - 1; i >= 0; i--) {
            Runnable task = ReflectionHelpers.getField(threads[i], "target");
            if (task != null && task.getClass().getName().startsWith("com.ixvito.imageviewer."))
                tasks.add(task);
        }
        return tasks;
    }

    /** True when no thread of the app is at work but the viewer's and the browsers' loops. */
    private static boolean workersDone() {
        for (Runnable task : appThreads())
            if (!(task instanceof PlaybackLoop) && !(task instanceof ThumbnailAnimationLoop))
                return false;
        return true;
    }

    /** Ends the app's loops, as the end of its process would, and waits for every thread it started. */
    static void stopApp() {
        Play.appRunning = false;
        waitUntil(() -> {
            List<Runnable> tasks = appThreads();
            for (Runnable task : tasks)
                if (task instanceof ThumbnailAnimationLoop)
                    ReflectionHelpers.<FileOpen>getField(task, "fileOpen").created = false;
            return tasks.isEmpty();
        });
    }

    static void runMainLooper() {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        for (int i = 0; i < 200 && !looper.isIdle(); i++)
            looper.runOneTask();
    }

    /** What the viewer shows: its PlasmaView drawn into a bitmap of the screen's size. */
    static Bitmap screen(Play play) {
        Bitmap shot = Bitmap.createBitmap(Play.screenWidth, Play.screenHeight, Bitmap.Config.ARGB_8888);
        play.plasmaView.draw(new Canvas(shot));
        return shot;
    }

    /** An image of blocks, one colour each, left to right. */
    static File writeImage(File file, String format, int width, int height, int... colors) throws IOException {
        BufferedImage image = new BufferedImage(width, height,
                format.equals("jpeg") || format.equals("bmp") ? BufferedImage.TYPE_INT_RGB : BufferedImage.TYPE_INT_ARGB);
        for (int y = 0; y < height; y++)
            for (int x = 0; x < width; x++)
                image.setRGB(x, y, 0xFF000000 | colors[x * colors.length / width]);
        assertTrue(ImageIO.write(image, format, file));
        return file;
    }

    /** Files a, b and c in dir, one colour each: red, green and blue. */
    static void writeThree(File dir) throws IOException {
        writeImage(new File(dir, "a.png"), "png", 64, 48, 0xFF0000);
        writeImage(new File(dir, "b.png"), "png", 64, 48, 0x00FF00);
        writeImage(new File(dir, "c.png"), "png", 64, 48, 0x0000FF);
    }
}
