// Stand-in for Google Play Services Drive API (not available from Maven Central).
package com.google.android.gms.drive;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.Scope;

public final class Drive {
    public static final Scope SCOPE_FILE = new Scope();
    public static final Api API = new Api();
    public static final DriveApi DriveApi = new DriveApi();
}
