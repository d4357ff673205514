// Stand-in for Google Play Services Analytics (not available from Maven Central).
package com.google.android.gms.analytics;

import java.util.Map;

public class Tracker {
    /**
     * Sends nothing; the library dispatches the hit.
     */
    public void send(Map<String, String> params) {
    }
}
