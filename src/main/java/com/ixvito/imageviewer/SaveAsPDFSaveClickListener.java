package com.ixvito.imageviewer;

import android.app.AlertDialog;
import android.view.View;

import java.io.File;

final class SaveAsPDFSaveClickListener implements View.OnClickListener {
	
	private SaveAsPDF saveAsPDF;
	
	
	SaveAsPDFSaveClickListener( SaveAsPDF saveAsPDF ) {
		this.saveAsPDF = saveAsPDF;
	}
	
	
	/**
	 * An existing file needs confirmation first. There is no encoder check here, so a new name
	 * finishes at once; the path is directory + "/" + typed name, with ".pdf" added when it has no
	 * dot, as finishWithResult writes it.
	 */
	public final void onClick( View v ) {
		
		final String path = SaveAsPDF.currentDir.getAbsolutePath();
		final String name = SaveAsPDF.nameField.getText().toString();
		final String filename = path.concat( "/" ).concat( name.contains( "." ) ? name : name.concat( ".pdf" ) );
		final File file = new File( filename );
		
		if ( file.exists() ) {
			final AlertDialog.Builder builder = new AlertDialog.Builder( saveAsPDF.context );
			final String msg = saveAsPDF.getString( R.string.saveas_overwrite );
			builder.setMessage( name + ": " + msg );
			builder.setPositiveButton( saveAsPDF.getString( android.R.string.yes ), saveAsPDF.overwriteListener );
			builder.setNegativeButton( saveAsPDF.getString( android.R.string.no ), saveAsPDF.overwriteListener );
			builder.show();
		} else {
			saveAsPDF.finishWithResult();
		}
		
	}

}
