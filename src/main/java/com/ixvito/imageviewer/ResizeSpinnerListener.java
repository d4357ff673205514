/*
 * Applies a size preset when a different spinner entry is picked in Resize.
 */
package com.ixvito.imageviewer;

import android.view.View;
import android.widget.AdapterView;

final class ResizeSpinnerListener implements AdapterView.OnItemSelectedListener {
	
	private Resize resize;
	
	
	ResizeSpinnerListener( Resize resize ) {
		this.resize = resize;
	}
	
	
	public final void onItemSelected( AdapterView<?> parent, View view, int position, long id ) {
		
		// Picking the index already in sizeIndex is ignored, so typed sizes are kept; sizeIndex is
		// updated only after applyPreset runs.
		if ( position != resize.sizeIndex ) {
			resize.applyPreset( position );
			resize.sizeIndex = position;
		}
		
	}
	
	
	public final void onNothingSelected( AdapterView<?> parent ) {
	}
	
}
