/*
 * Drives the screen that shows one member of the user's circle, sending authenticated HTTP
 * requests through the AppMediador request queue and passing the results to the model and the
 * view. cargarDatos stores the member id and fetches the member's details. On success it registers
 * a one-shot broadcast receiver, then hands the JSON to the model, and the receiver tells the view
 * to show the data. An HTTP 401 triggers an OAuth refresh-token request, and a successful refresh
 * calls cargarDatos again with the stored id. The file also sends the member-removal request,
 * handles side-menu navigation and logout, and applies the saved language to the app resources.
 */
package com.ixsatra.sf.ixsatra_android.presentador;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Build;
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

import org.json.JSONObject;

/**
 * Keeps no reference to a view or to the model; every call looks them up again on the AppMediador
 * singleton, so it always acts on whatever instances the mediator holds at that moment.
 */
public class PresentadorDetallePersonaMiCirculo implements IPresentadorDetallePersonaMiCirculo {

    /**
     * Used as the tag for VolleyLog debug output in every error listener.
     */
    private String TAG = PresentadorDetallePersonaMiCirculo.class.getSimpleName();

    /**
     * Each of these three strings is passed to addToRequestQueue as the tag for one kind of
     * request, which keeps the detail, removal and token-refresh requests distinct in the queue.
     */
    private String      tag_peticion_detalle_persona_mi_icrculo    = "peticion_detalle_persona_mi_circulo";
    private String      tag_peticion_dar_baja_persona_mi_circulo   = "peticion_dar_baja_persona_mi_circulo";
    private String      tag_refrescar_token                        = "refrescar_token";


    /**
     * Set by cargarDatos before its request is sent and read by refrescarToken's success path. A
     * retry after a token refresh therefore reloads the same member that was last requested.
     */
    int idPersona;
    // Gets triggered when the circle member details have been loaded into the model
    private BroadcastReceiver receptorDatos = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only the details-loaded action updates the view, but the receiver unregisters itself
            // after any broadcast it receives. Each registration in cargarDatos therefore serves
            // one delivery.
            if(intent.getAction().equals(AppMediador.AVISO_DETALLES_PERSONA_CIRCULO_CARGADOS)){
                AppMediador.getInstance().getVistaDetallePersonaMiCirculo().setInformacion();
            }
            AppMediador.getInstance().unRegisterReceiver(this);
        }
    };

    @Override
    public void tratarEditar() {
    }

    /**
     * Sends a GET to the member's removal endpoint with the bearer token. Success shows alert 2.
     * Every error, whatever its status, removes the progress indicator and shows alert 5, and no
     * token refresh is attempted on this path.
     */
    @Override
    public void tratarDarDeBaja(int id) {
        StringRequest peticionDarBaja = new StringRequest(Request.Method.GET, "https://api.service.example/api/v1/users/"+Integer.toString(id)+"/baja", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                AppMediador.getInstance().getVistaDetallePersonaMiCirculo().mostrarAlerta(2);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                Log.v("responde", "no responde");
                AppMediador.getInstance().getVistaDetallePersonaMiCirculo().eliminarProgreso();
                AppMediador.getInstance().getVistaDetallePersonaMiCirculo().mostrarAlerta(5);
                VolleyLog.d(TAG, "Error: " + error.getMessage());
            }
        })
        {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();

                headers.put("Authorization", "Bearer " + AppMediador.getInstance().getModelo().getAccess_token());

                return headers;
            }
        };

        AppMediador.getInstance().addToRequestQueue(peticionDarBaja, tag_peticion_dar_baja_persona_mi_circulo);
    }

    @Override
    public void cargarDatos(int id) {
        // The id is stored before the request goes out, so the 401 handler can repeat the request
        // for this member.
        idPersona= id;
        JsonObjectRequest peticionJsonDetallePersonaMiCirculo = new JsonObjectRequest(Request.Method.GET,"https://api.service.example/api/v1/users/" + Integer.toString(id) + "/circulo/miembro",null,new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.v("responde","responde2");
                // The receiver is registered before the model receives the response, so it is
                // already listening when the model processes the data and announces that the
                // details are loaded.
                AppMediador.getInstance().registerReceiver(receptorDatos,
                                                           new String[]{AppMediador.AVISO_DETALLES_PERSONA_CIRCULO_CARGADOS});
                AppMediador.getInstance().getModelo().cargarDatosMiembroCirculo(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.v("responde","no responde");
                // Timeouts and connection failures show alert 10 straight away, without looking at
                // any status code.
                if (error instanceof TimeoutError || error instanceof NoConnectionError) {
                    AppMediador.getInstance().getVistaDetallePersonaMiCirculo().mostrarAlerta(10);
                } else {
                    // networkResponse can be null for other errors too, so it is checked before
                    // its status is read. Example: a 401 leads to refrescarToken, and a successful
                    // refresh then calls cargarDatos(idPersona) again. A 500, or an error with no
                    // response, shows alert 10 instead.
                    NetworkResponse errorNetworkResponse = error.networkResponse;
                    if (errorNetworkResponse != null && errorNetworkResponse.statusCode == 401) {
                        refrescarToken();
                    } else {
                        AppMediador.getInstance().getVistaDetallePersonaMiCirculo().mostrarAlerta(10);
                    }
                }
                VolleyLog.d(TAG, "Error: " + error.getMessage());
            }
        })
        {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();

                headers.put("Authorization", "Bearer " + AppMediador.getInstance().getModelo().getAccess_token());

                return headers;
            }
        };

        AppMediador.getInstance().addToRequestQueue(peticionJsonDetallePersonaMiCirculo, tag_peticion_detalle_persona_mi_icrculo);
    }

    /**
     * Posts a refresh_token grant to the OAuth token endpoint. model.refreshToken parses the reply
     * and returns whether it succeeded. Only a true result repeats the detail request; a false
     * result makes no further call here.
     */
    private void refrescarToken(){
        StringRequest peticionRefresh = new StringRequest(Request.Method.POST,
                "https://api.service.example/oauth/v2/token",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        if (AppMediador.getInstance().getModelo().refreshToken(response)) {
                            cargarDatos(idPersona);
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A failed refresh removes the progress indicator and shows the same alert 10 used
                // for a failed detail load.
                AppMediador.getInstance().getVistaDetallePersonaMiCirculo().eliminarProgreso();
                AppMediador.getInstance().getVistaDetallePersonaMiCirculo().mostrarAlerta(10);
                VolleyLog.d(TAG, "Error: " + error.getMessage());
            }

        }){
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<>();
                // Volley's StringRequest sends the map from getParams as the POST body, so the
                // body is form-encoded to match this header.
                headers.put("Content-Type", "application/x-www-form-urlencoded");
                return headers;
            }

            @Override
            protected Map<String, String> getParams()
            {
                // Holds the client credentials, the grant type and the model's current refresh
                // token. The token is read when Volley builds the body, so it is the value stored
                // at send time.
                Map<String, String>  params = new HashMap<>();

                params.put("client_id", "CLIENT_ID_PLACEHOLDER");
                params.put("client_secret", "CLIENT_SECRET_PLACEHOLDER");
                params.put("grant_type", "refresh_token");
                params.put("refresh_token", AppMediador.getInstance().getModelo().getRefresh_token());

                return params;
            }
        };

        AppMediador.getInstance().addToRequestQueue(peticionRefresh, tag_refrescar_token);
    }

    @Override
    public void lanzarMenuLateral() {
        // Opens the drawer from the left edge and then attaches the click listener. Each call
        // replaces the previous listener on the list.
        AppMediador.getInstance().getVistaDetallePersonaMiCirculo().getListaMenuLateralLayout().openDrawer(Gravity.LEFT); //open drawer
        escucharMenuLateral();
    }

    @Override
    public void escucharMenuLateral() {
        ListView listaMenuLateral = AppMediador.getInstance().getVistaDetallePersonaMiCirculo().getListaMenuLateral();

        listaMenuLateral.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // The cases match menu row positions. Row 0 only closes the drawer, and row 1 or
                // any position not listed does nothing. Rows 2, 4, 5 and 6 all follow the same
                // order: close the drawer, launch the target with this view as the origin, then
                // call destruirVista on this detail view and on the circle list view.
                switch (position){
                    case 0:
                        AppMediador.getInstance().getVistaDetallePersonaMiCirculo().getListaMenuLateralLayout().closeDrawers();
                        break;
                    case 2:
                        AppMediador.getInstance().getVistaDetallePersonaMiCirculo().getListaMenuLateralLayout().closeDrawers();
                        AppMediador.getInstance().launchActivity(AppMediador.getInstance().getVistaParaDetalleMiPerfil(),AppMediador.getInstance().getVistaDetallePersonaMiCirculo(), null);
                        AppMediador.getInstance().getVistaDetallePersonaMiCirculo().destruirVista();
                        AppMediador.getInstance().getVistaPersonasMiCirculo().destruirVista();
                        break;
                    case 3:
                        // For the circle list row, the existing list view is torn down before a
                        // new list screen is launched, and this detail view is torn down
                        // afterwards.
                        AppMediador.getInstance().getVistaPersonasMiCirculo().destruirVista();
                        AppMediador.getInstance().getVistaDetallePersonaMiCirculo().getListaMenuLateralLayout().closeDrawers();
                        AppMediador.getInstance().launchActivity(AppMediador.getInstance().getVistaParaPersonasMiCirculo(),AppMediador.getInstance().getVistaDetallePersonaMiCirculo(), null);
                        AppMediador.getInstance().getVistaDetallePersonaMiCirculo().destruirVista();
                        break;
                    case 4:
                        AppMediador.getInstance().getVistaDetallePersonaMiCirculo().getListaMenuLateralLayout().closeDrawers();
                        AppMediador.getInstance().launchActivity(AppMediador.getInstance().getVistaParaRankingGDA(),AppMediador.getInstance().getVistaDetallePersonaMiCirculo(), null);
                        AppMediador.getInstance().getVistaDetallePersonaMiCirculo().destruirVista();
                        AppMediador.getInstance().getVistaPersonasMiCirculo().destruirVista();
                        break;
                    case 5:
                        AppMediador.getInstance().getVistaDetallePersonaMiCirculo().getListaMenuLateralLayout().closeDrawers();
                        AppMediador.getInstance().launchActivity(AppMediador.getInstance().getVistaParaRankingMiCirculo(),AppMediador.getInstance().getVistaDetallePersonaMiCirculo(), null);
                        AppMediador.getInstance().getVistaDetallePersonaMiCirculo().destruirVista();
                        AppMediador.getInstance().getVistaPersonasMiCirculo().destruirVista();
                        break;
                    case 6:
                        AppMediador.getInstance().getVistaDetallePersonaMiCirculo().getListaMenuLateralLayout().closeDrawers();
                        AppMediador.getInstance().launchActivity(AppMediador.getInstance().getVistaParaMensajesEnviados(),AppMediador.getInstance().getVistaDetallePersonaMiCirculo(), null);
                        AppMediador.getInstance().getVistaDetallePersonaMiCirculo().destruirVista();
                        AppMediador.getInstance().getVistaPersonasMiCirculo().destruirVista();
                        break;
                    case 7:
                        AppMediador.getInstance().getVistaDetallePersonaMiCirculo().getListaMenuLateralLayout().closeDrawers();
                        // The options row launches its screen without calling destruirVista on
                        // this view or on the list view, unlike the other navigation rows.
                        AppMediador.getInstance().launchActivity(AppMediador.getInstance().getVistaParaOpciones(),AppMediador.getInstance().getVistaDetallePersonaMiCirculo(), null);
                        break;
                    case 8:
                        // Here the circle list and brand views are destroyed first, when they
                        // exist, and they are destroyed a second time further
                        // down.
                        if(AppMediador.getInstance().getVistaPersonasMiCirculo()!=null){
                            AppMediador.getInstance().getVistaPersonasMiCirculo().destruirVista();
                        }
                        if(AppMediador.getInstance().getVistaMarcas()!=null){
                            AppMediador.getInstance().getVistaMarcas().destruirVista();
                        }
                        // Logout order: clear the stored tokens through this view, close the
                        // drawer, call setSiempreLogeado, then launch the unregistered-user screen
                        // with this view as the origin.
                        AppMediador.getInstance().getVistaDetallePersonaMiCirculo().eliminarTokens();
                        AppMediador.getInstance().getVistaDetallePersonaMiCirculo().getListaMenuLateralLayout().closeDrawers();
                        AppMediador.getInstance().setSiempreLogeado();
                        AppMediador.getInstance().launchActivity(AppMediador.getInstance().getVistaParaUsuarioNoRegistrado(),AppMediador.getInstance().getVistaDetallePersonaMiCirculo(), null);
                        // Each remaining view is checked for null because a screen that was never
                        // opened has no instance to tear down. This detail view is handled last,
                        // after the new screen has been launched from it.
                        if(AppMediador.getInstance().getVistaCreandoNuevoEnCirculo()!=null){
                            AppMediador.getInstance().getVistaCreandoNuevoEnCirculo().destruirVista();
                        }
                        if(AppMediador.getInstance().getVistaDetalleCampana()!=null){
                            AppMediador.getInstance().getVistaDetalleCampana().destruirVista();
                        }
                        if(AppMediador.getInstance().getVistaDetalleMensaje()!=null){
                            AppMediador.getInstance().getVistaDetalleMensaje().destruirVista();
                        }
                        if(AppMediador.getInstance().getVistaDetalleMiPerfil()!=null){
                            AppMediador.getInstance().getVistaDetalleMiPerfil().destruirVista();
                        }
                        if(AppMediador.getInstance().getVistaDetallesModelo()!=null){
                            AppMediador.getInstance().getVistaDetallesModelo().destruirVista();
                        }
                        if(AppMediador.getInstance().getVistaEnvioDatosCliente()!=null){
                            AppMediador.getInstance().getVistaEnvioDatosCliente().destruirVista();
                        }
                        if(AppMediador.getInstance().getVistaEstadisticasPersonaGDA()!=null){
                            AppMediador.getInstance().getVistaEstadisticasPersonaGDA().destruirVista();
                        }
                        if(AppMediador.getInstance().getVistaMensajesEnviados()!=null){
                            AppMediador.getInstance().getVistaMensajesEnviados().destruirVista();
                        }
                        if(AppMediador.getInstance().getVistaModelosMarca()!=null){
                            AppMediador.getInstance().getVistaModelosMarca().destruirVista();
                        }
                        if(AppMediador.getInstance().getVistaPersonasMiCirculo()!=null){
                            AppMediador.getInstance().getVistaPersonasMiCirculo().destruirVista();
                        }
                        if(AppMediador.getInstance().getVistaRankingGDA()!=null){
                            AppMediador.getInstance().getVistaRankingGDA().destruirVista();
                        }
                        if(AppMediador.getInstance().getVistaRankingMiCirculo()!=null){
                            AppMediador.getInstance().getVistaRankingMiCirculo().destruirVista();
                        }
                        if(AppMediador.getInstance().getVistaSubCategoriaUno()!=null){
                            AppMediador.getInstance().getVistaSubCategoriaUno().destruirVista();
                        }
                        if(AppMediador.getInstance().getVistaSubCategoriaDos()!=null){
                            AppMediador.getInstance().getVistaSubCategoriaDos().destruirVista();
                        }
                        if(AppMediador.getInstance().getVistaMarcas()!=null){
                            AppMediador.getInstance().getVistaMarcas().destruirVista();
                        }
                        if(AppMediador.getInstance().getVistaDetallePersonaMiCirculo()!=null){
                            AppMediador.getInstance().getVistaDetallePersonaMiCirculo().destruirVista();
                        }

                        break;
                }
            }
        });
    }

    @Override
    public void tratarPreferencias(){
        // Reads the language chosen by the user from the private preferences file. When the key is
        // missing, the default "NULL" matches no case and falls to the Spanish default.
        SharedPreferences perfil = AppMediador.getInstance().getSharedPreferences("ixsatra_pref", Context.MODE_PRIVATE);
        String idiomaElegido =  perfil.getString(AppMediador.IDIOMA_SELECCIONADO_POR_USUARIO, "NULL");
        int versionOS = Build.VERSION.SDK_INT;
        Locale nuevoIdioma;
        // Example: "English" gives Locale("en", "EN"), "Español" gives Locale("es", "ES"), and any
        // other stored value, including the "NULL" default, also gives Locale("es", "ES"). Both
        // branches of the SDK 21 check build the same locale in every case.
        switch (idiomaElegido){
            case "English": {
                // From API 21 the language and country are passed as separate arguments. Older
                // versions are given the same two separate arguments.
                if (versionOS >= 21) {
                    nuevoIdioma = new Locale("en", "EN");
                } else {
                    nuevoIdioma = new Locale("en", "EN");
                }
                break;
            }
            case "Espa\u00f1ol": {
                if (versionOS >= 21) {
                    nuevoIdioma = new Locale("es", "ES");
                } else {
                    nuevoIdioma = new Locale("es", "ES");
                }
                break;
            }
            default: {
                if (versionOS >= 21) {
                    nuevoIdioma = new Locale("es", "ES");
                } else {
                    nuevoIdioma = new Locale("es", "ES");
                }
                break;
            }
        }
        // The JVM default locale is set first, then a new Configuration holding only this locale
        // is applied to the application's resources, so later resource lookups resolve strings for
        // the chosen language.
        Locale.setDefault(nuevoIdioma);

        Configuration config = new Configuration();

        config.locale = nuevoIdioma;

        AppMediador.getInstance().getApplicationContext().getResources().updateConfiguration(config, null);
    }//tratarPreferencias
}
