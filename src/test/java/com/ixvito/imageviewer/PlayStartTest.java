/*
 * Checks Play's first start under Robolectric, with Host.resetApp before each test and
 * Host.stopApp after it. The helper installs the app as if from the store and starts Play. It then
 * builds the ShowLicense activity Play asked for, clicks one dialog button and feeds the result
 * back to Play by hand. Accepting leads Play to start FileOpen; declining makes it finish.
 * Starting without the store install throws.
 */
package com.ixvito.imageviewer;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.ListAdapter;
import android.widget.ListView;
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
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.IOException;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The start: the store check, the licence on the first run, then the file browser. */
@RunWith(RobolectricTestRunner.class)
public class PlayStartTest {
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

    /** Starts Play behind the store check and answers its licence dialog. */
    private Play startAndAnswerLicence(boolean accept) {
        // Without this, startPlay throws, as sideloadedCopyRefusesToStart shows.
        Host.installFromStore();
        Play play = Host.startPlay(null).get();
        ShadowActivity.IntentForResult started = shadowOf(play).getNextStartedActivityForResult();
        assertEquals(ShowLicense.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(2, started.requestCode);
        // Play only records this start, so the test builds ShowLicense itself from the recorded
        // intent.
        ShowLicense showLicense = Robolectric.buildActivity(ShowLicense.class, started.intent).setup().get();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(accept ? DialogInterface.BUTTON_POSITIVE : DialogInterface.BUTTON_NEGATIVE).performClick();
        // Idles the main looper so the click's work has run before the finishing state and the
        // result code are read.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(showLicense.isFinishing());
        int result = shadowOf(showLicense).getResultCode();
        assertEquals(accept ? Activity.RESULT_OK : Activity.RESULT_CANCELED, result);
        // Hands ShowLicense's result code back to Play, as Android would on return, with no data
        // intent.
        shadowOf(play).receiveResult(started.intent, result, null);
        return play;
    }

    @Test
    public void sideloadedCopyRefusesToStart() {
        // There is no installFromStore here, so the start fails; the test fixes that failure as a
        // NullPointerException.
        assertThrows(NullPointerException.class, () -> Host.startPlay(null));
    }

    @Test
    public void acceptingLicenceOpensBrowserOnFolder() throws IOException {
        File dir = tmp.newFolder("pictures");
        assertTrue(new File(dir, "a.png").createNewFile());
        assertTrue(new File(dir, "b.jpg").createNewFile());
        assertTrue(new File(dir, "sub").mkdir());
        // commit is synchronous, so the directory is stored before Play starts; the last assert
        // checks that FileOpen opens in it.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("CurrentDir", dir.getAbsolutePath()).commit();

        Play play = startAndAnswerLicence(true);
        // FirstTime becomes false once the licence has been accepted.
        assertFalse(PreferenceManager.getDefaultSharedPreferences(play).getBoolean("FirstTime", true));
        ShadowActivity.IntentForResult open = shadowOf(play).getNextStartedActivityForResult();
        assertEquals(FileOpen.class.getName(), open.intent.getComponent().getClassName());
        assertEquals(1, open.requestCode);

        FileOpen fileOpen = Robolectric.buildActivity(FileOpen.class, open.intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = (ListView) fileOpen.findViewById(2131427413);
        ListAdapter adapter = list.getAdapter();
        StringBuilder shown = new StringBuilder();
        for (int i = 0; i < adapter.getCount(); i++)
            shown.append(((TextView) adapter.getView(i, null, list).findViewById(R.id.FileName)).getText()).append('\n');
        // The parent entry comes first, then the folder, then the files by name.
        assertEquals("..\nsub\na.png\nb.jpg\n", shown.toString());
        assertEquals(dir.getAbsolutePath(), fileOpen.currentDir.getAbsolutePath());
    }

    @Test
    public void decliningLicenceFinishesPlay() {
        Play play = startAndAnswerLicence(false);
        assertTrue(play.isFinishing());
        // After a decline Play starts nothing more.
        assertNull(shadowOf(play).getNextStartedActivityForResult());
    }
}
