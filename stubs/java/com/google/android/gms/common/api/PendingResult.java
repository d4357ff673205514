// Stand-in for Google Play Services common API (not available from Maven Central).
package com.google.android.gms.common.api;

public class PendingResult<R extends Result> {
    private final R result;

    public PendingResult(R result) {
        this.result = result;
    }

    /**
     * Calls back within this call, not later as the library does.
     */
    public void setResultCallback(ResultCallback<R> callback) {
        callback.onResult(result);
    }
}
