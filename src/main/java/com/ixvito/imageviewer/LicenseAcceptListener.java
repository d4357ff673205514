/*
 * Button handler that finishes ShowLicense with result code -1, which equals Activity.RESULT_OK.
 */
package com.ixvito.imageviewer;

import android.content.DialogInterface;

final class LicenseAcceptListener implements DialogInterface.OnClickListener {
  private ShowLicense outer;

  LicenseAcceptListener(ShowLicense license) {
    this.outer = license;
  }

  @Override
  public final void onClick(final DialogInterface dlg, final int btn) {
    this.outer.setResult(-1);
    this.outer.finish();
  }
}
