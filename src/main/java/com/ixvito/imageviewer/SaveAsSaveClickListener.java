/*
 * Save button of SaveAs: builds the target path from the current directory and the typed name,
 * asks before overwriting an existing file, and otherwise checks the encoder settings before
 * finishing.
 */
package com.ixvito.imageviewer;

import android.app.AlertDialog;
import android.view.View;
import android.widget.Toast;

import java.io.File;

final class SaveAsSaveClickListener implements View.OnClickListener {
	
	private SaveAs saveAs;
	
	
	SaveAsSaveClickListener( SaveAs saveAs ) {
		this.saveAs = saveAs;
	}
	
	
	public final void onClick( View v ) {
		
		final String path = SaveAs.currentDir.getAbsolutePath();
		final String name = SaveAs.nameField.getText().toString();
		// The name is checked as finishWithResult will write it, with the format's extension added
		// when it has no dot.
		final String filename = path.concat( "/" ).concat( name.contains( "." ) ? name : name.concat( SaveAs.extensions[ saveAs.format ] ) );
		final File file = new File( filename );
		
		// For an existing file the overwrite dialog decides, and its "yes" finishes without the
		// encoder check below.
		if ( file.exists() ) {
			final AlertDialog.Builder builder = new AlertDialog.Builder( saveAs.context );
			final String msg = saveAs.getString( R.string.saveas_overwrite );
			builder.setMessage( name + ": " + msg );
			builder.setPositiveButton( saveAs.getString( android.R.string.yes ), saveAs.overwriteListener );
			builder.setNegativeButton( saveAs.getString( android.R.string.no ), saveAs.overwriteListener );
			builder.show();
		} else {
			// Refused only when the format, compression and bit-depth combination is unsupported
			// and the depth can't be adjusted, meaning 1 bpp or less, or auto bit depth unchecked;
			// an unsupported 8 bpp with auto depth checked still saves.
			if ( !SaveAs.isSupportedCombination( saveAs.format, saveAs.compressions[ saveAs.format ], saveAs.bitDepth ) && ( saveAs.bitDepth <= 1 || !saveAs.autoBitDepthBox.isChecked() ) ) {
				String msg = saveAs.getString( R.string.saveas_encodernotsupported );
				// The rejected depth is appended to the message, for example " (8bpp)".
				msg = msg.concat( " (" + saveAs.bitDepth + "bpp)" );
				Toast.makeText( saveAs.context, msg, Toast.LENGTH_SHORT ).show();
			} else {
				saveAs.finishWithResult();
			}
		}
		
	}
	
}
