/*
 * In proportional mode, a width typed into the focused width field sets height to width divided by
 * aspectRatio, truncated.
 */
package com.ixvito.imageviewer;

import android.text.Editable;
import android.text.TextWatcher;

final class ResizeWidthWatcher implements TextWatcher {

	private Resize resize;
	
	ResizeWidthWatcher( Resize resize ) {
		this.resize = resize;
	}
	
	
	public final void afterTextChanged( Editable s ) {
		
		// The focus check stops the height update below from bouncing back through the height
		// watcher.
		if ( resize.proportional && resize.widthEdit.hasFocus() ) {
			final String wstring = s.toString();

			if ( wstring.length() > 0 ) {
				float w = Float.parseFloat( wstring );
				// For example, width 1024 with aspectRatio 1.6 gives height 640; an emptied field
				// leaves height unchanged.
				w = w / resize.aspectRatio;
				resize.heightEdit.setText( String.valueOf( (int) w ) );
			}
		}
		
	}
	
	
	public final void beforeTextChanged( CharSequence s, int start, int count, int after ) {
	}
	
	
	public final void onTextChanged( CharSequence s, int start, int before, int count ) {
	}

}
