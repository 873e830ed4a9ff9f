/*
 * Drives the second sub-category screen. It fetches the entries for a category id from the server
 * with a bearer token and hands the JSON to the shared model. When the model announces the data is
 * loaded, it tells the view to paint it. A 401 reply starts a refresh-token request whose success
 * repeats the fetch with the stored id, so mostrarVista must have run first. The class also
 * handles side-drawer taps by launching other screens and destroying views, and it applies the
 * stored language. Shared state is reached through the AppMediador singleton; this class keeps
 * only the remembered id and a receiver.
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
import com.ixsatra.sf.ixsatra_android.modelo.IModelo;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

public class PresentadorSubCategoriaDos implements IPresentadorSubCategoriaDos{

    /**
     * Log tag passed to VolleyLog in both error listeners.
     */
    private String TAG = PresentadorSubCategoriaDos.class.getSimpleName();

    /**
     * Queue tags identifying the sub-category fetch and the token refresh when they are added to
     * the shared request queue.
     */
    private String tag_peticion_subcategorias_dos = "peticion_subcategorias_dos";
    private String tag_refrescar_token = "refrescar_token";
    /**
     * Category id from the last mostrarVista call, read back by refrescarToken so the fetch can be
     * repeated after a new token arrives.
     */
    int identificador;
    /**
     * Receiver registered once per successful response and unregistered on its first broadcast, so
     * each fetch paints the view at most once.
     */
    private BroadcastReceiver receptorDatos = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only the loaded-data notice triggers painting, but the receiver unregisters itself
            // whatever action arrives.
            if ((intent.getAction()).equals(AppMediador.AVISO_SUBCATEGORIA_DOS_CARGADA)) {
                //Le decimos a la vista cual es la información que debe pintar.
                AppMediador.getInstance().getVistaSubCategoriaDos().pintarMarcas(AppMediador.getInstance().getModelo().getSubCategoriaDos());
            }
            // Unregistering here keeps a later fetch, which registers the same receiver again,
            // from being handled by a stale registration.
            AppMediador.getInstance().unRegisterReceiver(this);
        }
    };


    /**
     * Each call builds and queues a new GET request, so calling it again after a token refresh
     * sends the request with the new access token.
     */
    @Override
    public void mostrarVista(final int idCategoria) {

        //Guardamos el id para repetir la petición tras refrescar el token.
        this.identificador = idCategoria;

        // The category id is placed in the URL path; on success the JSON goes to the model, and on
        // failure the error type decides between a toast, an alert and a token refresh.
        JsonObjectRequest peticionJsonSubCatDos = new JsonObjectRequest
                (Request.Method.GET,"https://api.example/api/v1/cars/"+ Integer.toString(idCategoria)+"/sub/categoria/obtiene", null, new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {

                        // The receiver is registered before the model starts loading, so a notice
                        // the model sends during cargarSubCategoriaDos can still be caught.
                        AppMediador.getInstance().registerReceiver(receptorDatos,new String[]{AppMediador.AVISO_SUBCATEGORIA_DOS_CARGADA});

                        IModelo modelo = AppMediador.getInstance().getModelo();
                        // The id is passed along with the JSON so the model can tie the loaded
                        // entries to the category that was requested.
                        modelo.cargarSubCategoriaDos(response,idCategoria);
                    }
                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // The message is only logged; the user-facing outcome depends on the error
                        // type checked next.
                        VolleyLog.d(TAG, "Error: " + error.getMessage());
// hide the progress dialog
                        if (error instanceof TimeoutError || error instanceof NoConnectionError) {
                            // The progress indicator is removed in both offline branches, before
                            // deciding whether to show a toast or an alert.
                            AppMediador.getInstance().getVistaSubCategoriaDos().eliminarProceso();
                            // If the view still holds earlier data, only a short no-connection
                            // toast is shown and the cached content stays on screen.
                            if (AppMediador.getInstance().getVistaSubCategoriaDos().hayDatosCacheados()) {
//Sin conexión, pero hay datos cacheados.
                                AppMediador.getInstance().mostrarToastSinConect();
                            } else {
                                // With no cached data, an alert is shown using a different code
                                // from the one used for other failures.
                                AppMediador.getInstance().getVistaSubCategoriaDos().mostrarAlerta(200);
                            }
                        }else {
                            // Errors other than timeouts can still come without a network
                            // response, so the null check stops a NullPointerException before the
                            // status code is read.
                            NetworkResponse networkResponse = error.networkResponse;
                            // Only a 401 status leads to a token refresh. For example, a 500 reply
                            // or an error with no response falls through to alert code 10.
                            if (networkResponse != null && networkResponse.statusCode == 401) {

                                // The progress indicator is left in place here; it is removed by
                                // the refresh's error listener or by the view once the repeated
                                // fetch completes.
                                refrescarToken();
// HTTP Status Code: 401 Unauthorized
                            }else{
// Algún otro error
                                AppMediador.getInstance().getVistaSubCategoriaDos().mostrarAlerta(10);
                            }                      }  }
                }) {

            /**
             * Passing some request headers
             * */
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // The token is read from the model each time Volley asks for headers, so a request
                // built after refreshToken carries the new value.
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Authorization", "Bearer "+ AppMediador.getInstance().getModelo().getAccess_token());
                return headers;
            }

        };

        // Volley sends the request asynchronously, so this method returns before either listener
        // runs.
        AppMediador.getInstance().addToRequestQueue(peticionJsonSubCatDos, tag_peticion_subcategorias_dos);


    }

    /**
     * The chosen brand's id, name and photo URL reach the next screen through static fields on
     * AppMediador, and the bundle is passed empty.
     */
    @Override
    public void lanzarVistaProductos(int id, String nombre, String urlFoto) {
        Bundle parametros = new Bundle();
        AppMediador.idFromPSC = id;
        AppMediador.marcaFromPSC = nombre;
        AppMediador.fotoFromPSC = urlFoto;
        // The current sub-category view is passed as the origin activity for the launch.
        AppMediador.getInstance().launchActivity(AppMediador.getInstance().getVistaParaModelosMarca(),AppMediador.getInstance().getVistaSubCategoriaDos(),parametros);


    }

    /**
     * Opening the drawer is paired with attaching the click listener, so the drawer items only
     * respond after this path has run at least once.
     */
    @Override
    public void lanzarMenuLateral() {
        AppMediador.getInstance().getVistaSubCategoriaDos().getListaMenuLateralLayout().openDrawer(Gravity.LEFT);
        escucharMenuLateral();
    }


    /**
     * setOnItemClickListener replaces any earlier listener, so calling this on every drawer
     * opening does not stack handlers.
     */
    @Override
    public void escucharMenuLateral() {
        ListView listaMenLat = AppMediador.getInstance().getVistaSubCategoriaDos().getListaMenuLateral();
        listaMenLat.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Positions 1 and any above 8 have no case, so tapping them does nothing and
                // leaves the drawer open.
                switch (position) {
                    // Position 0 only closes the drawer and stays on the current screen.
                    case 0:
                        AppMediador.getInstance().getVistaSubCategoriaDos().getListaMenuLateralLayout().closeDrawers();
                        break;
                    // Positions 2 to 6 follow the same steps: close the drawer, launch the target
                    // screen with this view as origin, then destroy sub-category one if present
                    // and this view. The launch comes first because it uses this view as its
                    // origin.
                    case 2:
                        AppMediador.getInstance().getVistaSubCategoriaDos().getListaMenuLateralLayout().closeDrawers();
                        AppMediador.getInstance().launchActivity(AppMediador.getInstance().getVistaParaDetalleMiPerfil(),AppMediador.getInstance().getVistaSubCategoriaDos(),null);

                        if (AppMediador.getInstance().getVistaSubCategoriaUno() != null) {
                            AppMediador.getInstance().getVistaSubCategoriaUno().destruirVista();
                        }

                        AppMediador.getInstance().getVistaSubCategoriaDos().destruirVista();
                        break;
                    case 3:
                        AppMediador.getInstance().getVistaSubCategoriaDos().getListaMenuLateralLayout().closeDrawers();
                        AppMediador.getInstance().launchActivity(AppMediador.getInstance().getVistaParaPersonasMiCirculo(),AppMediador.getInstance().getVistaSubCategoriaDos(),null);
                        if (AppMediador.getInstance().getVistaSubCategoriaUno() != null) {
                            AppMediador.getInstance().getVistaSubCategoriaUno().destruirVista();
                        }
                        AppMediador.getInstance().getVistaSubCategoriaDos().destruirVista();
                        break;
                    case 4:
                        AppMediador.getInstance().getVistaSubCategoriaDos().getListaMenuLateralLayout().closeDrawers();
                        AppMediador.getInstance().launchActivity(AppMediador.getInstance().getVistaParaRankingGDA(),AppMediador.getInstance().getVistaSubCategoriaDos(),null);
                        if (AppMediador.getInstance().getVistaSubCategoriaUno() != null) {
                            AppMediador.getInstance().getVistaSubCategoriaUno().destruirVista();
                        }
                        AppMediador.getInstance().getVistaSubCategoriaDos().destruirVista();
                        break;
                    case 5:
                        AppMediador.getInstance().getVistaSubCategoriaDos().getListaMenuLateralLayout().closeDrawers();
                        AppMediador.getInstance().launchActivity(AppMediador.getInstance().getVistaParaRankingMiCirculo(),AppMediador.getInstance().getVistaSubCategoriaDos(),null);
                        if (AppMediador.getInstance().getVistaSubCategoriaUno() != null) {
                            AppMediador.getInstance().getVistaSubCategoriaUno().destruirVista();
                        }
                        AppMediador.getInstance().getVistaSubCategoriaDos().destruirVista();
                        break;
                    case 6:
                        AppMediador.getInstance().getVistaSubCategoriaDos().getListaMenuLateralLayout().closeDrawers();
                        AppMediador.getInstance().launchActivity(AppMediador.getInstance().getVistaParaMensajesEnviados(),AppMediador.getInstance().getVistaSubCategoriaDos(),null);
                        if (AppMediador.getInstance().getVistaSubCategoriaUno() != null) {
                            AppMediador.getInstance().getVistaSubCategoriaUno().destruirVista();
                        }
                        AppMediador.getInstance().getVistaSubCategoriaDos().destruirVista();
                        break;
                    // Options is the only launching item that keeps the sub-category views alive
                    // after opening the new screen.
                    case 7:
                        AppMediador.getInstance().getVistaSubCategoriaDos().getListaMenuLateralLayout().closeDrawers();
                        AppMediador.getInstance().launchActivity(AppMediador.getInstance().getVistaParaOpciones(),AppMediador.getInstance().getVistaSubCategoriaDos(),null);
                        break;
                    case 8:
                        // The brands view is destroyed here if it exists. Then the tokens
                        // are removed and the user is sent to the unregistered screen. Every other
                        // known view is destroyed after that if it exists.
                        if (AppMediador.getInstance().getVistaMarcas() != null) AppMediador.getInstance().getVistaMarcas().destruirVista();
                        // Tokens are removed before the unregistered-user screen opens, so nothing
                        // launched afterwards can reuse the old access token.
                        AppMediador.getInstance().getVistaSubCategoriaDos().eliminarTokens();
                        AppMediador.getInstance().getVistaSubCategoriaDos().getListaMenuLateralLayout().closeDrawers();
                        // This changes the stay-logged-in setting kept by AppMediador as part of
                        // signing out.
                        AppMediador.getInstance().setSiempreLogeado();
                        AppMediador.getInstance().launchActivity(AppMediador.getInstance().getVistaParaUsuarioNoRegistrado(),AppMediador.getInstance().getVistaSubCategoriaDos(),null);



                        // Each view getter can return null when that screen was never opened or is
                        // already gone, so every destroy call is guarded.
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
                        if (AppMediador.getInstance().getVistaEstadisticasPersonaGDA() != null) {
                            AppMediador.getInstance().getVistaEstadisticasPersonaGDA().destruirVista();
                        }
                        if (AppMediador.getInstance().getVistaMensajesEnviados() != null) {
                            AppMediador.getInstance().getVistaMensajesEnviados().destruirVista();
                        }
                        if (AppMediador.getInstance().getVistaSubCategoriaUno() != null) {
                            AppMediador.getInstance().getVistaSubCategoriaUno().destruirVista();
                        }
                        if (AppMediador.getInstance().getVistaSubCategoriaDos() != null) {
                            AppMediador.getInstance().getVistaSubCategoriaDos().destruirVista();
                        }
                        if (AppMediador.getInstance().getVistaPersonasMiCirculo() != null) {
                            AppMediador.getInstance().getVistaPersonasMiCirculo().destruirVista();
                        }
                        if (AppMediador.getInstance().getVistaRankingGDA() != null) {
                            AppMediador.getInstance().getVistaRankingGDA().destruirVista();
                        }
                        if (AppMediador.getInstance().getVistaRankingMiCirculo() != null) {
                            AppMediador.getInstance().getVistaRankingMiCirculo().destruirVista();
                        }
                        // The brands view was already destroyed at the start of this case, and its
                        // getter is checked again here.
                        if (AppMediador.getInstance().getVistaMarcas() != null) {
                            AppMediador.getInstance().getVistaMarcas().destruirVista();
                        }



                        break;
                }
            }
        });
    }

    /**
     * The language chosen by the user decides both the JVM default locale and the application's
     * resource locale.
     */
    @Override
    public void tratarPreferencias() {
        SharedPreferences sharedPref = AppMediador.getInstance().getSharedPreferences("ixsatra_pref",
                Context.MODE_PRIVATE);
        int device_version = Build.VERSION.SDK_INT;
        // A missing preference returns "NULL", which matches no case and falls to the Spanish
        // default.
        String idioma = sharedPref.getString(AppMediador.IDIOMA_SELECCIONADO_POR_USUARIO,"NULL");
        Locale locale=null;
        // Only the exact strings "Español" and "English" are recognised. For example, "english" in
        // lower case gives Spanish.
        switch(idioma) {
            case "Español":
                // On API 21 and above, the language and the country are passed separately. On
                // older versions, they are passed the same way.
                if(device_version>=21){
                    locale = new Locale("es", "ES");
                }else{
                    locale = new Locale("es", "ES");
                }
                break;
            case "English":
                if(device_version>=21){
                    locale = new Locale("en", "EN");
                }else{
                    locale = new Locale("en", "EN");
                }
                break;
            default:
                if(device_version>=21){
                    locale = new Locale("es", "ES");
                }else{
                    locale = new Locale("es", "ES");
                }
                break;
        }
        // Locale.setDefault changes the default for the whole process, not only for this screen.
        Locale.setDefault(locale);
        // A fresh Configuration is filled only with the locale and applied to the application's
        // resources, so later string lookups use the chosen language.
        Configuration config = new Configuration();
        config.locale = locale;
        AppMediador.getInstance().getApplicationContext().getResources().updateConfiguration(config, null);
    }

    /**
     * Asks the OAuth token endpoint for a new access token using the stored refresh token. On
     * success it repeats the last fetch, and on failure it shows an alert.
     */
    private void refrescarToken() {

        StringRequest peticionRefresh = new StringRequest(Request.Method.POST,  "https://api.example/oauth/v2/token",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // The model parses the reply and reports whether it stored new tokens;
                        // only a true result repeats the fetch, with the id saved by mostrarVista.
                        boolean todoOk = AppMediador.getInstance().getModelo().refreshToken(response);
                        if(todoOk){
                            mostrarVista(identificador);
                        }
                    }

                },

                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // A failed refresh removes the progress indicator and shows the same alert
                        // code as an ordinary request failure.
                        AppMediador.getInstance().getVistaSubCategoriaDos().eliminarProceso();
                        AppMediador.getInstance().getVistaSubCategoriaDos().mostrarAlerta(10);
                        VolleyLog.d(TAG, "Error: " + error.getMessage());

                    }
                }){

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                // The endpoint receives the parameters below as a form-encoded body, which
                // StringRequest builds from getParams.
                headers.put("Content-Type", "application/x-www-form-urlencoded");
                return headers;
            }

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("client_id","YOUR_CLIENT_ID");
                params.put("client_secret", "YOUR_CLIENT_SECRET");
                // The refresh_token grant exchanges the stored refresh token for a new access
                // token; the refresh token is read when the body is built.
                params.put("grant_type", "refresh_token");
                params.put("refresh_token",AppMediador.getInstance().getModelo().getRefresh_token());
                return params;
            }

        };

        // Like the fetch, this is queued asynchronously, so refrescarToken returns before the new
        // token is stored.
        AppMediador.getInstance().addToRequestQueue(peticionRefresh, tag_refrescar_token);


    }
}
