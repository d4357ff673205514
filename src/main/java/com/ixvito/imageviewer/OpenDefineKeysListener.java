/*
 * Click handler on the Settings screen that starts the DefineKeys activity through an explicit
 * intent built from the application context.
 */
package com.ixvito.imageviewer;

import android.content.Intent;
import android.view.View;

final class OpenDefineKeysListener implements View.OnClickListener {
  private Settings outer;

  OpenDefineKeysListener(Settings settings) {
    this.outer = settings;
  }

  @Override
  public final void onClick(final View v) {
    final Intent intent = new Intent(this.outer.getApplicationContext(),
        DefineKeys.class);
    this.outer.startActivity(intent);
  }
}
