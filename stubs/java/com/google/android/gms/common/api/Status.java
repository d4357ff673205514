// Stand-in for Google Play Services common API (not available from Maven Central).
package com.google.android.gms.common.api;

/**
 * Holds only a success flag; the library's Status keeps a status code.
 */
public final class Status {
    private final boolean success;

    public Status(boolean success) {
        this.success = success;
    }

    public boolean isSuccess() {
        return success;
    }
}
