/*
 * Reacts to a new file format in SaveAs's format spinner by updating SaveAs's shared fields: the
 * format index, the compression spinner's adapter and selection, and the filename extension.
 */
package com.ixvito.imageviewer;

import android.view.View;
import android.widget.AdapterView;

final class SaveAsFormatSpinnerListener implements AdapterView.OnItemSelectedListener {
	
	private SaveAs saveAs;
	
	
	SaveAsFormatSpinnerListener( SaveAs saveAs ) {
		this.saveAs = saveAs;
	}
	
	
	/**
	 * Position is the format index. It swaps in that format's compression list, restores that
	 * format's remembered compression, then adjusts the extension.
	 */
	public final void onItemSelected( AdapterView parent, View view, int position, long id ) {
		// format is set first, so when the compression spinner's own listener fires for the new
		// selection, it writes into the new format's slot and not the old one's.
		saveAs.format = position;
		saveAs.compressionSpinner.setAdapter( saveAs.compressionAdapters[ position ] );
		saveAs.compressionSpinner.setSelection( saveAs.compressions[ position ] );
		saveAs.fixExtension();
	}
	
	
	public final void onNothingSelected( AdapterView parent ) {
	}
	
}
