// Stand-in for Google Play Services Drive API (not available from Maven Central).
package com.google.android.gms.drive;

import java.io.File;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

public class j implements DriveFile {
    private final DriveId id;

    j(DriveId id) {
        this.id = id;
    }

    public PendingResult<n> a(GoogleApiClient client) {
        String title = id.uri.getLastPathSegment();
        return new PendingResult<>(new n(new Status(client.isConnected() && title != null), new Metadata(title)));
    }

    public PendingResult<g> a(GoogleApiClient client, int mode, DriveFile.DownloadProgressListener listener) {
        if (client.isConnected() && "file".equals(id.uri.getScheme())) {
            long size = new File(id.uri.getPath()).length();
            if (listener != null) {
                listener.onProgress(size, size);
            }
        }
        return new PendingResult<>(new g(new Status(client.isConnected()), new h(id.uri)));
    }
}
