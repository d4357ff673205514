package com.ixvito.imageviewer;

import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.ResultCallback;

/**
 * On success a name from the result is stored in driveFileName; a failure keeps the old value.
 */
final class DriveMetadataCallback implements ResultCallback {

	private FileOpen fileOpen;

	DriveMetadataCallback(FileOpen fileOpen) {
		this.fileOpen = fileOpen;
	}

	public final void onResult(Result result) {
		com.google.android.gms.drive.n dfr = (com.google.android.gms.drive.n)result;
		if (dfr.getStatus().isSuccess()) {
			fileOpen.driveFileName = dfr.a().a();
		}
	}
}
