/*
 * Button handler that finishes ShowLicense with result code 0, Activity.RESULT_CANCELED, so the
 * caller sees it the same as a cancel.
 */
package com.ixvito.imageviewer;

import android.content.DialogInterface;

final class LicenseDeclineListener implements DialogInterface.OnClickListener {
  private ShowLicense outer;

  LicenseDeclineListener(ShowLicense license) {
    this.outer = license;
  }

  @Override
  public final void onClick(final DialogInterface dlg, final int btn) {
    this.outer.setResult(0);
    this.outer.finish();
  }
}
