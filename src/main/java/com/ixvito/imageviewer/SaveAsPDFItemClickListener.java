/*
 * Forwards every tap in SaveAsPDF's file list to the static fileListAdapter's navigate. The
 * SaveAsPDF passed to the constructor is not kept.
 */
package com.ixvito.imageviewer;

import android.view.View;
import android.widget.AdapterView;

final class SaveAsPDFItemClickListener implements AdapterView.OnItemClickListener {
  SaveAsPDFItemClickListener(SaveAsPDF saveAsPDF) {
  }

  @Override
  public final void onItemClick(final AdapterView parent, final View view,
      final int position, final long id) {
    // Position 0 is the ".." row, and position n maps to fileList[n - 1].
    SaveAsPDF.fileListAdapter.navigate(position);
  }
}
