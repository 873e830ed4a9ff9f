package com.ixsatra.sf.ixsatra_android;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.RingtoneManager;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.android.gcm.GCMBaseIntentService;
import com.ixsatra.sf.ixsatra_android.modelo.Modelo;
import com.ixsatra.sf.ixsatra_android.vista.VistaDetalleMensaje;
import com.ixsatra.sf.ixsatra_android.vista.VistaMarcas;

/**
 * IntentService responsible for handling GCM messages.
 */
public class GCMIntentService extends GCMBaseIntentService {

	@SuppressWarnings("hiding")
	private static final String TAG = "GCMIntentService";

	/**
	 * GCMBaseIntentService is built with the sender id, so SENDER_ID must hold the registered
	 * project id.
	 */
	public GCMIntentService() {
		super(CommonUtilities.SENDER_ID);
	}

	/**
	 * Method called on device registered
	 */
	@Override
	protected void onRegistered(Context context, String registrationId) {
	}

	/**
	 * Method called on device un registred
	 */
	@Override
	protected void onUnregistered(Context context, String registrationId) {
	}

	/**
	 * Method called on Receiving a message
	 */
	@Override
	protected void onMessage(Context context, Intent intent) {
		Log.i(TAG, "Received message");
		// getExtras() can be null when the intent carries no extras, which would throw here.
		String message = intent.getExtras().getString("message");
		String ixsatra_id = intent.getExtras().getString("ixsatra_id");

		// Only a non-null message reaches the UI and the notification; ixsatra_id is not checked
		// for null.
		if (message != null) {
			CommonUtilities.displayMessage(context, message);
			// notifies user
			generateNotification(context, message, ixsatra_id);
		}
	}

	/**
	 * Method called on receiving a deleted message
	 */
	@Override
	protected void onDeletedMessages(Context context, int total) {
		Log.i(TAG, "Received deleted messages notification");
		// Deleted-message notices pass id "0", so the detail view opens with idIxsatra 0.
		String message = "Mensaje borrado";
		CommonUtilities.displayMessage(context, message);
		// notifies user
		generateNotification(context, message, "0");
	}

	/**
	 * Method called on Error
	 */
	@Override
	public void onError(Context context, String errorId) {
		Log.i(TAG, "Received error: " + errorId);
		CommonUtilities.displayMessage(context, "ERROR");
	}

	/**
	 * Method called on Recoverable Error
	 */
	@Override
	protected boolean onRecoverableError(Context context, String errorId) {
		// log message
		Log.i(TAG, "Received recoverable error: " + errorId);
		CommonUtilities.displayMessage(context, "Error recuperable");
		// The return value comes from the base class, which decides whether the library retries.
		return super.onRecoverableError(context, errorId);
	}

	/**
	 * Issues a notification to inform the user that server has sent a message.
	 */
	private static void generateNotification(Context context, String message, String id) {
		// A null or non-numeric id is treated as 0, the same id used for deleted-message notices.
		int idIxsatra;
		try {
			idIxsatra = Integer.parseInt(id);
		} catch (NumberFormatException e) {
			idIxsatra = 0;
		}
		AppMediador.idIxsatraNotification = idIxsatra;
		int icon = R.drawable.logo_ixsatra_notificaciones;
		String title = context.getString(R.string.app_name);
		Intent notificationIntent = new Intent(context, VistaDetalleMensaje.class);
		notificationIntent.putExtra("idIxsatra", idIxsatra);
		SharedPreferences sharedPref = context.getSharedPreferences("ixsatra_pref", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPref.edit();
		// The message is kept in shared preferences as well as the model, so the detail view can
		// still read it if the process is restarted.
		editor.putString(AppMediador.MENSAJE_NOTIFICACION_SAVED, message);
		editor.apply();
		// The model may be null when the process was started just for this push; it is filled from
		// Modelo.getInstance() first.
		if(AppMediador.getInstance().getModelo()==null){
			AppMediador.getInstance().setModelo(Modelo.getInstance());
			AppMediador.getInstance().getModelo().setMensajeNotificacion(message);
		}else{
			AppMediador.getInstance().getModelo().setMensajeNotificacion(message);
		}
		// CLEAR_TOP with SINGLE_TOP reuses an open detail screen instead of stacking a second one.
		notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		Intent backIntent = new Intent(context, VistaMarcas.class);
		backIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// Order matters: VistaMarcas sits under the detail view, so pressing back from the detail
		// view returns to it.
		Intent[] intents = new Intent[] {

		backIntent, notificationIntent };
		// Request code 0 and FLAG_ONE_SHOT: each new pending intent matches the last one and
		// replaces its extras, and it can be used only once.
		PendingIntent pendingintent = PendingIntent.getActivities(context, 0, intents, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);
		Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
		NotificationCompat.Builder mBuilder =
		        new NotificationCompat.Builder(context)
		        .setSmallIcon(icon)
		        .setContentTitle(title)
		        .setContentText(message)
				.setAutoCancel(true)
				.setSound(soundUri)
				.setContentIntent(pendingintent)
				.setPriority(NotificationCompat.PRIORITY_MAX)
				.setStyle(new NotificationCompat.BigTextStyle()
		        .bigText(message));
		NotificationManager mNotificationManager =
			    (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// Notification id 0 is fixed, so each new message replaces the one already shown.
		mNotificationManager.notify(0, mBuilder.build());
	}

}
