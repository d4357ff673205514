package com.ixvito.imageviewer;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.preference.PreferenceManager;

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

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Viewing: images opened in Play and what its screen shows. */
@RunWith(RobolectricTestRunner.class)
public class ViewerTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Before
    public void clearState() {
        Host.resetApp();
    }

    @After
    public void stopLoop() {
        Play.appRunning = false;
    }

    /** Starts Play, picks position (counting "..") in FileOpen on dir and hands the result back. */
    private Play pickInFileOpen(File dir, int position) {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("CurrentDir", dir.getAbsolutePath()).commit();
        Play play = Host.startAfterLicence();
        ShadowActivity.IntentForResult open = shadowOf(play).getNextStartedActivityForResult();
        assertEquals(FileOpen.class.getName(), open.intent.getComponent().getClassName());
        FileOpen fileOpen = Robolectric.buildActivity(FileOpen.class, open.intent).setup().get();
        fileOpen.adapter.selectItem(position);
        assertEquals(Activity.RESULT_OK, shadowOf(fileOpen).getResultCode());
        shadowOf(play).receiveResult(open.intent, Activity.RESULT_OK, shadowOf(fileOpen).getResultIntent());
        return play;
    }

    @Test
    public void imagePickedInFileOpenIsShownFitted() throws Exception {
        File dir = tmp.newFolder("pictures");
        Host.writeImage(new File(dir, "a.png"), "png", 200, 100, 0xFF0000, 0x0000FF);
        Play play = pickInFileOpen(dir, 1);
        Host.waitUntil(() -> Play.pageStates[1].loaded);
        Bitmap shot = Host.screen(play);
        int w = Play.screenWidth, h = Play.screenHeight;
        assertEquals(0xFFFF0000, shot.getPixel(w / 4, h / 2));
        assertEquals(0xFF0000FF, shot.getPixel(3 * w / 4, h / 2));
        assertEquals("a.png", Play.overlayText);
    }
}
