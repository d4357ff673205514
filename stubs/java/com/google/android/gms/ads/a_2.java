// Stand-in for Google Mobile Ads in Google Play Services (not available from Maven Central).
package com.google.android.gms.ads;

public abstract class a_2 {
    public void a() {
    }

    public void a(int errorCode) {
    }
}
