package com.ixsatra.sf.ixsatra_android;

/**
 * Broadcast and result keys, all prefixed with "sf.ixsatra." so they do not collide with other
 * apps' actions.
 */
public class Tags {

	/**
	 * The fields below are built from this prefix when the class loads, so changing it changes
	 * every tag.
	 */
	private static String prefixValues = "sf.ixsatra.";
	public static String REQUEST_OK = prefixValues + "OK";
	public static String REQUEST_ERROR_SERVER = prefixValues + "SERVER_ERROR";
	public static String REQUEST_ERROR_INTERNET = prefixValues + "INTERNET_ERROR";
	public static String REQUEST_RESULT = prefixValues + "RESULT";
	public static String REQUEST_DID_REFRESH_TOKEN = prefixValues + "DID_REFRESH_TOKEN";
	public static String ERROR_TIME_OUT = prefixValues + "ERROR_TIME_OUT";
	public static String REQUEST_REFRESH_TOKEN = prefixValues + "refreshToken";

}
