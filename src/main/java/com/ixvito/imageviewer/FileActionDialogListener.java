/*
 * Acts on the positive button of a file dialog. When selectedItemId is 4 it renames the selected
 * file to the typed name; any other id deletes the selected files. After either action the file
 * list is reloaded and redrawn.
 */
package com.ixvito.imageviewer;

import android.content.DialogInterface;
import android.widget.Toast;

import java.io.File;

final class FileActionDialogListener implements DialogInterface.OnClickListener {
	
	private FileOpen fileOpen;
	
	FileActionDialogListener(FileOpen fileOpen) {
		this.fileOpen = fileOpen;
	}
	
	public final void onClick(DialogInterface dialog, int id) {

		switch (id) {
		case DialogInterface.BUTTON1:
			File file;
			if (fileOpen.selectedItemId == 4) {
				String name = fileOpen.nameEdit.getText().toString();
				// The new path is the selected file's parent path joined to the name typed in
				// nameEdit.
				String path = (FileOpen.parentPath(FileOpen.files[fileOpen.selectedPosition].getAbsolutePath())).concat(name);
				file = new File(path);
				// A failed rename shows a toast with the old name and breaks out before the
				// refresh, so the list stays as it was.
				if (FileOpen.files[fileOpen.selectedPosition].renameTo(file) == false) {
					String errorString = fileOpen.getString(R.string.FileOpen_rename_failed);
					Toast.makeText(fileOpen.context, errorString + " " + FileOpen.files[fileOpen.selectedPosition].getName(), Toast.LENGTH_LONG).show();
					break;
				}
			} else {
				// When more than one file is selected, each index flagged in selectedFlags is
				// deleted from files; otherwise only selectedPosition is.
				if (FileOpen.selectedCount > 1) {
					for (int index = 0; index < FileOpen.selectedFlags.length; index++)
						if (FileOpen.selectedFlags[index])
							FileOpen.files[index].delete();
				} else
					FileOpen.files[fileOpen.selectedPosition].delete();
			}
			// The adapter must reload the directory before notifyDataSetChanged, or the list would
			// redraw the stale entries.
			fileOpen.adapter.refreshFileList();
			fileOpen.adapter.notifyDataSetChanged();
			break;
			
		default:
			break;
		}
	}
}
