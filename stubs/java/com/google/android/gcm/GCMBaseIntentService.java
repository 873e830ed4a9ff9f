/*
 * Stand-in for GCMBaseIntentService of Google's GCM client library (gcm.jar), which no registry
 * reached here serves. An IntentService that hands each intent it gets to the callback its name
 * says: REGISTRATION intents to onRegistered / onUnregistered / onError (onRecoverableError for
 * SERVICE_NOT_AVAILABLE), RECEIVE intents to onMessage, or to onDeletedMessages when their
 * message_type is "deleted_messages". It talks to no Google service and never retries.
 */
package com.google.android.gcm;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

public abstract class GCMBaseIntentService extends IntentService {

    static final String ACCION_REGISTRO = "com.google.android.c2dm.intent.REGISTRATION";
    static final String ACCION_MENSAJE = "com.google.android.c2dm.intent.RECEIVE";

    /**
     * The sender ids are ignored, while gcm.jar keeps them for registering.
     */
    protected GCMBaseIntentService(String... senderIds) {
        super("GCMIntentService");
    }

    protected abstract void onRegistered(Context context, String registrationId);

    protected abstract void onUnregistered(Context context, String registrationId);

    protected abstract void onMessage(Context context, Intent intent);

    protected abstract void onError(Context context, String errorId);

    protected void onDeletedMessages(Context context, int total) {
    }

    protected boolean onRecoverableError(Context context, String errorId) {
        return true;
    }

    @Override
    public final void onHandleIntent(Intent intent) {
        Context context = getApplicationContext();
        String accion = intent.getAction();
        if (ACCION_MENSAJE.equals(accion)) {
            if ("deleted_messages".equals(intent.getStringExtra("message_type"))) {
                String total = intent.getStringExtra("total_deleted");
                onDeletedMessages(context, total == null ? 0 : Integer.parseInt(total));
            } else {
                onMessage(context, intent);
            }
        } else if (ACCION_REGISTRO.equals(accion)) {
            String error = intent.getStringExtra("error");
            if ("SERVICE_NOT_AVAILABLE".equals(error)) {
                // The result is ignored; gcm.jar schedules a retry with backoff when it is true.
                onRecoverableError(context, error);
            } else if (error != null) {
                onError(context, error);
            } else if (intent.getStringExtra("unregistered") != null) {
                onUnregistered(context, intent.getStringExtra("unregistered"));
            } else {
                onRegistered(context, intent.getStringExtra("registration_id"));
            }
        }
    }
}
