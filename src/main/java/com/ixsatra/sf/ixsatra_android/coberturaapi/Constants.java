/*
 * Holds shared preference keys, service URLs and sampling intervals for the coverage code; the
 * intervals are in milliseconds and one of them is read as the alarm interval.
 */
package com.ixsatra.sf.ixsatra_android.coberturaapi;

public class Constants {

	private Constants() {
		new AssertionError();
	}

	/**
	 * Preferences file shared by AlarmReceiver, CaptureSampleManager and CoberturAPI.
	 */
	public static final String API_SHARE_PREFS = "library_references";
	/**
	 * Key for the sampling interval as an int; when it is absent AlarmReceiver uses TWO_HOURS.
	 */
	public static final String SERVICE_ELAPSE_TIME_KEY = "serelpstime";
	public static final String PackageName = "com.singularfactory.coberturaapi.library.CoberturAPI";
	public static final String LAST_SS_ID = "lastss";
	/**
	 * Nanoseconds in one second, 10^9.
	 */
	public static final long NANOSEC_TO_SEC = 1000000000;

	public static final String SPEED_TEST_SCRIP_PATH = "http://speedtest.example/speedtest.php?mode=1";
	public static final String ONE_SAMPLE_POST = "http://samples.example/new_sample";
	public static final String DEV_ID_KEY = "mydev";
	public static final String CONTENT_TYPE_JSON = "application/json";
	public static final String SPEED_SERVER_INFO = "http://speedtest.example/speedtest.php?mode=8";

	public static final String NUMBER_OF_SAMPLES_ON_DB = "nosodb";
	public static final String APP_ID = "appID";
	
	public static final String LOPD_URL = "http://manager.app.example/activate/";
	/**
	 * 300,000 ms × 60 = 18,000,000 ms, that is five hours.
	 */
	public static final int FIVE_HOURS = 300000 * 60;
	public static final int FIVE_MINUTES = 5 * 60 * 1000;
	public static final int TWO_HOURS = 120 * 60 * 1000;
	/**
	 * 36,000,000 ms; these values all fit in an int, whose limit is about 24.8 days in
	 * milliseconds.
	 */
	public static final int TEN_HOURS = FIVE_HOURS * 2;
	
	/**
	 * A marker, not an interval; AlarmReceiver.getConfig turns it into 86,400,000 ms.
	 */
	public static final int ONCE_DAY = -1;

	public static final String STATUS_RUNNING = "running";
	
	// Defines a custom Intent action
	public static final String BROADCAST_ACTION = "com.singularfactory.coberturaapi.library.CoberturAPI.BROADCAST";
		// Defines the key for the status "extra" in an Intent
		public static final String EXTENDED_DATA_STATUS =
				"com.singularfactory.coberturaapi.library.CoberturAPI.STATUS";
}
