/*
 * Handles the buttons of a feedback dialog for FileOpen. One button shows dialog 6; another opens
 * a chooser for a plain-text message whose subject carries the app version. Any click closes the
 * dialog.
 */
package com.ixvito.imageviewer;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;

final class FeedbackClickListener implements View.OnClickListener {
    private final Dialog dialog;
    private FileOpen fileOpen;

    FeedbackClickListener(FileOpen fileOpen, Dialog dialog) {
        this.fileOpen = fileOpen;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        int id = view.getId();
        if (id == R.id.show_eula_button) {
            this.fileOpen.showDialog(6);
        }
        if (id == R.id.send_button) {
            // If the package lookup fails, versionName stays null and the subject reads "FIV null
            // Feedback".
            String versionName = null;
            Intent intent = new Intent("android.intent.action.SEND");
            try {
                versionName = this.fileOpen.getPackageManager().getPackageInfo(this.fileOpen.getPackageName(), 0).versionName;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            intent.setType("text/plain");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("android.intent.extra.EMAIL", new String[]{"feedback@app.example"});
            intent.putExtra("android.intent.extra.SUBJECT", "FIV " + versionName + " Feedback");
            this.fileOpen.startActivity(Intent.createChooser(intent, "Send via..."));
        }
        // Runs after either branch and for any other id.
        this.dialog.cancel();
    }
}
