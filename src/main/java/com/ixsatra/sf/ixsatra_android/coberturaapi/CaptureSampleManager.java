/*
 * Saves a given location where CoberturAPI reads it on creation, then starts CoberturAPI to take a
 * sample for that place.
 */
package com.ixsatra.sf.ixsatra_android.coberturaapi;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;

public class CaptureSampleManager {

	private Context context;
	
	public CaptureSampleManager(Context context) {
		this.context = context;
	}
	
	public void captureSampleWithLocation(Location currentLocation) {
		Intent service = new Intent(context, CoberturAPI.class);
		// The location must be written before the service starts, because CoberturAPI loads it in
		// onCreate.
		saveLocation(currentLocation);
		context.startService(service);
	}

	private void saveLocation(Location currentLocation) {
		SharedPreferences prefs = context.getSharedPreferences(Constants.API_SHARE_PREFS, Context.MODE_PRIVATE);
		SharedPreferences.Editor spEditor = prefs.edit();
		// Coordinates are stored as floats, so digits beyond float precision are dropped.
		spEditor.putFloat(CoberturAPI.LAST_LATITUDE, (float) currentLocation.getLatitude());
		spEditor.putFloat(CoberturAPI.LAST_LONGITUDE, (float) currentLocation.getLongitude());
		spEditor.commit();

	}
}
