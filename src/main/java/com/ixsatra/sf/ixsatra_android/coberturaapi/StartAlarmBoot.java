package com.ixsatra.sf.ixsatra_android.coberturaapi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Sets the sampling alarm again after a restart; AlarmReceiver enables this receiver when it sets the
 * alarm and disables it when it cancels it.
 */
public class StartAlarmBoot extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		// The intent's action is not checked, so any broadcast delivered here sets the alarm
		// again.
		new AlarmReceiver().setAlarm(context);
	}
}
