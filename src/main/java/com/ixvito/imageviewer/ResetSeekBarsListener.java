/*
 * Restores the width and height limits to the values stored for the slot-1 page, moves both
 * sliders there, updates the label, passes the limits to G2 and refreshes the plasma view.
 */
package com.ixvito.imageviewer;

import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

final class ResetSeekBarsListener implements View.OnClickListener {
  private Play outer;
  private final SeekBar sliderW, sliderH;
  private final TextView valueLabel;

  ResetSeekBarsListener(Play play, SeekBar w, SeekBar h, TextView label) {
    this.outer = play;
    this.sliderW = w;
    this.sliderH = h;
    this.valueLabel = label;
  }

  @Override
  public final void onClick(final View v) {
    // While this flag is raised, PlasmaSeekBarListener skips its work, so the label and G2 update
    // happen once here, after both sliders are set.
    this.outer.updatingSeekBars = true;
    Play.limitWidth = Play.pageStates[1].limitWidth;
    Play.limitHeight = Play.pageStates[1].limitHeight;
    this.sliderW.setProgress(Play.limitWidth);
    this.sliderH.setProgress(Play.limitHeight);
    this.outer.updatingSeekBars = false;
    this.valueLabel.setText(this.outer.getString(R.string.plasma_width) + " = "
        + Play.limitWidth + ", "
        + this.outer.getString(R.string.plasma_height) + " = "
        + Play.limitHeight);
    Play.G2(Play.limitWidth, Play.limitHeight);
    this.outer.plasmaView.refreshFrame();
  }
}
