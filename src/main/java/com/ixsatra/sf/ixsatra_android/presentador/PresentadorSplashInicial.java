/*
 * Decides which screen follows the splash by sending a password-grant token request built from
 * credentials in the "ixsatra_pref" preferences. If the model accepts the reply, the brands screen
 * opens; otherwise the login screen opens. On a timeout or missing connection the brands screen
 * still opens, and any other error leads to login. The splash view is destroyed after each
 * outcome.
 */
package com.ixsatra.sf.ixsatra_android.presentador;

import android.content.SharedPreferences;

import com.android.volley.AuthFailureError;
import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.StringRequest;
import com.ixsatra.sf.ixsatra_android.AppMediador;

import java.util.HashMap;
import java.util.Map;

public class PresentadorSplashInicial  implements IPresentadorSplashInicial{

    private String TAG = PresentadorSplashInicial.class.getSimpleName();
    private SharedPreferences sharedPreferences;
    private String tag_peticion_login = "peticion_login";


    public PresentadorSplashInicial(){
        // The preferences are opened once, at construction, in mode 0 (MODE_PRIVATE), so
        // AppMediador must already be available when this presenter is created.
        sharedPreferences = AppMediador.getInstance().getSharedPreferences("ixsatra_pref",0);
    }

    @Override
    public void mostrarLogin() {

        // Launches the unregistered-user view from the splash view, with null as the third
        // argument.
        AppMediador.getInstance().launchActivity(AppMediador.getInstance().getVistaParaUsuarioNoRegistrado(),
                AppMediador.getInstance().getVistaSplashInicial(), null);
    }

    @Override
    public void mostrarMarcas() {
        AppMediador.getInstance().launchActivity(AppMediador.getInstance().getVistaParaMarcas(),
                AppMediador.getInstance().getVistaSplashInicial(), null);
    }

    @Override
    public void tratarLogin() {

        StringRequest peticionLogin = new StringRequest(Request.Method.POST, "https://services.example/oauth/v2/token", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
            // The model's login parses the token reply, and its boolean result alone picks the
            // next screen.
            if(AppMediador.getInstance().getModelo().login(response)){
                    mostrarMarcas();
                }else{
                    mostrarLogin();
                }
                // Runs after either screen has been launched, so the splash view closes on both
                // outcomes.
                AppMediador.getInstance().getVistaSplashInicial().destruirVista();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyLog.d(TAG, "Error: " + error.getMessage());
                // Only a timeout or missing connection leads to the brands screen; server errors
                // such as 401 lead to login.
                if (error instanceof TimeoutError || error instanceof NoConnectionError) {
                   mostrarMarcas();
                } else {
                    mostrarLogin();
                }
                AppMediador.getInstance().getVistaSplashInicial().destruirVista();
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                // Declares the body as form-encoded, which is how Volley serializes getParams for
                // a POST.
                headers.put("Content-Type", "application/x-www-form-urlencoded");
                return headers;
            }
            @Override
            protected Map<String, String> getParams(){
                Map<String, String> params = new HashMap<String,String>();
                params.put("client_id","YOUR_CLIENT_ID");
                params.put("client_secret","YOUR_CLIENT_SECRET");
                // Missing preferences become empty strings, so the request is still sent and the
                // reply decides the screen.
                params.put("username",sharedPreferences.getString(AppMediador.USUARIO_IXSATRA,""));
                params.put("password",sharedPreferences.getString(AppMediador.PASSWORD_IXSATRA,""));
                params.put("grant_type", "password");
                params.put("empresa", sharedPreferences.getString(AppMediador.GRUPO_IXSATRA,""));
                // The app version and device language come from AppMediador helpers and are sent
                // with every token request.
                params.put("appVersion", AppMediador.getInstance().obtenerNombreVersion());
                params.put("locale", AppMediador.getInstance().getDeviceLanguage());
                return params;
            }
        };
        AppMediador.getInstance().addToRequestQueue(peticionLogin, tag_peticion_login);
    }
}
