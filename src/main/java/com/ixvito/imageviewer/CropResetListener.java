/*
 * Button handler that asks the Crop activity to reset its selection; the reset logic lives in
 * Crop.
 */
package com.ixvito.imageviewer;

import android.view.View;

final class CropResetListener implements View.OnClickListener {
	
	private Crop crop;
	
	
	CropResetListener( Crop crop ) {
		this.crop = crop;
	}
	
	
	public final void onClick( View v ) {
		crop.resetSelection();
	}

}
