/*
 * Holds one coverage measurement: position, signal strength, carrier and network type, a
 * speed-test result and the server it used, device model details and an app id. The data source
 * fills instances through setters. They are printed through toString and serialized through
 * getJSON. The constructor attaches a device id kept in shared preferences, so every instance on
 * one installation carries the same devID, although the database has no column for it.
 */
package com.ixsatra.sf.ixsatra_android.coberturaapi.DataBase;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONException;
import org.json.JSONObject;

public class SampleData {
    /**
     * Row id in the sampledata table; it stays 0 until it is set from a cursor.
     */
    private long id;

    private float longitude;
    private float latitude;
    private float signalStrength;
    private String carrier;
    private String networkType;
    private int speedTestResult;
    private String model;
    private String manufacture;
    private String board;
    private String os;
    private String os_release;
    private int speedServerId;
    private String app_id;
    /**
     * Not stored in the sampledata table; it comes from shared preferences in the constructor, or
     * from setDevID.
     */
    private String devID;

    public SampleData(Context context) {
        // Reuse the stored device id, or store this instance's hash code as the new one
        SharedPreferences sharedPreferences = context.getSharedPreferences("library_references", Context.MODE_PRIVATE);
        // When "mydev" has never been written, getString returns the default: this object's hash
        // code as a decimal string, for example "123456789".
        devID = sharedPreferences.getString("mydev", Integer.toString(hashCode()));
        // A match with the default means the value just generated is in use. It is saved so that
        // later instances read it back instead of producing their own. commit writes
        // synchronously, before the constructor returns.
        if(devID.equals(Integer.toString(hashCode()))){
            sharedPreferences.edit().putString("mydev",devID).commit();
        }
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getDevID() {
        return devID;
    }

    public void setDevID(String devID) {
        this.devID = devID;
    }

    public float getLongitude() {
        return longitude;
    }

    public void setLongitude(float longitude) {
        this.longitude = longitude;
    }

    public float getLatitude() {
        return latitude;
    }

    public void setLatitude(float latitude) {
        this.latitude = latitude;
    }

    public float getSignalStrength() {
        return signalStrength;
    }

    public void setSignalStrength(float signalStrength) {
        this.signalStrength = signalStrength;
    }

    public String getCarrier() {
        return carrier;
    }

    public void setCarrier(String carrier) {
        this.carrier = carrier;
    }

    public String getNetworkType() {
        return networkType;
    }

    public void setNetworkType(String networkType) {
        this.networkType = networkType;
    }

    public int getSpeedTestResult() {
        return speedTestResult;
    }

    public void setSpeedTestResult(int speedTestResult) {
        this.speedTestResult = speedTestResult;
    }

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public String getManufacture() {
        return manufacture;
    }

    public void setManufacture(String manufacture) {
        this.manufacture = manufacture;
    }

    public String getBoard() {
        return board;
    }

    public void setBoard(String board) {
        this.board = board;
    }

    public String getOs() {
        return os;
    }

    public String getAppId() {
        return app_id;
    }

    public void setAppId(String appId) {
        this.app_id = appId;
    }

    public void setOs(String os) {
        this.os = os;
    }

    public String getOs_release() {
        return os_release;
    }

    public void setOs_release(String os_release) {
        this.os_release = os_release;
    }

    public int getSpeedServerId() {
        return speedServerId;
    }

    public void setSpeedServerId(int speedServerId) {
        this.speedServerId = speedServerId;
    }

    /**
     * Used for logging and for the line-per-sample text dump; it includes id, which getJSON leaves
     * out.
     */
    @Override
    public String toString() {
        return "Sample: " + id + " DevID: " + devID + " longitude: " + longitude + " latitude: " + latitude + " signalStrength " +
                signalStrength + " carrier: " + carrier + " networkType: " + networkType + " speedTestResult: " + speedTestResult +
                " model: " + model + " manufacture: " + manufacture + " board: " + board + " os: " + os + " os_release: " +
                os_release + " speedServerId: " + speedServerId + " appID: " + app_id;
    }

    /**
     * Builds the upload form of the sample. Keys match the database column names, plus devID.
     * Float and int fields go in as JSON numbers, and a NaN or infinite float makes put throw
     * JSONException.
     */
    public JSONObject getJSON() throws JSONException {
        JSONObject res = new JSONObject();
        res.put("os", os);
        res.put("os_release", os_release);
        res.put("carrier", carrier);
        res.put("devID", devID);
        res.put("networkType", networkType);
        res.put("signalStrength", signalStrength);
        res.put("model", model);
        res.put("manufacture", manufacture);
        res.put("board", board);
        res.put("longitude", longitude);
        res.put("latitude", latitude);
        res.put("speedTestResult", speedTestResult);
        res.put("speedServerId", speedServerId);
        res.put("appID", app_id);

        return res;
    }
}
