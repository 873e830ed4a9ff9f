/*
 * Stand-in for GCMBroadcastReceiver of Google's GCM client library (gcm.jar), which no registry
 * reached here serves. The manifest declares it for the GCM RECEIVE and REGISTRATION actions; it
 * hands each intent on to the app's own <package>.GCMIntentService.
 */
package com.google.android.gcm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class GCMBroadcastReceiver extends BroadcastReceiver {

    @Override
    public final void onReceive(Context context, Intent intent) {
        Intent servicio = new Intent(intent);
        servicio.setClassName(context, context.getPackageName() + ".GCMIntentService");
        // Unlike gcm.jar, no wake lock is held.
        context.startService(servicio);
    }
}
