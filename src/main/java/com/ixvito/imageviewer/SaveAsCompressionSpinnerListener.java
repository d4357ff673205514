/*
 * Records the compression chosen in SaveAs's compression spinner in the compressions slot of the
 * format now selected. SaveAsFormatSpinnerListener reads that slot back whenever the format
 * changes.
 */
package com.ixvito.imageviewer;

import android.view.View;
import android.widget.AdapterView;

final class SaveAsCompressionSpinnerListener implements AdapterView.OnItemSelectedListener {
	
	private SaveAs saveAs;
	
	
	SaveAsCompressionSpinnerListener( SaveAs saveAs ) {
		this.saveAs = saveAs;
	}
	
	
	/**
	 * Stores the choice per format, so switching format and back restores it.
	 */
	public final void onItemSelected( AdapterView parent, View view, int position, long id ) {
		saveAs.compressions[ saveAs.format ] = position;
	}
	
	
	public final void onNothingSelected( AdapterView parent ) {
	}
	
}
