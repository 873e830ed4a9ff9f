/*
 * Loads and shows the people in the user's circle, and handles that screen's navigation and
 * language setup. mostrarPersonas sends an authorised GET through the AppMediador request queue
 * and passes the JSON reply to the model. It then waits for the AVISO_MI_CIRCULO_CARGADO broadcast
 * through a shared receiver, which pushes the model's list into the view. On a 401 from the
 * full-list request, refrescarToken gets new tokens and repeats that request. Model, views and
 * queue all live on the AppMediador singleton, which every method reads on each call.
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
import com.ixsatra.sf.ixsatra_android.modelo.DatosMiCirculo;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

/**
 * Presenter behind the circle-people screen; beyond request tags and the receiver it keeps no data
 * of its own.
 */
public class PresentadorPersonasMiCirculo implements IPresentadorPersonasMiCirculo {

    /**
     * Log tag for the Volley debug lines written by the error listeners.
     */
    private String TAG = PresentadorPersonasMiCirculo.class.getSimpleName();
    /**
     * Tag given to every circle-list request when queued, so those requests share one label in the
     * request queue.
     */
    private String tag_peticion_personas_mi_circulo = "peticion_personas_mi_circulo";
    /**
     * Tag for the token-refresh POST, kept apart from the list-request tag.
     */
    private String tag_refrescar_token = "refrescar_token";
    /**
     * One receiver instance is shared by both list requests. It is registered just before the
     * model parses a reply and unregisters itself in onReceive, so it handles one broadcast per
     * registration.
     */
    private BroadcastReceiver receptorDatos = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only the loaded-circle action updates the view, with the model's full list. Any
            // other action skips this but still unregisters below.
            if (intent.getAction().equals(AppMediador.AVISO_MI_CIRCULO_CARGADO)) {
                AppMediador.getInstance().getVistaPersonasMiCirculo().setListaMiCirculo(AppMediador.getInstance().getModelo().getDatosMiCirculo());
            }
            // Unregisters after the first broadcast whatever its action, so the next successful
            // request must register it again.
            AppMediador.getInstance().unRegisterReceiver(this);
        }
    };

    /**
     * Opens the add-person screen with the circle list as origin and no extras.
     */
    @Override
    public void tratarAgregarPersonaCirculo() {
        AppMediador.getInstance().launchActivity(AppMediador.getInstance().getVistaParaCreandoNuevoEnCirculo(), AppMediador.getInstance().getVistaPersonasMiCirculo(), null);
    }

    /**
     * Requests the whole circle using 0 as the path id and the stored access token. The view is
     * filled later by the broadcast, not by this call.
     */
    @Override
    public void mostrarPersonas() {
        JsonObjectRequest peticionJsonMiCirculo = new JsonObjectRequest("https://services.app.example/api/v1/users/0/circulo/mi", null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Log.v("responde", "responde2");
                        // Registering before the JSON is handed to the model means the receiver is
                        // already listening when the model announces the load.
                        AppMediador.getInstance().registerReceiver(receptorDatos, new String[]{AppMediador.AVISO_MI_CIRCULO_CARGADO});
                        AppMediador.getInstance().getModelo().cargarDatosMiCirculo(response);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.v("responde", "no responde");
                // Timeouts and lost connections show alert code 10 without any retry.
                if (error instanceof TimeoutError || error instanceof NoConnectionError){
                    AppMediador.getInstance().getVistaPersonasMiCirculo().mostrarAlerta(10);
                }else{
                    NetworkResponse response = error.networkResponse;
                    // Only a 401 with a response triggers a token refresh, which calls this method
                    // again on success. A missing response or any other status shows alert code
                    // 10.
                    if(response != null && response.statusCode == 401){
                        refrescarToken();
                    }else{
                        AppMediador.getInstance().getVistaPersonasMiCirculo().mostrarAlerta(10);
                    }
                }
                VolleyLog.d(TAG, "Error: " + error.getMessage());
            }
        }) {
            // Headers are built when the request is sent, so the retry after a refresh carries the
            // access token the model holds at that moment.
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<>();
                headers.put("Authorization","Bearer " + AppMediador.getInstance().getModelo().getAccess_token());
                return headers;
            }
        };
        // Queued under the list tag; the listeners run later, so this method returns before any
        // data arrives.
        AppMediador.getInstance().addToRequestQueue(peticionJsonMiCirculo, tag_peticion_personas_mi_circulo);
    }

    /**
     * Filters the cached circle by name when the model already holds one; otherwise it asks the
     * server, putting the name in the URL path.
     */
    @Override
    public void mostrarPersonas(String nombre) {
        if(AppMediador.getInstance().getModelo().getDatosMiCirculo() != null){
            ArrayList<DatosMiCirculo> filteredFriends = new ArrayList<>();
            for (DatosMiCirculo friend : AppMediador.getInstance().getModelo().getDatosMiCirculo()) {
                // contains is case-sensitive and an empty name matches every entry, so an empty
                // search restores the full list. For example, 'Ana' matches 'Ana Ruiz' but not
                // 'ana ruiz'.
                if (friend.getNombre().contains(nombre)) {
                    filteredFriends.add(friend);
                }
            }
            // The view gets a new filtered list while the model's list stays whole, so each later
            // search filters the full set again.
            AppMediador.getInstance().getVistaPersonasMiCirculo().setListaMiCirculo(filteredFriends);
        }else{
            // With no cached list, an empty name falls back to the same 0 id the parameterless
            // overload uses.
            String id = "0";
            if(nombre.length() > 0){
                id = nombre;
            }
            String mUrl = "0";
            try {
                // URLEncoder form-encodes the name for the path: 'Ana Ruiz' becomes 'Ana+Ruiz' and
                // 'José' becomes 'Jos%C3%A9'. The 0 set above is kept only if encoding throws.
                mUrl = URLEncoder.encode(id, "utf-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            // The response path matches mostrarPersonas(): the model is loaded and the receiver
            // later gives the view the model's full list.
            JsonObjectRequest peticionJsonMiCirculo = new JsonObjectRequest("https://services.app.example/api/v1/users/" + mUrl + "/circulo/mi", null,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            Log.v("responde", "responde2");
                            AppMediador.getInstance().registerReceiver(receptorDatos, new String[]{AppMediador.AVISO_MI_CIRCULO_CARGADO});
                            AppMediador.getInstance().getModelo().cargarDatosMiCirculo(response);
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Log.v("responde", "no responde");
                    // Every failure here, whatever its status, ends in alert code 10; this
                    // overload never calls refrescarToken.
                    if (error instanceof TimeoutError || error instanceof NoConnectionError){
                        AppMediador.getInstance().getVistaPersonasMiCirculo().mostrarAlerta(10);
                    }else{
                        AppMediador.getInstance().getVistaPersonasMiCirculo().mostrarAlerta(10);
                    }
                    VolleyLog.d(TAG, "Error: " + error.getMessage());
                }
            }) {
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    HashMap<String, String> headers = new HashMap<>();
                    headers.put("Authorization","Bearer " + AppMediador.getInstance().getModelo().getAccess_token());
                    return headers;
                }
            };
            AppMediador.getInstance().addToRequestQueue(peticionJsonMiCirculo, tag_peticion_personas_mi_circulo);
        }
    }

    /**
     * Packs the chosen person's fields into a Bundle under fixed keys and opens the detail screen,
     * which has to read the same key names.
     */
    @Override
    public void mostrarDetalles(int persona, String nombre, String foto, int weengos, int ventas, int posActual, int variacion, int permiso) {
        // Keys are plain strings; renaming one here without the reader silently yields default
        // values on the detail screen.
        Bundle datosDetalles = new Bundle();
        datosDetalles.putInt("idPersona", persona);
        datosDetalles.putString("nombrePersona", nombre);
        datosDetalles.putString("fotoPersona", foto);
        datosDetalles.putInt("weengosPersona", weengos);
        datosDetalles.putInt("ventasPersona", ventas);
        datosDetalles.putInt("posActualPersona", posActual);
        datosDetalles.putInt("variacionPersona", variacion);
        datosDetalles.putInt("permisoPersona", permiso);

        AppMediador.getInstance().launchActivity(AppMediador.getInstance().getVistaParaDetallePersonaMiCirculo(), AppMediador.getInstance().getVistaPersonasMiCirculo(), datosDetalles);
    }

    /**
     * Posts an OAuth2 refresh_token grant as a form body. On success the model stores the new
     * tokens and the full-list request runs once more from here.
     */
    private void refrescarToken() {
        StringRequest peticionRefresh = new StringRequest(Request.Method.POST, "https://services.app.example/oauth/v2/token",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // refreshToken parses the reply and returns whether it worked. On false
                        // nothing more happens: no retry and no alert.
                        if(AppMediador.getInstance().getModelo().refreshToken(response)){
                            mostrarPersonas();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On a failed refresh, eliminarProceso is called on the view before alert code 10
                // is shown.
                AppMediador.getInstance().getVistaPersonasMiCirculo().eliminarProceso();
                AppMediador.getInstance().getVistaPersonasMiCirculo().mostrarAlerta(10);
                VolleyLog.d(TAG, "Error: " + error.getMessage());
            }
        }){
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError{
                HashMap<String, String> headers = new HashMap<>();
                // Form content type matches how StringRequest sends getParams as a url-encoded
                // body.
                headers.put("Content-Type", "application/x-www-form-urlencoded");
                return headers;
            }

            @Override
            protected Map<String, String> getParams() {
                // Parameters are built when the request is sent, so the refresh token is whatever
                // the model last stored.
                Map<String, String> parametros = new HashMap<>();
                parametros.put("client_id", "YOUR_CLIENT_ID");
                parametros.put("client_secret", "YOUR_CLIENT_SECRET");
                parametros.put("grant_type", "refresh_token");
                parametros.put("refresh_token", AppMediador.getInstance().getModelo().getRefresh_token());
                return parametros;
            }
        };

        // Queued under its own tag, separate from the list requests.
        AppMediador.getInstance().addToRequestQueue(peticionRefresh, tag_refrescar_token);
    }

    /**
     * Opens the side drawer and then attaches the item listener. Calling it again only replaces
     * the previous listener.
     */
    @Override
    public void lanzarMenuLateral() {
        AppMediador.getInstance().getVistaPersonasMiCirculo().getListaMenuLateralLayout().openDrawer(Gravity.LEFT);
        escucharMenuLateral();
    }

    @Override
    public void escucharMenuLateral() {
        ListView listaMenuLateral = AppMediador.getInstance().getVistaPersonasMiCirculo().getListaMenuLateral();
        listaMenuLateral.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions map to fixed menu rows. Position 1 and any position above 8 do
                // nothing, and 0 and 3 only close the drawer.
                switch (position){
                    case 0:
                        AppMediador.getInstance().getVistaPersonasMiCirculo().getListaMenuLateralLayout().closeDrawers();
                        break;
                    case 2:
                        AppMediador.getInstance().getVistaPersonasMiCirculo().getListaMenuLateralLayout().closeDrawers();
                        AppMediador.getInstance().launchActivity(AppMediador.getInstance().getVistaParaDetalleMiPerfil(), AppMediador.getInstance().getVistaPersonasMiCirculo(), null);
                        // The circle screen is destroyed after launching the next one, so these
                        // entries replace it rather than stack it. The options entry at 7 leaves
                        // it alive.
                        AppMediador.getInstance().getVistaPersonasMiCirculo().destruirVista();
                        break;
                    case 3:
                        AppMediador.getInstance().getVistaPersonasMiCirculo().getListaMenuLateralLayout().closeDrawers();
                        break;
                    case 4:
                        AppMediador.getInstance().getVistaPersonasMiCirculo().getListaMenuLateralLayout().closeDrawers();
                        AppMediador.getInstance().launchActivity(AppMediador.getInstance().getVistaParaRankingGDA(), AppMediador.getInstance().getVistaPersonasMiCirculo(), null);
                        AppMediador.getInstance().getVistaPersonasMiCirculo().destruirVista();
                        break;
                    case 5:
                        AppMediador.getInstance().getVistaPersonasMiCirculo().getListaMenuLateralLayout().closeDrawers();
                        AppMediador.getInstance().launchActivity(AppMediador.getInstance().getVistaParaRankingMiCirculo(), AppMediador.getInstance().getVistaPersonasMiCirculo(), null);
                        AppMediador.getInstance().getVistaPersonasMiCirculo().destruirVista();
                        break;
                    case 6:
                        AppMediador.getInstance().getVistaPersonasMiCirculo().getListaMenuLateralLayout().closeDrawers();
                        AppMediador.getInstance().launchActivity(AppMediador.getInstance().getVistaParaMensajesEnviados(), AppMediador.getInstance().getVistaPersonasMiCirculo(), null);
                        AppMediador.getInstance().getVistaPersonasMiCirculo().destruirVista();
                        break;
                    case 7:
                        AppMediador.getInstance().getVistaPersonasMiCirculo().getListaMenuLateralLayout().closeDrawers();
                        AppMediador.getInstance().launchActivity(AppMediador.getInstance().getVistaParaOpciones(), AppMediador.getInstance().getVistaPersonasMiCirculo(), null);
                        break;
                    // Logout clears tokens, calls setSiempreLogeado and opens the
                    // unregistered-user screen. It then destroys each tracked view that still
                    // exists, the circle screen last, after it has served as the launch origin.
                    case 8:
                        if(AppMediador.getInstance().getVistaMarcas() != null){AppMediador.getInstance().getVistaMarcas().destruirVista();}
                        AppMediador.getInstance().getVistaPersonasMiCirculo().eliminarTokens();
                        AppMediador.getInstance().getVistaPersonasMiCirculo().getListaMenuLateralLayout().closeDrawers();
                        AppMediador.getInstance().setSiempreLogeado();
                        AppMediador.getInstance().launchActivity(AppMediador.getInstance().getVistaParaUsuarioNoRegistrado(), AppMediador.getInstance().getVistaPersonasMiCirculo(), null);
                        if(AppMediador.getInstance().getVistaCreandoNuevoEnCirculo() != null){AppMediador.getInstance().getVistaCreandoNuevoEnCirculo().destruirVista();}
                        if(AppMediador.getInstance().getVistaDetalleCampana() != null){AppMediador.getInstance().getVistaDetalleCampana().destruirVista();}
                        if(AppMediador.getInstance().getVistaDetalleMensaje() != null){AppMediador.getInstance().getVistaDetalleMensaje().destruirVista();}
                        if(AppMediador.getInstance().getVistaDetalleMiPerfil() != null){AppMediador.getInstance().getVistaDetalleMiPerfil().destruirVista();}
                        if(AppMediador.getInstance().getVistaDetallePersonaMiCirculo() != null){AppMediador.getInstance().getVistaDetallePersonaMiCirculo().destruirVista();}
                        if(AppMediador.getInstance().getVistaDetallesModelo() != null){AppMediador.getInstance().getVistaDetallesModelo().destruirVista();}
                        if(AppMediador.getInstance().getVistaEnvioDatosCliente() != null){AppMediador.getInstance().getVistaEnvioDatosCliente().destruirVista();}
                        if(AppMediador.getInstance().getVistaEstadisticasPersonaGDA() != null){AppMediador.getInstance().getVistaEstadisticasPersonaGDA().destruirVista();}
                        if(AppMediador.getInstance().getVistaMensajesEnviados() != null){AppMediador.getInstance().getVistaMensajesEnviados().destruirVista();}
                        if(AppMediador.getInstance().getVistaModelosMarca() != null){AppMediador.getInstance().getVistaModelosMarca().destruirVista();}
                        if(AppMediador.getInstance().getVistaSubCategoriaUno() != null){AppMediador.getInstance().getVistaSubCategoriaUno().destruirVista();}
                        if(AppMediador.getInstance().getVistaSubCategoriaDos() != null){AppMediador.getInstance().getVistaSubCategoriaDos().destruirVista();}
                        if(AppMediador.getInstance().getVistaRankingGDA() != null){AppMediador.getInstance().getVistaRankingGDA().destruirVista();}
                        if(AppMediador.getInstance().getVistaRankingMiCirculo() != null){AppMediador.getInstance().getVistaRankingMiCirculo().destruirVista();}
                        if(AppMediador.getInstance().getVistaMarcas() != null){AppMediador.getInstance().getVistaMarcas().destruirVista();}
                        if(AppMediador.getInstance().getVistaPersonasMiCirculo() != null){AppMediador.getInstance().getVistaPersonasMiCirculo().destruirVista();}
                        break;
                }
            }
        });
    }

    /**
     * Reads the saved language and applies it as the default Locale and the resource
     * configuration. Only strings loaded after this call use the new language.
     */
    @Override
    public void tratarPreferencias() {
        SharedPreferences sharedPref = AppMediador.getInstance().getSharedPreferences("ixsatra_pref", Context.MODE_PRIVATE);
        // A missing key yields NULL, which reaches the default branch, so Spanish is used until a
        // language is chosen.
        String idioma = sharedPref.getString(AppMediador.IDIOMA_SELECCIONADO_POR_USUARIO, "NULL");
        Locale locale;
        int osVersion = Build.VERSION.SDK_INT;

        // Matches the exact stored labels: 'English' gives en/EN, 'Español' gives es/ES. Any other
        // value, including a differently spelled label, falls back to es/ES.
        switch (idioma) {
            case "Espa\u00f1ol":
                // API 21 and later use the language/country constructor. Older releases get the
                // same constructor.
                if(osVersion >= 21){
                    locale = new Locale("es", "ES");
                }else{
                    locale = new Locale("es", "ES");
                }
                break;

            case "English":
                if(osVersion >= 21){
                    locale = new Locale("en", "EN");
                }else{
                    locale = new Locale("en", "EN");
                }
                break;

            default:
                if(osVersion >= 21){
                    locale = new Locale("es", "ES");
                }else{
                    locale = new Locale("es", "ES");
                }
                break;
        }
        // Setting the default Locale and the resource configuration together keeps Locale-based
        // formatting and resource lookups in the same language.
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        // updateConfiguration applies the locale to the application context's resources; passing
        // null metrics keeps the current display metrics.
        AppMediador.getInstance().getApplicationContext().getResources().updateConfiguration(config, null);
    }
}
