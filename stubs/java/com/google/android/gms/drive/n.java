// Stand-in for Google Play Services Drive API (not available from Maven Central).
package com.google.android.gms.drive;

import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

public class n implements Result {
    private final Status status;
    private final Metadata metadata;

    n(Status status, Metadata metadata) {
        this.status = status;
        this.metadata = metadata;
    }

    public Status getStatus() {
        return status;
    }

    public Metadata a() {
        return metadata;
    }
}
