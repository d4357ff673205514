/*
 * Starts Play through Host.startPlay with a launcher intent. When the file property is set and not
 * empty, it uses a VIEW intent for that file's absolute path instead. It then drains the main
 * looper and prints Play's title, the latest toast and the next activity Play started. A
 * RuntimeException during the start is printed, and the run ends without failing.
 */
package com.ixvito.imageviewer;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.Toast;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as Android would and prints what it shows: mvn -q test -Dtest=Launch [-Dfile=PATH].
 * Not named like a test, so only that command runs it.
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {
    @Test
    public void start() {
        String file = System.getProperty("file");
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        if (file != null && !file.isEmpty())
            intent = new Intent(Intent.ACTION_VIEW, Uri.fromFile(new File(file).getAbsoluteFile()));
        // Both kinds of intent are pinned to Play by class name, so the launcher intent needs no
        // resolving.
        intent.setClassName("com.ixvito.imageviewer", Play.class.getName());
        Play play;
        try {
            play = Host.startPlay(intent).get();
        } catch (RuntimeException e) {
            System.out.println("Play refused to start: " + e);
            return;
        } finally {
            // This runs whether or not the start threw, so Play.appRunning is false again for any
            // later start.
            Play.appRunning = false;
        }
        // Runs the work posted during the start before the title and toast are read.
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("Play shows: " + play.getTitle());
        Toast toast = ShadowToast.getLatestToast();
        if (toast != null)
            System.out.println("Toast: " + ShadowToast.getTextOfLatestToast());
        Intent next = shadowOf(play).getNextStartedActivity();
        if (next != null)
            System.out.println("Then starts: " + next.getComponent().getClassName());
    }
}
