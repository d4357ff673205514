/*
 * Feeds a ListView with the recent-file entries of RecentList: the row count is recentCount and
 * each row shows the path stored under preference key "recent" plus position, with its directory
 * part cut off. returnSelection sends the chosen position back as "FileIndex" and closes the
 * activity.
 */
package com.ixvito.imageviewer;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

final class RecentListAdapter extends BaseAdapter {
	
	private RecentList activity;
	
	
	public RecentListAdapter( RecentList activity ) {
		this.activity = activity;
	}
	
	
	public final boolean areAllItemsEnabled() {
		return false;
	}
	
	
	public final boolean isEnabled( int position ) {
		return true;
	}
	
	
	public final int getCount() {
		return activity.recentCount;
	}
	
	
	/**
	 * Items are just their positions; row text is read from preferences in getView.
	 */
	public final Object getItem( int position ) {
		return position;
	}
	
	
	public final long getItemId( int position ) {
		return position;
	}
	
	
	public final View getView( int position, View convertView, ViewGroup parent ) {
		
		if ( convertView == null ) { 															//we must create the view (the view was not recycled)
			convertView = activity.getLayoutInflater().inflate( R.layout.recentlist_item, null );
		}
				
		TextView textview = (TextView) convertView.findViewById( R.id.recentitemname );
		
		String key = "recent" + String.valueOf( position );										//get file name
		String filename = activity.prefs.getString( key, "" );
		int length = filename.length();
		int pos = length - 1;
		
		// Scan backwards for the last slash: "/sdcard/a.png" stops at pos 7 and shows "a.png";
		// with no slash pos ends at -1 and the whole string shows, and a missing key shows an
		// empty label.
		while ( pos >= 0 ) {
			if ( filename.regionMatches( pos, "/", 0, 1 ) ) {
				break;
			}
			
			--pos;
		}
		
		textview.setText( filename.substring( pos + 1 ) );										//set file name without the path
		return convertView;
		
	}
	
	
	public final void returnSelection( int position ) {
		Intent result = new Intent();
		result.putExtra( "FileIndex", position );
		activity.setResult( Activity.RESULT_OK, result );
		activity.finish();
	}
	
}
