/*
 * Lists the saved bookmarks for the FileOpen screen and switches its directory when one is picked.
 * Rows come from fileOpen.getBookmark, with false giving a row's name and true its path.
 * selectBookmark writes to fileOpen's shared state and then has fileOpen.adapter rebuild and
 * redraw the file list.
 */
package com.ixvito.imageviewer;

import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.io.File;

final class BookmarkAdapter extends BaseAdapter {
	private FileOpen fileOpen;

    BookmarkAdapter(FileOpen fileOpen) {
    	super();
    	this.fileOpen = fileOpen;
    }

    public final boolean areAllItemsEnabled () {
    	return false;
    }

    public final boolean isEnabled (int position) {
    	return true;
    }

    public final int getCount () {
    	// If the preference has never been stored the count is 0, so the list is empty.
    	return fileOpen.prefs.getInt("BookmarkCount", 0);
    }

    public final Object getItem (int position) {
    	return position;
    }

    public final long getItemId (int position) {
    	return position;
    }

    public final View getView (int position, View convertView, ViewGroup parent) {

    	// inflate a set of views into a grid cell or reuse the previous ones
    	if (convertView == null) {
    		convertView = fileOpen.getLayoutInflater().inflate(R.layout.bookmark_cell, null);
    	}


        // Bind the data to the views to be displayed
        TextView nameView = (TextView) convertView.findViewById(R.id.FileName);
        TextView pathView = (TextView) convertView.findViewById(R.id.FileInformation);
        nameView.setText(fileOpen.getBookmark(position, false));
        pathView.setText(fileOpen.getBookmark(position, true));

        // The name is forced to opaque white whatever colour the layout sets.
        nameView.setTextColor(0xFFFFFFFF);
        return convertView;
    }

    public final void selectBookmark(int item) {
    	String path = fileOpen.getBookmark(item, true);

    	// Picking the directory already shown does nothing, so the listing is not reloaded and the
    	// scroll position is kept.
    	if (!path.equals(fileOpen.currentDir.getAbsolutePath()) ) {
    		fileOpen.currentDir = new File(path);
    		SharedPreferences.Editor editor = fileOpen.prefs.edit();
    		editor.putString("CurrentDir", fileOpen.currentDir.getAbsolutePath());
    		editor.commit();
    		fileOpen.okButton.setText(fileOpen.currentDir.getAbsolutePath());
    		// The file list is rebuilt from the new currentDir before notifyDataSetChanged, so the
    		// rebound views see the new files.
    		fileOpen.adapter.refreshFileList();
    		fileOpen.adapter.notifyDataSetChanged();
    		// listView is checked first, and whichever view exists is scrolled back to its first
    		// row.
    		if (fileOpen.listView != null) {
    			fileOpen.listView.setSelectionFromTop(0, 0);
    		} else if (fileOpen.gridView != null) {
    			fileOpen.gridView.setSelection(0);
    		}
    	}
    }
}
