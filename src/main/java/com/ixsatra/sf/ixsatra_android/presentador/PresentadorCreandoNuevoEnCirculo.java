/*
 * Validates the new-member form in the view that AppMediador supplies, then POSTs the member data
 * with a bearer token as a form field named "json". If a photo was chosen, the id in the create
 * response is passed to subirFoto, which uploads the file as a multipart request; the progress
 * indicator stays open until that upload finishes. Without a photo, the create response itself
 * ends the flow. Failures close the progress and show numbered alerts. A 401 in the no-photo path
 * starts a refresh-token request, whose response goes to the model. idNuevaPersona is the only
 * state carried from the create response to the upload.
 */
package com.ixsatra.sf.ixsatra_android.presentador;

import android.text.TextUtils;
import android.util.Log;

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
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.StringRequest;
import com.ixsatra.sf.ixsatra_android.AppMediador;
import com.ixsatra.sf.ixsatra_android.R;
import com.ixsatra.sf.ixsatra_android.vista.MultipartRequest;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class PresentadorCreandoNuevoEnCirculo implements IPresentadorCreandoNuevoEnCirculo {

    private String TAG = PresentadorCreandoNuevoEnCirculo.class.getSimpleName();

    private String tag_peticion_crear_nuevo_circulo = "peticion_crear_nuevo_circulo";
    private String tag_refrescar_token = "refrescar_token";
    private String tag_peticion_subir_foto = "peticion_subir_foto";

    private String idNuevaPersona = "";

    @Override
    public void tratarFoto() {

    }

    @Override
    public void crearNuevoEnCirculo() {

        // The checks run left to right and stop at the first failure, so the email and password
        // checks only run when the earlier fields pass. Nombre, apellido1 and usuario each need at
        // least two characters because the test is length > 1: "Al" passes and "A" fails. The two
        // passwords must be exactly equal (compareTo == 0), and the first must also pass
        // comprobarPassword.
        if (AppMediador.getInstance().getVistaCreandoNuevoEnCirculo().getNombre().length() > 1 && AppMediador.getInstance().getVistaCreandoNuevoEnCirculo().getApellido1().length() > 1 && AppMediador.getInstance().getVistaCreandoNuevoEnCirculo().getUsuario().length() > 1 && comprobarFormatoEmail() && AppMediador.getInstance().getVistaCreandoNuevoEnCirculo().getPassword().compareTo(AppMediador.getInstance().getVistaCreandoNuevoEnCirculo().getPasswordRepetida()) == 0 && comprobarPassword(AppMediador.getInstance().getVistaCreandoNuevoEnCirculo().getPassword())) {

            // The progress shown here is closed in every listener below. The only exception is a
            // create response in the photo path whose JSON cannot be read, because no listener
            // closes it then.
            AppMediador.getInstance().getVistaCreandoNuevoEnCirculo().mostrarProgreso(AppMediador.getInstance().getResources().getText(R.string.texto_procesando));


            final File foto = AppMediador.getInstance().getVistaCreandoNuevoEnCirculo().getFotoSeleccionada();
            final String pathFoto = AppMediador.getInstance().getVistaCreandoNuevoEnCirculo().getPathFoto();

            // The photo path needs both a non-null File and a path other than the literal text
            // "null". If either is missing, the member is created without a photo.
            if(foto != null && !(pathFoto.equals("null"))) {//si el usuario ha añadido la foto al crear un nuevo miembro del circulo

                Log.v("creando mi circulo", "con foto");

                // obj is final so that the anonymous request's getParams can read it later, when
                // Volley builds the body.
                final JSONObject obj = new JSONObject();

                try {

                    obj.put("nombre", AppMediador.getInstance().getVistaCreandoNuevoEnCirculo().getNombre());
                    obj.put("apellido1", AppMediador.getInstance().getVistaCreandoNuevoEnCirculo().getApellido1());

                    // The apellido2 key is always sent. It holds the view's value when that is
                    // non-empty, and an empty string otherwise.
                    if(AppMediador.getInstance().getVistaCreandoNuevoEnCirculo().getApellido2().length()>0){
                        obj.put("apellido2", AppMediador.getInstance().getVistaCreandoNuevoEnCirculo().getApellido2());
                    }else {
                        obj.put("apellido2", "");
                    }

                    obj.put("usuario", AppMediador.getInstance().getVistaCreandoNuevoEnCirculo().getUsuario());
                    obj.put("email", AppMediador.getInstance().getVistaCreandoNuevoEnCirculo().getCorreo());
                    obj.put("password", AppMediador.getInstance().getVistaCreandoNuevoEnCirculo().getPassword());
                    obj.put("password2", AppMediador.getInstance().getVistaCreandoNuevoEnCirculo().getPasswordRepetida());

                } catch (JSONException e1) {
                    e1.printStackTrace();
                }


                // Overriding getParams makes Volley send the map as a form-encoded POST body, so
                // the server gets the member data as one JSON string in the "json" field.
                StringRequest peticionCrearNuevoCirculo = new StringRequest(Request.Method.POST, "https://services.circulo-app.example/api/v1/users/miembros/nuevo",


                        new Response.Listener<String>() {

                            @Override
                            public void onResponse(String response) {

                                JSONObject obj;

                                try {
                                    obj = new JSONObject(response);
                                    // The server's integer "id" is kept as text because subirFoto
                                    // builds the upload URL from it. For example, id 57 leads to
                                    // an upload under the users/57 path.
                                    idNuevaPersona = Integer.toString(obj.getInt("id"));
                                    Log.v("subir foto", idNuevaPersona);
                                    // The progress is deliberately left open here. subirFoto's own
                                    // listeners close it once the photo upload ends.
                                    subirFoto(idNuevaPersona);

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }


                            }

                        },

                        new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {

                                // In this path every create failure, whatever its type, closes the
                                // progress and shows alert 10. No 401 handling or token refresh
                                // happens here.
                                if (error instanceof TimeoutError || error instanceof NoConnectionError) {
                                    AppMediador.getInstance().getVistaCreandoNuevoEnCirculo().eliminarProgreso();
                                    AppMediador.getInstance().getVistaCreandoNuevoEnCirculo().mostrarAlerta(10);

                                }else{

                                    AppMediador.getInstance().getVistaCreandoNuevoEnCirculo().eliminarProgreso();
                                    AppMediador.getInstance().getVistaCreandoNuevoEnCirculo().mostrarAlerta(10);
                                }

                                VolleyLog.d(TAG, "Error: " + error.getMessage());
                            }

                        }

                ) {
                    /** Passing some request headers* */
                    @Override
                    public Map<String, String> getHeaders() throws AuthFailureError {
                        HashMap<String, String> headers = new HashMap<String, String>();

                        if(AppMediador.getInstance().getModelo()==null){
                            Log.v("imagenes", "el modelo es null");
                        }

                        // The token is read from the model each time Volley asks for headers, so a
                        // token refreshed earlier is picked up by the next request.
                        headers.put("Authorization", "Bearer " + AppMediador.getInstance().getModelo().getAccess_token());

                        return headers;
                    }

                    @Override
                    protected Map<String, String> getParams() {
                        Map<String, String> params = new HashMap<String, String>();
                        // "foto" is always sent empty in both paths. The image itself only travels
                        // in the separate multipart upload.
                        params.put("foto", "");
                        params.put("json", obj.toString());
                        return params;
                    }

                };

                int socketTimeout = 20000;
                // DefaultRetryPolicy(timeout, maxRetries, backoff) with 0 retries means one
                // attempt that waits up to 20 seconds. This path allows twice the 10 seconds of
                // the no-photo path.
                RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 0, 1.0F);
                peticionCrearNuevoCirculo.setRetryPolicy(policy);


                // Adding request to request queue
                peticionCrearNuevoCirculo.setTag(TextUtils.isEmpty(tag_peticion_crear_nuevo_circulo) ? TAG : tag_peticion_crear_nuevo_circulo);
                // The request goes onto the app-wide queue owned by AppMediador. The tag set above
                // lets requests of this kind be found or cancelled as a group.
                AppMediador.getInstance().getRequestQueue().add(peticionCrearNuevoCirculo);
            }

            else{

                Log.v("creando mi circulo", "sin foto");

                final JSONObject obj = new JSONObject();

                try {

                    obj.put("nombre", AppMediador.getInstance().getVistaCreandoNuevoEnCirculo().getNombre());
                    obj.put("apellido1", AppMediador.getInstance().getVistaCreandoNuevoEnCirculo().getApellido1());

                    if(AppMediador.getInstance().getVistaCreandoNuevoEnCirculo().getApellido2().length()>0){
                        obj.put("apellido2", AppMediador.getInstance().getVistaCreandoNuevoEnCirculo().getApellido2());
                    }else {
                        obj.put("apellido2", "");
                    }

                    obj.put("usuario", AppMediador.getInstance().getVistaCreandoNuevoEnCirculo().getUsuario());
                    obj.put("email", AppMediador.getInstance().getVistaCreandoNuevoEnCirculo().getCorreo());
                    obj.put("password", AppMediador.getInstance().getVistaCreandoNuevoEnCirculo().getPassword());
                    obj.put("password2", AppMediador.getInstance().getVistaCreandoNuevoEnCirculo().getPasswordRepetida());

                } catch (JSONException e1) {
                    e1.printStackTrace();
                }

                StringRequest peticionCrearNuevoCirculo = new StringRequest(Request.Method.POST, "https://services.circulo-app.example/api/v1/users/miembros/nuevo",

                        new Response.Listener<String>() {

                            @Override
                            public void onResponse(String response) {

                                // Any successful response ends the no-photo flow. The body is
                                // ignored, the progress is closed and alert 9 is shown.
                                AppMediador.getInstance().getVistaCreandoNuevoEnCirculo().eliminarProgreso();
                                AppMediador.getInstance().getVistaCreandoNuevoEnCirculo().mostrarAlerta(9);

                            }

                        },

                        new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {

                                if (error instanceof TimeoutError || error instanceof NoConnectionError) {
                                    AppMediador.getInstance().getVistaCreandoNuevoEnCirculo().eliminarProgreso();
                                    AppMediador.getInstance().getVistaCreandoNuevoEnCirculo().mostrarAlerta(10);

                                }else{

                                    // The error body is decoded with the charset named in the
                                    // response headers. Without a network response, as with some
                                    // non-timeout failures, codigoError stays the text "null".
                                    NetworkResponse networkResponse = error.networkResponse;
                                    String codigoError = "null";

                                    try {
                                        if (networkResponse != null) {
                                            codigoError = new String(networkResponse.data, HttpHeaderParser.parseCharset(networkResponse.headers));
                                        }
                                    } catch (UnsupportedEncodingException e) {
                                        e.printStackTrace();
                                    }

                                    JSONObject jsonCodigoError = null;
                                    String tipoError = "";

                                    try {
                                        // The text "null" is not a JSON object, so parsing it
                                        // throws. tipoError then stays "" and falls through to the
                                        // generic alert below.
                                        jsonCodigoError = new JSONObject(codigoError);
                                        tipoError = jsonCodigoError.getString("error");

                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }


                                    // The 401 test comes before the server's error text, so an
                                    // expired token never reaches the duplicate checks. The
                                    // refresh only updates the model's tokens; the user still sees
                                    // alert 10 right away.
                                    if (networkResponse != null && String.valueOf(networkResponse.statusCode).equals("401")) {

                                        refrescarToken();
                                        AppMediador.getInstance().getVistaCreandoNuevoEnCirculo().eliminarProgreso();
                                        AppMediador.getInstance().getVistaCreandoNuevoEnCirculo().mostrarAlerta(10);

                                    }else if(tipoError.equals("usuario repetido")){

                                        AppMediador.getInstance().getVistaCreandoNuevoEnCirculo().eliminarProgreso();
                                        AppMediador.getInstance().getVistaCreandoNuevoEnCirculo().mostrarAlerta(11);

                                    }else if(tipoError.equals("email repetido")){

                                        AppMediador.getInstance().getVistaCreandoNuevoEnCirculo().eliminarProgreso();
                                        AppMediador.getInstance().getVistaCreandoNuevoEnCirculo().mostrarAlerta(12);

                                    }else{

                                        AppMediador.getInstance().getVistaCreandoNuevoEnCirculo().eliminarProgreso();
                                        AppMediador.getInstance().getVistaCreandoNuevoEnCirculo().mostrarAlerta(10);

                                    }

                                }

                                VolleyLog.d(TAG, "Error: " + error.getMessage());
                            }

                        }

                ) {
                    /** Passing some request headers* */
                    @Override
                    public Map<String, String> getHeaders() throws AuthFailureError {
                        HashMap<String, String> headers = new HashMap<String, String>();
                        headers.put("Authorization", "Bearer " + AppMediador.getInstance().getModelo().getAccess_token());

                        return headers;
                    }

                    @Override
                    protected Map<String, String> getParams() {
                        Map<String, String> params = new HashMap<String, String>();
                        params.put("foto", "");
                        params.put("json", obj.toString());
                        return params;
                    }

                };

                // This path makes a single attempt with a 10-second timeout, again with no
                // retries.
                int socketTimeout = 10000;
                RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 0, 1.0F);
                peticionCrearNuevoCirculo.setRetryPolicy(policy);


                // Adding request to request queue
                peticionCrearNuevoCirculo.setTag(TextUtils.isEmpty(tag_peticion_crear_nuevo_circulo) ? TAG : tag_peticion_crear_nuevo_circulo);
                AppMediador.getInstance().getRequestQueue().add(peticionCrearNuevoCirculo);
            }
        }else {


            // When validation fails, a password mismatch is reported first: both password fields
            // are cleared and alert 1 is shown. Every other failure (short names, bad email, weak
            // password) shows alert 2 and keeps the fields.
            if (AppMediador.getInstance().getVistaCreandoNuevoEnCirculo().getPassword().compareTo(AppMediador.getInstance().getVistaCreandoNuevoEnCirculo().getPasswordRepetida())!=0) {
                AppMediador.getInstance().getVistaCreandoNuevoEnCirculo().limpiarPasswords();
                AppMediador.getInstance().getVistaCreandoNuevoEnCirculo().mostrarAlerta(1);

            }else {
                AppMediador.getInstance().getVistaCreandoNuevoEnCirculo().mostrarAlerta(2);
            }

        }

    }


    //validamos el formato del email con una expresión regular
    private boolean comprobarFormatoEmail() {

        //creamos el patrón para la expresion regular
        Pattern pat = Pattern.compile("^[\\w-]+(\\.[\\w-]+)*@[A-Za-z0-9]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$");
        //comparamos el patrón con la cadena
        Matcher mat = pat.matcher(AppMediador.getInstance().getVistaCreandoNuevoEnCirculo().getCorreo());

        return mat.find();

    }


    /**
     * A password is valid when it has at least 6 characters, contains only letters or digits, and
     * has at least one digit. "abc123" is true. "abcdef" is false (no digit), "abc12!" is false
     * (stops at '!'), and "ab1" is false (too short).
     */
    private boolean comprobarPassword(String password){

        boolean resultado = false;//cuando el resultado es cierto significa que la contraseña es válida.

        if(password.length() >= 6){//si la contraseña tiene mas de 5 carecteres seguimos comprobando, si no no es una password válida.

            int numeros = 0;

            for(int i=0; i < password.length(); i++){
                char digito = password.charAt(i);//cogemos el caracter que hay en la posicion i de la cadena

                // Character.isLetterOrDigit accepts any Unicode letter, so accented letters such
                // as "ñ" are allowed. Any symbol or space ends the check at once with false.
                if(Character.isLetterOrDigit(digito)==false){//si el caraceter no es una letra ni un número no nos sirve

                    return resultado;

                }else{

                    if(Character.isDigit(digito)){
                        numeros++;//consideraremos que el parametro password es correcto si hay mínimo un número
                    }

                }
            }

            // numbers counts every digit in the password, but one is enough. A password made only
            // of letters reaches this point and is rejected here.
            if(numeros >= 1){

                resultado = true;

            }else{
                return resultado;
            }
        }

        return resultado;

    }


    private void subirFoto(final String identificadorPersona){

        // The file is read again from the view rather than passed in, so the view must still hold
        // the same selection when the create response arrives.
        File foto = AppMediador.getInstance().getVistaCreandoNuevoEnCirculo().getFotoSeleccionada();

        String URL_PERFIL = "https://services.circulo-app.example/api/v1/users/" + identificadorPersona + "/foto/miembro";

        Response.ErrorListener errorListener= new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {

                // An upload failure closes the progress and shows alert 10, whatever the error.
                // There is no token refresh in this path.
                AppMediador.getInstance().getVistaCreandoNuevoEnCirculo().eliminarProgreso();
                AppMediador.getInstance().getVistaCreandoNuevoEnCirculo().mostrarAlerta(10);

                VolleyLog.d(TAG, "Error: " + error.getMessage());
            }
        };

        Response.Listener<String> listener = new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {

                // A successful upload ends the photo path with alert 9, the same alert the
                // no-photo path shows on success.
                AppMediador.getInstance().getVistaCreandoNuevoEnCirculo().eliminarProgreso();
                AppMediador.getInstance().getVistaCreandoNuevoEnCirculo().mostrarAlerta(9);

            }
        };

        // MultipartRequest receives the file and both listeners. This subclass only adds the
        // bearer-token header, read from the model when the request is sent.
        MultipartRequest peticionSubirFoto = new MultipartRequest(URL_PERFIL, errorListener, listener, foto){

            /** Passing some request headers* */
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {

                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Authorization", "Bearer " + AppMediador.getInstance().getModelo().getAccess_token());

                return headers;
            }

        };

        // Unlike the create request, the upload is queued through addToRequestQueue with its own
        // tag, and no retry policy is set here.
        AppMediador.getInstance().addToRequestQueue(peticionSubirFoto, tag_peticion_subir_foto);

    }

    /**
     * Builds a form POST to the token endpoint using the refresh_token grant. Its only caller is
     * the 401 branch of the no-photo path.
     */
    private void refrescarToken(){

        // Request a string response from the provided URL.
        StringRequest peticionRefresh = new StringRequest( Request.Method.POST, "https://services.circulo-app.example/oauth/v2/token",
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {

                        // The raw response text is handed to the model to store the new tokens.
                        // The boolean that refreshToken returns is not used here, so nothing is
                        // re-sent afterwards.
                        AppMediador.getInstance().getModelo().refreshToken(response);

                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {

                // A failed refresh closes the creation view's progress and shows alert 10. The
                // progress was already closed by the caller.
                AppMediador.getInstance().getVistaCreandoNuevoEnCirculo().eliminarProgreso();
                AppMediador.getInstance().getVistaCreandoNuevoEnCirculo().mostrarAlerta(10);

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
                // The refresh token is read from the model when Volley builds the body, not when
                // this request object is created.
                params.put("refresh_token", AppMediador.getInstance().getModelo().getRefresh_token());

                return params;
            }
        };

        AppMediador.getInstance().addToRequestQueue(peticionRefresh, tag_refrescar_token);

    }

}
