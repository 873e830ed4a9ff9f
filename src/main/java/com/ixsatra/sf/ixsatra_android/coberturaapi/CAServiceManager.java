/*
 * Starts periodic sampling by scheduling AlarmReceiver's repeating alarm, and tells whether the
 * CoberturAPI service is running by scanning the services the system reports as running.
 */
package com.ixsatra.sf.ixsatra_android.coberturaapi;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningServiceInfo;
import android.content.Context;
import android.util.Log;

public class CAServiceManager {
	
	public static final String TAG = "CAServiceManager";

	public static void startCAService(final Activity parentActivity) {
		AlarmReceiver alarmReceiver = new AlarmReceiver();
		alarmReceiver.setAlarm(parentActivity);
		Log.e(TAG, "start");
	}

	public static boolean isServiceRunning(final Activity parentActivity) {
		ActivityManager manager = (ActivityManager) parentActivity.getSystemService(Context.ACTIVITY_SERVICE);
		// Integer.MAX_VALUE as the limit asks for every running service, and the match is by fully
		// qualified class name.
		for (RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
			// Compares each running service with CoberturAPI in this package.
			if (CoberturAPI.class.getName().equals(service.service.getClassName())) {
				return true;
			}
		}
		return false;
	}
}
