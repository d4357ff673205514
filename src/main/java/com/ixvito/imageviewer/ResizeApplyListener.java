/*
 * Checks the width and height typed in Resize and, if they are acceptable, stores the dialog
 * settings in preferences and returns the new size and the share flag to the caller.
 */
package com.ixvito.imageviewer;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.Toast;

final class ResizeApplyListener implements View.OnClickListener {
	
	private Resize resize;
	
	
	ResizeApplyListener( Resize resize ) {
		this.resize = resize;
	}
	
	
	public final void onClick( View v ) {
		
		final int width = Resize.readIntValue( resize.widthEdit );
		final int height = Resize.readIntValue( resize.heightEdit );
		
		// Both sides must lie in 1..32767; for example 0 or 40000 shows resize_bad_size and the
		// activity stays open.
		if ( width > 0 && width < 32768 && height > 0 && height < 32768 ) {
			if ( width == Play.pageStates[ 1 ].width && height == Play.pageStates[ 1 ].height ) {	//resized image is the same size as the original -> disallow
				final String msg = resize.getString( R.string.resize_bad_size_resize );
				Toast.makeText( resize.appContext, msg, Toast.LENGTH_LONG ).show();
			} else {																//resized image is ok
				// Preset index, share choice and proportional mode are written with commit(),
				// which finishes writing before the result is set.
				SharedPreferences.Editor editor = resize.prefs.edit();
				
				final boolean shareAfterResize = resize.shareCheckBox.isChecked();
				editor.putInt( "ResizeSize", resize.sizeIndex );
				editor.putBoolean( "ShareAfterResize", shareAfterResize );
				editor.putBoolean( "ResizeProportional", resize.proportional );
				
				editor.commit();
				
				// Keys "Width", "Height" and "Share" are what the caller reads from the result.
				final Intent result = new Intent();										//return parameters to the app
				
				result.putExtra( "Width", width );
				result.putExtra( "Height", height );
				result.putExtra( "Share", shareAfterResize );
				
				resize.setResult( Activity.RESULT_OK, result );
				resize.finish();
			}
			
		} else {																		//user entered params are not okay -> disallow
			final String msg = resize.getString( R.string.resize_bad_size );
			Toast.makeText( resize.appContext, msg, Toast.LENGTH_LONG ).show();
		}
		
	}
	
}
