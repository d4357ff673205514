// Stand-in for Google Play Services Drive API (not available from Maven Central).
package com.google.android.gms.drive;

/**
 * Holds only a title.
 */
public class Metadata {
    private final String title;

    Metadata(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }
}
