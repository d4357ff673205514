/*
 * Handles clicks on the buttons of a Play dialog. One button opens Play's dialog 6. The other
 * builds a plain-text SEND intent to a fixed feedback address, with the app's version name in the
 * subject, and starts it through a chooser. Whichever view was clicked, the dialog the listener
 * was built with is then cancelled.
 */
package com.ixvito.imageviewer;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;

final class PlayFeedbackListener implements View.OnClickListener {
  private Play outer;
  private final Dialog dialog;

  PlayFeedbackListener(Play play, Dialog dlg) {
    this.outer = play;
    this.dialog = dlg;
  }

  @Override
  public final void onClick(View v) {
    final int viewId = v.getId();
    // The two button checks are independent ifs, and a click on any view cancels the dialog below.
    if (viewId == R.id.show_eula_button) {
      this.outer.showDialog(6);
    }
    if (viewId == R.id.send_button) {
      String version_name = null;
      final Intent intent = new Intent("android.intent.action.SEND");
      // If the lookup fails, versionName stays null and the subject reads "FIV null Feedback".
      try {
        version_name = this.outer.getPackageManager().getPackageInfo(
            this.outer.getPackageName(), 0).versionName;
      } catch (PackageManager.NameNotFoundException e) {
        e.printStackTrace();
      }
      intent.setType("text/plain");
      // NEW_TASK lets the mail app start in its own task rather than on top of Play's.
      intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      intent.putExtra("android.intent.extra.EMAIL",
          new String[] { "feedback@mail.example" });
      intent.putExtra("android.intent.extra.SUBJECT", "FIV " + version_name
          + " Feedback");
      // The chooser asks the user for a sending app each time rather than using a remembered
      // default.
      this.outer.startActivity(Intent.createChooser(intent, "Send via..."));
    }
    dialog.cancel();
  }
}
