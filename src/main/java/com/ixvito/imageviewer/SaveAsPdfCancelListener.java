/*
 * Cancel button of the SaveAsPDF screen: saves its preferences first, then finishes with
 * RESULT_CANCELED.
 */
package com.ixvito.imageviewer;

import android.app.Activity;
import android.view.View;

final class SaveAsPdfCancelListener implements View.OnClickListener {
  private SaveAsPDF outer;

  SaveAsPdfCancelListener(SaveAsPDF saveAs) {
    this.outer = saveAs;
  }

  @Override
  public final void onClick(final View v) {
    this.outer.savePreferences();
    this.outer.setResult(Activity.RESULT_CANCELED);
    this.outer.finish();
  }
}
