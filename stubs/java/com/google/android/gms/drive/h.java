// Stand-in for Google Play Services Drive API (not available from Maven Central).
package com.google.android.gms.drive;

import android.net.Uri;

public class h {
    private final Uri uri;

    h(Uri uri) {
        this.uri = uri;
    }

    public Uri a() {
        return uri;
    }
}
