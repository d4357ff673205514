/*
 * Dialog cancel listener tied to one Announcements activity: cancelling the dialog closes that
 * activity.
 */
package com.ixvito.imageviewer;

import android.app.Activity;
import android.content.DialogInterface;

final class AnnouncementsCancelListener implements DialogInterface.OnCancelListener {
  /**
   * The activity that gets the result and is finished on cancel.
   */
  private Announcements outer;

  AnnouncementsCancelListener(Announcements announcements) {
    this.outer = announcements;
  }

  @Override
  public final void onCancel(final DialogInterface dialog) {
    // Cancelling reports RESULT_CANCELED to the caller before the activity closes.
    this.outer.setResult(Activity.RESULT_CANCELED);
    this.outer.finish();
  }
}
