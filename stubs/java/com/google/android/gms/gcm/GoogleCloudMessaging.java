/*
 * Stand-in for GoogleCloudMessaging of Google Play services (play-services-gcm), which no registry
 * reached here serves. A device service that is not rebuilt: register() asks no server, it gives
 * this install's registration id, made once as a random UUID and kept in the stand-in's own
 * SharedPreferences, so every later call gives the same id.
 */
package com.google.android.gms.gcm;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.IOException;
import java.util.UUID;

public class GoogleCloudMessaging {

    private static GoogleCloudMessaging instancia;
    private final SharedPreferences preferencias;

    private GoogleCloudMessaging(Context context) {
        preferencias = context.getApplicationContext()
                .getSharedPreferences("com.google.android.gms.gcm", Context.MODE_PRIVATE);
    }

    public static synchronized GoogleCloudMessaging getInstance(Context context) {
        if (instancia == null) {
            instancia = new GoogleCloudMessaging(context);
        }
        return instancia;
    }

    /**
     * The sender ids are ignored and no IOException is ever thrown.
     */
    public synchronized String register(String... senderIds) throws IOException {
        String id = preferencias.getString("registration_id", null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            preferencias.edit().putString("registration_id", id).commit();
        }
        return id;
    }
}
