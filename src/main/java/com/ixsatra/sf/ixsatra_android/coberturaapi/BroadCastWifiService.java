/*
 * On each broadcast it receives, starts sendDataService if the Wi-Fi radio is switched on; that
 * service checks for a real Wi-Fi connection itself.
 */
package com.ixsatra.sf.ixsatra_android.coberturaapi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.util.Log;

public class BroadCastWifiService extends BroadcastReceiver {

	
	private static final String TAG = "BroadCastWifiService";

	@Override
	public void onReceive(Context context, Intent intent) {
		Log.e(TAG, "Called");
		if (isWifiEnable(context)) {
			context.startService(new Intent(context, sendDataService.class));
		}
	}

	private boolean isWifiEnable(Context context) {
		WifiManager manager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		// Tells only whether Wi-Fi is enabled, not whether it is connected.
		return manager.isWifiEnabled();
	}

}
