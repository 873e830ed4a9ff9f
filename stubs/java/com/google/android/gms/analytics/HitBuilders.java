/*
 * Stand-in for HitBuilders of Google Play services (play-services-analytics), which no registry
 * reached here serves. Its builders put the fields the app sets into a map, the hit that
 * Tracker.send keeps.
 */
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

public class HitBuilders {

    static class HitBuilder {

        final Map<String, String> hit = new HashMap<String, String>();

        HitBuilder(String tipo) {
            hit.put("type", tipo);
        }

        public Map<String, String> build() {
            return new HashMap<String, String>(hit);
        }
    }

    public static class AppViewBuilder extends HitBuilder {

        public AppViewBuilder() {
            super("screenview");
        }

        public AppViewBuilder setCustomDimension(int index, String dimension) {
            // Keys are plain names, unlike the library's "&"-prefixed hit parameters such as
            // "&cd1".
            hit.put("cd" + index, dimension);
            return this;
        }

        public AppViewBuilder setCustomMetric(int index, float metric) {
            hit.put("cm" + index, Float.toString(metric));
            return this;
        }
    }

    public static class EventBuilder extends HitBuilder {

        public EventBuilder() {
            super("event");
        }

        public EventBuilder setCategory(String category) {
            hit.put("category", category);
            return this;
        }

        public EventBuilder setAction(String action) {
            hit.put("action", action);
            return this;
        }
    }
}
