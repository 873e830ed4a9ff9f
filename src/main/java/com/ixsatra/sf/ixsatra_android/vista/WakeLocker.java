/*
 * Keeps one static wake lock that turns the screen on and holds it fully lit. acquire releases any
 * earlier lock before taking a new one, so repeated calls never leave two locks held.
 */
package com.ixsatra.sf.ixsatra_android.vista;

import android.content.Context;
import android.os.PowerManager;

/**
 * Mantiene la pantalla encendida (y la enciende) mientras se muestra un mensaje recibido.
 */
public class WakeLocker {

    private static PowerManager.WakeLock wakeLock;

    public static void acquire(Context context) {
        release();
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        wakeLock = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP
                | PowerManager.ON_AFTER_RELEASE, "ixsatra:WakeLocker");
        wakeLock.acquire();
    }

    public static void release() {
        if (wakeLock != null && wakeLock.isHeld()) {
            wakeLock.release();
        }
        // The field is cleared even when the lock was not held, so the next acquire always starts
        // from a fresh lock.
        wakeLock = null;
    }
}
