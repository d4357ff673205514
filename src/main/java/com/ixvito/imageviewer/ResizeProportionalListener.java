/*
 * Handles the proportional checkbox: copies its state into Resize.proportional and, when switched
 * on, recomputes height from the current width.
 */
package com.ixvito.imageviewer;

import android.view.View;

final class ResizeProportionalListener implements View.OnClickListener {
	
	private Resize resize;
	
	
	ResizeProportionalListener( Resize resize ) {
		this.resize = resize;
	}
	
	
	public final void onClick( View v ) {
		
		resize.proportional = resize.proportionalCheckBox.isChecked();

		if ( resize.proportional ) {
			final String wstring = resize.widthEdit.getText().toString();
			
			if ( wstring.length() > 0 ) {
				float w = Float.parseFloat( wstring );
				// Height is width divided by aspectRatio, truncated: width 800 with ratio 1.333
				// gives 600.
				w = w / resize.aspectRatio;
				resize.heightEdit.setText( String.valueOf( (int) w ) );
			}
		}
		
	}
	
}
