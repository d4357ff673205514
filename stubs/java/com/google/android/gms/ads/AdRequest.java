// Stand-in for Google Mobile Ads in Google Play Services (not available from Maven Central).
package com.google.android.gms.ads;

public final class AdRequest {
    AdRequest() {
    }

    public static final class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
