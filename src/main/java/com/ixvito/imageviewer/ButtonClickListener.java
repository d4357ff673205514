package com.ixvito.imageviewer;

import android.view.View;

final class ButtonClickListener implements View.OnClickListener {
	
	private FileOpen fileOpen;
	
	ButtonClickListener(FileOpen fileOpen) {
		this.fileOpen = fileOpen;
	}
	
	/**
	 * Cancel finishes with a result, the menu button opens the bookmark list (dialog 8), the OK
	 * button the add-bookmark dialog (dialog 7) and the Drive button the Drive picker.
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
