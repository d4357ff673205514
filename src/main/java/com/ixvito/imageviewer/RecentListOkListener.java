/*
 * OK button handler that finishes RecentList with result code 1, the value of
 * Activity.RESULT_FIRST_USER.
 */
package com.ixvito.imageviewer;

import android.view.View;

final class RecentListOkListener implements View.OnClickListener {
  private RecentList outer;

  RecentListOkListener(RecentList recentList) {
    this.outer = recentList;
  }

  @Override
  public final void onClick(final View v) {
    this.outer.setResult(1);
    this.outer.finish();
  }
}
