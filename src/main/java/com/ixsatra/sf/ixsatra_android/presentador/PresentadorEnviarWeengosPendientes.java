/*
 * Sends the model's pending ixsatra records to the backend one at a time, always posting element 0
 * of the pending list. On a success response it counts the send (unless the server reports a
 * duplicate), registers receptorDatos, and asks the model to delete that item. The deletion
 * broadcast then starts the next send, or detaches the presenter once the count is zero. A 401
 * leads to a token refresh, and an accepted refresh restarts the send. Other failures detach the
 * presenter through AppMediador, which ends the chain.
 */
package com.ixsatra.sf.ixsatra_android.presentador;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.StringRequest;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.ixsatra.sf.ixsatra_android.AppMediador;
import com.ixsatra.sf.ixsatra_android.modelo.DatosIxsatraPendiente;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class PresentadorEnviarWeengosPendientes implements IPresentadorEnviarWeengosPendientes {

    private String TAG = PresentadorEnviarWeengosPendientes.class.getSimpleName();
    /**
     * Tag on every send request in the shared Volley queue, kept apart from the refresh tag.
     */
    private String tag_peticion_enviar_ixsatra = "peticion_enviar_ixsatra";
    private String tag_refrescar_token = "refrescar_token";


    public PresentadorEnviarWeengosPendientes() {

    }

    @Override
    public void enviarWeengosPendientes() {
        // Declared final so the listener and getParams can read element 0 later. getParams runs
        // when Volley builds the body, not here. The cast needs the model to return an ArrayList.
        final ArrayList<DatosIxsatraPendiente> weengosPendientes = (ArrayList<DatosIxsatraPendiente>) AppMediador.getInstance().getModelo().getWeengosPendientes();
        // With an empty list nothing is queued and the presenter is not detached here; detaching
        // on empty happens in receptorDatos.
        if (weengosPendientes.size() > 0) {
            StringRequest peticionEnviarIxsatra = new StringRequest(com.android.volley.Request.Method.POST, "https://services.backend.example/api/v1/cars/ixsatra",
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            // The server reports a duplicate with this text in a success response;
                            // it leaves the queue as a sent item does, without the hit or the count.
                            if (!response.contains("ixsatra already sent")) {

                                Tracker t = AppMediador.getInstance().getTracker();
                                if(t!=null) {
                                    t.send(new HitBuilders.EventBuilder()
                                            .setCategory("New Ixsatra")
                                            .setAction("SENT")
                                            .build());
                                }

                                AppMediador.getInstance().getModelo().aumentarEnUnoWeengosEnviados();
                            }
                            // Registered before the deletion so the deletion notice reaches the
                            // receiver; the receiver unregisters itself after one broadcast.
                            AppMediador.getInstance().registerReceiver(receptorDatos, new String[]{AppMediador.AVISO_IXSATRA_PENDIENTE_ELIMINADO});
                            // Removes the item that was posted, by its id, from the same list
                            // getParams read.
                            AppMediador.getInstance().getModelo().eliminarIxsatraPendiente(weengosPendientes.get(0).getIdIxsatraPendiente());
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // For a timeout or no connection the item stays queued and only the presenter
                    // is removed.
                    if (error instanceof TimeoutError || error instanceof NoConnectionError) {
                        AppMediador.getInstance().removePresentadorEnviarWeengosPendientes();
                    } else {
                        // 401: the access token has expired, refresh it and retry
                        NetworkResponse networkResponse = error.networkResponse;
                        if (networkResponse != null && networkResponse.statusCode == 401) {
                            // After an accepted refresh, enviarWeengosPendientes posts the same
                            // first item again, now with the new access token.
                            refrescarToken();
                        } else {
                            AppMediador.getInstance().removePresentadorEnviarWeengosPendientes();
                        }
                    }
                    // Logged on every error path, after the branch has run.
                    VolleyLog.d(TAG, "Error: " + error.getMessage());
                }
            }
            ) {
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    HashMap<String, String> headers = new HashMap<String, String>();
                    // Read when Volley builds the headers, not when the request is created, so a
                    // resend after a refresh carries the refreshed token.
                    headers.put("Authorization", "Bearer " + AppMediador.getInstance().getModelo().getAccess_token());
                    return headers;
                }

                @Override
                protected Map<String, String> getParams() {
                    Map<String,String> params = new HashMap<>();
                    params.put("nombreCliente", weengosPendientes.get(0).getNombreCliente());
                    params.put("telefonoMovil", weengosPendientes.get(0).getTelefonoMovil());
                    params.put("telefonoFijo", weengosPendientes.get(0).getTelefonoFijo());
                    params.put("emailCliente", weengosPendientes.get(0).getEmailCliente());
                    // Both concesionario and modelo take ids from the pending item, not names.
                    params.put("concesionario", weengosPendientes.get(0).getIdConcesionario());
                    params.put("modelo", weengosPendientes.get(0).getIdModelo());

                    String comentario = weengosPendientes.get(0).getComentario();
                    params.put("observaciones", comentario);

                    // Taken from the model at send time rather than stored with the pending item,
                    // so it reflects the current likes.
                    String likesIds = AppMediador.getInstance().getModelo().obtenerStringProductosMeGustan();
                    params.put("likesIds", likesIds);

                    String fecha = weengosPendientes.get(0).getFecha();
                    params.put("fechaCreacion", fecha);

                    return params;
                }
            };
            // The send timeout is 3000 ms with 0 retries, so a slow response fails once after
            // about 3 s rather than risking a second POST of the same ixsatra.
            System.setProperty("http.keepAlive", "false");
            int socketTimeout = 3000;
            RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
            peticionEnviarIxsatra.setRetryPolicy(policy);
            // The tag field is a non-empty constant that is never reassigned, so this always picks
            // tag_peticion_enviar_ixsatra over TAG.
            peticionEnviarIxsatra.setTag(TextUtils.isEmpty(tag_peticion_enviar_ixsatra) ? TAG : tag_peticion_enviar_ixsatra);
            // Added straight to the queue so the custom retry policy above stays on this request.
            AppMediador.getInstance().getRequestQueue().add(peticionEnviarIxsatra);
        }
    }

    private void refrescarToken() {
        StringRequest peticionRefresh = new StringRequest(Request.Method.POST, "https://services.backend.example/oauth/v2/token",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // refreshToken parses the response and reports whether it was accepted.
                        // Only then is the send retried. If it is rejected, or the error listener
                        // runs, this class neither resends nor detaches the presenter.
                        if(AppMediador.getInstance().getModelo().refreshToken(response)){
                            enviarWeengosPendientes();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyLog.d(TAG, "Error: " + error.getMessage());
            }
        }
        ){
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                // The body is form-encoded, built from getParams below.
                headers.put("Content-Type", "application/x-www-form-urlencoded");
                return headers;
            }
            @Override
            protected Map<String, String> getParams(){
                Map<String,String> params = new HashMap<>();
                params.put("client_id", "YOUR_CLIENT_ID");
                params.put("client_secret", "YOUR_CLIENT_SECRET");
                params.put("grant_type", "refresh_token");
                // Read when the body is built, so it uses the refresh token the model holds at
                // that moment.
                params.put("refresh_token", AppMediador.getInstance().getModelo().getRefresh_token());
                return params;
            }
        };
        // Queued through addToRequestQueue with its own tag, unlike the send request, which is
        // added directly.
        AppMediador.getInstance().addToRequestQueue(peticionRefresh, tag_refrescar_token);
    }

    /**
     * Fires once per deleted item: continues with the next pending ixsatra or, when none remain,
     * detaches the presenter.
     */
    private BroadcastReceiver receptorDatos = new BroadcastReceiver(){
        @Override
        public void onReceive(Context context, Intent intent){
            // Other actions skip the send and the detach but still reach the unregister below.
            if (intent.getAction().equals(AppMediador.AVISO_IXSATRA_PENDIENTE_ELIMINADO)) {
                // Each resend registers a fresh receiver on its own success, so one receiver is
                // live per item.
                if(AppMediador.getInstance().getModelo().contarWeengosPendiente()>0){
                    enviarWeengosPendientes();
                }else{
                    AppMediador.getInstance().removePresentadorEnviarWeengosPendientes();
                }
            }
            // Runs after every broadcast, whatever its action, so this instance handles one notice
            // per registration.
            AppMediador.getInstance().unRegisterReceiver(this);
        }
    };
}
