/*
 * Presenter for the brands screen, sitting between the view and the model, both reached through
 * the AppMediador singleton. mostrarMarcas sends an authenticated GET for the brand list through
 * the shared Volley queue. A successful response registers receptorDatos and hands the JSON to the
 * model, and the model's loaded-brands notice makes the receiver paint the list and unregister
 * itself. A failed request ends in a toast or a numbered alert, except a 401, which sends
 * refrescarToken; a successful refresh calls mostrarMarcas again. The rest opens and routes the
 * side drawer, launches follow-on screens by storing the selection in AppMediador's static fields,
 * picks the device identifier and applies the saved language.
 */
package com.ixsatra.sf.ixsatra_android.presentador;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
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
import com.ixsatra.sf.ixsatra_android.modelo.IModelo;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

public class PresentadorMarcas implements IPresentadorMarcas {

    /**
     * Tag passed to VolleyLog in both error listeners.
     */
    private String TAG = PresentadorMarcas.class.getSimpleName();
    /**
     * Tags added with each request on the shared queue, so the brand fetch and the token refresh
     * can be told apart there.
     */
    private String tag_peticion_marcas = "peticion_marcas";
    private String tag_refrescar_token = "refrescar_token";


    private boolean tratarIndice = true;

    /**
     * One receiver instance is reused for every successful fetch. It is registered on each
     * response and unregisters itself on the first intent it receives, whatever that intent's
     * action, so it is removed after a single delivery.
     */
    private BroadcastReceiver receptorDatos = new BroadcastReceiver(){
        @Override
        public void onReceive(Context context, Intent intent) {

            // Only the loaded-brands notice repaints. The list is read back from the model at that
            // moment, not taken from the intent.
            if(intent.getAction().equals(AppMediador.AVISO_MARCAS_CARGADAS))
            {
                //1. Mostrar marcas en la vista

                AppMediador.getInstance().getVistaMarcas().pintarMarcas(AppMediador.getInstance().getModelo().
                        getListadoMarcas());
            }

            //2. Eliminar registro broadcast
            AppMediador.getInstance().unRegisterReceiver(this);
        }
    };

    /**
     * Fetches the brand list for this device and returns nothing; the outcome arrives later
     * through the listeners below. The URL embeds obtenerIdDispositivo, so it carries the GCM
     * registration id when one is stored and ANDROID_ID otherwise.
     */
    @Override
    public void mostrarMarcas() {

        //Preparar petición GET de json
        JsonObjectRequest peticionJsonMarcas = new JsonObjectRequest(Request.Method.GET, "https://services.marcasapp.example/api/v1/cars/android/marcas/" + obtenerIdDispositivo() + "/obtiene", null,
                new Response.Listener<JSONObject>() {

                    // The receiver is registered before cargarListaMarcas runs, so a notice sent
                    // while the model loads is not missed.
                    @Override
                    public void onResponse(JSONObject response) {
                        //Suscribir broadcast
                        AppMediador.getInstance().registerReceiver(receptorDatos, new String[]{AppMediador.AVISO_MARCAS_CARGADAS});

                        //Cargar listado marcas (Cargar objetos Lista Marcas y Objetos Marca)
                        IModelo modelo = AppMediador.getInstance().getModelo();
                        // The view's case string goes to the model together with the raw JSON
                        // response.
                        modelo.cargarListaMarcas(response, AppMediador.getInstance().getVistaMarcas().getCasoVista());
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // Every failure is logged at debug level before any branching.
                VolleyLog.d(TAG, "Error: " + error.getMessage());
                String casoVista;

                //Gestionar error
                if ((error instanceof TimeoutError) || (error instanceof NoConnectionError)) {

                    //Comprobar caso vista y si hay datos cargados
                    casoVista = AppMediador.getInstance().getVistaMarcas().getCasoVista();
                    // Timeouts and missing connections. A null case and any case other than
                    // "soyDemo" behave the same: if the loaded list has at least one item, a toast
                    // is shown and the old list stays on screen; otherwise alert 10 is shown.
                    // "soyDemo" always gets alert 10, even with data loaded. The null test must
                    // come first because casoVista.equals would throw on null.
                    if (casoVista == null) {
                        //Comprobar si hay datos cargados (listaMarcas)
                        if (AppMediador.getInstance().getModelo().getListadoMarcas().size() > 0) {
                            //mostrar avisoSinConexion
                            AppMediador.getInstance().mostrarToastSinConect();
                        } else {
                            AppMediador.getInstance().getVistaMarcas().mostrarAlerta(10);
                        }
                    } else if (casoVista.equals("soyDemo")) {
                        AppMediador.getInstance().getVistaMarcas().mostrarAlerta(10);
                    } else {
                        //Comprobar si hay datos cargados (listaMarcas)
                        if (AppMediador.getInstance().getModelo().getListadoMarcas().size() > 0) {
                            //mostrar avisoSinConexion
                            AppMediador.getInstance().mostrarToastSinConect();

                        } else {
                            //lanzar alerta error
                            AppMediador.getInstance().getVistaMarcas().mostrarAlerta(10);

                        }
                    }
                } else {
                    //Comprobamos si la cuenta está bloqueada
                    NetworkResponse networkResponse = error.networkResponse;
                    // Errors that are neither timeouts nor missing connections are read through
                    // the server's response body and status code when networkResponse is
                    // present; otherwise the generic alert is shown.
                    if (networkResponse == null) {
                        AppMediador.getInstance().getVistaMarcas().mostrarAlerta(10);
                        // Returning here keeps the later reads of data and statusCode from running
                        // on a null response.
                        return;
                    }
                    // The body bytes are decoded with the platform default charset. The lock check
                    // is a plain substring test on that text and runs before any status code is
                    // looked at. So a 401 whose body contains "account is locked" gets alert 11
                    // rather than a token refresh.
                    String errorResultado = new String(networkResponse.data);
                    // statusCode is compared through its decimal string, so 401 becomes "401". The
                    // 500 branch and the final else both show alert 10, so every code other than
                    // 401 ends the same way.
                    if (errorResultado.contains("account is locked")) {
                        //mostrarError
                        AppMediador.getInstance().getVistaMarcas().mostrarAlerta(11);
                    } else {
                        //comprobar si se debe a refrescar el token (error 401)
                        //errorConexion: Comprobar los siguientes códigos de error
                        if (String.valueOf(networkResponse.statusCode).equals("401")) {
                            //401: si se debe a que el token ha caducado
                            //Se debe refrescar el token
                            refrescarToken();


                        } else if (String.valueOf(networkResponse.statusCode).equals("500")) {
                            //500: lanzar alerta error
                            AppMediador.getInstance().getVistaMarcas().mostrarAlerta(10);

                        } else {
                            //lanzar alerta error
                            AppMediador.getInstance().getVistaMarcas().mostrarAlerta(10);
                        }
                    }
                }
            }

        }
        ) {
            // Volley builds the headers when it sends the request, so the access token is read
            // from the model at that time. The retry that follows a successful refresh therefore
            // carries whatever token the model holds then.
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Authorization", "Bearer " + AppMediador.getInstance().getModelo().getAccess_token());
                return headers;
            }
        };

        //Añadir peticiones a la cola (Singleton)
        AppMediador.getInstance().addToRequestQueue(peticionJsonMarcas, tag_peticion_marcas);
    }

    /**
     * Opens the drawer from the left edge, then installs the item listener. Each call replaces the
     * previous listener on the same ListView, so opening the drawer repeatedly does not stack
     * handlers.
     */
    @Override
    public void lanzarMenuLateral() {
        //1. Lanzar menu lateral
        AppMediador.getInstance().getVistaMarcas().getListaMenuLateralLayout().openDrawer(Gravity.LEFT);
        //2. Escuchar menu lateral
        escucharMenuLateral();
    }

    @Override
    public void escucharMenuLateral() {
        // Positions map to fixed actions. Position 0 only closes the drawer and 1 does nothing.
        // Positions 2 to 7 close the drawer and launch a screen with the brands view as origin and
        // no extras. Position 8 logs out, and any other position is ignored.
        ListView listaMenuLateral = AppMediador.getInstance().getVistaMarcas().getListaMenuLateral();
        listaMenuLateral.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {

                //Comprobación de la posición pulsada para saber que acción se realiza.
                switch (position) {
                    case 0://Cabecera Usuario
                        //toca cabecera
                        AppMediador.getInstance().getVistaMarcas().getListaMenuLateralLayout().closeDrawers();
                        break;
                    // No action is taken for this entry, so the drawer stays open after the tap.
                    case 1://Mi progreso
                        break;
                    case 2://Mi perfil

                        //cerrar drawer
                        AppMediador.getInstance().getVistaMarcas().getListaMenuLateralLayout().closeDrawers();

                        //mostrar en detalleMiPerfil el perfil (editable)
                        AppMediador.getInstance().launchActivity(AppMediador.getInstance().getVistaParaDetalleMiPerfil(), AppMediador.getInstance().getVistaMarcas(), null);
                        break;
                    case 3://Mi circulo

                        //cerrar drawer
                        AppMediador.getInstance().getVistaMarcas().getListaMenuLateralLayout().closeDrawers();

                        AppMediador.getInstance().launchActivity(AppMediador.getInstance().getVistaParaPersonasMiCirculo(),
                                AppMediador.getInstance().getVistaMarcas(), null);
                        break;
                    case 4://Ranking GDA

                        //cerrar drawer
                        AppMediador.getInstance().getVistaMarcas().getListaMenuLateralLayout().closeDrawers();

                        //Crear vista Ranking GDA

                        AppMediador.getInstance().launchActivity(AppMediador.getInstance().getVistaParaRankingGDA(),
                                AppMediador.getInstance().getVistaMarcas(), null);

                        break;
                    case 5://Ranking Mi Circulo

                        //cerrar drawer
                        AppMediador.getInstance().getVistaMarcas().getListaMenuLateralLayout().closeDrawers();

                        AppMediador.getInstance().launchActivity(AppMediador.getInstance().getVistaParaRankingMiCirculo(),
                                AppMediador.getInstance().getVistaMarcas(), null);
                        break;
                    case 6://Mis mensajes enviados

                        //cerrar drawer
                        AppMediador.getInstance().getVistaMarcas().getListaMenuLateralLayout().closeDrawers();

                        AppMediador.getInstance().launchActivity(AppMediador.getInstance().getVistaParaMensajesEnviados(),
                                AppMediador.getInstance().getVistaMarcas(), null);
                        break;
                    case 7://Opciones

                        //cerrar drawer
                        AppMediador.getInstance().getVistaMarcas().getListaMenuLateralLayout().closeDrawers();

                        AppMediador.getInstance().launchActivity(AppMediador.getInstance().getVistaParaOpciones(),
                                AppMediador.getInstance().getVistaMarcas(), null);
                        break;
                    // Logout order: tokens are removed, the drawer closes, setSiempreLogeado is
                    // called and the unregistered-user screen is launched. Only then is every
                    // screen AppMediador still holds destroyed. Each screen is null-checked
                    // because it may never have been opened.
                    case 8://Cerrar sesión

                        //Cerrar sesión

                        //Eliminar tokens
                        AppMediador.getInstance().getVistaMarcas().eliminarTokens();

                        //cerrar drawer
                        AppMediador.getInstance().getVistaMarcas().getListaMenuLateralLayout().closeDrawers();

                        //Terminar la app y devolver al registro

                        AppMediador.getInstance().setSiempreLogeado();

                        // The brands view is passed here as the launching view, which is why its
                        // own destruction comes last, after this launch and after every other
                        // screen.
                        AppMediador.getInstance().launchActivity(AppMediador.getInstance().getVistaParaUsuarioNoRegistrado(),
                                AppMediador.getInstance().getVistaMarcas(), null);

                        //Destruir todas las vistas corras
                        //1. CreandoNuevoEnCirculo
                        if (AppMediador.getInstance().getVistaCreandoNuevoEnCirculo() != null)
                            AppMediador.getInstance().getVistaCreandoNuevoEnCirculo().destruirVista();
                        //2. DetalleCampana
                        if (AppMediador.getInstance().getVistaDetalleCampana() != null)
                            AppMediador.getInstance().getVistaDetalleCampana().destruirVista();
                        //3. DetalleMensaje
                        if (AppMediador.getInstance().getVistaDetalleMensaje() != null)
                            AppMediador.getInstance().getVistaDetalleMensaje().destruirVista();
                        //4. Detalle mi perfil
                        if (AppMediador.getInstance().getVistaDetalleMiPerfil() != null)
                            AppMediador.getInstance().getVistaDetalleMiPerfil().destruirVista();
                        //5. Detalle persona mi circyulo
                        if (AppMediador.getInstance().getVistaDetallePersonaMiCirculo() != null)
                            AppMediador.getInstance().getVistaDetallePersonaMiCirculo().destruirVista();
                        //6. detalle modelo
                        if (AppMediador.getInstance().getVistaDetallesModelo() != null)
                            AppMediador.getInstance().getVistaDetallesModelo().destruirVista();
                        //7. enviodatos cliente
                        if (AppMediador.getInstance().getVistaEnvioDatosCliente() != null)
                            AppMediador.getInstance().getVistaEnvioDatosCliente().destruirVista();
                        //8.estadisticas GDA individual
                        if (AppMediador.getInstance().getVistaEstadisticasPersonaGDA() != null)
                            AppMediador.getInstance().getVistaEstadisticasPersonaGDA().destruirVista();
                        //9. Mensajes enviados
                        if (AppMediador.getInstance().getVistaMensajesEnviados() != null)
                            AppMediador.getInstance().getVistaMensajesEnviados().destruirVista();
                        //10. Modelosmarca
                        if (AppMediador.getInstance().getVistaModelosMarca() != null)
                            AppMediador.getInstance().getVistaModelosMarca().destruirVista();
                        //11. Personas micirculo
                        if (AppMediador.getInstance().getVistaPersonasMiCirculo() != null)
                            AppMediador.getInstance().getVistaPersonasMiCirculo().destruirVista();
                        //12. Ranking GDA
                        if (AppMediador.getInstance().getVistaRankingGDA() != null)
                            AppMediador.getInstance().getVistaRankingGDA().destruirVista();
                        //13. Ranking mi circulo
                        if (AppMediador.getInstance().getVistaRankingMiCirculo() != null)
                            AppMediador.getInstance().getVistaRankingMiCirculo().destruirVista();
                        //14. Subcategoria uno
                        if (AppMediador.getInstance().getVistaSubCategoriaUno() != null)
                            AppMediador.getInstance().getVistaSubCategoriaUno().destruirVista();
                        //15. Subcategoria dos
                        if (AppMediador.getInstance().getVistaSubCategoriaDos() != null)
                            AppMediador.getInstance().getVistaSubCategoriaDos().destruirVista();

                        //16. Propia destrucción y eliminar referencias
                        if (AppMediador.getInstance().getVistaMarcas() != null)
                            AppMediador.getInstance().getVistaMarcas().destruirVista();

                        break;
                    default:
                        break;
                }
            }
        });
    }

    /**
     * Stores the chosen brand's id, name and photo in static fields of AppMediador, replacing any
     * earlier choice, then launches the models screen. The bundle stays empty, so these fields are
     * the only data this method hands over. They are assigned before launchActivity so they are
     * already set when the launch happens.
     */
    @Override
    public void lanzarVistaModelosMarca(int id, String marca, String foto) {

        //Crear bundle
        Bundle extras = new Bundle();

        //Obtener datos de la marca elegida y asignarlo a la variable global
        AppMediador.idFromPSC = id;

        AppMediador.marcaFromPSC = marca;

        AppMediador.fotoFromPSC = foto;

        //mostrar la vista de modelos de la marca
        AppMediador.getInstance().launchActivity(AppMediador.getInstance().getVistaParaModelosMarca(), AppMediador.getInstance().getVistaMarcas(), extras);
    }

    /**
     * Same pattern as lanzarVistaModelosMarca, applied to a category. The id, name, photo and the
     * tengoProductos string go into AppMediador's static fields, overwriting earlier values, and
     * an empty bundle is passed to the subcategory launch.
     */
    @Override
    public void lanzarSubCategoriaUno(int id, String nombre, String foto, String tengoProductos) {
        //Crear bundle
        Bundle extras = new Bundle();

        //Obtener datos de la categoría elegida y asignarlo a la variable global
        AppMediador.idCategoria = id;

        AppMediador.nombreCategoria = nombre;

        AppMediador.foto = foto;

        AppMediador.tengoProductos = tengoProductos;

        //mostrar la vista de subcategoría uno
        AppMediador.getInstance().launchActivity(AppMediador.getInstance().getVistaParaSubCategoriaUno(), AppMediador.getInstance().getVistaMarcas(), extras);
    }

    /**
     * Returns the stored GCM registration id when it is non-empty, logging it at verbose level.
     * Otherwise it returns the system ANDROID_ID from Settings.Secure. mostrarMarcas builds its
     * URL from this value, so the choice decides which identifier the server sees.
     */
    @Override
    public String obtenerIdDispositivo() {
        String regId = AppMediador.getInstance().getModelo().getIdGCM();
        if (!regId.equals("")) {
            Log.v("GCM", "retorno id de GCM");
            Log.v("GCM", "Reg id " + regId);

        } else {
            Log.v("GCM", "retorno id de dispositivo");
            //Obtener id del dispositivo
            regId = Settings.Secure.getString(AppMediador.getInstance().getApplicationContext().getContentResolver(),
                    Settings.Secure.ANDROID_ID);
        }
        return regId;
    }

    /**
     * Reads the saved language from the private "ixsatra_pref" preferences and applies it as the
     * app locale. The first switch maps the stored label to an index: "Español" gives 0 and
     * "English" gives 1. Any other value, including the "NULL" fallback when nothing is saved,
     * leaves the index at -1, which the default case treats as Spanish. Example: a fresh install
     * reads "NULL", gets index -1 and ends with es-ES.
     */
    @Override
    public void tratarPreferencias() {
        //Obtener las configuraciones (idioma del usuario) y aplicarlo

        SharedPreferences sharedPref = AppMediador.getInstance().getSharedPreferences(
                "ixsatra_pref", Context.MODE_PRIVATE);
        String idiomaSeleccionado = sharedPref.getString(AppMediador.IDIOMA_SELECCIONADO_POR_USUARIO, "NULL");


        //obtener versión del dispositivo
        int indiceIntervalo = -1;
        Locale locale = null;
        int osVersion = Build.VERSION.SDK_INT;

        switch (idiomaSeleccionado) {
            case "Español":
                indiceIntervalo = 0;
                break;

            case "English":
                indiceIntervalo = 1;
                break;


        }

        // The index, not the label, chooses the Locale; the osVersion test does not change the
        // result in any branch.
        switch (indiceIntervalo) {
            case 0://Español
                // On API 21 and above, the language and country are passed as separate arguments.
                // Below that, they are also passed as separate arguments.
                if (osVersion >= 21) {
                    locale = new Locale("es", "ES");
                } else
                    locale = new Locale("es", "ES");
                break;

            case 1://Ingle
                if (osVersion >= 21) {
                    locale = new Locale("en", "EN");
                } else
                    locale = new Locale("en", "EN");
                break;

            default:
                if (osVersion >= 21) {
                    locale = new Locale("es", "ES");
                } else
                    locale = new Locale("es", "ES");
                break;
        }
        // The locale is set both as the JVM default and on the application resources. A fresh
        // Configuration is used, so only its locale field is filled and its other fields keep
        // their defaults.
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        AppMediador.getInstance().getApplicationContext().getResources().updateConfiguration(config, null);


    }

    /**
     * Asks the token endpoint for new tokens with a form-encoded POST using the refresh_token
     * grant. On success the model's refreshToken reads the reply, and mostrarMarcas is called
     * again only when it returns true. So each 401 on the brand list leads to one refresh and one
     * retry, and a false result ends without any message.
     */
    private void refrescarToken() {

        //Preparar petición de Refresh
        StringRequest peticionRefresh = new StringRequest(Request.Method.POST, "https://services.marcasapp.example/oauth/v2/token",

                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {

                        //Comprobamos si el refresco fue correcto
                        if (AppMediador.getInstance().getModelo().refreshToken(response)) {

                            //Proseguir y obtener de nuevo las MARCAS
                            //Tenemos un nuevo token
                            //Pedir de nuevo las Marcas
                            mostrarMarcas();
                        }
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // Logged the same way as brand-fetch failures.
                VolleyLog.d(TAG, "Error: " + error.getMessage());

                // eliminarProceso runs for every refresh failure, before the alert is chosen.
                // Timeouts and missing connections get alert 10. A 401 from the token endpoint
                // gets alert 11, the same alert as a locked account, and other codes get alert 10.
                AppMediador.getInstance().getVistaMarcas().eliminarProceso();

                //Gestionar error
                if ((error instanceof TimeoutError) || (error instanceof NoConnectionError)) {
                    //errorSinConexion
                    //lanzar alerta error
                    AppMediador.getInstance().getVistaMarcas().mostrarAlerta(10);


                } else {
                    //errorConexion: Comprobar el código de error
                    NetworkResponse networkResponse = error.networkResponse;
                    if (String.valueOf(networkResponse.statusCode).equals("401")) {
                        //No se realizo con éxito el refresco del token
                        AppMediador.getInstance().getVistaMarcas().mostrarAlerta(11);

                    } else {
                        //lanzar alerta error
                        AppMediador.getInstance().getVistaMarcas().mostrarAlerta(10);

                    }
                }
            }

        }
        ) {
            // This header declares the form encoding that Volley applies to the getParams map when
            // it builds the body.
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Content-Type", "application/x-www-form-urlencoded");
                return headers;
            }

            // Volley reads these params when it builds the request body, so the refresh token sent
            // is whatever the model holds at that moment.
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("client_id", "YOUR_CLIENT_ID");
                params.put("client_secret", "YOUR_CLIENT_SECRET");
                // The grant type tells the endpoint to exchange the refresh token below rather
                // than user credentials.
                params.put("grant_type", "refresh_token");
                params.put("refresh_token", AppMediador.getInstance().getModelo().getRefresh_token());

                return params;
            }
        };

        //Añadir peticiones a la cola (Singleton)
        AppMediador.getInstance().addToRequestQueue(peticionRefresh, tag_refrescar_token);

    }
}
