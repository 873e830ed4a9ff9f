/*
 * Uploads stored coverage samples over Wi-Fi. For each intent, on the IntentService worker thread,
 * it waits six seconds and checks for a Wi-Fi connection, then loads every sample and posts them
 * one at a time. Each sample is deleted only after the server accepts it, the loop stops at the
 * first failure, and at most 19 go per run, so the rest stay for a later run.
 */
package com.ixsatra.sf.ixsatra_android.coberturaapi;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.StrictMode;
import android.util.Log;

import com.ixsatra.sf.ixsatra_android.coberturaapi.DataBase.SampleData;
import com.ixsatra.sf.ixsatra_android.coberturaapi.DataBase.SampleDataSource;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class sendDataService extends IntentService {

	private static final String TAG = "sendDataService";

	public sendDataService(String name) {
		super(name);
	}

	/**
	 * The system creates services through a no-argument constructor, so this one supplies the
	 * worker thread's name.
	 */
	public sendDataService() {
		super("SendDataCobertuRAPI");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		try {
			// Blocks the worker thread for 6000 ms before the connection check; an interrupt is
			// only printed and the run goes on.
			Thread.sleep(6000);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		if (isConnected()) {
			sendData();
		} else {
			Log.e(TAG, "No Connected");
		}
		stopSelf();
	}

	private boolean isConnected() {
		ConnectivityManager connManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo mWifi = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		// Requires Wi-Fi to be connected, not just enabled as BroadCastWifiService checks.
		return mWifi.isConnected();
	}

	private void sendData() {
		Log.e(TAG, "sendData");
		SampleDataSource dataSource = new SampleDataSource(getApplicationContext());
		ArrayList<SampleData> samples = loadSamples(dataSource);
		if (samples.size() != 0) {
			Log.e(TAG, "DataFound");
			// The list does not change inside the loop, so the bound stays fixed. Example: with 25
			// samples, indexes 0 to 18 are sent and 6 remain.
			for (int index = 0; index < getIndexMaxFor(samples); index++) {
				if (sendToServer(samples.get(index))) {
					deleteSentSample(dataSource, samples.get(index));
				} else {
					break;// stop if some error
				}
			}
			// Each load and delete opens and closes the source itself; this close follows them
			// all.
			dataSource.close();
		}
	}

	private int getIndexMaxFor(List<SampleData> samples) {
		// Example: 7 samples give 7, 19 give 19, and 40 give 19.
		return samples.size() <= 19 ? samples.size() : 19;
	}

	private void deleteSentSample(SampleDataSource dataSource, SampleData sample) {
		dataSource.open();
		dataSource.deleteSampleData(sample);
		dataSource.close();
	}

	private ArrayList<SampleData> loadSamples(SampleDataSource dataSource) {
		dataSource.open();
		ArrayList<SampleData> allSamples = dataSource.getAllSamples();
		dataSource.close();
		return allSamples;
	}

	private boolean sendToServer(SampleData sample) {
		// permitAll lifts StrictMode's checks, network access included, for the calling thread.
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
		StrictMode.setThreadPolicy(policy);
		// Posts the sample's JSON; only a 2xx answer counts as sent, so the sample is kept otherwise.
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(Constants.ONE_SAMPLE_POST).openConnection();
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", Constants.CONTENT_TYPE_JSON);
			connection.getOutputStream().write(sample.getJSON().toString().getBytes("UTF-8"));
			int code = connection.getResponseCode();
			connection.disconnect();
			// Example: 201 / 100 = 2 gives true, 404 gives false, and any exception on the way
			// gives false.
			return code / 100 == 2;
		} catch (Exception e) {
			Log.e(TAG, "sample not sent: " + e);
			return false;
		}
	}
}
