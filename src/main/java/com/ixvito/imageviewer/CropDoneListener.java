/*
 * Button handler that hands the current crop selection back to the caller and closes the Crop
 * activity.
 */
package com.ixvito.imageviewer;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

final class CropDoneListener implements View.OnClickListener {
	
	private Crop crop;
	
	
	CropDoneListener( Crop crop ) {
		this.crop = crop;
	}

	
	public final void onClick( View v ) {
		final Intent result = new Intent();
		
		// The edges come from static Crop fields: x1/x2 are left/right and y1/y2 are top/bottom.
		result.putExtra( "x1", Crop.selLeft );
		result.putExtra( "x2", Crop.selRight );
		result.putExtra( "y1", Crop.selTop );
		result.putExtra( "y2", Crop.selBottom );
		
		crop.setResult( Activity.RESULT_OK, result );
		crop.finish();
	}
	
}
