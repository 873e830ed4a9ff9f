/*
 * Presenter logic that sends every network call through the AppMediador singleton's Volley queue
 * and pushes the results into the model and the detail view it exposes. The two authorized
 * requests read the bearer token from the model when the request is sent. On a 401 they hand off
 * to refrescarToken, which captures the pending case and id and posts a refresh_token grant. It
 * reruns the matching public method only after the model accepts the new token. Opening the side
 * menu also attaches its item listener, and tratarPreferencias turns the stored language name into
 * the default locale and the application's resource configuration.
 */
package com.ixsatra.sf.ixsatra_android.presentador;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Build;
import android.preference.PreferenceManager;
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
import com.ixsatra.sf.ixsatra_android.modelo.DatosDetalleIxsatra;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

/**
 * Presenter for the message detail screen. It loads the ixsatra list, marks a ixsatra as viewed,
 * drives the side menu and applies the saved language. idIxsatra and caseRefresh are shared by both
 * requests, and a token refresh replays the request that set them when the refresh started.
 */
public class PresentadorDetalleMensaje implements IPresentadorDetalleMensaje {

    /**
     * Used only as the VolleyLog tag for error messages.
     */
    private String TAG = PresentadorDetalleMensaje.class.getSimpleName();
    /**
     * Last id passed to either public request method. The list response handler reads it, and
     * refrescarToken copies it.
     */
    private int idIxsatra;
    /**
     * Labels passed to addToRequestQueue, one for each kind of request this presenter sends.
     */
    private String tag_peticion_detalles_ixsatra = "peticion_detalles_ixsatra";
    private String tag_peticion_viewed = "tag_peticion_viewed";
    private String tag_refrescar_token = "refrescar_token";
    /**
     * Holds "info" or "view" to name the method to rerun after a token refresh. It starts empty,
     * so a refresh that begins before either method has run reruns nothing, because neither equals
     * check matches.
     */
    private String caseRefresh = "";
    private DatosDetalleIxsatra detalles;

    private BroadcastReceiver receptorDatos = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(AppMediador.AVISO_DETALLES_IXSATRA_CARGADOS)) {
                AppMediador.getInstance().getVistaDetalleMensaje().setDatos(AppMediador.getInstance().getModelo().getDetallesIxsatra());
            }
            AppMediador.getInstance().unRegisterReceiver(this);
        }
    };

    @Override
    public void recuperarInformacionIxsatra(int id) {
        // Both fields are set before the request is built, so a 401 from this call is refreshed
        // with case "info" and this id.
        idIxsatra = id;
        caseRefresh = "info";
        // With a null body this JsonObjectRequest constructor sends a GET.
        JsonObjectRequest peticionJsonModelosWeengos = new JsonObjectRequest("https://services.sample.example/api/v1/users/0/weengos/0/mis", null,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {

                        // The model parses the whole list first, so getIxsatraById can then find
                        // the entry in it.
                        AppMediador.getInstance().getModelo().cargarListadoModelosWeengos(response);
                        // The id comes from the field rather than the parameter, so a later call
                        // made before this response arrives changes which ixsatra is shown.
                        AppMediador.getInstance().getVistaDetalleMensaje().showIxsatraDetails(AppMediador.getInstance().getModelo().getIxsatraById(PresentadorDetalleMensaje.this.idIxsatra));
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                Log.v("responde", "no responde");
                // Timeouts and lost connections end the progress display and show alert 10, the
                // same as any non-401 failure below.
                if (error instanceof TimeoutError || error instanceof NoConnectionError) {
                    AppMediador.getInstance().getVistaDetalleMensaje().eliminarProceso();
                    AppMediador.getInstance().getVistaDetalleMensaje().mostrarAlerta(10);
                } else {
                    // networkResponse is null when no HTTP reply arrived, so the null check keeps
                    // those errors in the generic alert branch.
                    NetworkResponse networkResponse = error.networkResponse;
                    if (networkResponse != null && networkResponse.statusCode == 401) {
                        // Set again here because detailIxsatraChecked may have changed the shared
                        // field after this request was sent.
                        caseRefresh = "info";
                        // If the refresh succeeds, recuperarInformacionIxsatra runs again. A server
                        // that keeps answering 401 after each successful refresh makes this loop
                        // without end.
                        refrescarToken();
                    } else {
                        AppMediador.getInstance().getVistaDetalleMensaje().eliminarProceso();
                        AppMediador.getInstance().getVistaDetalleMensaje().mostrarAlerta(10);
                    }
                }
            }
        }) {
            /**
             * Passing some request headers
             */
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // The token is read when Volley asks for headers at send time, so a rerun after a
                // refresh carries the new token.
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Authorization", "Bearer " + AppMediador.getInstance().getModelo().getAccess_token());
                return headers;
            }
        };
        AppMediador.getInstance().addToRequestQueue(peticionJsonModelosWeengos, tag_peticion_detalles_ixsatra);
    }

    private void refrescarToken(){
        // Copies are taken now so that later calls can't change which request gets rerun. Example:
        // a 401 for case "info" with id 7 starts a refresh. detailIxsatraChecked(9) then sets
        // "view" and 9 before the refresh answers. The rerun is still
        // recuperarInformacionIxsatra(7).
        final String caso = caseRefresh;
        final int idCaso = idIxsatra;
        StringRequest peticionRefresh = new StringRequest(Request.Method.POST, "https://services.sample.example/oauth/v2/token",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // The model stores the new token and returns a boolean. If it returns
                        // false, nothing is rerun, and neither eliminarProceso nor an alert is
                        // called.
                        if (AppMediador.getInstance().getModelo().refreshToken(response)){
                            // The two checks are separate ifs, but caso holds one value, so
                            // at most one request is replayed.
                            if (caso.equals("info")){
                                recuperarInformacionIxsatra(idCaso);
                            }
                            if (caso.equals("view")) {
                                detailIxsatraChecked(idCaso);
                            }
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A failed refresh always ends progress and shows alert 10, whichever case started
                // it. This includes the "view" case, whose own errors show nothing to the user.
                AppMediador.getInstance().getVistaDetalleMensaje().eliminarProceso();
                AppMediador.getInstance().getVistaDetalleMensaje().mostrarAlerta(10);
                VolleyLog.d(TAG, "Error: " + error.getMessage());
            }
        }) {

            /**
             * Passing some request headers
             */
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                // Matches the form encoding Volley uses for the getParams map in the POST body.
                headers.put("Content-Type", "application/x-www-form-urlencoded");
                return headers;
            }

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("client_id", "YOUR_CLIENT_ID");
                params.put("client_secret", "YOUR_CLIENT_SECRET");
                params.put("grant_type", "refresh_token");
                // The refresh token is read from the model when the body is built.
                params.put("refresh_token",AppMediador.getInstance().getModelo().getRefresh_token());

                return params;
            }
        };

        AppMediador.getInstance().addToRequestQueue(peticionRefresh, tag_refrescar_token);
    }

    @Override
    public void lanzarMenuLateral() {
        // The listener is attached on every open. setOnItemClickListener replaces the previous
        // one, so repeated opens don't stack handlers.
        AppMediador.getInstance().getVistaDetalleMensaje().getListaMenuLateralLayout().openDrawer(Gravity.LEFT);
        escucharMenuLateral();
    }

    @Override
    public void escucharMenuLateral() {
        ListView listaMenuLateral = AppMediador.getInstance().getVistaDetalleMensaje().getListaMenuLateral();
        listaMenuLateral.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position 1 has no case and falls to default, like any position above 8, so
                // clicking it does nothing.
                switch (position) {
                    case 0:
                        // Position 0 only closes the drawer.
                        AppMediador.getInstance().getVistaDetalleMensaje().getListaMenuLateralLayout().closeDrawers();
                        break;
                    case 2:
                        AppMediador.getInstance().getVistaDetalleMensaje().getListaMenuLateralLayout().closeDrawers();
                        // Items 2 to 5 close the drawer and launch their target first, then
                        // destroy this view and the sent-messages view.
                        AppMediador.getInstance().launchActivity(AppMediador.getInstance().getVistaParaDetalleMiPerfil(), AppMediador.getInstance().getVistaDetalleMensaje(), null);
                        AppMediador.getInstance().getVistaDetalleMensaje().destruirVista();
                        AppMediador.getInstance().getVistaMensajesEnviados().destruirVista();
                        break;
                    case 3:
                        AppMediador.getInstance().getVistaDetalleMensaje().getListaMenuLateralLayout().closeDrawers();
                        AppMediador.getInstance().launchActivity(AppMediador.getInstance().getVistaParaPersonasMiCirculo(), AppMediador.getInstance().getVistaDetalleMensaje(), null);
                        AppMediador.getInstance().getVistaDetalleMensaje().destruirVista();
                        AppMediador.getInstance().getVistaMensajesEnviados().destruirVista();
                        break;
                    case 4:
                        AppMediador.getInstance().getVistaDetalleMensaje().getListaMenuLateralLayout().closeDrawers();
                        AppMediador.getInstance().launchActivity(AppMediador.getInstance().getVistaParaRankingGDA(), AppMediador.getInstance().getVistaDetalleMensaje(), null);
                        AppMediador.getInstance().getVistaDetalleMensaje().destruirVista();
                        AppMediador.getInstance().getVistaMensajesEnviados().destruirVista();
                        break;
                    case 5:
                        AppMediador.getInstance().getVistaDetalleMensaje().getListaMenuLateralLayout().closeDrawers();
                        AppMediador.getInstance().launchActivity(AppMediador.getInstance().getVistaParaRankingMiCirculo(), AppMediador.getInstance().getVistaDetalleMensaje(), null);
                        AppMediador.getInstance().getVistaDetalleMensaje().destruirVista();
                        AppMediador.getInstance().getVistaMensajesEnviados().destruirVista();
                        break;
                    case 6:
                        // Unlike items 2 to 5, this item destroys the sent-messages view before
                        // the launch and this view after it.
                        AppMediador.getInstance().getVistaMensajesEnviados().destruirVista();
                        AppMediador.getInstance().getVistaDetalleMensaje().getListaMenuLateralLayout().closeDrawers();
                        AppMediador.getInstance().launchActivity(AppMediador.getInstance().getVistaParaMensajesEnviados(), AppMediador.getInstance().getVistaDetalleMensaje(), null);
                        AppMediador.getInstance().getVistaDetalleMensaje().destruirVista();
                        break;
                    case 7:
                        AppMediador.getInstance().getVistaDetalleMensaje().getListaMenuLateralLayout().closeDrawers();
                        // Item 7 destroys nothing, so this screen stays on the back stack behind
                        // the launched one.
                        AppMediador.getInstance().launchActivity(AppMediador.getInstance().getVistaParaOpciones(), AppMediador.getInstance().getVistaDetalleMensaje(), null);
                        break;
                    case 8:
                        // Item 8 clears the stored tokens through the view, calls
                        // setSiempreLogeado and launches the unregistered-user screen. It then
                        // destroys every view the mediator still holds, checking each one for null
                        // first.
                        AppMediador.getInstance().getVistaMensajesEnviados().destruirVista();
                        if (AppMediador.getInstance().getVistaMarcas() != null) AppMediador.getInstance().getVistaMarcas().destruirVista();
                        AppMediador.getInstance().getVistaDetalleMensaje().eliminarTokens();
                        AppMediador.getInstance().getVistaDetalleMensaje().getListaMenuLateralLayout().closeDrawers();
                        AppMediador.getInstance().setSiempreLogeado();
                        AppMediador.getInstance().launchActivity(AppMediador.getInstance().getVistaParaUsuarioNoRegistrado(), AppMediador.getInstance().getVistaDetalleMensaje(), null);
                        if (AppMediador.getInstance().getVistaCreandoNuevoEnCirculo() != null)
                            AppMediador.getInstance().getVistaCreandoNuevoEnCirculo().destruirVista();
                        if (AppMediador.getInstance().getVistaDetalleCampana() != null)
                            AppMediador.getInstance().getVistaDetalleCampana().destruirVista();
                        if (AppMediador.getInstance().getVistaDetalleMiPerfil() != null)
                            AppMediador.getInstance().getVistaDetalleMiPerfil().destruirVista();
                        if (AppMediador.getInstance().getVistaDetallePersonaMiCirculo() != null)
                            AppMediador.getInstance().getVistaDetallePersonaMiCirculo().destruirVista();
                        if (AppMediador.getInstance().getVistaDetallesModelo() != null)
                            AppMediador.getInstance().getVistaDetallesModelo().destruirVista();
                        if (AppMediador.getInstance().getVistaEnvioDatosCliente() != null)
                            AppMediador.getInstance().getVistaEnvioDatosCliente().destruirVista();
                        if (AppMediador.getInstance().getVistaEstadisticasPersonaGDA() != null)
                            AppMediador.getInstance().getVistaEstadisticasPersonaGDA().destruirVista();
                        if (AppMediador.getInstance().getVistaMensajesEnviados() != null)
                            AppMediador.getInstance().getVistaMensajesEnviados().destruirVista();
                        if (AppMediador.getInstance().getVistaModelosMarca() != null)
                            AppMediador.getInstance().getVistaModelosMarca().destruirVista();
                        if (AppMediador.getInstance().getVistaPersonasMiCirculo() != null)
                            AppMediador.getInstance().getVistaPersonasMiCirculo().destruirVista();
                        if (AppMediador.getInstance().getVistaRankingGDA() != null)
                            AppMediador.getInstance().getVistaRankingGDA().destruirVista();
                        if (AppMediador.getInstance().getVistaRankingMiCirculo() != null)
                            AppMediador.getInstance().getVistaRankingMiCirculo().destruirVista();
                        if (AppMediador.getInstance().getVistaSubCategoriaUno() != null)
                            AppMediador.getInstance().getVistaSubCategoriaUno().destruirVista();
                        if (AppMediador.getInstance().getVistaSubCategoriaDos() != null)
                            AppMediador.getInstance().getVistaSubCategoriaDos().destruirVista();
                        if (AppMediador.getInstance().getVistaMarcas() != null)
                            AppMediador.getInstance().getVistaMarcas().destruirVista();
                        if (AppMediador.getInstance().getVistaDetalleMensaje() != null)
                            AppMediador.getInstance().getVistaDetalleMensaje().destruirVista();
                        break;
                    default:
                        break;
                }
            }
        });
    }

    @Override
    public void tratarPreferencias() {
        SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(AppMediador.getInstance().getApplicationContext());
        // The language choice lives in the "ixsatra_pref" file. A missing value yields "NULL",
        // which matches neither case below.
        SharedPreferences sharedPref = AppMediador.getInstance().getSharedPreferences("ixsatra_pref", Context.MODE_PRIVATE);
        String opcion = sharedPref.getString(AppMediador.IDIOMA_SELECCIONADO_POR_USUARIO, "NULL");

        Locale locale;
        int osVersion = Build.VERSION.SDK_INT;

        int caseValue = -1;

        // A String switch compares with equals, so the stored name must match exactly, including
        // case. Any other text leaves caseValue at -1.
        switch (opcion) {
            case "Espa\u00f1ol":
                caseValue = 0;
                break;
            case "English":
                caseValue = 1;
                break;
        }

        switch (caseValue) {
            case 0:
                // Below API 21 the language and country are also passed separately to the
                // two-argument constructor.
                if (osVersion >= 21) {
                    locale = new Locale("es", "ES");
                } else {
                    locale = new Locale("es", "ES");
                }
                break;
            case 1:
                if (osVersion >= 21) {
                    // English is built with language "en" and country "EN".
                    locale = new Locale("en", "EN");
                } else {
                    locale = new Locale("en", "EN");
                }
                break;
            default:
                // An unknown or unset choice falls back to Spanish. For example, "NULL" gives
                // caseValue -1 and locale es_ES.
                if (osVersion >= 21) {
                    locale = new Locale("es", "ES");
                } else {
                    locale = new Locale("es", "ES");
                }
                break;
        }
        // Changes the JVM default locale that formatting and Locale-dependent calls use from now
        // on.
        Locale.setDefault(locale);

        // A new Configuration carrying this locale is applied to the application's resources. A
        // null DisplayMetrics argument is passed with it.
        Configuration config = new Configuration();
        config.locale = locale;

        AppMediador.getInstance().getApplicationContext().getResources().updateConfiguration(config, null);
    }

    /**
     * Sends a PATCH to mark the ixsatra as viewed. Success is only logged, and the response body is
     * not used.
     */
    @Override
    public void detailIxsatraChecked(int id) {
        // Set before sending, so a 401 from this PATCH is refreshed with case "view" and this id.
        caseRefresh = "view";
        idIxsatra=id;
        JsonObjectRequest peticionViewed = new JsonObjectRequest
                (Request.Method.PATCH, "https://services.sample.example/api/v1/weengos/"+Integer.toString(id), null, new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Log.v("responde", "viewed");
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.v("responde", "no responde");

                        // For timeouts and lost connections nothing happens beyond the log line
                        // below, and the mark is not resent.
                        if (error instanceof TimeoutError || error instanceof NoConnectionError) {
                        } else {
                            NetworkResponse networkResponse = error.networkResponse;
                            // Only a 401 triggers a refresh. Other HTTP errors are just logged.
                            if (networkResponse != null && networkResponse.statusCode == 401) {
                                caseRefresh = "view";
                                refrescarToken();
                            }
                        }
                        // Runs for every error, including the 401 path after the refresh has been
                        // queued.
                        VolleyLog.d(TAG, "Error: " + error.getMessage());
                    }
                }) {
            /**
             * Passing some request headers
             */
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                // Read at send time, like the header in recuperarInformacionIxsatra, so a rerun
                // after a refresh uses the new token.
                headers.put("Authorization", "Bearer " + AppMediador.getInstance().getModelo().getAccess_token());
                return headers;
            }
        };
        AppMediador.getInstance().addToRequestQueue(peticionViewed, tag_peticion_viewed);
    }

}
