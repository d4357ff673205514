package com.ixvito.imageviewer;

import android.view.View;
import android.widget.AdapterView;

/**
 * A folder-list tap goes by position to the same adapter as file-list taps.
 */
final class FolderListItemClickListener implements AdapterView.OnItemClickListener {

	private FileOpen fileOpen;

	FolderListItemClickListener(FileOpen fileOpen) {
		this.fileOpen = fileOpen;
	}

	public final void onItemClick(AdapterView parent, View view, int position, long id) {
		fileOpen.adapter.selectItem(position);
	}
}
