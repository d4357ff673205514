/*
 * Dialog click handler that ignores the click; the DefineKeys argument is not kept.
 */
package com.ixvito.imageviewer;

import android.content.DialogInterface;

final class DefineKeysNoOpListener implements DialogInterface.OnClickListener {
	
	DefineKeysNoOpListener( DefineKeys activity ) {}
	
	
	public final void onClick( DialogInterface dialog, int which ) {
		//do nothing
	}
	
}
