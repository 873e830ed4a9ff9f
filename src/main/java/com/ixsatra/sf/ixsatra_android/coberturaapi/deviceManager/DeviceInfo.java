/*
 * Collects a snapshot of the device into a string map: a fixed OS name, the OS release, carrier
 * name and network type from TelephonyManager, the build model, manufacturer and board, plus an
 * app id kept in shared preferences. The constructor builds the network code table and fetches the
 * TelephonyManager once, and getDeviceInfo then reads live values on every call, so each call
 * returns a fresh map.
 */
package com.ixsatra.sf.ixsatra_android.coberturaapi.deviceManager;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.telephony.TelephonyManager;

import java.util.HashMap;

public class DeviceInfo {

    private TelephonyManager manager;
    private Context context;
    /**
     * Maps TelephonyManager network type codes to labels; it is built once per instance and only
     * read afterwards.
     */
    private HashMap<Integer, String> netWorkType;

    public DeviceInfo(Context context) {
        this.netWorkType = getNetworkTypeConversions();
        this.context = context;
        manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    }

    public HashMap<String, String> getDeviceInfo() {
        HashMap<String, String> result = new HashMap<>();
        result.put("os","Android");
        result.put("os_release",Build.VERSION.RELEASE);
        result.put("carrier",manager.getNetworkOperatorName());
        // Codes missing from the table give a null "networkType" value rather than a failure.
        result.put("networkType",netWorkType.get(manager.getNetworkType()));
        result.put("model", Build.MODEL);
        result.put("manufacture",Build.MANUFACTURER);
        result.put("board",Build.BOARD);
        result.put("appID",getAppID());
        return result;
    }

    private String getAppID() {
        SharedPreferences prefs = context.getSharedPreferences("library_references", Context.MODE_PRIVATE);
        // Returns "sample_app" until some code writes an "appID" string into the
        // "library_references" preferences file; this class only reads it.
        return prefs.getString("appID", "sample_app");
    }

    /**
     * List of network types supported in devices
     */
    private HashMap<Integer, String> getNetworkTypeConversions(){
        // Keys follow TelephonyManager's NETWORK_TYPE_* integer codes 0 to 20, so the code from
        // getNetworkType() looks up its label directly.
        HashMap<Integer, String> res = new HashMap<>();
        res.put(0,"unknow");
        res.put(1,"GPRS");
        res.put(2,"EDGE");
        res.put(3,"UMTS");
        res.put(4,"CDMA");
        res.put(5,"EVDO_0");
        res.put(6,"EVDO_A");
        res.put(7,"1xRTT");
        res.put(8,"HSDPA");
        res.put(9,"HSUPA");
        res.put(10,"HSPA");
        res.put(11,"iDen");
        res.put(12,"EVDO_B");
        res.put(13,"LTE");
        res.put(14,"eHRPD");
        res.put(15,"HSPA+");
        res.put(16,"GSM");
        res.put(17,"TD_SCDMA");
        res.put(18,"IWLAN");
        res.put(19,"LTE_CA");
        res.put(20,"NR");
        return res;
    }
}
