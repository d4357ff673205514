/*
 * Handles clicks in the add-bookmark dialog. The save button stores the current directory as a
 * bookmark under the typed name, and any click then closes the dialog.
 */
package com.ixvito.imageviewer;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;

final class DialogInputClickListener implements View.OnClickListener {

	private FileOpen fileOpen;
	private final Dialog dialog;

	DialogInputClickListener(FileOpen fileOpen, Dialog dialog) {
		this.fileOpen = fileOpen;
		this.dialog = dialog;
	}

	public final void onClick(View view) {
		int id = view.getId();

		if (id == R.id.bookmarks_button2) {
			EditText et = (EditText)dialog.findViewById(R.id.folderbookmarks_editText2);
			if (et != null)
				fileOpen.addBookmark(fileOpen.currentDir.getAbsolutePath(), et.getText().toString(), true);
		}
		// This runs for every clicked view, so any other button just closes the dialog without
		// saving.
		dialog.cancel();
	}
}
