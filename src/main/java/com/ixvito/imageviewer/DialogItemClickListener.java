/*
 * Handles taps in the bookmark list dialog by passing the tapped position to the bookmark adapter
 * and then dismissing the dialog.
 */
package com.ixvito.imageviewer;

import android.app.Dialog;
import android.view.View;
import android.widget.AdapterView;

final class DialogItemClickListener implements AdapterView.OnItemClickListener {

	private FileOpen fileOpen;
	private final Dialog dialog;

	DialogItemClickListener(FileOpen fileOpen, Dialog dialog) {
		this.fileOpen = fileOpen;
		this.dialog = dialog;
	}

	public final void onItemClick(AdapterView parent, View view, int position, long id) {
		fileOpen.bookmarkAdapter.selectBookmark(position);
		dialog.dismiss();
	}
}
