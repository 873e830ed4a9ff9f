/*
 * Presenter for the GDA ranking screen: it sends authenticated Volley requests for the ranking
 * list and its dates, passes each JSON response to the model held by the AppMediador singleton,
 * and waits for a model broadcast before filling the view. Each path runs request, then onResponse
 * registers receptorDatos for one action and loads the model, then receptorDatos updates the view
 * and unregisters itself. A 401 on the dates request starts refrescarToken, which reissues
 * cargarFechas once the model accepts the new token. It also handles side-drawer navigation and
 * logout, and applies the saved language choice to the app's resources.
 */
package com.ixsatra.sf.ixsatra_android.presentador;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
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

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

/**
 * Keeps no screen data of its own; model and view are fetched again from AppMediador.getInstance()
 * inside each callback, so a callback sees whatever view instance is current when it runs.
 */
public class PresentadorRankingGDA implements IPresentadorRankingGDA {

    /**
     * Used as the VolleyLog tag in every error listener below.
     */
    private String TAG = PresentadorRankingGDA.class.getSimpleName();
    /**
     * Passed with both ranking requests and the dates request to addToRequestQueue; the token
     * refresh is queued under its own tag instead.
     */
    private String tag_peticion_ranking_gda = "peticion_ranking_gda";
    private String tag_refrescar_token = "refrescar_token";


    @Override
    public void mostrarDetallesPersona(int persona) {
        Bundle extras = new Bundle();
        extras.putInt("idPersona",persona);
        AppMediador.getInstance().launchActivity(AppMediador.getInstance().getVistaParaEstadisticasPersonaGDA(),
                AppMediador.getInstance().getVistaRankingGDA(),extras);
    }

    @Override
    public void mostrarPersonas(String fecha) {
        String urlRanking = "https://services.app.example/api/v1/users/"+fecha+"/gs/0/d/a/ranking";

        // A null JSON body makes Volley send this as a GET; the listeners are called back on the
        // main thread.
        JsonObjectRequest peticionJsonRankingGDA = new JsonObjectRequest(urlRanking,null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        //Registramos el receptor de broadcast
                        AppMediador.getInstance().registerReceiver(receptorDatos
                                , new String[]{AppMediador.AVISO_RANKING_GDA_CARGADO});
                        // The receiver is registered before the model loads so that an
                        // AVISO_RANKING_GDA_CARGADO broadcast raised during or after loading has a
                        // listener; receptorDatos removes itself after one broadcast, so each
                        // response must register it again.
                        AppMediador.getInstance().getModelo().cargarRanking(response);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Unlike cargarFechas, this listener never attempts a token refresh on 401; any
                // failure ends with alert 10.
                if(error instanceof TimeoutError || error instanceof NoConnectionError)
                    AppMediador.getInstance().getVistaRankingGDA().mostrarAlerta(10);
                else
                    AppMediador.getInstance().getVistaRankingGDA().mostrarAlerta(10);
                VolleyLog.d(TAG, "Error: " + error.getMessage());
            }
        }){
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Authorization","Bearer "+ AppMediador.getInstance().getModelo().getAccess_token());
                return headers;
            }
        };

        AppMediador.getInstance().addToRequestQueue(peticionJsonRankingGDA,tag_peticion_ranking_gda);

    }


    @Override
    public void mostrarPersonas(String fecha, String nombre) {
        if(fecha.equals("Todos") || fecha.equals("All")) fecha= "0";

        // An empty name also becomes "0", so mostrarPersonas("All", "") asks for the same path as
        // mostrarPersonas("0").
        if(nombre.length()<=0) nombre = "0";
        // Preset to "0" so the URL still carries the no-name value if encoding throws; UTF-8 is a
        // charset every Java platform must support, so the catch is not expected to run.
        String nombreEnUTF = "0";
        try {
            // URLEncoder applies form encoding: "José Luis" becomes "Jos%C3%A9+Luis", with the
            // space turned into a plus sign.
            nombreEnUTF = URLEncoder.encode(nombre,"utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // Example: fecha "5", nombre "Ana" gives the path users/5/gs/Ana/d/a/ranking.
        String urlRanking = "https://services.app.example/api/v1/users/"+fecha+"/gs/"+
                nombreEnUTF +"/d/a/ranking";

        JsonObjectRequest peticionJsonRankingGDA = new JsonObjectRequest(urlRanking,null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        //Registramos el receptor de broadcast
                        AppMediador.getInstance().registerReceiver(receptorDatos
                                , new String[]{AppMediador.AVISO_RANKING_GDA_CARGADO});
                        AppMediador.getInstance().getModelo().cargarRanking(response);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Every failure here shows alert 10 with no refresh, the same as the one-argument
                // overload.
                if(error instanceof TimeoutError || error instanceof NoConnectionError){
                    AppMediador.getInstance().getVistaRankingGDA().mostrarAlerta(10);
                } else
                    AppMediador.getInstance().getVistaRankingGDA().mostrarAlerta(10);
                VolleyLog.d(TAG, "Error: " + error.getMessage());
            }
        }){
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                // The header is rebuilt on each send from the model's current access token.
                headers.put("Authorization","Bearer "+ AppMediador.getInstance().getModelo().getAccess_token());
                return headers;
            }
        };

        AppMediador.getInstance().addToRequestQueue(peticionJsonRankingGDA,tag_peticion_ranking_gda);
    }


    /**
     * Loads the dates for the screen's spinner; the path segment that holds a date in the ranking
     * requests holds the logged-in user's numeric id here.
     */
    @Override
    public void cargarFechas() {
        String urlFechas = "https://services.app.example/api/v1/users/"
                +Integer.toString(AppMediador.getInstance().getModelo().getIdUsuario())+"/gs/0/d/a/ranking";
        JsonObjectRequest peticionJsonFechaRanking = new JsonObjectRequest(urlFechas,null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        //Registramos el receptor de broadcast
                        AppMediador.getInstance().registerReceiver(receptorDatos
                                , new String[]{AppMediador.AVISO_FECHAS_RANKING_GDA_CARGADAS});
                        // Registration again comes before the model call, this time for
                        // AVISO_FECHAS_RANKING_GDA_CARGADAS, which receptorDatos answers by
                        // filling the dates spinner.
                        AppMediador.getInstance().getModelo().cargarFechaInicialRanking(response);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Timeouts and missing connections carry no HTTP status, so they go straight to
                // the alert with no refresh attempt.
                if (error instanceof TimeoutError || error instanceof NoConnectionError)
                    AppMediador.getInstance().getVistaRankingGDA().mostrarAlerta(10);
                else {
                    //Ya que se necesitan obtener las fechas en esta vista, el error 401 se maneja siempre en esta primera llamada
                    //y aqui refrescaremos el token.
                    NetworkResponse response = error.networkResponse;
                    // networkResponse can be null for errors that produced no HTTP reply, so it is
                    // checked before its status is read; only 401 leads to a refresh, and any
                    // other status shows the alert.
                    if (response != null && response.statusCode == 401) {
                        // No alert here: success is signalled later by cargarFechas being run
                        // again, and failure by refrescarToken's own error listener.
                        refrescarToken();
                    }else{
                        AppMediador.getInstance().getVistaRankingGDA().mostrarAlerta(10);
                    }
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
        AppMediador.getInstance().addToRequestQueue(peticionJsonFechaRanking,tag_peticion_ranking_gda);
    }


    /**
     * Posts a refresh_token grant to the OAuth token endpoint; the model's refreshToken parses the
     * reply and returns whether it was accepted.
     */
    private void refrescarToken(){
        StringRequest peticionRefresh = new StringRequest(Request.Method.POST,"https://services.app.example/oauth/v2/token",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        //Si el token se refresca correctamente, se vuelven a cargar las fechas
                        if (AppMediador.getInstance().getModelo().refreshToken(response)) {
                            // The repeated request's getHeaders reads the token at send time, so
                            // it carries the newly stored access token; if refreshToken returns
                            // false, nothing further happens.
                            cargarFechas();
                        }

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                //Si tras un error 401 tambien falla el refresco del token, se elimina el proceso y se avisa al usuario
                AppMediador.getInstance().getVistaRankingGDA().eliminarProceso();
                AppMediador.getInstance().getVistaRankingGDA().mostrarAlerta(10);
                VolleyLog.d(TAG, "Error: " + error.getMessage());
            }
        }){
            @Override
            public Map<String,String> getHeaders() throws AuthFailureError {
                // Volley builds the POST body from getParams as form-encoded pairs, and this
                // header matches that body type.
                Map<String, String> params = new HashMap<String, String>();
                params.put("Content-Type","application/x-www-form-urlencoded");
                return params;
            }
            @Override
            protected Map<String, String> getParams(){
                Map<String, String> params = new HashMap<String, String>();
                params.put("client_id","YOUR_CLIENT_ID");
                params.put("client_secret","YOUR_CLIENT_SECRET");
                params.put("grant_type","refresh_token");
                // The refresh token is read from the model when the request is sent.
                params.put("refresh_token",AppMediador.getInstance().getModelo().getRefresh_token());
                return params;
            }
        };

        // A separate tag keeps the refresh apart from the ranking requests queued under
        // tag_peticion_ranking_gda.
        AppMediador.getInstance().addToRequestQueue(peticionRefresh,tag_refrescar_token);
    }




    /**
     * One receiver is shared by the ranking and dates requests; it branches on the intent action,
     * and because it unregisters itself after each broadcast, every onResponse above must register
     * it again.
     */
    private BroadcastReceiver receptorDatos = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The spinner setup reads its dates from the model, which cargarFechaInicialRanking
            // has already filled.
            if(intent.getAction().equals(AppMediador.AVISO_FECHAS_RANKING_GDA_CARGADAS)){
                AppMediador.getInstance().getVistaRankingGDA().setSpinnerFechas();
            }else if(intent.getAction().equals(AppMediador.AVISO_RANKING_GDA_CARGADO)){
                // The list is taken from the model at broadcast time, so it holds whatever
                // cargarRanking stored last.
                AppMediador.getInstance().getVistaRankingGDA().setListaRanking(
                        AppMediador.getInstance().getModelo().getRanking());
            }
            //Desregistramos el receptor
            AppMediador.getInstance().unRegisterReceiver(this);
        }
    };

    @Override
    public void lanzarMenuLateral() {
        // The drawer opens from the left edge, and the item listener is attached afterwards.
        AppMediador.getInstance().getVistaRankingGDA().getListaMenuLateralLayout().openDrawer(Gravity.LEFT);
        // setOnItemClickListener replaces any earlier listener, so opening the drawer again does
        // not stack handlers.
        escucharMenuLateral();
    }

    @Override
    public void escucharMenuLateral() {
        ListView listaMenuLateral = AppMediador.getInstance().getVistaRankingGDA().getListaMenuLateral();
        listaMenuLateral.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions 0 and 4 only close the drawer; 2, 3, 5 and 6 open another screen and
                // then destroy this one; 7 opens options and keeps this screen; 8 logs out; 1 and
                // any other position do nothing.
                switch (position){
                    case 0:
                        AppMediador.getInstance().getVistaRankingGDA().getListaMenuLateralLayout().closeDrawers();
                        break;
                    case 2:
                        AppMediador.getInstance().getVistaRankingGDA().getListaMenuLateralLayout().closeDrawers();
                        AppMediador.getInstance().launchActivity(AppMediador.getInstance().getVistaParaDetalleMiPerfil(),
                                AppMediador.getInstance().getVistaRankingGDA(),null);
                        // This view is passed to launchActivity as the origin, so it is destroyed
                        // only after the launch call returns.
                        AppMediador.getInstance().getVistaRankingGDA().destruirVista();
                        break;
                    case 3:
                        AppMediador.getInstance().getVistaRankingGDA().getListaMenuLateralLayout().closeDrawers();
                        AppMediador.getInstance().launchActivity(AppMediador.getInstance().getVistaParaPersonasMiCirculo(),
                                AppMediador.getInstance().getVistaRankingGDA(),null);
                        AppMediador.getInstance().getVistaRankingGDA().destruirVista();
                        break;
                    case 4:
                        AppMediador.getInstance().getVistaRankingGDA().getListaMenuLateralLayout().closeDrawers();
                        break;
                    case 5:
                        AppMediador.getInstance().getVistaRankingGDA().getListaMenuLateralLayout().closeDrawers();
                        AppMediador.getInstance().launchActivity(AppMediador.getInstance().getVistaParaRankingMiCirculo(),
                                AppMediador.getInstance().getVistaRankingGDA(),null);
                        AppMediador.getInstance().getVistaRankingGDA().destruirVista();
                        break;
                    case 6:
                        AppMediador.getInstance().getVistaRankingGDA().getListaMenuLateralLayout().closeDrawers();
                        AppMediador.getInstance().launchActivity(AppMediador.getInstance().getVistaParaMensajesEnviados(),
                                AppMediador.getInstance().getVistaRankingGDA(),null);
                        AppMediador.getInstance().getVistaRankingGDA().destruirVista();
                        break;
                    case 7:
                        AppMediador.getInstance().getVistaRankingGDA().getListaMenuLateralLayout().closeDrawers();
                        AppMediador.getInstance().launchActivity(AppMediador.getInstance().getVistaParaOpciones(),
                                AppMediador.getInstance().getVistaRankingGDA(),null);
                        // No destruirVista here, unlike the other navigation cases, so the ranking
                        // screen stays alive under the options screen.
                        break;
                    case 8:
                        //eliminar los tokens y cerrar la vista
                        if (AppMediador.getInstance().getVistaMarcas() != null) AppMediador.getInstance().getVistaMarcas().destruirVista();
                        // Token removal goes through this view's eliminarTokens before the
                        // not-registered screen is launched from it.
                        AppMediador.getInstance().getVistaRankingGDA().eliminarTokens();

                        AppMediador.getInstance().getVistaRankingGDA().getListaMenuLateralLayout().closeDrawers();

                        AppMediador.getInstance().setSiempreLogeado();

                        // The launch has to come before the destroy calls below because it uses
                        // the ranking view as its origin.
                        AppMediador.getInstance().launchActivity(AppMediador.getInstance().getVistaParaUsuarioNoRegistrado(),
                                AppMediador.getInstance().getVistaRankingGDA(),null);

                        // Each getter may return null when that screen is not open, so every
                        // destroy call is guarded; the brands view is checked again further down.
                        if(AppMediador.getInstance().getVistaCreandoNuevoEnCirculo()!=null) AppMediador.getInstance().getVistaCreandoNuevoEnCirculo().destruirVista();
                        if(AppMediador.getInstance().getVistaDetalleCampana()!=null) AppMediador.getInstance().getVistaDetalleCampana().destruirVista();
                        if(AppMediador.getInstance().getVistaDetalleMensaje()!=null) AppMediador.getInstance().getVistaDetalleMensaje().destruirVista();
                        if(AppMediador.getInstance().getVistaDetalleMiPerfil()!=null) AppMediador.getInstance().getVistaDetalleMiPerfil().destruirVista();
                        if(AppMediador.getInstance().getVistaDetallePersonaMiCirculo()!=null) AppMediador.getInstance().getVistaDetallePersonaMiCirculo().destruirVista();
                        if(AppMediador.getInstance().getVistaDetallesModelo()!=null) AppMediador.getInstance().getVistaDetallesModelo().destruirVista();
                        if(AppMediador.getInstance().getVistaEnvioDatosCliente()!=null) AppMediador.getInstance().getVistaEnvioDatosCliente().destruirVista();
                        if(AppMediador.getInstance().getVistaEstadisticasPersonaGDA()!=null) AppMediador.getInstance().getVistaEstadisticasPersonaGDA().destruirVista();
                        if(AppMediador.getInstance().getVistaMensajesEnviados()!=null) AppMediador.getInstance().getVistaMensajesEnviados().destruirVista();
                        if(AppMediador.getInstance().getVistaModelosMarca()!=null) AppMediador.getInstance().getVistaModelosMarca().destruirVista();
                        if(AppMediador.getInstance().getVistaPersonasMiCirculo()!=null) AppMediador.getInstance().getVistaPersonasMiCirculo().destruirVista();
                        if(AppMediador.getInstance().getVistaSubCategoriaUno()!=null) AppMediador.getInstance().getVistaSubCategoriaUno().destruirVista();
                        if(AppMediador.getInstance().getVistaSubCategoriaDos()!=null) AppMediador.getInstance().getVistaSubCategoriaDos().destruirVista();
                        if(AppMediador.getInstance().getVistaRankingMiCirculo()!=null) AppMediador.getInstance().getVistaRankingMiCirculo().destruirVista();
                        if(AppMediador.getInstance().getVistaMarcas()!=null) AppMediador.getInstance().getVistaMarcas().destruirVista();
                        // This screen is destroyed last, after every other open view.
                        if(AppMediador.getInstance().getVistaRankingGDA()!=null) AppMediador.getInstance().getVistaRankingGDA().destruirVista();
                        break;
                }
            }
        });
    }

    /**
     * Example: a stored "English" gives idiomaValor 1 and the en/EN locale; "Español" gives 0; any
     * other value, including the "NULL" default returned when nothing is stored, gives -1 and
     * falls to the Spanish default.
     */
    @Override
    public void tratarPreferencias() {
        //En primer lugar obtenemos el valor para saber si debemos obtener las preferencias del
        //sistema o las del usuario
        SharedPreferences sharedPref = AppMediador.getInstance().getSharedPreferences(
                "ixsatra_pref", Context.MODE_PRIVATE);
        // "NULL" is a plain default string, so an unset preference lands in the default branch
        // below.
        String settingUsr = sharedPref.getString(AppMediador.IDIOMA_SELECCIONADO_POR_USUARIO,"NULL");


        int idiomaValor = -1;
        switch (settingUsr){
            case "Español":
                idiomaValor = 0;
                break;
            case "English":
                idiomaValor = 1;
                break;
        }

        Locale locale;
        int osVersion = Build.VERSION.SDK_INT;

        switch (idiomaValor) {
            case 0:
                // From Lollipop on, language and country are passed separately. Older versions
                // are given language and country separately as well.
                if (osVersion >= Build.VERSION_CODES.LOLLIPOP) {
                    locale = new Locale("es", "ES");
                } else{
                    locale = new Locale("es", "ES");
                }
                break;
            case 1:
                if (osVersion >= Build.VERSION_CODES.LOLLIPOP) {
                    locale = new Locale("en", "EN");
                } else{
                    locale = new Locale("en", "EN");
                }
                break;
            default:
                if (osVersion >= Build.VERSION_CODES.LOLLIPOP) {
                    locale = new Locale("es", "ES");
                } else{
                    locale = new Locale("es", "ES");
                }
                break;
        }
        // Locale.setDefault changes the JVM default used for formatting, while updateConfiguration
        // points the application resources at the chosen language; views already on screen keep
        // their text until they are recreated.
        Locale.setDefault(locale);
        // A fresh Configuration is filled with only the locale before being passed to
        // updateConfiguration.
        Configuration config = new Configuration();
        config.locale = locale;
        AppMediador.getInstance().getApplicationContext().getResources().updateConfiguration(config, null);
    }
}
