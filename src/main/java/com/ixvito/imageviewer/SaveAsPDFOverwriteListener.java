/*
 * Answer handler for the SaveAsPDF overwrite question: only the positive button calls
 * finishWithResult, and any other answer leaves the activity open.
 */
package com.ixvito.imageviewer;

import android.content.DialogInterface;

final class SaveAsPDFOverwriteListener implements DialogInterface.OnClickListener {
	
	private SaveAsPDF saveAsPDF;
	
	
	SaveAsPDFOverwriteListener( SaveAsPDF saveAsPDF ) {
		this.saveAsPDF = saveAsPDF;
	}
	
	
	public final void onClick( DialogInterface dialog, int which ) {
		
		if ( which == DialogInterface.BUTTON_POSITIVE ) {								//"yes"
			saveAsPDF.finishWithResult();
		}
		
	}
	
}
