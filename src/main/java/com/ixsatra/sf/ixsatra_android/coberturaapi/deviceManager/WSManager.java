/*
 * Three static calls to the ixsatra backend share one request flow. Each opens an
 * HttpURLConnection with 50-second timeouts and a bearer token taken from AppMediador's model at
 * call time, and the two write calls then send a JSON body. Any status other than 200 gives a
 * fixed FAILED object. A 200 body is read line by line and turned into a JSONObject, with a
 * top-level array wrapped under the key "JSONArray". The methods share no state apart from that
 * token.
 */
package com.ixsatra.sf.ixsatra_android.coberturaapi.deviceManager;

import android.content.Context;

import com.ixsatra.sf.ixsatra_android.AppMediador;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.ParseException;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Blocking HTTP helpers for the ixsatra backend, so callers must run them off the main thread; each
 * method returns a JSONObject or null.
 */
public class WSManager {

    /**
     * Posts a comment payload to the comments of ixsatra idWeen. On any exception the error is only
     * printed and null is returned, so callers must check for null as well as for the "FAILED"
     * object.
     */
    public static JSONObject requestComments(Context context, String idWeen, JSONObject json) throws ParseException, IOException {
        StringBuilder sb = new StringBuilder();
        // idWeen is concatenated into the path without encoding, so "42" gives
        // .../weengos/42/comments.
        String http = "https://services.backend.example/api/v1/weengos/"+idWeen+"/comments";
        JSONObject JSONresponse = null;

        HttpURLConnection urlConnection = null;

        try {
            URL url = new URL(http);

            urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setDoOutput(true);
            urlConnection.setRequestMethod("POST");
            urlConnection.setUseCaches(false);
            // Both timeouts are in milliseconds, so connecting and each read may wait up to 50
            // seconds before the exception path returns null.
            urlConnection.setConnectTimeout(50000);
            urlConnection.setReadTimeout(50000);
            urlConnection.setRequestProperty("Content-Type", "application/json");
            urlConnection.setRequestProperty("Authorization", "Bearer " + AppMediador.getInstance().getModelo().getAccess_token());
            urlConnection.connect();

            OutputStreamWriter out = new OutputStreamWriter(urlConnection.getOutputStream());
            out.write(json.toString());
            // Closing the writer flushes the whole body, which must be sent before
            // getResponseCode() completes the request and reads the status.
            out.close();

            // Only 200 counts as success, so 201 or 204 also produce the FAILED object; its
            // "success" value is the string "false", not a boolean.
            if(urlConnection.getResponseCode() != HttpURLConnection.HTTP_OK){
                return new JSONObject("{\"success\":\"false\",\"message\":\"FAILED\",\"description\":null}");
            }

            BufferedReader br = new BufferedReader(new InputStreamReader( urlConnection.getInputStream(),
                    "utf-8"));
            String line;
            while((line = br.readLine()) != null) {
                // Each line gets a trailing newline, which JSON parsing ignores as whitespace.
                sb.append(line + "\n");
            }
            br.close();

            // This is set before parsing so that a body that fails to parse returns this empty
            // object instead of null: an empty body or "[1," throws inside JSONArray, the
            // exception is caught, and {} is returned.
            JSONresponse = new JSONObject();

            // The branch is picked by the first character only: {"a":1} becomes that object, [1,2]
            // becomes {"JSONArray":[1,2]}, and a body starting with whitespace goes to the array
            // branch.
            if(sb.toString().startsWith("{")){
                JSONresponse = new JSONObject(sb.toString());
            }else{
                JSONArray tempArray = new JSONArray(sb.toString());
                JSONresponse.put("JSONArray", tempArray);
            }

        } catch (Exception e) {

            e.printStackTrace();
        } finally {
            // This runs on every exit, including the early FAILED return, and releases the
            // connection.
            if (urlConnection != null)
                urlConnection.disconnect();
        }
        return JSONresponse;
    }

    /**
     * Sends json to the profile endpoint with the same flow and the same three outcomes as
     * requestComments: the FAILED object, a parsed result, or null when an exception occurs before
     * parsing.
     */
    public static JSONObject requestUpdateUser(JSONObject json) throws ParseException, IOException {
        StringBuilder sb = new StringBuilder();
        String http = "https://services.backend.example/api/v1/profile";
        JSONObject JSONresponse = null;

        HttpURLConnection urlConnection = null;

        try {
            URL url = new URL(http);

            urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setDoOutput(true);
            urlConnection.setRequestMethod("PATCH");
            urlConnection.setUseCaches(false);
            urlConnection.setConnectTimeout(50000);
            urlConnection.setReadTimeout(50000);
            urlConnection.setRequestProperty("Content-Type", "application/json");

            urlConnection.setRequestProperty("Authorization", "Bearer " + AppMediador.getInstance().getModelo().getAccess_token());
            urlConnection.connect();

            OutputStreamWriter out = new OutputStreamWriter(urlConnection.getOutputStream());
            out.write(json.toString());
            out.close();

            if(urlConnection.getResponseCode() != HttpURLConnection.HTTP_OK){
                return new JSONObject("{\"success\":\"false\",\"message\":\"FAILED\",\"description\":null}");
            }

            BufferedReader br = new BufferedReader(new InputStreamReader( urlConnection.getInputStream(),
                    "utf-8"));
            String line;
            while((line = br.readLine()) != null) {
                sb.append(line + "\n");
            }
            br.close();

            JSONresponse = new JSONObject();

            if(sb.toString().startsWith("{")){
                JSONresponse = new JSONObject(sb.toString());
            }else{
                JSONArray tempArray = new JSONArray(sb.toString());
                JSONresponse.put("JSONArray", tempArray);
            }

        } catch (Exception e) {

            e.printStackTrace();
        } finally {
            if (urlConnection != null)
                urlConnection.disconnect();
        }
        return JSONresponse;
    }

    /**
     * Fetches the profile with no request body; its results follow the same rules as the two write
     * calls.
     */
    public static JSONObject getUser() throws ParseException, IOException {
        StringBuilder sb = new StringBuilder();
        String http = "https://services.backend.example/api/v1/profile";
        JSONObject JSONresponse = null;

        HttpURLConnection urlConnection = null;

        try {
            URL url = new URL(http);

            urlConnection = (HttpURLConnection) url.openConnection();
            // Output stays disabled and no output stream is opened, so the request remains a GET.
            urlConnection.setDoOutput(false);
            urlConnection.setRequestMethod("GET");
            urlConnection.setUseCaches(false);
            urlConnection.setConnectTimeout(50000);
            urlConnection.setReadTimeout(50000);
            urlConnection.setRequestProperty("Content-Type", "application/json");

            urlConnection.setRequestProperty("Authorization", "Bearer " + AppMediador.getInstance().getModelo().getAccess_token());
            urlConnection.connect();

            // The status is checked before any body is read, so an error response body is never
            // parsed.
            if(urlConnection.getResponseCode() != HttpURLConnection.HTTP_OK){
                return new JSONObject("{\"success\":\"false\",\"message\":\"FAILED\",\"description\":null}");
            }

            BufferedReader br = new BufferedReader(new InputStreamReader( urlConnection.getInputStream(),
                    "utf-8"));
            String line;
            while((line = br.readLine()) != null) {
                sb.append(line + "\n");
            }
            br.close();

            JSONresponse = new JSONObject();

            if(sb.toString().startsWith("{")){
                JSONresponse = new JSONObject(sb.toString());
            }else{
                JSONArray tempArray = new JSONArray(sb.toString());
                JSONresponse.put("JSONArray", tempArray);
            }

        } catch (Exception e) {

            e.printStackTrace();
        } finally {
            if (urlConnection != null)
                urlConnection.disconnect();
        }
        return JSONresponse;
    }
}
