// Stand-in for Google Mobile Ads in Google Play Services (not available from Maven Central).
package com.google.android.gms.ads;

public class c_2 {
    public AdRequest a() {
        return new AdRequest();
    }
}
