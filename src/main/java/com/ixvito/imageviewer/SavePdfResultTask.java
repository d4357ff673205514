/*
 * Reports the outcome of a PDF save as a toast, like SaveAsResultTask but without its directory
 * refresh. Code 0 adds one to PDF_Uses and, if SharePDFAfterSave is set, offers the file through a
 * chooser as application/pdf.
 */
package com.ixvito.imageviewer;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.widget.Toast;

final class SavePdfResultTask implements Runnable {
  private final int resultCode;
  private final String path;
  private SavePdfTask outer;

  SavePdfResultTask(final SavePdfTask task, final int code, final String path) {
    this.outer = task;
    this.resultCode = code;
    this.path = path;
  }

  @Override
  public final void run() {
    String message;
    if (this.resultCode == 0) {
      message = this.outer.owner.getString(R.string.save_pdf_done);
      final int usage = this.outer.owner.prefs.getInt("PDF_Uses", 0);
      final SharedPreferences.Editor edit = this.outer.owner.prefs.edit();
      edit.putInt("PDF_Uses", usage + 1);
      edit.commit();
      if (this.outer.owner.prefs.getBoolean("SharePDFAfterSave", false)) {
        final Intent share = new Intent("android.intent.action.SEND");
        share.setType("application/pdf");
        share.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        share.putExtra("android.intent.extra.STREAM", Uri.parse("file://"
            + this.path));
        this.outer.owner.startActivity(Intent.createChooser(share, "Send via..."));
      }
    } else {
      final String[] errorTexts = this.outer.owner.getResources()
          .getStringArray(R.array.image_errors);
      // Same offset as SaveAsResultTask: error code -1 reads entry 15 of image_errors.
      message = this.outer.owner.getString(R.string.save_error).concat(errorTexts[this.resultCode + 16]);
    }
    Toast.makeText(this.outer.owner.getApplicationContext(), message, Toast.LENGTH_SHORT).show();
  }
}
