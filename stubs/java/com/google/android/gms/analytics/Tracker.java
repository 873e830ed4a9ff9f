/*
 * Stand-in for Tracker of Google Play services (play-services-analytics), which no registry
 * reached here serves. send() adds the hit, with the property id and the current screen name,
 * to the hits that GoogleAnalytics keeps; nothing is sent anywhere.
 */
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

public class Tracker {

    private final GoogleAnalytics analytics;
    private final String propiedad;
    private String pantalla;

    Tracker(GoogleAnalytics analytics, String propiedad) {
        this.analytics = analytics;
        this.propiedad = propiedad;
    }

    public void setScreenName(String screenName) {
        pantalla = screenName;
    }

    public void send(Map<String, String> params) {
        Map<String, String> hit = new HashMap<String, String>(params);
        hit.put("property", propiedad);
        hit.put("screen", pantalla);
        analytics.hits.add(hit);
    }
}
