/*
 * Makes shareable copies of the selected images on a background thread, then offers them through a
 * send chooser and closes the progress dialog.
 */
package com.ixvito.imageviewer;

import android.content.Intent;
import android.os.AsyncTask;
import android.widget.Toast;

final class ShareImagesTask extends AsyncTask {
	
	private FileOpen fileOpen;

	ShareImagesTask(FileOpen fileOpen) {
		this.fileOpen = fileOpen;
	}

	protected final void onPreExecute() {
	}

	protected final Object doInBackground(Object... params) {
		// createShareCopies runs off the UI thread, while onPostExecute and onCancelled run back
		// on the UI thread.
		FileOpen.createShareCopies(fileOpen);
		return null;
	}
	
	protected final void onPostExecute(Object result) {

		// No chooser opens if createShareCopies left shareUris null.
		if (fileOpen.shareUris != null) {
			Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
			intent.setType("image/*");
			intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, fileOpen.shareUris);
			Intent chooserIntent = Intent.createChooser(intent,"Send via...");
			fileOpen.startActivity(chooserIntent);
		}
		// The static dialog is dismissed and cleared here and in onCancelled, so it is removed
		// whether the run finishes or is cancelled.
		if (FileOpen.progressDialog != null) {
			FileOpen.progressDialog.dismiss();
			FileOpen.progressDialog = null;
		}
	}
		
	protected final void onCancelled() {
		Toast.makeText(fileOpen.getApplicationContext(), "User cancelled", Toast.LENGTH_SHORT).show();
		if (FileOpen.progressDialog != null) {
			FileOpen.progressDialog.dismiss();
			FileOpen.progressDialog = null;
		}
	}
}
