/*
 * Cancel handler that finishes ShowLicense with result code 0, Activity.RESULT_CANCELED, the same
 * code LicenseDeclineListener sets.
 */
package com.ixvito.imageviewer;

import android.content.DialogInterface;

final class LicenseCancelListener implements DialogInterface.OnCancelListener {
  private ShowLicense outer;

  LicenseCancelListener(ShowLicense license) {
    this.outer = license;
  }

  @Override
  public final void onCancel(final DialogInterface dlg) {
    this.outer.setResult(0);
    this.outer.finish();
  }
}
