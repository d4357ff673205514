/*
 * Keeps width in step with height while Resize is proportional: after a height edit, width becomes
 * height times aspectRatio, truncated.
 */
package com.ixvito.imageviewer;

import android.text.Editable;
import android.text.TextWatcher;

final class ResizeHeightWatcher implements TextWatcher {
	
	private Resize resize;
	
	
	ResizeHeightWatcher( Resize resize ) {
		this.resize = resize;
	}
	
	
	public final void afterTextChanged( Editable s ) {
		
		// Only a focused height field drives the width, so the width watcher's own update does not
		// bounce back here.
		if ( resize.proportional && resize.heightEdit.hasFocus() ) {
			final String hstring = s.toString();
			
			if ( hstring.length() > 0 ) {
				float h = Float.parseFloat( hstring );
				// For example, height 300 with aspectRatio 1.5 sets width to 450.
				h = h * resize.aspectRatio;
				resize.widthEdit.setText( String.valueOf( (int) h ) );
			}
		}

	}
	
	
	public final void beforeTextChanged( CharSequence s, int start, int count, int after ) {
	}
	
	
	public final void onTextChanged( CharSequence s, int start, int before, int count ) {
	}

}
