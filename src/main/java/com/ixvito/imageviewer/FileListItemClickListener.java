package com.ixvito.imageviewer;

import android.view.View;
import android.widget.AdapterView;

/**
 * A list tap goes by position to the same adapter as grid taps.
 */
final class FileListItemClickListener implements AdapterView.OnItemClickListener {

	private FileOpen fileOpen;

	FileListItemClickListener(FileOpen fileOpen) {
		this.fileOpen = fileOpen;
	}

	public final void onItemClick(AdapterView parent, View view, int position, long id) {
		fileOpen.adapter.selectItem(position);
	}
}
