/*
 * Backs the SaveAs directory list: row 0 is a ".." entry for the parent directory, and rows 1..n
 * map to SaveAs.fileList[position - 1]. The current directory and the listing are static SaveAs
 * fields shared with the activity. navigate changes directory on a click, reloads and sorts the
 * listing with saveAs.comparator, and records the directory under "CurrentSaveDir"; the
 * constructor reads that key back. Clicking a plain file only copies its name into
 * SaveAs.nameField.
 */
package com.ixvito.imageviewer;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.util.Arrays;

final class SaveAsFileAdapter extends BaseAdapter {
	
	private SaveAs saveAs;
	
	
	public SaveAsFileAdapter( SaveAs saveAs ) {
		
		this.saveAs = saveAs;
		
		final String dirstr = saveAs.prefs.getString( "CurrentSaveDir", "/mnt/sdcard" );		//restore last dir opened from preferences
		SaveAs.currentDir = new File( dirstr );
		
		// A listing still held in the static fileList is reused rather than read again.
		if ( SaveAs.fileList == null ) {
			loadEntries();
		}
		
	}
	
	
	/**
	 * Replaces SaveAs.fileList with the sorted contents of currentDir; when listFiles returns
	 * null, only the ".." row remains (see getCount).
	 */
	private void loadEntries() {
		
		SaveAs.fileList = SaveAs.currentDir.listFiles();
		
		if ( SaveAs.fileList != null ) {																//could be null because of a permission problem
			Arrays.sort( SaveAs.fileList, saveAs.comparator );
		}
		
	}
	
	
	public final void navigate( int position ) {
		
		boolean changed = false;
		
		if ( position == 0 ) {																			//navigating to "up"
			if ( SaveAs.currentDir != null ) {
				final File parentdir = SaveAs.currentDir.getParentFile();
				
				// At the filesystem root getParentFile returns null, so nothing changes and
				// nothing is saved.
				if ( parentdir != null ) {
					SaveAs.currentDir = parentdir;
					changed = true;
				}
			}
		} else {																						//navigating to file or directory
			// Positions are offset by one for the ".." row; position 3 means fileList[2].
			if ( SaveAs.fileList[ position - 1 ].isDirectory() ) {
				SaveAs.currentDir = SaveAs.fileList[ position - 1 ];
				changed = true;
			} else {
				// A plain file is not opened; its name goes into the name field, ready to be saved
				// over.
				SaveAs.nameField.setText( SaveAs.fileList[ position - 1 ].getName() );
			}
		}
		
		if ( changed ) {																				//user navigated to a different directory
			SaveAs.pathView.setText( SaveAs.currentDir.getAbsolutePath() );
			loadEntries();
			// The list is refreshed only after loadEntries has replaced fileList, so getCount and
			// getView see the new directory.
			notifyDataSetChanged();
			// Jumps back to the first row, since the old scroll position belonged to the previous
			// directory.
			saveAs.fileListView.setSelectionFromTop( 0, 0 );
			
			if ( saveAs.prefs == null ) {																//store last dir opened in preferences
				saveAs.prefs = PreferenceManager.getDefaultSharedPreferences( saveAs.context );
			}
			
			final SharedPreferences.Editor editor = saveAs.prefs.edit();
			
			editor.putString( "CurrentSaveDir", SaveAs.currentDir.getAbsolutePath() );
			editor.commit();
		}
		
	}
	
	
	public final boolean areAllItemsEnabled() {
		return false;
	}
	
	
	public final boolean isEnabled( int position ) {
		return true;
	}
	
	
	public final int getCount() {
		
		if ( SaveAs.fileList != null ) {
			// One extra row for ".."; for example, 5 entries give 6 rows.
			return SaveAs.fileList.length + 1;
		}
		
		return 1;			//".." only
		
	}
	
	
	public final Object getItem( int position ) {
		return position;
	}
	
	
	public final long getItemId( int position ) {
		return position;
	}
	
	
	public final View getView( int position, View convertView, ViewGroup parent ) {
		
		if ( convertView == null ) { 																	//we must create the view (the view was not recycled)
			convertView = saveAs.getLayoutInflater().inflate( R.layout.filelist2_item, null );
		}
		
		final ImageView icon = (ImageView) convertView.findViewById( R.id.saveasitemicon );
		final TextView textview = (TextView) convertView.findViewById( R.id.recentitemname );
		
		// Row 0 always shows ".." with the folder icon, even at the root where navigating up does
		// nothing.
		if ( position == 0 ) {																			//we are adapting the "up" entry
			textview.setText( ".." );
			icon.setImageBitmap( SaveAs.folderIcon );
		} else {																						//we are adapting a file entry
			textview.setText( SaveAs.fileList[ position - 1 ].getName() );
			
			if ( SaveAs.fileList[ position - 1 ].isDirectory() ) {
				icon.setImageBitmap( SaveAs.folderIcon );
			} else {
				icon.setImageBitmap( SaveAs.fileIcon );
			}
		}
		
		return convertView;
		
	}
	
}
