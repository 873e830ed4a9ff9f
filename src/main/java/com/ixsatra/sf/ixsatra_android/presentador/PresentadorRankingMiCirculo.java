package com.ixsatra.sf.ixsatra_android.presentador;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Build;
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
 *
 * Clase “Presentador Ranking mi Círculo” que contiene todo el comportamiento necesario dentro del mismo; es decir, conectividad con módulo “Datos”(clase receptora y las peticiones API dependientes de “Ranking Mi Círculo”) y control de todos los eventos de esta pantalla.
 */

public class PresentadorRankingMiCirculo implements IPresentadorRankingMiCirculo {

    private String TAG = PresentadorRankingMiCirculo.class.getSimpleName();
    private String tag_peticion_ranking_circulo = "peticion_ranking_circulo";
    private String tag_refrescar_token = "refrescar_token";
    String nombre1 = "0";
    String fecha1 = "0";

    /**
     *
     * cargarFechas(): Método implementado del mismo nombre en la interfaz “Presentador Ranking mi Círculo”.
     * Pide a la API las fechas iniciales del ranking.
     * Una vez que obtengamos las fechas(onResponse), abrimos el canal de la clase “Receptora” (AVISO_FECHAS_MI_CIRCULO_CARGADAS)
     * y llamamos al método del modelo “cargarFechaInicialRanking”, pasándole la respuesta recibida de API.
     * Si la request falla con un 401 llamamos a refrescarToken() mas abajo; en otro caso se muestra un mensaje de alerta.
     *
     */
    @Override
    public void cargarFechas() {
        JsonObjectRequest peticionJsonFechaRanking = new JsonObjectRequest("https://services.api.example/api/v1/users/1/mis/0/circulo/ranking", null,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        // The receiver is registered only once a response has arrived, and it
                        // unregisters itself after handling one notice. Each request therefore
                        // listens for exactly one notice from the data module, and the model call
                        // on the next line must come after this registration or the notice is sent
                        // with nobody listening.
                        AppMediador.getInstance().registerReceiver(receptorDatos, new String[]{AppMediador.AVISO_FECHAS_MI_CIRCULO_CARGADAS});
                        AppMediador.getInstance().getModelo().cargarFechaInicialRanking(response);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                if ( (error instanceof TimeoutError) || (error instanceof NoConnectionError)) {
                    AppMediador.getInstance().getVistaRankingMiCirculo().mostrarAlerta(10);
                } else {
                    NetworkResponse networkResponse = error.networkResponse;
                    // A null networkResponse means no HTTP status was received, so it is treated
                    // like any other failure and shows the alert.
                    if (networkResponse != null && networkResponse.statusCode == 401) {
                        // After a successful refresh, refrescarToken re-runs cargarFechas. A 401
                        // here therefore costs one token request and one repeat of the date load.
                        refrescarToken(null);
                    } else {
                        AppMediador.getInstance().getVistaRankingMiCirculo().mostrarAlerta(10);
                    }
                }
                VolleyLog.d(TAG, "Error: " + error.getMessage());
            }
        }

        ) {

            /**
             * Sobreescribimos el método heredado “getHeaders” para añadir los headers a la request.
             * @return La variable “headers”
             * @throws AuthFailureError
             */
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<String, String>();
                // The token is read each time Volley builds the headers, so a request that is
                // re-queued after a refresh picks up the new value.
                headers.put("Authorization", "Bearer " + AppMediador.getInstance().getModelo().getAccess_token());
                return headers;
            }

        };
        // All ranking requests share this queue tag, so cancelling by the tag affects dates and
        // rankings together.
        AppMediador.getInstance().addToRequestQueue(peticionJsonFechaRanking, tag_peticion_ranking_circulo);

    }

    /**
     *
     * mostrarRanking(String fecha): Este método se implementa de interfaz y pide a la API el ranking del círculo
     * para la fecha dada, registrando la clase receptora para recibir el aviso del modulo Datos.
     *
     * */
    @Override
    public void mostrarRanking(String fecha) {

        // fecha is inserted into the path without mapping or encoding. Callers must pass a value
        // the API already accepts, such as "0" or a date in the server's format.
        JsonObjectRequest peticionJsonRankingCirculo = new JsonObjectRequest("https://services.api.example/api/v1/users/"+fecha+"/mis/0/circulo/ranking", null,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        AppMediador.getInstance().registerReceiver(receptorDatos,new String[]{AppMediador.AVISO_RANKING_MI_CIRCULO_CARGADO});
                        AppMediador.getInstance().getModelo().cargarRankingMiCirculo(response);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A 401 attempts a token refresh; any other failure shows the alert.
                if ( (error instanceof TimeoutError) || (error instanceof NoConnectionError)) {
                    AppMediador.getInstance().getVistaRankingMiCirculo().mostrarAlerta(10);
                } else {
                    NetworkResponse networkResponse = error.networkResponse;
                    if (networkResponse != null && networkResponse.statusCode == 401) {
                        refrescarToken(fecha);
                    } else {
                        AppMediador.getInstance().getVistaRankingMiCirculo().mostrarAlerta(10);
                    }
                }
                VolleyLog.d(TAG, "Error: " + error.getMessage());
            }
        }

        ) {

            /**
             * Sobreescribimos el método heredado “getHeaders” para añadir los headers a la request.
             * @return La variable “headers”
             * @throws AuthFailureError
             */
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("Authorization", "Bearer " + AppMediador.getInstance().getModelo().getAccess_token());
                return headers;
            }

        };

        AppMediador.getInstance().addToRequestQueue(peticionJsonRankingCirculo, tag_peticion_ranking_circulo);
    }

    /**
     *
     * mostrarRanking(String fecha, String nombre): Este método se implementa de interfaz y pide a la API el ranking del círculo
     * filtrado por fecha ("Todos"/"All" equivalen a "0") y nombre (codificado en UTF-8, "0" si está vacío),
     * registrando la clase receptora para recibir el aviso del modulo Datos.
     *
     * */
    @Override
    public void mostrarRanking(String fecha,String nombre){
        // nombre1 and fecha1 are fields, so they are reset on every call to avoid carrying a
        // previous filter into this request.
        nombre1="0";
        fecha1=fecha;

        // The "all dates" labels in both UI languages map to "0", which is the path value
        // cargarFechas also sends for the unfiltered case.
        if( (fecha1.equals("Todos")) || (fecha1.equals("All")) )
            fecha1="0";
        // An empty name keeps the "0" placeholder, so the path segment is never empty. A null
        // nombre throws here.
        if ((nombre.length()>0)) {
            nombre1=nombre;
        }

        // If encoding fails, the path falls back to "0", which means no name filter. With "utf-8"
        // this branch is not reached in practice, because every Java platform supports that
        // charset.
        String nombreUTF8="0";
        try {
            // URLEncoder does form encoding, so a space becomes "+" rather than "%20". For
            // example, "Ana Gil" is sent as "Ana+Gil" inside the path.
            nombreUTF8= URLEncoder.encode(nombre1, "utf-8");
        } catch (
                UnsupportedEncodingException e
                ) {
            e.printStackTrace();
        }

        // The date and the name go into fixed path positions, and "0" in either position means no
        // filter for that field.
        JsonObjectRequest peticionJsonRankingCirculo = new JsonObjectRequest("https://services.api.example/api/v1/users/"+fecha1+"/mis/"+nombreUTF8+"/circulo/ranking", null,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        AppMediador.getInstance().registerReceiver(receptorDatos,new String[]{AppMediador.AVISO_RANKING_MI_CIRCULO_CARGADO});
                        AppMediador.getInstance().getModelo().cargarRankingMiCirculo(response);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyLog.d(TAG, "Error: " + error.getMessage());
                if ( (error instanceof TimeoutError) || (error instanceof NoConnectionError)) {
                    AppMediador.getInstance().getVistaRankingMiCirculo().mostrarAlerta(10);
                } else {
                    AppMediador.getInstance().getVistaRankingMiCirculo().mostrarAlerta(10);
                }
            }
        }

        ) {

            /**
             * Sobreescribimos el método heredado “getHeaders” para añadir los headers a la request.
             * @return La variable “headers”
             * @throws AuthFailureError
             */
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("Authorization", "Bearer " + AppMediador.getInstance().getModelo().getAccess_token());
                return headers;
            }

        };

        AppMediador.getInstance().addToRequestQueue(peticionJsonRankingCirculo, tag_peticion_ranking_circulo);

    }

    /**
     * refrescarToken: Si el token ha sido rechazado (401), realiza una nueva petición de access_token y refresh_token
     * y la añade a la cola. Si el (refreshToken()) del modelo es success, volvemos a pedir el ranking de la fecha
     * rechazada, o cargarFechas si fecha es null.
     */
    private void refrescarToken(final String fecha){

        StringRequest peticionRefresh = new StringRequest(Request.Method.POST, "https://services.api.example/oauth/v2/token",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // The model decides whether the refresh response is usable. Only on true
                        // is the refused request sent again, using the new access token that
                        // getHeaders reads at send time.
                        if(AppMediador.getInstance().getModelo().refreshToken(response)){
                            if (fecha == null) {
                                cargarFechas();
                            } else {
                                mostrarRanking(fecha);
                            }
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A failed refresh clears the progress indicator before alerting, because no
                // retried request will arrive to clear it.
                AppMediador.getInstance().getVistaRankingMiCirculo().eliminarProceso();
                AppMediador.getInstance().getVistaRankingMiCirculo().mostrarAlerta(10);
                VolleyLog.d(TAG, "Error: " + error.getMessage());
            }
        }
        ) {

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {

                Map<String, String> headers = new HashMap<String, String>();
                headers.put("Content-Type", "application/x-www-form-urlencoded");
                return headers;
            }

            @Override
            protected Map<String, String> getParams() {
                // These are sent as form fields, matching the Content-Type set in getHeaders. The
                // refresh_token is read from the model when the request is built.
                Map<String, String> params = new HashMap<String, String>();
                params.put("client_id", "YOUR_CLIENT_ID");
                params.put("client_secret", "YOUR_CLIENT_SECRET");
                params.put("grant_type", "refresh_token");
                params.put("refresh_token", AppMediador.getInstance().getModelo().getRefresh_token());
                return params;
            }

        };

        AppMediador.getInstance().addToRequestQueue(peticionRefresh, tag_refrescar_token);

    }

    /**
     *
     * El siguiente Broadcast recibe los avisos del mediador: con “AVISO_FECHAS_MI_CIRCULO_CARGADAS” llamamos a setSpinnerFechas(),
     * con “AVISO_RANKING_MI_CIRCULO_CARGADO” pasamos el ranking del modelo a la vista. Después se desregistra.
     */
    private BroadcastReceiver receptorDatos = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            // The same receiver instance serves both notices. Because it unregisters after any
            // notice, a date load and a ranking load that are both pending can leave the second
            // notice without a listener.
            if (intent.getAction().equals(AppMediador.AVISO_FECHAS_MI_CIRCULO_CARGADAS)) {
                AppMediador.getInstance().getVistaRankingMiCirculo().setSpinnerFechas();
            }else if (intent.getAction().equals(AppMediador.AVISO_RANKING_MI_CIRCULO_CARGADO)) {
                AppMediador.getInstance().getVistaRankingMiCirculo().setListaRanking(AppMediador.getInstance().getModelo().getRankingMiCirculo());
            }
            // Unregistering here ties the receiver's life to a single notice. The next request
            // registers it again in its own onResponse.
            AppMediador.getInstance().unRegisterReceiver(receptorDatos);

        }
    };


    /**
     *
     * lanzarMenuLateral(): Implementación del método de la inteface “Presentador Ranking mi Círculo”.
     * Abre el menú lateral y empieza a escuchar sus pulsaciones.
     */

    @Override
    public void lanzarMenuLateral() {
        AppMediador.getInstance().getVistaRankingMiCirculo().getListaMenuLateralLayout().openDrawer(Gravity.LEFT);
        escucharMenuLateral();
    }

    /**
     *
     * escucharMenuLateral(): Implementación del método de la inteface “Presentador Ranking mi Círculo”.
     * Declaramos un “OnItemClickListener” focalizado en nuestra “listaMenuLateral”.
     */

    @Override
    public void escucharMenuLateral() {
        ListView listaMenuLateral = AppMediador.getInstance().getVistaRankingMiCirculo().getListaMenuLateral();
        // A new listener replaces the previous one each time the drawer opens, so repeated calls
        // do not stack handlers.
        listaMenuLateral.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            /**
             *
             * onItemClick(AdapterView<?> parent, View view, int position, long id): Método encargado de determinar el comportamiento,
             * mediante un switch, de cada opción pulsada en el menú lateral.
             * @param parent la lista
             * @param view la vista pulsada
             * @param position la posición de la opción pulsada
             * @param id el id de la opción pulsada
             */
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions 1 and beyond 8 have no case and do nothing. Positions 0 and 5 only
                // close the drawer. The numbering must follow the order of the menu adapter's
                // items.
                switch (position) {

                    case 0:
                        AppMediador.getInstance().getVistaRankingMiCirculo().getListaMenuLateralLayout().closeDrawers();
                        break;

                    case 2: // Perfil
                        AppMediador.getInstance().getVistaRankingMiCirculo().getListaMenuLateralLayout().closeDrawers();
                        AppMediador.getInstance().launchActivity(AppMediador.getInstance().getVistaParaDetalleMiPerfil(), AppMediador.getInstance().getVistaRankingMiCirculo(), null);
                        // This screen is destroyed after launching the next one, so it is not left
                        // on the back stack. Opciones (case 7) keeps it.
                        AppMediador.getInstance().getVistaRankingMiCirculo().destruirVista();

                        break;

                    case 3: // Círculo
                        AppMediador.getInstance().getVistaRankingMiCirculo().getListaMenuLateralLayout().closeDrawers();
                        AppMediador.getInstance().launchActivity(AppMediador.getInstance().getVistaParaPersonasMiCirculo(), AppMediador.getInstance().getVistaRankingMiCirculo(), null);
                        AppMediador.getInstance().getVistaRankingMiCirculo().destruirVista();
                        break;

                    case 4: // Ranking
                        AppMediador.getInstance().getVistaRankingMiCirculo().getListaMenuLateralLayout().closeDrawers();
                        AppMediador.getInstance().launchActivity(AppMediador.getInstance().getVistaParaRankingGDA(), AppMediador.getInstance().getVistaRankingMiCirculo(), null);
                        AppMediador.getInstance().getVistaRankingMiCirculo().destruirVista();
                        break;

                    case 5:

                        AppMediador.getInstance().getVistaRankingMiCirculo().getListaMenuLateralLayout().closeDrawers();
                        break;

                    case 6: // Mensajes Enviados
                        AppMediador.getInstance().getVistaRankingMiCirculo().getListaMenuLateralLayout().closeDrawers();
                        AppMediador.getInstance().launchActivity(AppMediador.getInstance().getVistaParaMensajesEnviados(), AppMediador.getInstance().getVistaRankingMiCirculo(), null);
                        AppMediador.getInstance().getVistaRankingMiCirculo().destruirVista();
                        break;

                    case 7: // Opciones
                        AppMediador.getInstance().getVistaRankingMiCirculo().getListaMenuLateralLayout().closeDrawers();
                        AppMediador.getInstance().launchActivity(AppMediador.getInstance().getVistaParaOpciones(), AppMediador.getInstance().getVistaRankingMiCirculo(), null);
                        break;

                    case 8: // Desloguear

                        // VistaMarcas is checked for null here because it may never have been
                        // created.
                        if (AppMediador.getInstance().getVistaMarcas() != null) {
                            AppMediador.getInstance().getVistaMarcas().destruirVista();
                        }
                        // Tokens are cleared before the unregistered screen is launched, so that
                        // screen does not find stale credentials.
                        AppMediador.getInstance().getVistaRankingMiCirculo().eliminarTokens();
                        AppMediador.getInstance().getVistaRankingMiCirculo().getListaMenuLateralLayout().closeDrawers();
                        AppMediador.getInstance().setSiempreLogeado();
                        AppMediador.getInstance().launchActivity(AppMediador.getInstance().getVistaParaUsuarioNoRegistrado(), AppMediador.getInstance().getVistaRankingMiCirculo(), null);

                        // Every screen that may be open is destroyed so none stays reachable after
                        // logout. Each one is checked for null because it may never have been
                        // created.
                        if (AppMediador.getInstance().getVistaCreandoNuevoEnCirculo() != null) {
                            AppMediador.getInstance().getVistaCreandoNuevoEnCirculo().destruirVista();
                        }
                        if (AppMediador.getInstance().getVistaDetalleCampana() != null) {
                            AppMediador.getInstance().getVistaDetalleCampana().destruirVista();
                        }
                        if (AppMediador.getInstance().getVistaDetalleMensaje() != null) {
                            AppMediador.getInstance().getVistaDetalleMensaje().destruirVista();
                        }
                        if (AppMediador.getInstance().getVistaDetalleMiPerfil() != null) {
                            AppMediador.getInstance().getVistaDetalleMiPerfil().destruirVista();
                        }

                        if (AppMediador.getInstance().getVistaDetallePersonaMiCirculo() != null) {
                            AppMediador.getInstance().getVistaDetallePersonaMiCirculo().destruirVista();
                        }

                        if (AppMediador.getInstance().getVistaDetallesModelo() != null) {
                            AppMediador.getInstance().getVistaDetallesModelo().destruirVista();
                        }

                        if (AppMediador.getInstance().getVistaEnvioDatosCliente() != null) {
                            AppMediador.getInstance().getVistaEnvioDatosCliente().destruirVista();
                        }

                        if (AppMediador.getInstance().getVistaEstadisticasPersonaGDA() !=null){
                            AppMediador.getInstance().getVistaEstadisticasPersonaGDA().destruirVista();
                        }
                        if (AppMediador.getInstance().getVistaMensajesEnviados() !=null){
                            AppMediador.getInstance().getVistaMensajesEnviados().destruirVista();
                        }
                        if (AppMediador.getInstance().getVistaModelosMarca() !=null){
                            AppMediador.getInstance().getVistaModelosMarca().destruirVista();
                        }
                        if (AppMediador.getInstance().getVistaPersonasMiCirculo() !=null){
                            AppMediador.getInstance().getVistaPersonasMiCirculo().destruirVista();
                        }
                        if (AppMediador.getInstance().getVistaRankingGDA() !=null){
                            AppMediador.getInstance().getVistaRankingGDA().destruirVista();
                        }
                        if (AppMediador.getInstance().getVistaMarcas() !=null) {
                            AppMediador.getInstance().getVistaMarcas().destruirVista();
                        }
                        if (AppMediador.getInstance().getVistaSubCategoriaUno() !=null){
                            AppMediador.getInstance().getVistaSubCategoriaUno().destruirVista();
                        }
                        if (AppMediador.getInstance().getVistaSubCategoriaDos() !=null){
                            AppMediador.getInstance().getVistaSubCategoriaDos().destruirVista();
                        }
                        if (AppMediador.getInstance().getVistaRankingMiCirculo() !=null){
                            AppMediador.getInstance().getVistaRankingMiCirculo().destruirVista();
                        }


                        break;
                }
            }
        });

    }

    @Override
    public void tratarPreferencias(){

        int valorSP=0;

        SharedPreferences sharedPref = AppMediador.getInstance().getSharedPreferences("ixsatra_pref", Context.MODE_PRIVATE);
        // "NULL" is the default when no language was saved. It falls into the default branch
        // below, which means Spanish.
        String idiomaAmostrar = sharedPref.getString(AppMediador.IDIOMA_SELECCIONADO_POR_USUARIO, "NULL");
        int apiVersion = Build.VERSION.SDK_INT;

        switch (idiomaAmostrar) {

            case "Español":     valorSP=0;          break;

            case "English":     valorSP=1;          break;

            default:     valorSP=-1;     	        break;
        }

        Locale nuevoIdioma = null;

        switch (valorSP) {

            case 0:

                // From API 21 the two-argument language/country form is used. Below that, the
                // same two arguments are passed.
                if (apiVersion >= 21) {
                    nuevoIdioma = new Locale("es", "ES");
                } else {
                    nuevoIdioma = new Locale("es", "ES");
                }

                break;
            case 1:

                if (apiVersion >= 21) {
                    nuevoIdioma = new Locale("en", "EN");
                } else {
                    nuevoIdioma = new Locale("en", "EN");
                }

                break;

            default:

                if (apiVersion >= 21) {
                    nuevoIdioma = new Locale("es", "ES");
                } else {
                    nuevoIdioma = new Locale("es", "ES");
                }

                break;
        }

        // Both the JVM default and the app resources are updated. Screens only show the new
        // language once they reload their strings.
        Locale.setDefault(nuevoIdioma);
        Configuration configuration = new Configuration();
        configuration.locale = nuevoIdioma;
        // updateConfiguration replaces the resources' configuration with this one, where only the
        // locale is set.
        AppMediador.getInstance().getApplicationContext().getResources().updateConfiguration(configuration, null);

    }
}
