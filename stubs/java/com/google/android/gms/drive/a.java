// Stand-in for Google Play Services Drive API (not available from Maven Central).
package com.google.android.gms.drive;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.Scope;

public final class a {
    public static final Scope b = new Scope();
    public static final Api c = new Api();
    public static final DriveApi d = new DriveApi();
}
