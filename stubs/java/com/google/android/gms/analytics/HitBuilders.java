// Stand-in for Google Play Services Analytics (not available from Maven Central).
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

public class HitBuilders {
    public static class HitBuilder {
        private final Map<String, String> params = new HashMap<>();

        public HitBuilder set(String name, String value) {
            params.put(name, value);
            return this;
        }

        public Map<String, String> build() {
            return new HashMap<>(params);
        }
    }

    /**
     * Unlike the library's EventBuilder, this one sets no event hit type.
     */
    public static class EventBuilder extends HitBuilder {
    }

    public static class TimingBuilder extends HitBuilder {
    }
}
