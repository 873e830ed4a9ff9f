/*
 * Takes one mobile coverage sample per run. On creation it loads the last saved location and, only
 * when Wi-Fi is off, the active network is mobile and the battery is above 20%, starts listening
 * for signal strength updates; otherwise it stops at once. An update stores the signal strength,
 * gathers device info, runs a speed test and, if that succeeds, writes a sample with the location
 * to the database, then unregisters the listener and stops itself. When AlarmReceiver started it,
 * onDestroy lets go of the wake lock.
 */
package com.ixsatra.sf.ixsatra_android.coberturaapi;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.IBinder;
import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.ixsatra.sf.ixsatra_android.coberturaapi.DataBase.SampleDataSource;
import com.ixsatra.sf.ixsatra_android.coberturaapi.deviceManager.DeviceInfo;
import com.ixsatra.sf.ixsatra_android.coberturaapi.deviceManager.MySpeedTest;

import java.util.HashMap;

public class CoberturAPI extends Service {
	public static final String LAST_LONGITUDE = "longitude";
	public static final String LAST_LATITUDE = "latitude";
	private HashMap<String, String> devInf;

	/**
	 * Used for any coordinate not yet saved, so loadLocation always returns a Location, with -1 in
	 * its place.
	 */
	private static final float NO_VALUE = -1F;
	public static final String TAG = "CoberturAPI Service";
	public boolean wifiState;
	// Captures a sample on each signal strength update
	private class MyPhoneStateListener extends PhoneStateListener {

		@Override
		public void onSignalStrengthsChanged(SignalStrength signalStrength) {

			super.onSignalStrengthsChanged(signalStrength);
			Log.e("DEVINFO", "" + signalStrength);
			// The strength must be stored first, because recopileAndSaveData reads
			// mSignalStrength.
			setSignalStrength(signalStrength);
			recopileAndSaveData();

		}

	}

	private MyPhoneStateListener mListener;

	private TelephonyManager manager;

	private SignalStrength mSignalStrength;

	private Location myLocation;

	// The intent AlarmReceiver started this service with; its wake lock is let go when the service ends
	private Intent alarmIntent;

	@Override
	public void onCreate() {
		// Loaded before checkCondition, whose log line reports whether a location is present.
		myLocation = loadLocation();
		if (checkCondition()) {
			Log.e(TAG, "TRY LISTEN");
			mListener = new MyPhoneStateListener();

			manager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);

			// Register the PhoneStateListener to capture Signal Strength
			// real-time
			manager.listen(mListener, PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);

		} else {
			// Conditions not met: no listener is registered, so no sample is taken.
			stopSelf();
		}
	}

	private Location loadLocation() {
		Location res = new Location("");
		SharedPreferences prefs = getSharedPreferences(Constants.API_SHARE_PREFS, Context.MODE_PRIVATE);
		float lastLatitude = prefs.getFloat(LAST_LATITUDE, NO_VALUE);
		float lastLongitude = prefs.getFloat(LAST_LONGITUDE, NO_VALUE);
		res.setLatitude(lastLatitude);
		res.setLongitude(lastLongitude);
		return res;
	}

	public void setLocation(Location location) {
		this.myLocation = location;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Kept for onDestroy; completeWakefulIntent releases a wake lock only for intents started
		// through startWakefulService, and a null intent is skipped there.
		alarmIntent = intent;
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public void onDestroy() {
		if (alarmIntent != null) {
			AlarmReceiver.completeWakefulIntent(alarmIntent);
		}
		super.onDestroy();
	}

	private boolean checkCondition() {
		Log.e(TAG, "wifi: " + !(isWifiEnable()) + " phoneservice: " + isPhoneServiceAvailable() + " bat: " + getBatteryLevel() + " locaAvi: "
				+ isLocationAvailable());
		// Location is not part of the check. Example: Wi-Fi off, connected mobile network, battery
		// at 45% gives true; a battery at exactly 20% gives false.
		return !(isWifiEnable()) && isPhoneServiceAvailable() && getBatteryLevel() > 20;
	}

	private boolean isLocationAvailable() {
		return myLocation != null;
	}

	private void recopileAndSaveData() {
		DeviceInfo dev = new DeviceInfo(this);
		Log.e(TAG, "Location: " + myLocation + "SS: " + mSignalStrength);
		Log.e(TAG, "SS: " + mSignalStrength);
		Log.e(TAG, myLocation.getLatitude() + "   " + myLocation.getLongitude());
		devInf = dev.getDeviceInfo();
		// GSM strength is the raw value from SignalStrength, stored as text next to the device
		// info.
		devInf.put("signalStrength", Integer.toString(mSignalStrength.getGsmSignalStrength()));
		Log.e(TAG, "" + devInf);

		MySpeedTest speedTest = new MySpeedTest(this);

		// stopSelf does not return here, so the method returns on its own when the test failed.
		if (!speedTest.startTest()) {
			// Listening with events 0 unregisters the listener, so no further update starts
			// another sample.
			manager.listen(mListener, 0);
			stopSelf();
			return;
		}
		long result = speedTest.calculateResults();
		Log.e(TAG, "resultados " + result);
		int speedServerID = speedTest.getSeverSpeedId();

		saveData(result, speedServerID);

		// un registrar el objeto PHoneStateListener para desactivar el modo
		// "escucha" y liberar recursos
		manager.listen(mListener, 0);
		stopSelf();

	}

	private void saveData(long result, int speedServerID) {
		SampleDataSource sds = new SampleDataSource(this);
		// The data source is opened and closed around this single insert.
		sds.open();
		sds.createASampleDataFromResults(myLocation, devInf, result, speedServerID);
		sds.close();
	}

	private boolean isWifiEnable() {
		WifiManager manager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
		return manager.isWifiEnabled();
	}

	private boolean isPhoneServiceAvailable() {
		boolean connected = false;
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
		// if network is not available or it is not connected
		connected = activeNetwork != null && activeNetwork.isConnectedOrConnecting();

		// True only when an active network exists, is connected or connecting, and is of mobile
		// type.
		if (connected) {
			if (activeNetwork.getType() == ConnectivityManager.TYPE_MOBILE) {
				connected = true;
			} else {
				connected = false;
			}
		} else {
			connected = false;
		}
		return connected;

	}

	public float getBatteryLevel() {
		// A null receiver returns the sticky battery intent without registering anything. Example:
		// level 45 and scale 100 give 45.0.
		Intent batteryIntent = registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
		// Fall back to 50% if level or scale are unavailable.
		int level = batteryIntent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
		int scale = batteryIntent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
		return ((level != -1 && scale != -1) ? ((float) level / (float) scale) * 100.0f : 50f);
	}

	public void setSignalStrength(final SignalStrength signalStrength) {
		this.mSignalStrength = signalStrength;
		Log.e("DEVINFO2", "" + this.mSignalStrength);
	}
}
