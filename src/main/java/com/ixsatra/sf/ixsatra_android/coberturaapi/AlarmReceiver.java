/*
 * Schedules a repeating wake-up alarm whose broadcast comes back to this receiver, which then
 * starts the CoberturAPI sampling service under a wake lock that CoberturAPI lets go of in
 * onDestroy. setAlarm also enables the StartAlarmBoot receiver component, and cancelAlarm disables
 * it again.
 */
package com.ixsatra.sf.ixsatra_android.coberturaapi;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v4.content.WakefulBroadcastReceiver;
import android.util.Log;

import java.util.Calendar;

public class AlarmReceiver extends WakefulBroadcastReceiver {

	/**
	 * Set only by setAlarm, so cancelAlarm on an instance whose setAlarm never ran cancels no
	 * alarm and only disables StartAlarmBoot.
	 */
	private AlarmManager alarManager;
	private PendingIntent alarmIntent;
	private static final String TAG = "ALARM RECEIVER";

	@Override
	public void onReceive(Context context, Intent intent) {
		Intent service = new Intent(context, CoberturAPI.class);
		startWakefulService(context, service);
	}

	public void setAlarm(Context context) {
		alarManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		Intent intent = new Intent(context, AlarmReceiver.class);
		// Request code 0 and no flags give back the same PendingIntent on each call, so setting
		// the alarm again replaces the earlier one.
		alarmIntent = PendingIntent.getBroadcast(context, 0, intent, 0);

		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(System.currentTimeMillis());
		calendar.set(Calendar.HOUR_OF_DAY, 8);
		calendar.set(Calendar.MINUTE, 30);

		int elapseTime = getConfig(context);
		Log.e(TAG, "elapseTime: " + elapseTime);
		// A trigger time of 1000 ms after boot has already passed, so the first firing comes soon;
		// after that it fires about every elapseTime ms, with the exact time left to the system.
		alarManager.setInexactRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, 1000, elapseTime, alarmIntent);
		ComponentName receiver = new ComponentName(context, StartAlarmBoot.class);
		PackageManager pm = context.getPackageManager();

		pm.setComponentEnabledSetting(receiver, PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
	}

	// Interval between samples; the "once a day" setting maps to 24 hours
	private int getConfig(Context context) {
		// With nothing saved the interval is TWO_HOURS, 7,200,000 ms; a saved ONCE_DAY value of -1
		// becomes 86,400,000 ms.
		int res = context.getSharedPreferences(Constants.API_SHARE_PREFS, Context.MODE_PRIVATE)
				.getInt(Constants.SERVICE_ELAPSE_TIME_KEY, Constants.TWO_HOURS);
		if (res == Constants.ONCE_DAY) {
			res = 86400000;
		}
		return res;
	}

	public void cancelAlarm(Context context) {
		if (alarManager != null) {
			alarManager.cancel(alarmIntent);
		}
		ComponentName receiver = new ComponentName(context, StartAlarmBoot.class);
		PackageManager pm = context.getPackageManager();

		pm.setComponentEnabledSetting(receiver, PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
	}
}
