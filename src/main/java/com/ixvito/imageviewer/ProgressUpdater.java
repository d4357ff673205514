package com.ixvito.imageviewer;

import com.google.android.gms.drive.DriveFile;

final class ProgressUpdater implements DriveFile.DownloadProgressListener {
    private FileOpen fileOpen;

    ProgressUpdater(FileOpen fileOpen) {
        this.fileOpen = fileOpen;
    }

    @Override
    public final void onProgress(long bytesDownloaded, long bytesExpected) {
        // Percent complete; 100 is multiplied as a long before dividing, so 512 of 2048 bytes
        // gives 25. An expected size of 0 or less (empty or unknown) leaves the bar as it is.
        if (bytesExpected > 0) {
            this.fileOpen.progressBar.setProgress((int) ((100 * bytesDownloaded) / bytesExpected));
        }
    }
}
