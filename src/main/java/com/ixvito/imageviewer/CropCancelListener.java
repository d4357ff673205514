/*
 * Button handler that closes the Crop activity with RESULT_CANCELED and no result Intent, so the
 * caller receives no selection.
 */
package com.ixvito.imageviewer;

import android.app.Activity;
import android.view.View;

final class CropCancelListener implements View.OnClickListener {
	
	private Crop crop;
	
	
	CropCancelListener( Crop crop ) {
		this.crop = crop;
	}
	
	
	public final void onClick( View v ) {
		crop.setResult( Activity.RESULT_CANCELED );
		crop.finish();
	}

}
