/*
 * Connects FileOpen's grid to its adapter: each tap passes only the tapped position to
 * adapter.selectItem and ignores the view and row id, so what a selection does is left to the
 * adapter.
 */
package com.ixvito.imageviewer;

import android.view.View;
import android.widget.AdapterView;

/**
 * A grid tap is forwarded by position to the shared adapter.
 */
final class FileGridItemClickListener implements AdapterView.OnItemClickListener {

	private FileOpen fileOpen;

	FileGridItemClickListener(FileOpen fileOpen) {
		this.fileOpen = fileOpen;
	}

	public final void onItemClick(AdapterView parent, View view, int position, long id) {
		fileOpen.adapter.selectItem(position);
	}
}
