// Stand-in for Google Play Services Drive API (not available from Maven Central).
package com.google.android.gms.drive;

public interface DriveFile {
    interface DownloadProgressListener {
        void onProgress(long bytesDownloaded, long bytesExpected);
    }
}
