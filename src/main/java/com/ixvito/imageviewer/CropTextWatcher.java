/*
 * Watches the crop edit fields and, after each edit, feeds the typed values into Crop, rebuilds
 * the rectangle and labels, and redraws.
 */
package com.ixvito.imageviewer;

import android.text.Editable;
import android.text.TextWatcher;

final class CropTextWatcher implements TextWatcher {

	private Crop crop;
	
	
	CropTextWatcher( Crop crop ) {
		this.crop = crop;
	}
	
	
	public final void afterTextChanged( Editable s ) {
		// Edits made while Crop.updatingFields is set are ignored, so fields can be filled from
		// code without triggering this refresh.
		if ( !Crop.updatingFields ) {
			crop.onEditFieldsChanged();
			crop.updateCropRect();
			crop.updateLabels();
			crop.cropView.postInvalidate();
		}
	}

	
	public final void beforeTextChanged( CharSequence s, int start, int count, int after ) {
	}
	
	
	public final void onTextChanged( CharSequence s, int start, int before, int count ) {
	}

}
