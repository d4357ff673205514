// Stand-in for Google Play Services Drive API (not available from Maven Central).
// a() answers the Uri of the opened contents, under the name that the app calls.
package com.google.android.gms.drive;

import android.net.Uri;

public class DriveContents {
    private final Uri uri;

    DriveContents(Uri uri) {
        this.uri = uri;
    }

    public Uri a() {
        return uri;
    }
}
