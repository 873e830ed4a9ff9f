/*
 * Fetches a car model's details over HTTP with Volley, hands the JSON to the shared model, and
 * fills the details view once a broadcast says loading has finished. Every collaborator is reached
 * through the AppMediador singleton: the model, the views, the request queue, the preferences and
 * the static fields used to pass data to the next screen. So this presenter keeps only the last
 * model id and two request tags. A 401 reply starts a refresh-token POST, and if the model accepts
 * the new token, prepararVista runs again with the stored id. The side menu maps list positions to
 * launching screens and destroying views, and tratarPreferencias applies the stored language to
 * the app's resources.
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
import com.ixsatra.sf.ixsatra_android.modelo.IModelo;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

/**
 * Presentador del mvp para detalles generales de un modelo
 *
 */
public class PresentadorDetallesModelo implements IPresentadorDetallesModelo {
    /**
     * Used as the tag for the VolleyLog.d messages written by both error listeners in this class.
     */
    private String TAG = PresentadorDetallesModelo.class.getSimpleName();
    /**
     * Last id given to prepararVista. The refresh success listener reads it to repeat the same
     * fetch after a new token has been stored. It is written only in prepararVista and is
     * package-private.
     */
    int idModelo;

    /**
     * Queue tag for the details GET. It is kept apart from tag_refrescar_token, which labels the
     * refresh POST.
     */
    private String tag_peticion_detalles_modelo = "peticion_detalles_modelo";

    /**
     * Pide a Volley que cree una nueva petición GET para los detalles del modelo
     * y la envie tras recuperar los atributos necesarios de AppMediador, para luego
     * recibir los datos de la respuesta y si todo ha ido bien pasarlos al modelo
     * para cargarlos.
     *
     *  (@param id * ID del modelo a recuperar
     *
     */
    @Override
    public void prepararVista(int id) {
        // Stored before the request is built, so that a later 401, refresh and
        // prepararVista(idModelo) cycle asks for this same model rather than a default of 0.
        idModelo = id;
        // GET with a null body. The id is added to the path as its decimal text, so id 42 gives a
        // path segment of 42 between cars/ and /modelo/detalle.
        JsonObjectRequest peticionJsonDetallesModelo = new JsonObjectRequest(Request.Method.GET,
                "https://api.servicios.example/api/v1/cars/" + Integer.toString(id) + "/modelo/detalle",
                null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Log.v("responde", "responde");
                        AppMediador.getInstance().registerReceiver(receptorDatos, new String[]{AppMediador.AVISO_DETALLES_MODELO_CARGADOS});
                        IModelo modelo = AppMediador.getInstance().getModelo();
                        // The raw JSONObject is passed unchanged; parsing and storage of the
                        // fields are left to the model.
                        modelo.cargarDetallesModelo(response);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.v("responde", "no responde");
                        // Timeouts and lost connectivity show alert code 10 straight away, because
                        // these errors carry no HTTP status that could signal an expired token.
                        if ((error instanceof TimeoutError) || (error instanceof NoConnectionError)) {
                            AppMediador.getInstance().getVistaDetallesModelo().mostrarAlerta(10);
                        } else {
                            NetworkResponse networkResponse = error.networkResponse;
                            // The null check covers errors that arrived without any response. Only
                            // status 401 starts a token refresh. Any other status, for example
                            // 500, and any missing response, get the same alert 10 as a timeout.
                            if (networkResponse != null && networkResponse.statusCode == 401) {
                                refrescarToken();
                            }else{
                                AppMediador.getInstance().getVistaDetallesModelo().mostrarAlerta(10);
                            }
                        }

                        // Logged on every error path, after the alert has been shown or the
                        // refresh request has been queued.
                        VolleyLog.d(TAG, "Error: " + error.getMessage());
                    }
                }

        ){
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Authorization","Bearer "+AppMediador.getInstance().getModelo().getAccess_token());
                return headers;
            }
        };

        // Añadir la petición a la queue (clase singleton propia)
        AppMediador.getInstance().addToRequestQueue(peticionJsonDetallesModelo, tag_peticion_detalles_modelo);
    }

    /**
     * Recoge por si acaso el servicio ha transmitido que los datos se cargaron y en caso afirmativo los
     * inserta en la vista
     *
     *  (@param context * Contexto de la aplicación*
     *      (@param intent * Intent con el paquete del servicio de datos completado*
     *
     */
    private BroadcastReceiver receptorDatos = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The view is filled only for the details-loaded action, using the details the model
            // now holds. Any other action reaching this receiver changes nothing on screen.
            if(intent.getAction().equals(AppMediador.AVISO_DETALLES_MODELO_CARGADOS)){
                AppMediador.getInstance().getVistaDetallesModelo().setInformacion(AppMediador.getInstance().getModelo().getDetallesModelo());
            }
            // Unregisters after every delivery, matched or not, so each successful response
            // listens for a single notice. The next prepararVista response registers the receiver
            // again.
            AppMediador.getInstance().unRegisterReceiver(this);
        }
    };

    /**
     * Copia los datos necesarios en las variables preparadas para lanzarlos en Intent
     *
     */
    @Override
    public void tratarWeengear(int idModelo, String urlLogo, String urlFotoProducto) {
        // The bundle stays empty. The chosen model's data reaches the next screen through
        // AppMediador's static fields set below, not through extras.
        Bundle extras = new Bundle();
        AppMediador.idModeloW = idModelo;
        AppMediador.idMarcaW = AppMediador.getInstance().getVistaDetallesModelo().getIdMarca();
        // Joins the brand and model names with " - ", so brand "Foo" and model "Bar" give "Foo -
        // Bar".
        AppMediador.nombreMarcaW = AppMediador.getInstance().getVistaDetallesModelo().getNombreMarca() + " - " + AppMediador.getInstance().getVistaDetallesModelo().getNombreModelo();
        AppMediador.urlLogoW = urlLogo;
        AppMediador.urlFotoProductoW = urlFotoProducto;
        // Launched only after all five static fields are set, with the details view as the
        // starting activity and the empty bundle as extras.
        AppMediador.getInstance().launchActivity(AppMediador.getInstance().getVistaParaEnvioDatosCliente(),
                AppMediador.getInstance().getVistaDetallesModelo(), extras);
    }

    @Override
    public void tratarCorreo() {

    }
    @Override
    public void tratarFacebook() {

    }
    @Override
    public void tratarTwitter() {

    }
    @Override
    public void tratarGooglePlus() {

    }

    /**
     * Queue tag for the refresh POST, separate from the details request tag.
     */
    private String tag_refrescar_token = "refrescar_token";

    /**
     * Petición de refresh token a volley para refrescar el token
     *
     *
     */
    private void refrescarToken(){
        // POST whose form body comes from getParams below. The reply is read as plain text and
        // handed whole to the model.
        StringRequest peticionRefresh = new StringRequest(
                Request.Method.POST, "https://api.servicios.example/oauth/v2/token",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // refreshToken parses the reply and reports success as a boolean. Only a
                        // true result re-issues the details fetch for idModelo; a false result
                        // ends the flow here, with no retry and no alert.
                        if(AppMediador.getInstance().getModelo().refreshToken(response)){
                            prepararVista(idModelo);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // The progress indicator is removed before alert 10 is shown. The alert
                        // uses the same code as a failed details fetch, so the user sees one
                        // message for either failure.
                        AppMediador.getInstance().getVistaDetallesModelo().eliminarProceso();
                        AppMediador.getInstance().getVistaDetallesModelo().mostrarAlerta(10);
                        VolleyLog.d(TAG, "Error: " + error.getMessage());
                    }
                }

        ){
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                // Declares the body as form-encoded, which is the encoding Volley uses for the map
                // returned by getParams.
                headers.put("Content-Type", "application/x-www-form-urlencoded");
                return headers;
            }
            @Override
            protected Map<String, String> getParams() {
                // Builds a refresh_token grant. The stored refresh token is read when the body is
                // built, just before sending.
                Map<String, String>  params = new HashMap<String, String>();
                params.put("client_id", "YOUR_CLIENT_ID");
                params.put("client_secret", "YOUR_CLIENT_SECRET");
                params.put("grant_type", "refresh_token");
                params.put("refresh_token", AppMediador.getInstance().getModelo().getRefresh_token());
                return params;
            }
        };

        // Añadir la petición a la queue (clase singleton propia)
        AppMediador.getInstance().addToRequestQueue(peticionRefresh, tag_refrescar_token);
    }

    /**
     * Este método es llamado cuando se activa la opción del menú hamburguesa.
     *
     *
     */
    @Override
    public void lanzarMenuLateral() {
        // The drawer is opened before the listener is attached again. A ListView keeps a single
        // item-click listener, so each call replaces the previous one rather than adding another.
        AppMediador.getInstance().getVistaDetallesModelo().getListaMenuLateralLayout().openDrawer(Gravity.LEFT);
        escucharMenuLateral();
    }

    /**
     * Este método es llamado al crear la vista en caso de necesitar el menú para escuchar las pulsaciones.
     *
     *
     */
    @Override
    public void escucharMenuLateral() {
        ListView listaMenuLateral = AppMediador.getInstance().getVistaDetallesModelo().getListaMenuLateral();
        listaMenuLateral.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions are list indexes. Position 1 is a header that does nothing, and
                // positions above 8 match no case and are ignored.
                switch (position) {
                    case 0:
                        //Item "mi perfil"
                        AppMediador.getInstance().getVistaDetallesModelo().getListaMenuLateralLayout().closeDrawers();
                        break;
                    case 1:
                        //primer submenu (no se puede pulsar))
                        break;
                    case 2:
                        //Item "detalle mi perfil"
                        AppMediador.getInstance().getVistaDetallesModelo().getListaMenuLateralLayout().closeDrawers();
                        // Cases 2 to 6 all close the drawer and then launch their target from the
                        // details view. After that they destroy both sub-category views, this
                        // details view and the brand's model list. The null checks skip any of
                        // these views that was never created.
                        AppMediador.getInstance().launchActivity(AppMediador.getInstance().getVistaParaDetalleMiPerfil(),
                                AppMediador.getInstance().getVistaDetallesModelo(), null);
                        if (AppMediador.getInstance().getVistaSubCategoriaUno() != null) {
                            AppMediador.getInstance().getVistaSubCategoriaUno().destruirVista();
                        }
                        if (AppMediador.getInstance().getVistaSubCategoriaDos() != null) {
                            AppMediador.getInstance().getVistaSubCategoriaDos().destruirVista();
                        }
                        if (AppMediador.getInstance().getVistaDetallesModelo() != null) {
                            AppMediador.getInstance().getVistaDetallesModelo().destruirVista();
                        }
                        if (AppMediador.getInstance().getVistaModelosMarca() != null) {
                            AppMediador.getInstance().getVistaModelosMarca().destruirVista();
                        }
                        break;
                    case 3:
                        //Item "mi círculo"
                        AppMediador.getInstance().getVistaDetallesModelo().getListaMenuLateralLayout().closeDrawers();



                        // Same sequence as case 2, with the circle members screen as the target.
                        AppMediador.getInstance().launchActivity(AppMediador.getInstance().getVistaParaPersonasMiCirculo(),
                                AppMediador.getInstance().getVistaDetallesModelo(), null);
                        if (AppMediador.getInstance().getVistaSubCategoriaUno() != null) {
                            AppMediador.getInstance().getVistaSubCategoriaUno().destruirVista();
                        }
                        if (AppMediador.getInstance().getVistaSubCategoriaDos() != null) {
                            AppMediador.getInstance().getVistaSubCategoriaDos().destruirVista();
                        }
                        if (AppMediador.getInstance().getVistaDetallesModelo() != null) {
                            AppMediador.getInstance().getVistaDetallesModelo().destruirVista();
                        }
                        if (AppMediador.getInstance().getVistaModelosMarca() != null) {
                            AppMediador.getInstance().getVistaModelosMarca().destruirVista();
                        }
                        break;
                    case 4:
                        //Item "Ranking GDA"
                        AppMediador.getInstance().getVistaDetallesModelo().getListaMenuLateralLayout().closeDrawers();
                        // Same sequence as case 2, launching the general ranking screen.
                        AppMediador.getInstance().launchActivity(AppMediador.getInstance().getVistaParaRankingGDA(),
                                AppMediador.getInstance().getVistaDetallesModelo(), null);
                        if (AppMediador.getInstance().getVistaSubCategoriaUno() != null) {
                            AppMediador.getInstance().getVistaSubCategoriaUno().destruirVista();
                        }
                        if (AppMediador.getInstance().getVistaSubCategoriaDos() != null) {
                            AppMediador.getInstance().getVistaSubCategoriaDos().destruirVista();
                        }
                        if (AppMediador.getInstance().getVistaDetallesModelo() != null) {
                            AppMediador.getInstance().getVistaDetallesModelo().destruirVista();
                        }
                        if (AppMediador.getInstance().getVistaModelosMarca() != null) {
                            AppMediador.getInstance().getVistaModelosMarca().destruirVista();
                        }
                        break;
                    case 5:
                        //Item "ranking mi círculo"
                        AppMediador.getInstance().getVistaDetallesModelo().getListaMenuLateralLayout().closeDrawers();
                        // Same sequence as case 2, launching the circle ranking screen.
                        AppMediador.getInstance().launchActivity(AppMediador.getInstance().getVistaParaRankingMiCirculo(),
                                AppMediador.getInstance().getVistaDetallesModelo(), null);
                        if (AppMediador.getInstance().getVistaSubCategoriaUno() != null) {
                            AppMediador.getInstance().getVistaSubCategoriaUno().destruirVista();
                        }
                        if (AppMediador.getInstance().getVistaSubCategoriaDos() != null) {
                            AppMediador.getInstance().getVistaSubCategoriaDos().destruirVista();
                        }
                        if (AppMediador.getInstance().getVistaDetallesModelo() != null) {
                            AppMediador.getInstance().getVistaDetallesModelo().destruirVista();
                        }
                        if (AppMediador.getInstance().getVistaModelosMarca() != null) {
                            AppMediador.getInstance().getVistaModelosMarca().destruirVista();
                        }
                        break;
                    case 6:
                        //Item "Mensajes enviados"
                        AppMediador.getInstance().getVistaDetallesModelo().getListaMenuLateralLayout().closeDrawers();
                        // Same sequence as case 2, launching the sent messages screen.
                        AppMediador.getInstance().launchActivity(AppMediador.getInstance().getVistaParaMensajesEnviados(),
                                AppMediador.getInstance().getVistaDetallesModelo(), null);
                        if (AppMediador.getInstance().getVistaSubCategoriaUno() != null) {
                            AppMediador.getInstance().getVistaSubCategoriaUno().destruirVista();
                        }
                        if (AppMediador.getInstance().getVistaSubCategoriaDos() != null) {
                            AppMediador.getInstance().getVistaSubCategoriaDos().destruirVista();
                        }
                        if (AppMediador.getInstance().getVistaDetallesModelo() != null) {
                            AppMediador.getInstance().getVistaDetallesModelo().destruirVista();
                        }
                        if (AppMediador.getInstance().getVistaModelosMarca() != null) {
                            AppMediador.getInstance().getVistaModelosMarca().destruirVista();
                        }
                        break;
                    case 7:
                        //Item "Opciones"
                        AppMediador.getInstance().getVistaDetallesModelo().getListaMenuLateralLayout().closeDrawers();
                        // Unlike cases 2 to 6, opening options destroys no view, so the current
                        // screens stay in place beneath it.
                        AppMediador.getInstance().launchActivity(AppMediador.getInstance().getVistaParaOpciones(),
                                AppMediador.getInstance().getVistaDetallesModelo(), null);
                        break;
                    case 8:
                        //Item "cerrar sesión"
                        if (AppMediador.getInstance().getVistaSubCategoriaUno() != null) {
                            AppMediador.getInstance().getVistaSubCategoriaUno().destruirVista();
                        }
                        if (AppMediador.getInstance().getVistaSubCategoriaDos() != null) {
                            AppMediador.getInstance().getVistaSubCategoriaDos().destruirVista();
                        }
                        if (AppMediador.getInstance().getVistaModelosMarca() != null) {
                            AppMediador.getInstance().getVistaModelosMarca().destruirVista();
                        }
                        // Tokens are removed through the details view before the drawer closes and
                        // the unregistered-user screen is launched.
                        AppMediador.getInstance().getVistaDetallesModelo().eliminarTokens();
                        AppMediador.getInstance().getVistaDetallesModelo().getListaMenuLateralLayout().closeDrawers();
                        AppMediador.getInstance().setSiempreLogeado();
                        AppMediador.getInstance().launchActivity(AppMediador.getInstance().getVistaParaUsuarioNoRegistrado(),
                                AppMediador.getInstance().getVistaDetallesModelo(), null);
                        // After the launch, each view that exists is destroyed. The details view
                        // is destroyed last, because it served as the starting activity of the
                        // launch above.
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
                        if (AppMediador.getInstance().getVistaEnvioDatosCliente() != null) {
                            AppMediador.getInstance().getVistaEnvioDatosCliente().destruirVista();
                        }
                        if (AppMediador.getInstance().getVistaEstadisticasPersonaGDA() != null) {
                            AppMediador.getInstance().getVistaEstadisticasPersonaGDA().destruirVista();
                        }
                        if (AppMediador.getInstance().getVistaMensajesEnviados() != null) {
                            AppMediador.getInstance().getVistaMensajesEnviados().destruirVista();
                        }
                        if (AppMediador.getInstance().getVistaModelosMarca() != null) {
                            AppMediador.getInstance().getVistaModelosMarca().destruirVista();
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
                        if (AppMediador.getInstance().getVistaSubCategoriaUno() != null) {
                            AppMediador.getInstance().getVistaSubCategoriaUno().destruirVista();
                        }
                        if (AppMediador.getInstance().getVistaSubCategoriaDos() != null) {
                            AppMediador.getInstance().getVistaSubCategoriaDos().destruirVista();
                        }
                        if (AppMediador.getInstance().getVistaMarcas() != null) {
                            AppMediador.getInstance().getVistaMarcas().destruirVista();
                        }
                        if (AppMediador.getInstance().getVistaDetallesModelo() != null) {
                            AppMediador.getInstance().getVistaDetallesModelo().destruirVista();
                        }
                        break;

                }
            }
        });
    }

    @Override
    public void tratarPreferencias() {
        // Reads the app's private preference file, where the chosen language is stored under
        // AppMediador.IDIOMA_SELECCIONADO_POR_USUARIO.
        SharedPreferences sharedPref = AppMediador.getInstance().getSharedPreferences(
                "ixsatra_pref",
                Context.MODE_PRIVATE);
        // When no language has been stored, the string "NULL" is returned. It matches no case
        // below, so it falls to the Spanish default.
        String preferencia=sharedPref.getString(AppMediador.IDIOMA_SELECCIONADO_POR_USUARIO, "NULL");
        Locale locale;
        int versionAndroid = Build.VERSION.SDK_INT;
        // String switch compares values with equals. "English" selects en/EN; "Español", "NULL"
        // and any other value select es/ES.
        switch (preferencia){
            case "English":
                // From Lollipop on, language and country are passed separately. The older branch
                // passes them separately as well.
                if(versionAndroid>=Build.VERSION_CODES.LOLLIPOP) {
                    locale = new Locale("en", "EN");
                }else {
                    locale = new Locale("en", "EN");
                }
                break;

            case "Español":
            default:
                if(versionAndroid>=Build.VERSION_CODES.LOLLIPOP) {
                    locale = new Locale("es", "ES");
                }else {
                    locale = new Locale("es", "ES");
                }


                break;
        }

        // The default Locale changes formatting done with the JVM default. The resource update
        // makes later resource lookups use the chosen language. Text that is already displayed is
        // not reloaded by these calls.
        Locale.setDefault(locale);
        // Only the locale is set on a new Configuration. Passing null display metrics to
        // updateConfiguration keeps the metrics the resources already have.
        Configuration config = new Configuration();
        config.locale = locale;
        AppMediador.getInstance().getApplicationContext().getResources().updateConfiguration(config, null);
    }
}
