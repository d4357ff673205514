/*
 * Cancel button of SaveAs: savePreferences runs before the activity closes with RESULT_CANCELED,
 * even though no file is saved.
 */
package com.ixvito.imageviewer;

import android.app.Activity;
import android.view.View;

final class SaveAsCancelListener implements View.OnClickListener {
	
	private SaveAs saveAs;
	
	
	SaveAsCancelListener( SaveAs saveAs ) {
		this.saveAs = saveAs;
	}
	
	
	public final void onClick( View v ) {
		
		saveAs.savePreferences();
		saveAs.setResult( Activity.RESULT_CANCELED );
		saveAs.finish();
		
	}
	
}
