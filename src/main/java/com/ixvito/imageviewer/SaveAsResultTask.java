/*
 * Reports the outcome of a save as a toast. Code 0 counts the use and may offer the saved file for
 * sharing; any other code shows a save-error text. Afterwards it refreshes the open FileOpen list
 * when the browsed directory is the save directory.
 */
package com.ixvito.imageviewer;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.widget.Toast;

final class SaveAsResultTask implements Runnable {
  private final int resultCode;
  private final String path;
  private SaveAsTask outer;

  SaveAsResultTask(final SaveAsTask task, final int code, final String path) {
    this.outer = task;
    this.resultCode = code;
    this.path = path;
  }

  @Override
  public final void run() {
    String message;
    if (this.resultCode == 0) {
      message = this.outer.play.getString(R.string.save_pdf_done);
      // SaveAs_Uses defaults to 0, so the first success stores 1; commit writes it synchronously.
      final int usage = this.outer.play.prefs.getInt("SaveAs_Uses", 0);
      final SharedPreferences.Editor edit = this.outer.play.prefs.edit();
      edit.putInt("SaveAs_Uses", usage + 1);
      edit.commit();
      if (this.outer.play.prefs.getBoolean("ShareAfterSave", false)) {
        final Intent share = new Intent("android.intent.action.SEND");
        // Format 1 is PDF; every other format writes an image.
        share.setType(this.outer.format == 1 ? "application/pdf" : "image/*");
        share.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        share.putExtra("android.intent.extra.STREAM", Uri.parse("file://"
            + this.path));
        this.outer.play.startActivity(Intent.createChooser(share, "Send via..."));
      }
    } else {
      final String[] errorTexts = this.outer.play.getResources()
          .getStringArray(R.array.image_errors);
      // Error codes are offset by 16 into image_errors, so code -3 reads entry 13.
      message = this.outer.play.getString(R.string.save_error).concat(errorTexts[this.resultCode + 16]);
    }
    Toast.makeText(this.outer.play.getApplicationContext(), message, Toast.LENGTH_SHORT)
        .show();
    final String prefDir = this.outer.play.prefs.getString("CurrentDir", "none");
    final String saveDir = this.outer.play.prefs.getString("CurrentSaveDir", "none");
    // Both keys default to none, so when neither is set they match and the list is refreshed too.
    if (prefDir.equals(saveDir) && FileOpen.instance != null) {
      FileOpen.instance.refreshAdapter();
    }
  }
}
