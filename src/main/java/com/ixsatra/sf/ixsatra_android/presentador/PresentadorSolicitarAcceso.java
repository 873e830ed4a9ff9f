/*
 * Handles the access request screen and the list of companies shown on it. tratarSolicitar reads
 * the form through AppMediador's view and validates it. It then posts the person's data as a JSON
 * string in the form field "json". When a photo is selected, the server's reply must carry the new
 * person's id, which is kept in idNuevaPersona and passed to subirFoto for a second, multipart
 * upload. Without a photo, the first reply ends the flow. cargarEmpresas posts the group id,
 * registers receptorDatos, and hands the reply to the model, whose broadcast makes the receiver
 * fill the companies spinner.
 */
package com.ixsatra.sf.ixsatra_android.presentador;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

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
import com.ixsatra.sf.ixsatra_android.AppMediador;
import com.ixsatra.sf.ixsatra_android.R;
import com.ixsatra.sf.ixsatra_android.modelo.Modelo;
import com.ixsatra.sf.ixsatra_android.vista.MultipartRequest;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Clase que actúa de mediadora entre los vistas que se ocupan de la solicitud de acceso y la
 * lógica involucrada para que este proceso se lleve a cabo
 */
public class PresentadorSolicitarAcceso implements IPresentadorSolicitarAcceso{


    /**
     * Used as the log tag and as the fallback request tag when the named tag is empty.
     */
    private String TAG = PresentadorSolicitarAcceso.class.getSimpleName();
    /**
     * Shared by the access request and by the companies request in cargarEmpresas.
     */
    private String tag_peticion_solicitar_acceso = "peticion_solicitar_acceso";
    private String tag_peticion_subir_foto ="peticion_subir_foto";
    /**
     * Starts empty; it is overwritten with the server's id on each successful reply in the photo
     * branch, before subirFoto is called.
     */
    private String idNuevaPersona = "";


    public PresentadorSolicitarAcceso(){

    }



    /**
     * BroadcastReceiver encargado de recibir las intenciones que se
     * envían cuando se han terminado de cargar los datos en el modelo
     */
    private BroadcastReceiver receptorDatos = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Only the companies-loaded action fills the spinner, but the receiver unregisters
            // itself after any intent it gets. Each registration made in cargarEmpresas therefore
            // handles exactly one broadcast.
            if(intent.getAction().equals(AppMediador.AVISO_EMPRESAS_CARGADAS)) {
                AppMediador.getInstance().getVistaSolicitarAcceso().setSpinnerEmpresas();
            }
            AppMediador.getInstance().unRegisterReceiver(this);
        }
    };

    @Override
    /**
     * Método para gestionar la solicitud de acceso a la aplicación.
     * Se comprueban los requisitos necesarios para poder enviar los datos al servidor.
     * Si es así, se crea un objeto JSON con los datos de la persona
     * Seguidamente se envía una petición POST con el objeto. Si se obtiene como respuesta
     * un objeto JSON que contenga una id de persona, se procede a enviar la foto mediante
     * el método auxiliar subirFoto()
     */
    public void tratarSolicitar() {
        // Name, first surname and birth date must each have at least two characters, so "Al"
        // passes and "A" fails. The email must also match comprobarFormatoEmail.
        if(AppMediador.getInstance().getVistaSolicitarAcceso().getNombre().length() > 1 &&
                AppMediador.getInstance().getVistaSolicitarAcceso().getApellido1().length() > 1 &&
                AppMediador.getInstance().getVistaSolicitarAcceso().getDateOfBirth().length() >1 &&
                comprobarFormatoEmail() ){
            // Progress is shown before any request is queued. Every success and error callback
            // below, and those in subirFoto, remove it again.
            AppMediador.getInstance().getVistaSolicitarAcceso().
                    mostrarProgreso(AppMediador.getInstance().getResources().getText(R.string.texto_procesando));
            File fotoArchivo = AppMediador.getInstance().getVistaSolicitarAcceso().getFotoSeleccionada();
            String pathFoto = AppMediador.getInstance().getVistaSolicitarAcceso().getPathFoto();
            // The photo branch needs both a file and a path string that is not the literal text
            // "null". Otherwise the request is sent without a follow-up upload.
            if(fotoArchivo != null && !pathFoto.equals("null")){
                JSONObject jsonMensaje = new JSONObject();
                try {
                    jsonMensaje.put("nombre",
                            AppMediador.getInstance().getVistaSolicitarAcceso().getNombre());
                    jsonMensaje.put("apellido1",
                            AppMediador.getInstance().getVistaSolicitarAcceso().getApellido1());
                    // An empty second surname is still sent, as "", so the "apellido2" key is
                    // present in every request.
                    if(AppMediador.getInstance().getVistaSolicitarAcceso().getApellido2().length()>0){
                        jsonMensaje.put("apellido2",
                                AppMediador.getInstance().getVistaSolicitarAcceso().getApellido2());
                    }else{
                        jsonMensaje.put("apellido2","");
                    }
                    jsonMensaje.put("birthday",
                            AppMediador.getInstance().getVistaSolicitarAcceso().getDateOfBirth());
                    jsonMensaje.put("email",
                            AppMediador.getInstance().getVistaSolicitarAcceso().getCorreo());
                    // The company id is an int in the view but is sent as its decimal string.
                    jsonMensaje.put("idEmpresa",
                            Integer.toString(AppMediador.getInstance().
                                    getVistaSolicitarAcceso().getIdEmpresa()));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Copied into a final local so the anonymous request's getParams can capture it.
                final JSONObject peticionPost = jsonMensaje;
                StringRequest peticionSolicitarAcceso = new StringRequest(Request.Method.POST, "https://services.example/api/alta/altas/alta", new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            // The reply must be a JSON object with an integer "id". For example,
                            // {"id":42} gives "42", and subirFoto then uploads to the path built
                            // with 42.
                            JSONObject obj = new JSONObject(response);
                            idNuevaPersona = Integer.toString(obj.getInt("id"));
                            subirFoto(idNuevaPersona);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        VolleyLog.d(TAG, "Error: " + error.getMessage());
                        // A timeout or missing connection gives alert 10, an HTTP 500 gives alert
                        // 11, and any other failure also gives alert 10.
                        if (error instanceof TimeoutError || error instanceof NoConnectionError) {
                            AppMediador.getInstance().getVistaSolicitarAcceso().eliminarProgreso();
                            AppMediador.getInstance().getVistaSolicitarAcceso().mostrarAlerta(10);
                        } else {
                            NetworkResponse networkResponse = error.networkResponse;
                            // networkResponse is null for connection-level failures, so it is
                            // checked before the status code is read. The code is compared as the
                            // text "500".
                            if (networkResponse != null && String.valueOf(networkResponse.statusCode).equals("500")) {
                                AppMediador.getInstance().getVistaSolicitarAcceso().eliminarProgreso();
                                AppMediador.getInstance().getVistaSolicitarAcceso().mostrarAlerta(11);
                            } else {
                                AppMediador.getInstance().getVistaSolicitarAcceso().eliminarProgreso();
                                AppMediador.getInstance().getVistaSolicitarAcceso().mostrarAlerta(10);
                            }
                        }
                    }
                }) {
                    @Override
                    protected Map<String, String> getParams() {
                        Map<String, String> params = new HashMap<String, String>();
                        // "foto" is always sent empty here, because the image goes in the separate
                        // multipart request made by subirFoto.
                        params.put("foto", "");
                        params.put("json",peticionPost.toString());
                        return params;
                    }
                };
                // This sets a JVM-wide system property, so keep-alive stays disabled for later
                // connections too, not only for this request.
                System.setProperty("http.keepAlive", "false");
                int socketTimeout = 3000;//3 segundos
                // The request has a 3000 ms timeout, zero retries and a backoff of 1.0, so it
                // makes a single attempt. If that attempt times out, it ends in the TimeoutError
                // path above with alert 10.
                RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 0, 1.0f);
                peticionSolicitarAcceso.setRetryPolicy(policy);
                // The tag is applied directly here, rather than through
                // AppMediador.addToRequestQueue as the other requests do.
                peticionSolicitarAcceso.setTag(TextUtils.isEmpty(tag_peticion_solicitar_acceso) ? TAG : tag_peticion_solicitar_acceso);
                AppMediador.getInstance().getRequestQueue().add(peticionSolicitarAcceso);
            }else{
                JSONObject jsonMensaje = new JSONObject();
                try {
                    jsonMensaje.put("nombre",
                            AppMediador.getInstance().getVistaSolicitarAcceso().getNombre());
                    jsonMensaje.put("apellido1",
                            AppMediador.getInstance().getVistaSolicitarAcceso().getApellido1());
                    if(AppMediador.getInstance().getVistaSolicitarAcceso().getApellido2().length()>0){
                        jsonMensaje.put("apellido2",
                                AppMediador.getInstance().getVistaSolicitarAcceso().getApellido2());
                    }else{
                        jsonMensaje.put("apellido2","");
                    }
                    jsonMensaje.put("birthday",
                            AppMediador.getInstance().getVistaSolicitarAcceso().getDateOfBirth());
                    jsonMensaje.put("email",
                            AppMediador.getInstance().getVistaSolicitarAcceso().getCorreo());
                    jsonMensaje.put("idEmpresa",
                            Integer.toString(AppMediador.getInstance().getVistaSolicitarAcceso().getIdEmpresa()));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                final JSONObject peticionPost = jsonMensaje;
                // In the no-photo branch any successful reply ends the flow with alert 2; the body
                // is not read.
                StringRequest peticionSolicitarAcceso = new StringRequest(Request.Method.POST, "https://services.example/api/alta/altas/alta", new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        AppMediador.getInstance().getVistaSolicitarAcceso().eliminarProgreso();
                        AppMediador.getInstance().getVistaSolicitarAcceso().mostrarAlerta(2);
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        VolleyLog.d(TAG, "Error: " + error.getMessage());
                        // Timeouts are not tested separately here. A timeout has no
                        // networkResponse, so it falls to the else branch and shows alert 10, the
                        // same as the photo branch.
                        NetworkResponse networkResponse = error.networkResponse;
                        if(networkResponse != null && String.valueOf(networkResponse.statusCode).equals("500")){
                            AppMediador.getInstance().getVistaSolicitarAcceso().eliminarProgreso();
                            AppMediador.getInstance().getVistaSolicitarAcceso().mostrarAlerta(11);
                        }else{
                            AppMediador.getInstance().getVistaSolicitarAcceso().eliminarProgreso();
                            AppMediador.getInstance().getVistaSolicitarAcceso().mostrarAlerta(10);
                        }
                    }
                }) {
                    @Override
                    protected Map<String, String> getParams() {
                        Map<String, String> params = new HashMap<String, String>();
                        params.put("foto", "");
                        params.put("json",peticionPost.toString());
                        return params;
                    }
                };
                System.setProperty("http.keepAlive", "false");
                int socketTimeout = 3000;//3 segundos
                RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 0, 1.0f);
                peticionSolicitarAcceso.setRetryPolicy(policy);
                peticionSolicitarAcceso.setTag(TextUtils.isEmpty(tag_peticion_solicitar_acceso) ? TAG : tag_peticion_solicitar_acceso);
                AppMediador.getInstance().getRequestQueue().add(peticionSolicitarAcceso);

            }
        }else{
            // Failed validation shows alert 1. No progress was shown on this path, so none is
            // removed.
            AppMediador.getInstance().getVistaSolicitarAcceso().mostrarAlerta(1);
        }
    }

    @Override
    public void tratarFoto() {
    }

    /**
     * Lleva a cabo el envío de la foto seleccionada por el usuario
     * a través de una petición multipart
     * @param identificadorPersona id de la persona dada de alta
     */
    private void subirFoto(String identificadorPersona){

        // The file is read from the view again when the first reply arrives, not passed in from
        // tratarSolicitar.
        File fotoArchivo = AppMediador.getInstance().getVistaSolicitarAcceso().getFotoSeleccionada();
        // The upload path embeds the id returned by the access request.
        String url = "https://services.example/api/alta/altas/"+identificadorPersona+"/foto/alta";
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Any upload failure gives alert 10; it does not distinguish timeouts or HTTP 500
                // as the access request does.
                AppMediador.getInstance().getVistaSolicitarAcceso().eliminarProgreso();
                AppMediador.getInstance().getVistaSolicitarAcceso().mostrarAlerta(10);
                VolleyLog.d(TAG, "Error: " + error.getMessage());
            }
        };
        Response.Listener<String> cuandoRespondeServidor = new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                AppMediador.getInstance().getVistaSolicitarAcceso().eliminarProgreso();
                AppMediador.getInstance().getVistaSolicitarAcceso().mostrarAlerta(2);
            }
        };

        // No retry policy is set on this request, unlike the access POST.
        MultipartRequest peticionSubirFoto = new MultipartRequest(url,errorListener,cuandoRespondeServidor,fotoArchivo){
        };
        AppMediador.getInstance().addToRequestQueue(peticionSubirFoto, tag_peticion_subir_foto);
    }
    /**
     * Pide al servidor las empresas disponibles.
     * Añade un BroadcastReceiver que recibe la intención de que se ha completado
     * la carga de los datos en el modelo
     * @param stringEmpresa Identificador que contiene el ID de cada matriz de grupo de empresas
     */
    @Override
    public void cargarEmpresas(String stringEmpresa){
        // Final copy so the anonymous getParams can read the group id.
        final String matrizEmpresas = stringEmpresa;
        StringRequest peticionJsonEmpresas = new StringRequest(Request.Method.POST,"https://services.example/api/alta/altas/empresas", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.v("responde", response);
                // The receiver is registered before the model loads the reply, so the
                // companies-loaded broadcast is caught. It re-registers on every reply because
                // receptorDatos unregisters itself after each one.
                AppMediador.getInstance().registerReceiver(receptorDatos, new String[]{AppMediador.AVISO_EMPRESAS_CARGADAS});
                // If AppMediador has lost its model, it is restored from the Modelo singleton
                // before the reply is loaded.
                if(AppMediador.getInstance().getModelo()==null){
                    Log.v("imagenes", "modelo se hizo null");
                    AppMediador.getInstance().setModelo(Modelo.getInstance());
                }
                AppMediador.getInstance().getModelo().cargarEmpresas(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.v("responde","no responde");
                // On failure only alert 10 is shown. This method shows no progress indicator, so
                // none is removed.
                AppMediador.getInstance().getVistaSolicitarAcceso().mostrarAlerta(10);
                VolleyLog.d(TAG, "Error: " + error.getMessage());
            }
        }
        ){
            @Override
            protected Map<String, String> getParams(){
                Map<String, String> params = new HashMap<String,String>();
                // The only form parameter is the group id received as stringEmpresa.
                params.put("matriz",matrizEmpresas);
                return params;
            }
        };
        AppMediador.getInstance().addToRequestQueue(peticionJsonEmpresas,tag_peticion_solicitar_acceso);
    }

    /**
     * Método auxiliar que comprueba el formato de la cadena de texto del correo
     * @return true si el correo tiene un formato válido
     */
    private boolean comprobarFormatoEmail(){
        Pattern p = Pattern.compile("^[\\w-]+(\\.[\\w-]+)*@[A-Za-z0-9]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$");
        Matcher m = p.matcher(AppMediador.getInstance().getVistaSolicitarAcceso().getCorreo());
        return m.find();
    }

}
