// Stand-in for Google Play Services Drive API (not available from Maven Central).
package com.google.android.gms.drive;

import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

public class g implements Result {
    private final Status status;
    private final h contents;

    g(Status status, h contents) {
        this.status = status;
        this.contents = contents;
    }

    public Status getStatus() {
        return status;
    }

    public h a() {
        return contents;
    }
}
