package com.ixvito.imageviewer;

import android.view.View;

final class ButtonClickListener implements View.OnClickListener {
	
	private FileOpen fileOpen;
	
	ButtonClickListener(FileOpen fileOpen) {
		this.fileOpen = fileOpen;
	}
	
	/**
	 * Cancel finishes with a result, bookmarks opens dialog 8 and info opens dialog 7.
	 */
	public final void onClick(View view) {
		int id = view.getId();

		if (id == R.id.fileopen_cancelButton)
			fileOpen.finishWithResult();
		if (id == R.id.MenuButton)
			fileOpen.showDialog(8);

		if (id == R.id.OK_Button)
			fileOpen.showDialog(7);
		if (id == R.id.fileopen_driveButton)
			FileOpen.openDrivePicker(fileOpen);
	}
}
