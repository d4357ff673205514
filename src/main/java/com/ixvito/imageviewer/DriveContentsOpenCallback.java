/*
 * Receives the result of opening a Drive file's contents and first restores the file-open screen's
 * controls. On success it hands the contents to Play and closes the screen with an OK result that
 * carries the Drive file name.
 */
package com.ixvito.imageviewer;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.drive.DriveApi;

final class DriveContentsOpenCallback implements ResultCallback {

	private FileOpen fileOpen;

	DriveContentsOpenCallback(FileOpen fileOpen) {
		this.fileOpen = fileOpen;
	}

	public final void onResult(Result result) {
		DriveApi.DriveContentsResult contentsResult = (DriveApi.DriveContentsResult) result;
		// The progress bar is hidden and the Drive button re-enabled before the status check, so
		// both outcomes leave the screen usable.
		fileOpen.progressBar.setVisibility(View.GONE);
		fileOpen.driveButton.setEnabled(true);
		
		// On failure only a toast is shown, and the screen stays open so another pick can be made.
		if (!contentsResult.getStatus().isSuccess())
			Toast.makeText(fileOpen.getApplicationContext(), fileOpen.getString(R.string.FileOpen_drive_error), Toast.LENGTH_LONG).show();
		else {
			Log.v("FIV", "File contents opened");
			// Play reads the opened contents from static driveContents. The returned FileName is -1
			// and the name travels as DriveFileName.
			Play.driveContents = contentsResult.getDriveContents();
			Intent intent = new Intent();
			intent.putExtra("FileName", -1);
			intent.putExtra("DriveFileName", fileOpen.driveFileName);
			fileOpen.setResult(Activity.RESULT_OK, intent);
			fileOpen.finish();
		}
	}
}
