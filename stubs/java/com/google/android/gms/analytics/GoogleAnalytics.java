/*
 * Stand-in for GoogleAnalytics of Google Play services (play-services-analytics), which no
 * registry reached here serves. An analytics service that is not rebuilt: it hands out trackers
 * and keeps, in memory, every hit they send; nothing is sent anywhere.
 */
package com.google.android.gms.analytics;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class GoogleAnalytics {

    private static GoogleAnalytics instancia;
    final List<Map<String, String>> hits = Collections.synchronizedList(new ArrayList<Map<String, String>>());

    private GoogleAnalytics() {
    }

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (instancia == null) {
            instancia = new GoogleAnalytics();
        }
        return instancia;
    }

    public Tracker newTracker(String propertyId) {
        return new Tracker(this, propertyId);
    }
}
