package com.ixvito.imageviewer;

import android.app.AlertDialog;
import android.view.View;

final class DefineKeysButtonListener implements View.OnClickListener {
	
	DefineKeys defineKeys;
	
	
	DefineKeysButtonListener( DefineKeys activity ) {
		defineKeys = activity;
	}
	

	public final void onClick( View view ) {
		
		final int viewId = view.getId();
		int i = 0;
		
		// Finds which of the 10 key buttons was pressed. For any other view i stays 10 and nothing
		// happens.
		while ( i < 10 ) {
			if ( viewId == defineKeys.keyButtonIds[ i ] ) {
				break;
			}
			
			++i;
		}
		
		if ( i != 10 ) {
			defineKeys.keyIndex = i;
			AlertDialog.Builder builder = new AlertDialog.Builder( defineKeys.context );
			builder.setMessage( defineKeys.getString( R.string.defkeys_help ) );
			builder.setNegativeButton( defineKeys.getString( android.R.string.cancel ), defineKeys.dialogClickListener );
			// The key listener goes on the dialog returned by show(), so the next key press is
			// bound to keyIndex.
			defineKeys.dialog = builder.show();
			defineKeys.dialog.setOnKeyListener( new DefineKeysKeyListener( this ) );
		}
		
	}
	
}
