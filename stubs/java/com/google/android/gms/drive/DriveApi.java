// Stand-in for Google Play Services Drive API (not available from Maven Central).
package com.google.android.gms.drive;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

public class DriveApi {
    public OpenFileActivityBuilder newOpenFileActivityBuilder() {
        return new OpenFileActivityBuilder();
    }

    /**
     * Ignores the client; the file just wraps the id's Uri.
     */
    public DriveFile getFile(GoogleApiClient client, DriveId id) {
        return new DriveFile(id);
    }

    public static class DriveContentsResult implements Result {
        private final Status status;
        private final DriveContents contents;

        DriveContentsResult(Status status, DriveContents contents) {
            this.status = status;
            this.contents = contents;
        }

        public Status getStatus() {
            return status;
        }

        public DriveContents getDriveContents() {
            return contents;
        }
    }
}
