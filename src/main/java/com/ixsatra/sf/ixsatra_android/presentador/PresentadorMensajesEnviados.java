/*
 * Backs one screen of the app by loading weengo data from the backend through Volley, handing
 * responses to the shared model, and pushing results into the view when the model's broadcasts
 * arrive. descargarWeengos stores the general weengo array and then chains into cargasModelos,
 * while mostrarWeengos loads the weengos for one user id. Each load registers the single
 * receptorDatos just before giving the response to the model. A 401 from any load goes to
 * refrescarToken, which retries the failed load by case name. The file also wires the side
 * drawer's navigation and applies the stored language choice, with all shared state reached
 * through the AppMediador singleton.
 */
package com.ixsatra.sf.ixsatra_android.presentador;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.ixsatra.sf.ixsatra_android.AppMediador;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PresentadorMensajesEnviados implements IPresentadorMensajesEnviados {
    /**
     * Log tag passed to VolleyLog in every error listener.
     */
    private String TAG = PresentadorMensajesEnviados.class.getSimpleName();
    /**
     * The three GET requests are all queued under this tag, while the token refresh is queued
     * under tag_refrescar_token below, so the two kinds of request stay distinguishable in the
     * queue.
     */
    private String tag_peticion_weengos = "peticion_weengos";
    private String tag_refrescar_token = "refrescar_token";
    /**
     * One receiver is shared by both loads; which action it hears depends on the filter passed at
     * registration in cargasModelos or mostrarWeengos.
     */
    private BroadcastReceiver receptorDatos = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String accion = intent.getAction();
            // Only the two actions below update the view; any other delivered action is ignored
            // but still unregisters the receiver.
            if (accion.equals(AppMediador.AVISO_LISTADO_MODELOS_CARGADOS)){
                AppMediador.getInstance().getVistaMensajesEnviados().setSpinnerModelos();
            }else if(accion.equals(AppMediador.AVISO_MIS_WEENGOS_CARGADOS)){
                AppMediador.getInstance().getVistaMensajesEnviados().setListaMisWeengos(AppMediador.getInstance().getModelo().getDatosMisWeengos());
            }
            // The receiver removes itself after its first delivery, so every new load must
            // register it again before handing data to the model.
            AppMediador.getInstance().unRegisterReceiver(this);
        }
    };

    /**
     * Starts the load chain: on success it stores the "weengos" array and then requests the model
     * list, so the view is filled only after both requests succeed.
     */
    @Override
    public void descargarWeengos(){
        JsonObjectRequest getJsonModelosWeengos = new JsonObjectRequest(
                "https://api.backend.example/api/v1/weengos",
                null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // The array is kept in a static field on AppMediador rather than in the model,
                    // so other code can read it after this response.
                    AppMediador.arrayWeengosComents = response.getJSONArray("weengos");
                    // Chaining here means a JSONException above skips the model request entirely
                    // and only prints the stack trace, leaving the view unchanged.
                    cargasModelos();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.v("responde", "no responde");
                // On timeout or no connection, the progress indicator is removed first, then the
                // user gets a short toast if cached data is still on screen, or a blocking alert
                // if there is nothing to show.
                if(error instanceof TimeoutError || error instanceof NoConnectionError){
                    AppMediador.getInstance().getVistaMensajesEnviados().eliminarProceso();
                    if(AppMediador.getInstance().getVistaMensajesEnviados().hayDatosCacheados()){
                        AppMediador.getInstance().mostrarToastSinConect();
                    }else{
                        AppMediador.getInstance().getVistaMensajesEnviados().mostrarAlerta(200);//200 : sin datos y sin conexion
                    }
                }else if(error.networkResponse != null && error.networkResponse.statusCode == 401){//refresh token
                    // The case name "weengos" makes refrescarToken call descargarWeengos again
                    // after a successful refresh, restarting the whole chain.
                    refrescarToken("weengos", 0);
                }else{
                    AppMediador.getInstance().getVistaMensajesEnviados().mostrarAlerta(10);//alerta error desconocido
                }
                VolleyLog.d(TAG, "Error: " + error.getMessage());
            }
        }){
            // Volley calls getHeaders when the request is sent, so the access token is read from
            // the model at that moment; a request rebuilt after a refresh therefore carries the
            // new token.
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Authorization", "Bearer " + AppMediador.getInstance().getModelo().getAccess_token());
                return headers;
            }
        };
        AppMediador.getInstance().addToRequestQueue(getJsonModelosWeengos, tag_peticion_weengos);
    }

    /**
     * Requests the model listing with both path ids fixed at 0; the parsing is left to the model
     * and the view update to receptorDatos.
     */
    @Override
    public void cargasModelos() {
        JsonObjectRequest peticionJsonModelosWeengos = new JsonObjectRequest(
                "https://api.backend.example/api/v1/users/0/weengos/0/mis",
                null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // Registration happens before the model parses the response, so the receiver is
                // already listening if the model announces completion while
                // cargarListadoModelosWeengos is running.
                AppMediador.getInstance().registerReceiver(receptorDatos, new String[]{AppMediador.AVISO_LISTADO_MODELOS_CARGADOS});
                AppMediador.getInstance().getModelo().cargarListadoModelosWeengos(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.v("responde", "no responde");
                if(error instanceof TimeoutError || error instanceof NoConnectionError){
                    AppMediador.getInstance().getVistaMensajesEnviados().eliminarProceso();
                    if(AppMediador.getInstance().getVistaMensajesEnviados().hayDatosCacheados()){
                        AppMediador.getInstance().mostrarToastSinConect();
                    }else{
                        AppMediador.getInstance().getVistaMensajesEnviados().mostrarAlerta(200);//200 : sin datos y sin conexion
                    }
                }else if(error.networkResponse != null && error.networkResponse.statusCode == 401){//refresh token
                    // Any case name other than "weengos" or "mis" ends in cargasModelos, so
                    // "modelos" retries only this request, and the 0 id is not used on that path.
                    refrescarToken("modelos", 0);
                }else{
                    AppMediador.getInstance().getVistaMensajesEnviados().mostrarAlerta(10);//alerta error desconocido
                }
                VolleyLog.d(TAG, "Error: " + error.getMessage());
            }
        }){
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Authorization", "Bearer " + AppMediador.getInstance().getModelo().getAccess_token());
                return headers;
            }
        };
        AppMediador.getInstance().addToRequestQueue(peticionJsonModelosWeengos, tag_peticion_weengos);
    }

    /**
     * Loads the weengos of one user by putting idModelo into the path, for example 12 gives
     * ".../users/12/weengos/0/mis"; the result reaches the view through receptorDatos.
     */
    @Override
    public void mostrarWeengos(int idModelo){
        JsonObjectRequest peticionJsonWeengos = new JsonObjectRequest(
                "https://api.backend.example/api/v1/users/" + Integer.toString(idModelo) + "/weengos/0/mis",
                null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                AppMediador.getInstance().registerReceiver(receptorDatos, new String[]{AppMediador.AVISO_MIS_WEENGOS_CARGADOS});

                AppMediador.getInstance().getModelo().cargarMisWeengos(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Unlike the other two loads, connection failures here neither remove the progress
                // indicator nor check for cached data; they show the same alert as an unknown
                // error.
                if(error instanceof TimeoutError || error instanceof NoConnectionError){
                    AppMediador.getInstance().getVistaMensajesEnviados().mostrarAlerta(10);
                }else if(error.networkResponse != null && error.networkResponse.statusCode == 401){//refresh token
                    // idModelo is passed along so the retry after a refresh asks for the same
                    // user.
                    refrescarToken("mis", idModelo);
                }else{
                    AppMediador.getInstance().getVistaMensajesEnviados().mostrarAlerta(10);
                }
                VolleyLog.d(TAG, "Error: " + error.getMessage());
            }
        }){
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Authorization", "Bearer " + AppMediador.getInstance().getModelo().getAccess_token());
                return headers;
            }
        };
        AppMediador.getInstance().addToRequestQueue(peticionJsonWeengos, tag_peticion_weengos);
    }

    /**
     * Filters already loaded data locally with no network call, so it shows only what the last
     * mostrarWeengos(int) or model load left in the model.
     */
    @Override
    public void mostrarWeengos(int idModelo, String id_ixsatra) {
        // An empty filter string becomes "0" before it reaches the model; a null id_ixsatra would
        // throw on length().
        if(id_ixsatra.length() <= 0){
            id_ixsatra = "0";
        }

        AppMediador.getInstance().getVistaMensajesEnviados().setListaMisWeengos(AppMediador.getInstance().getModelo().getMisWeengosFiltrado(idModelo, id_ixsatra));
    }

    /**
     * Opens the detail screen on top of this view, with this view passed to launchActivity as the
     * origin and the bundle as extras.
     */
    @Override
    public void mostrarDetallesIxsatra(int pos) {
        Bundle datos = new Bundle();
        // The list position is sent under the key "idIxsatra". The detail screen receives the
        // position, not a server id.
        datos.putInt("idIxsatra", pos);
        AppMediador.getInstance().launchActivity(AppMediador.getInstance().getVistaParaDetalleMensaje(), AppMediador.getInstance().getVistaMensajesEnviados(), datos);
    }

    /**
     * Exchanges the stored refresh token for new tokens via a form-encoded POST; caso and idModelo
     * are carried only to choose which load to repeat afterwards.
     */
    private void refrescarToken(final String caso, final int idModelo){
        StringRequest peticionRefresh = new StringRequest(Request.Method.POST,
                "https://api.backend.example/oauth/v2/token",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // After a successful refresh the request that got the 401 (caso) is sent
                        // again. If refreshToken returns false, nothing is retried and the view is
                        // left as it is.
                        if(AppMediador.getInstance().getModelo().refreshToken(response)){
                            if (caso.equals("weengos")) {
                                descargarWeengos();
                            } else if (caso.equals("mis")) {
                                mostrarWeengos(idModelo);
                            } else {
                                // Reached for "modelos" and for any other unexpected case string.
                                cargasModelos();
                            }
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A failed refresh does not retry anything; it clears the progress indicator and
                // shows the generic alert, so the user stays on the current data.
                AppMediador.getInstance().getVistaMensajesEnviados().eliminarProceso();
                AppMediador.getInstance().getVistaMensajesEnviados().mostrarAlerta(10);
                VolleyLog.d(TAG, "Error: " + error.getMessage());
            }
        }) {

            /**
             * Passing some request headers
             * */
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                // The form content type matches the body Volley builds from getParams below.
                headers.put("Content-Type", "application/x-www-form-urlencoded");
                return headers;
            }

            @Override
            protected Map<String, String> getParams() {
                // These four fields form the refresh-token grant body; the refresh token is read
                // from the model when the request is sent, not when refrescarToken is called.
                Map<String, String> params = new HashMap<String, String>();
                params.put("client_id", "YOUR_CLIENT_ID");
                params.put("client_secret", "YOUR_CLIENT_SECRET");
                params.put("grant_type", "refresh_token");
                params.put("refresh_token", AppMediador.getInstance().getModelo().getRefresh_token());
                return params;
            }

        };
        // Queued under its own tag, separate from the data loads that triggered it.
        AppMediador.getInstance().addToRequestQueue(peticionRefresh, tag_refrescar_token);
    }

    /**
     * Opens the drawer and then reattaches the item listener; since a ListView keeps only one
     * click listener, repeated calls replace it rather than stacking handlers.
     */
    @Override
    public void lanzarMenuLateral() {
        AppMediador.getInstance().getVistaMensajesEnviados().getListaMenuLateralLayout().openDrawer(Gravity.LEFT);
        escucharMenuLateral();
    }

    @Override
    public void escucharMenuLateral() {
        ListView listaMenuLateral = AppMediador.getInstance().getVistaMensajesEnviados().getListaMenuLateral();
        listaMenuLateral.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions 0 and 6 only close the drawer; position 1 and any position above 8
                // have no case and do nothing.
                switch (position){
                    case 0:
                        AppMediador.getInstance().getVistaMensajesEnviados().getListaMenuLateralLayout().closeDrawers();
                        break;
                    case 2:
                        //lanzar mi perfil
                        AppMediador.getInstance().getVistaMensajesEnviados().getListaMenuLateralLayout().closeDrawers();
                        AppMediador.getInstance().launchActivity(AppMediador.getInstance().getVistaParaDetalleMiPerfil(), AppMediador.getInstance().getVistaMensajesEnviados(), null);
                        // Destroying this view after launching the next screen means returning
                        // from that screen does not come back here.
                        AppMediador.getInstance().getVistaMensajesEnviados().destruirVista();
                        break;
                    case 3:
                        //lanzar mi circulo
                        AppMediador.getInstance().getVistaMensajesEnviados().getListaMenuLateralLayout().closeDrawers();
                        AppMediador.getInstance().launchActivity(AppMediador.getInstance().getVistaParaPersonasMiCirculo(), AppMediador.getInstance().getVistaMensajesEnviados(), null);
                        AppMediador.getInstance().getVistaMensajesEnviados().destruirVista();
                        break;
                    case 4:
                        //Lanzo el ranking mundial
                        AppMediador.getInstance().getVistaMensajesEnviados().getListaMenuLateralLayout().closeDrawers();
                        AppMediador.getInstance().launchActivity(AppMediador.getInstance().getVistaParaRankingGDA(), AppMediador.getInstance().getVistaMensajesEnviados(), null);
                        AppMediador.getInstance().getVistaMensajesEnviados().destruirVista();
                        break;
                    case 5:
                        //Lanzo el ranking personas
                        AppMediador.getInstance().getVistaMensajesEnviados().getListaMenuLateralLayout().closeDrawers();
                        AppMediador.getInstance().launchActivity(AppMediador.getInstance().getVistaParaRankingMiCirculo(), AppMediador.getInstance().getVistaMensajesEnviados(), null);
                        AppMediador.getInstance().getVistaMensajesEnviados().destruirVista();
                        break;
                    case 6:
                        AppMediador.getInstance().getVistaMensajesEnviados().getListaMenuLateralLayout().closeDrawers();
                        break;
                    // Options is the only destination that leaves this view alive, so the user can
                    // return to it.
                    case 7:
                        //opciones
                        AppMediador.getInstance().getVistaMensajesEnviados().getListaMenuLateralLayout().closeDrawers();
                        AppMediador.getInstance().launchActivity(AppMediador.getInstance().getVistaParaOpciones(), AppMediador.getInstance().getVistaMensajesEnviados(), null);
                        break;
                    // Logout path: the order is clear tokens, close the drawer, update the login
                    // flag, launch the unregistered-user screen, and only then destroy every open
                    // view.
                    case 8:
                        //le dejo irse y lanzo la vista de noRegistrado
                        if (AppMediador.getInstance().getVistaMarcas() != null) AppMediador.getInstance().getVistaMarcas().destruirVista();
                        // Tokens are removed before the new screen starts, so later requests
                        // cannot reuse the old session.
                        AppMediador.getInstance().getVistaMensajesEnviados().eliminarTokens();
                        AppMediador.getInstance().getVistaMensajesEnviados().getListaMenuLateralLayout().closeDrawers();
                        AppMediador.getInstance().setSiempreLogeado();
                        AppMediador.getInstance().launchActivity(AppMediador.getInstance().getVistaParaUsuarioNoRegistrado(), AppMediador.getInstance().getVistaMensajesEnviados(), null);
                        //compruebo si existen otras vistas abiertas, y las cierro
                        if(AppMediador.getInstance().getVistaCreandoNuevoEnCirculo() != null){
                            // Each view is destroyed only when the mediator still holds a non-null
                            // reference; this view is handled last, after the new screen has been
                            // launched from it.
                            AppMediador.getInstance().getVistaCreandoNuevoEnCirculo().destruirVista();
                        }if(AppMediador.getInstance().getVistaDetalleCampana() != null){
                            AppMediador.getInstance().getVistaDetalleCampana().destruirVista();
                        }if(AppMediador.getInstance().getVistaDetalleMensaje() != null){
                            AppMediador.getInstance().getVistaDetalleMensaje().destruirVista();
                        }if(AppMediador.getInstance().getVistaDetalleMiPerfil() != null){
                            AppMediador.getInstance().getVistaDetalleMiPerfil().destruirVista();
                        }if(AppMediador.getInstance().getVistaDetallePersonaMiCirculo() != null){
                            AppMediador.getInstance().getVistaDetallePersonaMiCirculo().destruirVista();
                        }if(AppMediador.getInstance().getVistaDetallesModelo() != null){
                            AppMediador.getInstance().getVistaDetallesModelo().destruirVista();
                        }if(AppMediador.getInstance().getVistaEnvioDatosCliente() != null){
                            AppMediador.getInstance().getVistaEnvioDatosCliente().destruirVista();
                        }if(AppMediador.getInstance().getVistaEstadisticasPersonaGDA() != null){
                            AppMediador.getInstance().getVistaEstadisticasPersonaGDA().destruirVista();
                        }if(AppMediador.getInstance().getVistaSubCategoriaUno() != null){
                            AppMediador.getInstance().getVistaSubCategoriaUno().destruirVista();
                        }if(AppMediador.getInstance().getVistaSubCategoriaDos() != null){
                            AppMediador.getInstance().getVistaSubCategoriaDos().destruirVista();
                        }if(AppMediador.getInstance().getVistaModelosMarca() != null){
                            AppMediador.getInstance().getVistaModelosMarca().destruirVista();
                        }if(AppMediador.getInstance().getVistaPersonasMiCirculo() != null){
                            AppMediador.getInstance().getVistaPersonasMiCirculo().destruirVista();
                        }if(AppMediador.getInstance().getVistaRankingGDA() != null){
                            AppMediador.getInstance().getVistaRankingGDA().destruirVista();
                        }if(AppMediador.getInstance().getVistaRankingMiCirculo() != null){
                            AppMediador.getInstance().getVistaRankingMiCirculo().destruirVista();
                        }if(AppMediador.getInstance().getVistaMarcas() != null){
                            AppMediador.getInstance().getVistaMarcas().destruirVista();
                        }if(AppMediador.getInstance().getVistaMensajesEnviados() != null){
                            AppMediador.getInstance().getVistaMensajesEnviados().destruirVista();
                        }

                        break;
                }
            }
        });
    }

    /**
     * Reads the saved language name from the "ixsatra_pref" preferences and applies the matching
     * locale to the application's resources.
     */
    @Override
    public void tratarPreferencias() {
        SharedPreferences sharedPref = AppMediador.getInstance().getSharedPreferences("ixsatra_pref", Context.MODE_PRIVATE);
        String idiomaSeleccionado = sharedPref.getString(AppMediador.IDIOMA_SELECCIONADO_POR_USUARIO, "NULL");
        int osVersion = Build.VERSION.SDK_INT;
        int indiceIdioma;
        // The stored string maps to an index, for example "English" gives 1, "Español" gives 0,
        // and the default "NULL" or any other value gives -1.
        switch (idiomaSeleccionado){
            case "English":
                indiceIdioma = 1;
                break;
            case "Espa\u00f1ol":
                indiceIdioma = 0;
                break;
            default:
                //nunca ha elegido idioma
                indiceIdioma = -1;
        }
        Locale idiomaAColocar;
        // Index 0 and the -1 default both produce the es_ES locale, and index 1 produces an
        // English locale; the SDK check yields the same locale on both sides.
        switch (indiceIdioma){
            case 0:
                //castellano
                if(osVersion >= Build.VERSION_CODES.LOLLIPOP) {
                    idiomaAColocar = new Locale("es", "ES");
                }else {
                    idiomaAColocar = new Locale("es", "ES");
                }
                break;
            case 1:
                //selecciono inglés
                if(osVersion >= Build.VERSION_CODES.LOLLIPOP) {
                    idiomaAColocar = new Locale("en", "EN");
                }else {
                    idiomaAColocar = new Locale("en", "EN");
                }
                break;
            default:
                //seleccion de idioma por defecto: castellano
                if(osVersion >= Build.VERSION_CODES.LOLLIPOP) {
                    idiomaAColocar = new Locale("es", "ES");
                }else {
                    idiomaAColocar = new Locale("es", "ES");
                }
        }
        // Sets both the JVM default locale and the resources configuration, so formatting and
        // string lookup use the same language.
        Locale.setDefault(idiomaAColocar);
        Configuration confAlternativa = new Configuration();
        confAlternativa.locale = idiomaAColocar;
        // Only resources looked up after this call use the new locale; text already shown by
        // existing views keeps its old language until it is reloaded.
        AppMediador.getInstance().getApplicationContext().getResources().updateConfiguration(confAlternativa, null);
    }
}
