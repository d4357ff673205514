// Stand-in for Google Play Services Drive API (not available from Maven Central).
package com.google.android.gms.drive;

import java.io.File;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

public class DriveFile implements DriveResource {
    public static final int MODE_READ_ONLY = 268435456;

    private final DriveId id;

    DriveFile(DriveId id) {
        this.id = id;
    }

    /**
     * The title is the Uri's last path segment, and the status succeeds only while the client is
     * connected.
     */
    public PendingResult<MetadataResult> getMetadata(GoogleApiClient client) {
        String title = id.uri.getLastPathSegment();
        return new PendingResult<>(new MetadataResult(new Status(client.isConnected() && title != null), new Metadata(title)));
    }

    /**
     * Downloads nothing and ignores mode; a file: Uri reports its size once, as complete.
     */
    public PendingResult<DriveApi.DriveContentsResult> open(GoogleApiClient client, int mode, DownloadProgressListener listener) {
        if (client.isConnected() && "file".equals(id.uri.getScheme())) {
            long size = new File(id.uri.getPath()).length();
            if (listener != null) {
                listener.onProgress(size, size);
            }
        }
        return new PendingResult<>(new DriveApi.DriveContentsResult(new Status(client.isConnected()), new DriveContents(id.uri)));
    }

    public interface DownloadProgressListener {
        void onProgress(long bytesDownloaded, long bytesExpected);
    }
}
