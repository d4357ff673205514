/*
 * Handles the buttons of a dialog on the RecentList screen. One button shows dialog 6, and another
 * opens a chooser to send a plain-text email with the app version in its subject. The dialog is
 * cancelled after every click, whichever button it came from.
 */
package com.ixvito.imageviewer;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;

final class RecentListFeedbackListener implements View.OnClickListener {
  private RecentList outer;
  private final Dialog dialog;

  RecentListFeedbackListener(RecentList recentList, Dialog dlg) {
    this.outer = recentList;
    this.dialog = dlg;
  }

  @Override
  public final void onClick(View v) {
    final int viewId = v.getId();
    if (viewId == R.id.show_eula_button) {
      this.outer.showDialog(6);
    }
    if (viewId == R.id.send_button) {
      // If the package lookup fails, version_name stays null and string concatenation puts the
      // word null into the subject.
      String version_name = null;
      final Intent intent = new Intent("android.intent.action.SEND");
      try {
        version_name = this.outer.getPackageManager().getPackageInfo(
            this.outer.getPackageName(), 0).versionName;
      } catch (PackageManager.NameNotFoundException e) {
        e.printStackTrace();
      }
      intent.setType("text/plain");
      intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      intent.putExtra("android.intent.extra.EMAIL",
          new String[] { "feedback@mail.example" });
      intent.putExtra("android.intent.extra.SUBJECT", "FIV " + version_name
          + " Feedback");
      this.outer.startActivity(Intent.createChooser(intent, "Send via..."));
    }
    this.dialog.cancel();
  }
}
