// Stand-in for Google Maps API v1 (com.google.android.maps, not available from Maven Central).
package com.google.android.maps;

import android.app.Activity;

public abstract class MapActivity extends Activity {
    protected abstract boolean isRouteDisplayed();
}
