/*
 * Receives the result of a Drive metadata request for FileOpen and copies the file's title into
 * FileOpen.driveFileName when the request succeeded. Nothing else is kept but the FileOpen it
 * writes to.
 */
package com.ixvito.imageviewer;

import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.drive.DriveResource;

/**
 * On success a name from the result is stored in driveFileName; a failure keeps the old value.
 */
final class DriveMetadataCallback implements ResultCallback {

	private FileOpen fileOpen;

	DriveMetadataCallback(FileOpen fileOpen) {
		this.fileOpen = fileOpen;
	}

	public final void onResult(Result result) {
		DriveResource.MetadataResult metadataResult = (DriveResource.MetadataResult) result;
		if (metadataResult.getStatus().isSuccess()) {
			fileOpen.driveFileName = metadataResult.getMetadata().getTitle();
		}
	}
}
