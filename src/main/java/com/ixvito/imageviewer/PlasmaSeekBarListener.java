/*
 * Listens to the width and height sliders. On any change it copies both positions into
 * Play.limitWidth and limitHeight, shows them in the label, passes them to G2 and refreshes the
 * plasma view. Changes are ignored while updatingSeekBars is set, which ResetSeekBarsListener uses
 * while it moves the sliders itself.
 */
package com.ixvito.imageviewer;

import android.widget.SeekBar;
import android.widget.TextView;

final class PlasmaSeekBarListener implements SeekBar.OnSeekBarChangeListener {
  private Play outer;
  private final SeekBar sliderW, sliderH;
  private final TextView valueLabel;

  PlasmaSeekBarListener(Play play, SeekBar w, SeekBar h, TextView label) {
    this.outer = play;
    this.sliderW = w;
    this.sliderH = h;
    this.valueLabel = label;
  }

  @Override
  public final void onProgressChanged(SeekBar seekBar, int progress,
      boolean fromUser) {
    if (!this.outer.updatingSeekBars) {
      // Both sliders are read, not just seekBar, so one listener serves either slider.
      Play.limitWidth = this.sliderW.getProgress();
      Play.limitHeight = this.sliderH.getProgress();
      this.valueLabel.setText(this.outer.getString(R.string.plasma_width) + " = "
          + Play.limitWidth + ", "
          + this.outer.getString(R.string.plasma_height) + " = "
          + Play.limitHeight);
      Play.G2(Play.limitWidth, Play.limitHeight);
      this.outer.plasmaView.refreshFrame();
    }
  }

  @Override
  public final void onStartTrackingTouch(SeekBar seekBar) {
  }

  @Override
  public final void onStopTrackingTouch(SeekBar seekBar) {
  }
}
