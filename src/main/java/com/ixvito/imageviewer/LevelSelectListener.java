/*
 * Handles the buttons of a dialog that picks a view mode for the image in slot 1. Each click
 * resets the static pendingMode, maps the button id to a mode, and only a non-zero mode is applied
 * through applyViewMode and closes the dialog. The two rotate buttons always work; the effect
 * buttons and the go-to button do nothing while the slot-1 image is animated.
 */
package com.ixvito.imageviewer;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

final class LevelSelectListener implements View.OnClickListener {
  private Play outer;
  private final Dialog dialog;
  private final EditText numberField;

  LevelSelectListener(Play play, EditText text, Dialog dlg) {
    this.outer = play;
    this.numberField = text;
    this.dialog = dlg;
  }

  @Override
  public final void onClick(View v) {
    final int viewId = v.getId();
    int startPage;
    // Starting from 0 means any unmatched or rejected click leaves the dialog open with nothing
    // applied.
    Play.pendingMode = 0;
    if (viewId == R.id.level_rot90) {
      Play.pendingMode = 1;
      startPage = 0;
    } else if (viewId == R.id.level_rot270) {
      Play.pendingMode = 4;
      startPage = 0;
    } else if (viewId == R.id.level_sharp_plus && !Play.pageStates[1].animated) {
      Play.trackEvent(30, 0);
      Play.pendingMode = 11;
      startPage = 0;
    } else if (viewId == R.id.level_blur_plus && !Play.pageStates[1].animated) {
      Play.trackEvent(31, 0);
      Play.pendingMode = 12;
      startPage = 0;
    } else if (viewId == R.id.level_darken_plus && !Play.pageStates[1].animated) {
      Play.trackEvent(11, 0);
      Play.pendingMode = 13;
      startPage = 0;
    } else if (viewId == R.id.level_lighten_plus && !Play.pageStates[1].animated) {
      Play.trackEvent(11, 0);
      Play.pendingMode = 14;
      startPage = 0;
    } else if (viewId == R.id.level_sepia_plus && !Play.pageStates[1].animated) {
      Play.trackEvent(11, 0);
      Play.pendingMode = 15;
      startPage = 0;
    } else if (viewId == R.id.level_pixelate_plus && !Play.pageStates[1].animated) {
      Play.trackEvent(12, 0);
      Play.pendingMode = 16;
      startPage = 0;
    } else if (viewId == R.id.level_ripple_plus && !Play.pageStates[1].animated) {
      Play.trackEvent(13, 0);
      Play.pendingMode = 19;
      startPage = 0;
    } else if (viewId == R.id.level_fisheye_plus && !Play.pageStates[1].animated) {
      Play.trackEvent(14, 0);
      Play.pendingMode = 20;
      startPage = 0;
    } else if (viewId == R.id.goto_button && !Play.pageStates[1].animated) {
      String pageStr = this.numberField.getText().toString();
      if (pageStr.length() > 0) {
        // Text that is not a plain int, such as a number too long for one, counts as page 0.
        try {
          startPage = Integer.valueOf(pageStr).intValue();
        } catch (NumberFormatException e) {
          startPage = 0;
        }
        // Valid pages become 0-based: with 5 pages, input 3 gives startPage 2 and mode 10, while 0
        // or 7 shows the invalid-page toast ending in 5 and keeps the dialog open.
        if (startPage > 0 && startPage <= Play.pageStates[1].pageCount) {
          startPage--;
          Play.pendingMode = 10;
        } else {
          pageStr = this.outer.getString(R.string.goto_invalid) + " "
              + Play.pageStates[1].pageCount;
          Toast.makeText(this.outer.getApplicationContext(), pageStr, Toast.LENGTH_LONG)
              .show();
        }
      } else {
        startPage = 0;
      }
    } else {
      startPage = 0;
    }
    if (Play.pendingMode != 0) {
      // startPage is 0 for every mode except 10.
      this.outer.applyViewMode(1, Play.pendingMode, startPage, 0);
      this.dialog.cancel();
    }
  }
}
