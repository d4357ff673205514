/*
 * Click handler that flips the checked state of the clicked view, which must be a CheckedTextView;
 * the Settings argument is ignored.
 */
package com.ixvito.imageviewer;

import android.view.View;
import android.widget.CheckedTextView;

final class CheckToggleListener implements View.OnClickListener {
  CheckToggleListener(Settings settings) {
  }

  @Override
  public final void onClick(final View v) {
    final CheckedTextView valueView = (CheckedTextView) v;
    valueView.setChecked(!valueView.isChecked());
  }
}
