/*
 * Stand-in for GCMRegistrar of Google's GCM client library (gcm.jar), which no registry reached
 * here serves. It keeps only what the app calls: whether this install is registered on the app's
 * own server, a flag kept in the stand-in's SharedPreferences (the app never sets it).
 */
package com.google.android.gcm;

import android.content.Context;

public final class GCMRegistrar {

    private static final String PREFERENCIAS = "com.google.android.gcm";

    private GCMRegistrar() {
    }

    public static boolean isRegisteredOnServer(Context context) {
        return context.getSharedPreferences(PREFERENCIAS, Context.MODE_PRIVATE)
                .getBoolean("onServer", false);
    }
}
