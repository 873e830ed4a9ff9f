/*
 * Loads the detail data for one campaign by id: an authenticated GET whose JSON is handed to the
 * model's cargarDetallesCampana. A one-shot broadcast receiver, registered just before that call,
 * waits for AVISO_DETALLES_CAMPANA_CARGADOS and passes the model's details to the detail view. On
 * a 401 it refreshes the token, and only if the model accepts the new token does it repeat
 * prepararVista with the stored id. Other failures show alert 10.
 */
package com.ixsatra.sf.ixsatra_android.presentador;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.ixsatra.sf.ixsatra_android.AppMediador;
import com.ixsatra.sf.ixsatra_android.modelo.IModelo;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class PresentadorDetalleCampana implements IPresentadorDetalleCampana {

    /**
     * Holds the id of the last campaign requested, so a successful token refresh can repeat the
     * same load.
     */
    int idDetalleCampana;

    private String TAG = PresentadorDetalleCampana.class.getSimpleName();

    private String tag_peticion_detalles_campana = "peticion_detalles_campana";
    private String tag_refrescar_token = "refrescar_token";

    /**
     * The receiver unregisters itself after any broadcast it gets, whatever the action, so each
     * registration updates the view at most once.
     */
    private BroadcastReceiver receptorDatos = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            if(intent.getAction().equals(AppMediador.AVISO_DETALLES_CAMPANA_CARGADOS)){

                // The view gets the details from the model, not from the HTTP response, so it
                // always sees the data as cargarDetallesCampana stored it.
                AppMediador.getInstance().getVistaDetalleCampana().setInformacion(AppMediador.getInstance().getModelo().getDetallesCampana());

            }

            AppMediador.getInstance().unRegisterReceiver(this);
        }
    };

    @Override
    public void prepararVista(int id) {



        // The id is stored before the request is sent, because refrescarToken may later need to
        // call prepararVista again with it.
        idDetalleCampana = id;

        JsonObjectRequest peticionJsonDetallesCampanas = new JsonObjectRequest(Request.Method.GET, ("https://services.circulo-app.example/api/v1/cars/" + Integer.toString(id)  + "/campana/detalle"), null, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {

                Log.v("responde", "responde");

                // The receiver is registered before the model gets the data, so the notice
                // produced by loading finds a listener. A new registration happens on every
                // successful response.
                AppMediador.getInstance().registerReceiver(receptorDatos, new String[]{AppMediador.AVISO_DETALLES_CAMPANA_CARGADOS});
                IModelo modelo = AppMediador.getInstance().getModelo();
                modelo.cargarDetallesCampana(response);
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {

                Log.v("responde", "no responde");

                // The 401 check comes first. Timeouts and lost connections carry no
                // networkResponse, so they skip it and reach the alert branches. Both of those
                // branches show alert 10.
                if (error.networkResponse != null && error.networkResponse.statusCode == 401) {
                    refrescarToken();

                }else if (error instanceof TimeoutError || error instanceof NoConnectionError) {
                    AppMediador.getInstance().getVistaDetalleCampana().mostrarAlerta(10);

                }else{
                    AppMediador.getInstance().getVistaDetalleCampana().mostrarAlerta(10);

                }

                VolleyLog.d(TAG, "Error: " + error.getMessage());
            }

        }) {

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Authorization", "Bearer " + AppMediador.getInstance().getModelo().getAccess_token());

                return headers;
            }

        };

        // Adding request to request queue
        AppMediador.getInstance().addToRequestQueue(peticionJsonDetallesCampanas, tag_peticion_detalles_campana);


    }

    private void refrescarToken(){

        // Request a string response from the provided URL.
        StringRequest peticionRefresh = new StringRequest( Request.Method.POST, "https://services.circulo-app.example/oauth/v2/token",
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {

                        // The load is repeated only when the model reports that it accepted the
                        // refreshed token. Otherwise nothing more happens and no alert is shown.
                        if(AppMediador.getInstance().getModelo().refreshToken(response)) {
                            prepararVista(idDetalleCampana);
                        }

                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {

                // Only a failed refresh closes the view's process indicator. The other failure
                // branches only show the alert.
                AppMediador.getInstance().getVistaDetalleCampana().eliminarProceso();
                AppMediador.getInstance().getVistaDetalleCampana().mostrarAlerta(10);

                VolleyLog.d(TAG, "Error: " + error.getMessage());
            }
        }) {

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Content-Type", "application/x-www-form-urlencoded");
                return headers;
            }

            @Override
            protected Map<String,String> getParams(){

                Map<String,String> params = new HashMap<String, String>();
                params.put("client_id", "YOUR_CLIENT_ID");
                params.put("client_secret", "YOUR_CLIENT_SECRET");
                params.put("grant_type","refresh_token");
                // The refresh token is taken from the model at send time, and the same form fields
                // are used as in the member-creation presenter.
                params.put("refresh_token", AppMediador.getInstance().getModelo().getRefresh_token());

                return params;
            }
        };

        AppMediador.getInstance().addToRequestQueue(peticionRefresh, tag_refrescar_token);

    }


}
