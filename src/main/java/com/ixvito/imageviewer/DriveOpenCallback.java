package com.ixvito.imageviewer;

import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.ResultCallback;

/**
 * Only on a success status is a() called on the result; a failure is ignored.
 */
final class DriveOpenCallback implements ResultCallback {

	DriveOpenCallback(FileOpen parent) {}

	public final void onResult(Result result) {
		com.google.android.gms.drive.g dfr = (com.google.android.gms.drive.g)result;
		if (dfr.getStatus().isSuccess()) {
			dfr.a();	// access the drive file
		}
	}
}
