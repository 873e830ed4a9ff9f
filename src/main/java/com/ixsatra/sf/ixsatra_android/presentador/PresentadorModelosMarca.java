package com.ixsatra.sf.ixsatra_android.presentador;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.android.volley.AuthFailureError;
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
 * Presentador de la lista de modelos de una marca concreta en Ixsatra
 */
public class PresentadorModelosMarca implements IPresentadorModelosMarca {

    private String TAG = PresentadorModelosMarca.class.getSimpleName(); //Tag utilizado en el TAG global de Volley

    //tags utilizados para cancelar llamadas a los servicios con Volley
    private String tag_peticion_modelos_marcas = "peticion_modelos_marcas";
    private String tag_refrescar_token = "refrescar_token";

    //identificador de la marca seleccionada por el usuario
    int identificador;

    /**
     * BroadcastReceiver que atiende a los avisos procedentes de los modelos. Se distingue entre distintos avisos
     */
    private BroadcastReceiver receptorDatos = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
              //si el aviso nos indica que la lista de modelos esta lista
           if (intent.getAction().equals(AppMediador.AVISO_MODELOS_MARCA_CARGADAS)){
               //reenviamos la informacion recibida del modelo a la vista: la lista de modelos y la lista de campanhas
               AppMediador.getInstance().getVistaModelosMarca().setListaModelos(AppMediador.getInstance().getModelo().getListadoModelos());
               AppMediador.getInstance().getVistaModelosMarca().setListaCampanas(AppMediador.getInstance().getModelo().getListadoCampanas());
               //sino
           } else if (intent.getAction().equals(AppMediador.AVISO_ME_GUSTA_PROCESADO)){
               AppMediador.getInstance().getVistaModelosMarca().recargarListaMeGusta();
           }
            //borramos el registro del BroadCastReceiver entre el modelo y el presentador, para depues al actualizar los datos atender a los nuevos avisos
            AppMediador.getInstance().unRegisterReceiver(this);
        }
    };


    /**
     * metodo para mostrar la vista de los modelos de la marca seleccionada por el usuario
     * @param idMarca identificador de la marca seleccionada por el usuario
     */
    @Override
    public void mostrarVista(final int idMarca) {
        // The brand id is stored so that refrescarToken can repeat this same request once new
        // credentials arrive.
        identificador = idMarca;

        // se prepara la peticion al servicio de pedir modelos asociados a una marca en concreto..
        JsonObjectRequest peticionJsonModelosMarca = new JsonObjectRequest(Request.Method.GET, "https://services.catalogo-coches.example"+
                "/api/v1/cars/" + Integer.toString(idMarca) + "/modelos/obtiene", null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Log.v("responde","responde");
                        //si el servidor nos da una respuesta positiva nos suscribimos al aviso del modelo para cuando tenga la lista de modelos de la marca
                        AppMediador.getInstance().registerReceiver(receptorDatos, new String[]{AppMediador.AVISO_MODELOS_MARCA_CARGADAS});
                        //indicamos al modelo el preprocesado de los datos
                        IModelo modelo = AppMediador.getInstance().getModelo();
                        // The brand id is passed explicitly so the model tags the lists with the
                        // brand that was actually requested, even if identificador changes while
                        // this response is still in flight.
                        modelo.cargarListaModelos(response, idMarca);

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.v("responde","no responde");
                //si la respuesta no es la esperada le mandamos el mensaje de manera temporal a la vista, para que notifique el error
                VolleyLog.d(TAG, "Error: " + error.getMessage());
                // Network-level failures carry no HTTP response, so they are handled first; a
                // timeout or missing connection never reaches the status-code checks below.
                if (error instanceof TimeoutError || error instanceof NoConnectionError){
                    AppMediador.getInstance().getVistaModelosMarca().eliminarProceso();
                    // With cached data the screen stays usable and only a short notice is shown;
                    // with nothing to show, a blocking alert with code 200 is used instead.
                    if (AppMediador.getInstance().getVistaModelosMarca().hayDatosCacheados()){
                        AppMediador.getInstance().mostrarToastSinConect();
                    } else {
                        AppMediador.getInstance().getVistaModelosMarca().mostrarAlerta(200);
                    }

                } else if (error.networkResponse!=null && error.networkResponse.statusCode==401){
                    refrescarToken();
                } else {
                    // Any other failure, including other HTTP codes, ends in the generic alert
                    // with code 10.
                    AppMediador.getInstance().getVistaModelosMarca().mostrarAlerta(10);
                }
            }
        }) {
            /**
             * se modifica la cabecera por defecto de la peticion, para pasarle el access_token correspondiente
             * @return map con la nueva cabecera de la peticion (el access_token es el correspondiente al usuario)
             * @throws AuthFailureError - excepcion producida en la autenticacion del usuario
             */
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {

                HashMap<String, String> headers = new HashMap<String, String>();
                // The header is built when Volley sends the request, not when the request object
                // is created, so a retry issued after a token refresh picks up the new access
                // token.
                headers.put("Authorization", "Bearer " + AppMediador.getInstance().getModelo().getAccess_token());
                return headers;
            }
        };
        //se agrega la peticion, con el tag correspondiente
        AppMediador.getInstance().addToRequestQueue(peticionJsonModelosMarca, tag_peticion_modelos_marcas);
    }

    /**
     * metodo que llama a una activity que muestra los detalles de un modelo dado por su parametro id
     * @param id identificador del modelo cuyos detalles se quieren mostrar
     */
    @Override
    public void mostrarDetallesModelo(int id, String urlFotoProducto) {
        //se preparan los parametros que las hubiera para la nueva vista
        Bundle extras = new Bundle();
        // The extras bundle is left empty; the detail screen gets its data from the static fields
        // on AppMediador set below, which must all be assigned before launchActivity is called.
        String identifier = AppMediador.identifier;
        //en el caso de DetallesModelo son: idModelo, idMarca, nombreMarca
        AppMediador.idModelo = id;
        // The brand id is read back from the view rather than taken from identificador.
        AppMediador.idMarca = AppMediador.getInstance().getVistaModelosMarca().getIdMarca();
        AppMediador.nombreMarca = AppMediador.getInstance().getVistaModelosMarca().getMarca();
        AppMediador.logo = AppMediador.getInstance().getVistaModelosMarca().getUrlLogo();
        AppMediador.urlFotoProducto = urlFotoProducto;

        //se llama a la nueva vista, con el intent y los extras, desde la vista actual
        AppMediador.getInstance().launchActivity(AppMediador.getInstance().getVistaParaDetallesModelo(),AppMediador.getInstance().getVistaModelosMarca(), extras);
    }

    /**
     * metodo que comunica al modelo que se debe tratar un "me gusta" dando el identificar de la campanha que debe cambiar su icono en un me gusta
     * @param id identificador de la campanha que debe cambiar su icono en un "me gusta"
     */
    @Override
    public void tratarMeGusta(int id) {
        int idUsuario = AppMediador.getInstance().getModelo().getIdUsuario();
        //el presentador se suscribe al aviso para cuando el modelo haya procesado el nuevo "me gusta"
        AppMediador.getInstance().registerReceiver(receptorDatos, new String[]{AppMediador.AVISO_ME_GUSTA_PROCESADO});

        AppMediador.getInstance().getModelo().tratarMeGusta(idUsuario, id);
    }

    /**
     * metodo que llama a la vista de detalles de campanha correspondiente, dado su identificador
     * @param id identificador de la campanha, cuyo detalle deseemos mostrar
     */
    @Override
    public void lanzarVistaDetallesCampana(int id, String fotoLogo) {
        //se prepara el paquete con el valor del identificador de la campanha
        Bundle extras = new Bundle();
        // The keys "idCampana" and "logo" must match the ones the campaign detail screen reads
        // from its extras.
        extras.putInt("idCampana", id);
        extras.putString("logo", fotoLogo);
        //se llama a la nueva vista, con el intent y los extras, desde la vista actual
        AppMediador.getInstance().launchActivity(AppMediador.getInstance().getVistaParaDetalleCampana(), AppMediador.getInstance().getVistaModelosMarca(), extras);

    }

    /**
     * metodo para renovar el token de acceso del usuario (se usan sus refresh_token para que el servidor le mande nuevas credenciales, en caso de que las que tuviera ya no surtieran efecto)
     */
    private void refrescarToken() {
        StringRequest peticionRefresh = new StringRequest(Request.Method.POST,
                "https://services.catalogo-coches.example"+ "/oauth/v2/token",
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        // The list is requested again only when the model accepts the refresh
                        // response; if it returns false, nothing is retried and no alert is shown.
                        if(AppMediador.getInstance().getModelo().refreshToken(response)) {
                            // Retries with the last brand shown; a failure on the retry can
                            // trigger another refresh, and there is no limit on how many times
                            // this loop can repeat.
                            mostrarVista(identificador);
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error){
                // The progress indicator is removed first so the alert is not shown over a screen
                // that still looks busy.
                AppMediador.getInstance().getVistaModelosMarca().eliminarProceso();
                AppMediador.getInstance().getVistaModelosMarca().mostrarAlerta(10);
                VolleyLog.d(TAG, "Error: " + error.getMessage());
            }
        }) {

            /**
             * se modifica la cabecera por defecto de la peticion, para indicar que el cuerpo va codificado como formulario
             * @return headers - map con la nueva cabecera de la peticion
             * @throws AuthFailureError - excepcion producida en la autenticacion del usuario
             */
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                // The form content type has to match getParams, because Volley encodes those
                // parameters as an application/x-www-form-urlencoded body.
                headers.put("Content-Type", "application/x-www-form-urlencoded");
                return headers;
            }

            /**
             * metodo para pasar los parametros necesarios para preparar la peticion de refrescar credenciales
             * @return params-parametros que necesita la peticion del refresco del token
             */
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("client_id", "YOUR_CLIENT_ID");
                params.put("client_secret", "YOUR_CLIENT_SECRET");
                params.put("grant_type", "refresh_token");
                // Sends the refresh token that is stored at the moment the request is built; if
                // the server rejects it, the error listener above shows the generic alert.
                params.put("refresh_token", AppMediador.getInstance().getModelo().getRefresh_token());
                return params;
            }

        };
        AppMediador.getInstance().addToRequestQueue(peticionRefresh, tag_refrescar_token);


    }





    /**
     * metodo para lanzar el menu lateral con sus opciones
     */
    @Override
    public void lanzarMenuLateral() {
        AppMediador.getInstance().getVistaModelosMarca().getListaMenuLateralLayout().openDrawer(Gravity.LEFT);
        // The item listener is set again each time the drawer opens; this replaces the previous
        // listener, so only one is ever active.
        escucharMenuLateral();

    }

    /**
     * metodo que escucha las pulsaciones del usuario sobre el menu lateral y lanza una funcionalidad u otra(u oculta el menu si pulsa la opcion correspondiente)
     */
    @Override
    public void escucharMenuLateral() {

        ListView listaMenuLateral = AppMediador.getInstance().getVistaModelosMarca().getListaMenuLateral();
        listaMenuLateral.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // The positions follow the order of the drawer entries; position 1 and any
                // position not listed do nothing, so adding or reordering entries means updating
                // these cases.
                switch (position){
                    case 0: AppMediador.getInstance().getVistaModelosMarca().getListaMenuLateralLayout().closeDrawers();
                        break;
                    case 2:AppMediador.getInstance().getVistaModelosMarca().getListaMenuLateralLayout().closeDrawers();
                        AppMediador.getInstance().launchActivity(AppMediador.getInstance().getVistaParaDetalleMiPerfil(),AppMediador.getInstance().getVistaModelosMarca(),null); //mi perfil
                        AppMediador.getInstance().getVistaModelosMarca().destruirVista();
                        break;
                    case 3:AppMediador.getInstance().getVistaModelosMarca().getListaMenuLateralLayout().closeDrawers();
                        AppMediador.getInstance().launchActivity(AppMediador.getInstance().getVistaParaPersonasMiCirculo(),AppMediador.getInstance().getVistaModelosMarca(),null); //mi circulo
                        AppMediador.getInstance().getVistaModelosMarca().destruirVista();
                        break;//mi circulo
                    case 4:AppMediador.getInstance().getVistaModelosMarca().getListaMenuLateralLayout().closeDrawers();
                        AppMediador.getInstance().launchActivity(AppMediador.getInstance().getVistaParaRankingGDA(),AppMediador.getInstance().getVistaModelosMarca(),null);
                        AppMediador.getInstance().getVistaModelosMarca().destruirVista();
                        break;
                    case 5:AppMediador.getInstance().getVistaModelosMarca().getListaMenuLateralLayout().closeDrawers();
                        AppMediador.getInstance().launchActivity(AppMediador.getInstance().getVistaParaRankingMiCirculo(),AppMediador.getInstance().getVistaModelosMarca(),null);
                        AppMediador.getInstance().getVistaModelosMarca().destruirVista();
                        break;
                    case 6:AppMediador.getInstance().getVistaModelosMarca().getListaMenuLateralLayout().closeDrawers();
                        AppMediador.getInstance().launchActivity(AppMediador.getInstance().getVistaParaMensajesEnviados(),AppMediador.getInstance().getVistaModelosMarca(),null);
                        AppMediador.getInstance().getVistaModelosMarca().destruirVista();
                        break;

                    // Options is the only entry that keeps this screen alive, so the user can come
                    // back to it after closing the options screen.
                    case 7:AppMediador.getInstance().getVistaModelosMarca().getListaMenuLateralLayout().closeDrawers();
                        AppMediador.getInstance().launchActivity(AppMediador.getInstance().getVistaParaOpciones(),AppMediador.getInstance().getVistaModelosMarca(),null);
                        break;//Opciones
                    // Logout: the tokens are cleared and the "always logged in" setting is updated
                    // before the unregistered-user screen opens, so that screen starts without a
                    // session.
                    case 8: if (AppMediador.getInstance().getVistaMarcas()!=null){
                            AppMediador.getInstance().getVistaMarcas().destruirVista();
                        }
                        AppMediador.getInstance().getVistaModelosMarca().eliminarTokens();
                        AppMediador.getInstance().getVistaModelosMarca().getListaMenuLateralLayout().closeDrawers();
                        AppMediador.getInstance().setSiempreLogeado();
                        AppMediador.getInstance().launchActivity(AppMediador.getInstance().getVistaParaUsuarioNoRegistrado(),AppMediador.getInstance().getVistaModelosMarca(),null);
                        // Every screen that may still be alive is closed so that none of them
                        // stays in the back stack after logout; each getter can return null when
                        // that screen was never opened, hence the separate checks.
                        if (AppMediador.getInstance().getVistaCreandoNuevoEnCirculo()!=null){
                            AppMediador.getInstance().getVistaCreandoNuevoEnCirculo().destruirVista();
                        }
                        if(AppMediador.getInstance().getVistaDetalleCampana()!=null){
                            AppMediador.getInstance().getVistaDetalleCampana().destruirVista();
                        }
                        if (AppMediador.getInstance().getVistaDetalleMensaje()!=null){
                            AppMediador.getInstance().getVistaDetalleMensaje().destruirVista();
                        }
                        if(AppMediador.getInstance().getVistaDetalleMiPerfil()!=null){
                            AppMediador.getInstance().getVistaDetalleMiPerfil().destruirVista();
                        }
                        if (AppMediador.getInstance().getVistaDetallePersonaMiCirculo()!=null){
                            AppMediador.getInstance().getVistaDetallePersonaMiCirculo().destruirVista();
                        }
                        if (AppMediador.getInstance().getVistaDetallesModelo()!=null){
                            AppMediador.getInstance().getVistaDetallesModelo().destruirVista();
                        }
                        if (AppMediador.getInstance().getVistaEnvioDatosCliente()!=null){
                            AppMediador.getInstance().getVistaEnvioDatosCliente().destruirVista();
                        }
                        if (AppMediador.getInstance().getVistaEstadisticasPersonaGDA()!=null){
                            AppMediador.getInstance().getVistaEstadisticasPersonaGDA().destruirVista();
                        }
                        if (AppMediador.getInstance().getVistaMensajesEnviados()!=null){
                            AppMediador.getInstance().getVistaMensajesEnviados().destruirVista();
                        }
                        if (AppMediador.getInstance().getVistaSubCategoriaUno()!=null){
                            AppMediador.getInstance().getVistaSubCategoriaUno().destruirVista();
                        }
                        if (AppMediador.getInstance().getVistaSubCategoriaDos()!=null){
                            AppMediador.getInstance().getVistaSubCategoriaDos().destruirVista();
                        }
                        if (AppMediador.getInstance().getVistaPersonasMiCirculo()!=null){
                            AppMediador.getInstance().getVistaPersonasMiCirculo().destruirVista();
                        }
                        if (AppMediador.getInstance().getVistaRankingGDA()!=null){
                            AppMediador.getInstance().getVistaRankingGDA().destruirVista();
                        }
                        if (AppMediador.getInstance().getVistaRankingMiCirculo()!=null){
                            AppMediador.getInstance().getVistaRankingMiCirculo().destruirVista();
                        }
                        if (AppMediador.getInstance().getVistaMarcas()!=null){
                            AppMediador.getInstance().getVistaMarcas().destruirVista();
                        }
                        // The current screen is closed last because it is the context used for
                        // launchActivity above.
                        if(AppMediador.getInstance().getVistaModelosMarca()!=null){
                            AppMediador.getInstance().getVistaModelosMarca().destruirVista();
                        }
                        break;
                    default:
                }
            }
        });
    }

    /**
     * Applies the language saved in preferences to the default Locale and to the application
     * resources; any value other than the two recognised names, including the "NULL" default,
     * falls back to Spanish.
     */
    @Override
    public void tratarPreferencias() {

        String idiomaStr;
        Locale locLanguage;
        int idiomaToUse;
        int apiVersion = android.os.Build.VERSION.SDK_INT;


        SharedPreferences sharedPref = AppMediador.getInstance().getSharedPreferences(
                "ixsatra_pref", Context.MODE_PRIVATE);
        idiomaStr = sharedPref.getString(AppMediador.IDIOMA_SELECCIONADO_POR_USUARIO, "NULL");
        // The saved value is the language name exactly as stored, so "Español" with its accent and
        // "English" must match character for character.
        switch (idiomaStr) {
            case "Español":
                idiomaToUse = 0;
                break;
            case "English":
                idiomaToUse = 1;
                break;
            default:
                idiomaToUse = -1;
                break;
        }
        switch (idiomaToUse) {
            case 0:
                //SE PONE EN ESPAÑOL
                if (apiVersion >= 21) {
                    locLanguage = new Locale("es", "ES");
                } else {
                    locLanguage = new Locale("es", "ES");
                }
                break;
            case 1:
                if (apiVersion >= 21) {
                    // Region "EN" is used as it stands; it is only the country part of the locale,
                    // and resource lookup still works by matching the language "en".
                    locLanguage = new Locale("en", "EN");
                } else {
                    locLanguage = new Locale("en", "EN");
                }
                break;
            default:
                if (apiVersion >= 21) {
                    locLanguage = new Locale("es", "ES");
                } else {
                    locLanguage = new Locale("es", "ES");
                }
                break;
        }

        Locale.setDefault(locLanguage);
        Configuration config = new Configuration();
        config.locale = locLanguage;
        // updateConfiguration changes only the application context's resources; activities that
        // are already open keep their previous strings until they are created again.
        AppMediador.getInstance().getApplicationContext().getResources().updateConfiguration(config, null);

    }
}
