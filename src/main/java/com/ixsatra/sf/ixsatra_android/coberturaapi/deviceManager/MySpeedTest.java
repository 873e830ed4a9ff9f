package com.ixsatra.sf.ixsatra_android.coberturaapi.deviceManager;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.StrictMode;
import android.util.Log;

import com.ixsatra.sf.ixsatra_android.coberturaapi.Constants;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Download speed test: times the download of the speed test script's payload and keeps the id of
 * the speed server under "lastss". It runs on the main thread from CoberturAPI, so it never throws.
 */
public class MySpeedTest {

    private static final String TAG = "MySpeedTest";
    private static final int TIMEOUT = 15000;

    private Context context;
    private long bytes;
    private long elapsedNanos;

    public MySpeedTest(Context context) {
        this.context = context;
    }

    /**
     * Downloads the payload and reads the server id; false when either request fails.
     */
    public boolean startTest() {
        // Lets the blocking downloads below run on whatever thread calls this, including the main
        // thread, without a StrictMode penalty.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);
        try {
            // Only the payload download is timed; the server-id request that follows is not part
            // of the speed.
            long start = System.nanoTime();
            bytes = download(Constants.SPEED_TEST_SCRIP_PATH).length;
            elapsedNanos = System.nanoTime() - start;
            // A body that is not a whole number after trimming throws here and fails the test,
            // even though the payload was already timed.
            int serverId = Integer.parseInt(new String(download(Constants.SPEED_SERVER_INFO), "UTF-8").trim());
            getPrefs().edit().putInt(Constants.LAST_SS_ID, serverId).commit();
            return true;
        } catch (Exception e) {
            Log.e(TAG, "speed test failed: " + e);
            // Zero elapsed time is the failed-test marker that calculateResults checks.
            elapsedNanos = 0;
            return false;
        }
    }

    /**
     * Download speed of the last test in kbit/s, 0 when it failed.
     */
    public long calculateResults() {
        if (elapsedNanos <= 0) {
            return 0;
        }
        double seconds = (double) elapsedNanos / Constants.NANOSEC_TO_SEC;
        // Example: 1,000,000 bytes in 2 s gives 1,000,000 * 8 / 1000 = 8000, then 8000 / 2 = 4000
        // kbit/s. The division by 1000 is on longs, so its remainder is dropped.
        return (long) (bytes * 8 / 1000 / seconds);
    }

    /**
     * Id of the last speed server that answered, -1 when none ever did.
     */
    public int getSeverSpeedId() {
        return getPrefs().getInt(Constants.LAST_SS_ID, -1);
    }

    private SharedPreferences getPrefs() {
        return context.getSharedPreferences(Constants.API_SHARE_PREFS, Context.MODE_PRIVATE);
    }

    private static byte[] download(String address) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(address).openConnection();
        connection.setConnectTimeout(TIMEOUT);
        connection.setReadTimeout(TIMEOUT);
        try {
            // Any status other than 200 throws and fails the whole test.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + connection.getResponseCode() + " from " + address);
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int read = in.read(buffer); read != -1; read = in.read(buffer)) {
                out.write(buffer, 0, read);
            }
            return out.toByteArray();
        } finally {
            connection.disconnect();
        }
    }
}
