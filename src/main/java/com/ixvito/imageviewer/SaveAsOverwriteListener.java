/*
 * Answer handler for the SaveAs overwrite question: only the positive button finishes with the
 * result, and any other answer leaves SaveAs open for another name.
 */
package com.ixvito.imageviewer;

import android.content.DialogInterface;

final class SaveAsOverwriteListener implements DialogInterface.OnClickListener {
	
	private SaveAs saveAs;
	
	
	SaveAsOverwriteListener( SaveAs saveAs ) {
		this.saveAs = saveAs;
	}
	
	
	public final void onClick( DialogInterface dialog, int which ) {
		
		if ( which == DialogInterface.BUTTON_POSITIVE ) {										//"yes"
			saveAs.finishWithResult();
		}
		
	}

}
