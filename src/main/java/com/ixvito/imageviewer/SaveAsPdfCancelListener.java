package com.ixvito.imageviewer;

import android.view.View;

final class SaveAsPdfCancelListener implements View.OnClickListener {
  private SaveAsPDF outer;

  SaveAsPdfCancelListener(SaveAsPDF saveAs) {
    this.outer = saveAs;
  }

  @Override
  public final void onClick(final View v) {
    // Preferences are saved even on cancel, and then RESULT_CANCELED is returned.
    this.outer.savePreferences();
    this.outer.setResult(0);
    this.outer.finish();
  }
}
