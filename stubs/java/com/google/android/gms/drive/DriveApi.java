// Stand-in for Google Play Services Drive API (not available from Maven Central).
package com.google.android.gms.drive;

import com.google.android.gms.common.api.GoogleApiClient;

public class DriveApi {
    public OpenFileActivityBuilder a() {
        return new OpenFileActivityBuilder();
    }

    public j a(GoogleApiClient client, DriveId id) {
        return new j(id);
    }
}
