/*
 * Shows the announcements layout in a dialog titled "Announcements" with the app icon and an OK
 * button. Both OK and cancel go to listeners built with this activity.
 */
package com.ixvito.imageviewer;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;

public class Announcements extends Activity {
    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // The sensor-driven orientation applies unless AutoRotate is off, and the preference
        // defaults to on.
        if (PreferenceManager.getDefaultSharedPreferences(this).getBoolean("AutoRotate", true)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        }
        // Inflated with no parent; the dialog supplies the container through setView.
        View announcementsView = LayoutInflater.from(this).inflate(R.layout.announcements, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Announcements");
        builder.setIcon(R.drawable.fiv_icon);
        builder.setView(announcementsView);
        // The activity sets no content view of its own, so what happens once the dialog closes is
        // left to these two listeners.
        builder.setOnCancelListener(new AnnouncementsCancelListener(this));
        builder.setPositiveButton(getString(android.R.string.ok), new AnnouncementsOkListener(this));
        builder.create();
        builder.show();
    }
}
