package com.ixvito.imageviewer;

import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.drive.DriveApi;

/**
 * Only on a success status is getDriveContents() called on the result; a failure is ignored.
 */
final class DriveOpenCallback implements ResultCallback {

	DriveOpenCallback(FileOpen parent) {}

	public final void onResult(Result result) {
		DriveApi.DriveContentsResult contentsResult = (DriveApi.DriveContentsResult) result;
		if (contentsResult.getStatus().isSuccess()) {
			contentsResult.getDriveContents();
		}
	}
}
