// Stand-in for Google Play Services common API (not available from Maven Central).
package com.google.android.gms.common.api;

public interface ResultCallback<R extends Result> {
    void onResult(R result);
}
