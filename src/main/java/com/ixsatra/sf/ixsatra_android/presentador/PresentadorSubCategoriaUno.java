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

public class PresentadorSubCategoriaUno implements IPresentadorSubCategoriaUno {

    /**
     * Holds the category id of the last request so that a successful token refresh can repeat the
     * same request through mostrarVista.
     */
    int identificador; //para poder refrescar el token

    private String TAG = PresentadorSubCategoriaUno.class.getSimpleName();
    private String tag_peticion_subcategorias_uno = "peticion_subcategorias_uno";
    private String tag_refrescar_token = "refrescar_token";

    @Override
    public void mostrarVista(int idCategoria) {

        identificador = idCategoria;

        //creamos la petición Json y lanzamos petición
        JsonObjectRequest peticionJsonSubCatUno = new JsonObjectRequest(Request.Method.GET,
                "https://api.servicios.example/api/v1/cars/" + Integer.toString(idCategoria) + "/sub/categoria/obtiene",
                null, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {

                //activamos la escucha del aviso en mediador
                AppMediador.getInstance().registerReceiver(receptorDatos, new String[]{AppMediador.AVISO_SUBCATEGORIA_UNO_CARGADA});

                //pasamos la respuesta al modelo para que la guarde
                IModelo modelo = AppMediador.getInstance().getModelo();
                // idCategoria is read inside the listener, so the parameter must stay effectively
                // final.
                modelo.cargarSubCategoriaUno(response, idCategoria);

            }
        }, new Response.ErrorListener() {

            //Manejamos los errores de Volley
            @Override
            public void onErrorResponse(VolleyError error) {
                // Errors are checked in order: timeout or no connection first, then HTTP 401, and
                // anything else, including a response that could not be read, ends in alert 10.
                VolleyLog.d(TAG, "Error: " + error.getMessage());

                //si es un error de time out o de conexion
                if (error instanceof TimeoutError || error instanceof NoConnectionError) {
                    //cerramos el dialogo
                    AppMediador.getInstance().getVistaSubCategoriaUno().eliminarProceso();

                    //hay una variable de clase en laVista que informa si se están mostrando datos cacheados...
                    if (AppMediador.getInstance().getVistaSubCategoriaUno().hayDatosCacheados()) {
                        //hay datos cacheados -> Toast, sino
                        AppMediador.getInstance().mostrarToastSinConect();

                    } else {
                        //cargamos dialogo de error
                        AppMediador.getInstance().getVistaSubCategoriaUno().mostrarAlerta(200); //200 -> error de conexion
                    }

                    //si es un error de 401 -> llamamos al refrescar token y volvemos a pedir
                } else if (error.networkResponse != null && error.networkResponse.statusCode == 401) {

                    // The 401 check needs networkResponse to be non-null, since connection errors
                    // carry no response. refrescarToken repeats the request only when the model
                    // accepts the new token. There is no retry counter, so a 401 on every attempt
                    // keeps alternating between refresh and request.
                    refrescarToken();

                    //sino, es otro error (inesperado)
                } else {
                    //cargar alerta lectura json erronea
                    AppMediador.getInstance().getVistaSubCategoriaUno().mostrarAlerta(10); //10 -> error de lectura
                }

            }
        }) {

            //pasamos el token
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // getHeaders builds the header from the model each time it is called, so a retry
                // after refrescarToken sends the renewed access token, not the one from the first
                // attempt.
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("Authorization", "Bearer " + AppMediador.getInstance().getModelo().getAccess_token());
                return headers;
            }
        };

        // The tag groups this request in the shared queue under its own name, separate from the
        // token refresh.
        AppMediador.getInstance().addToRequestQueue(peticionJsonSubCatUno, tag_peticion_subcategorias_uno);
    }

    @Override
    public void lanzarSiguienteCategoria(int id, String nombre, String urlFoto, String tengoProductos) {

        //creamos los extras
        Bundle extras = new Bundle();

        //tengo el id de la categoria padre, nombre y su imagen para la siguiente
        AppMediador.idCategoriaSub = id;
        // The next screen gets its data through static fields on AppMediador, not through the
        // Bundle, which is passed on empty. These fields are overwritten on every call, so the
        // last selection wins.
        AppMediador.nombreCategoriaSub = nombre;
        AppMediador.fotoSub = urlFoto;
        AppMediador.tengoProductosSub = tengoProductos;

        //creamos el siguiente intent...
        AppMediador.getInstance().launchActivity(AppMediador.getInstance().getVistaParaSubCategoriaDos(),
                AppMediador.getInstance().getVistaSubCategoriaUno(), extras);

    }

    @Override
    public void lanzarVistaProductos(int id, String nombre, String urlFoto) {

        //creamos los extras
        Bundle extras = new Bundle();

        //lanzamos la vista -> modelosMarca
        AppMediador.idFromPSC = id;
        // Same scheme as lanzarSiguienteCategoria: data goes in static fields and the launched
        // view gets an empty Bundle.
        AppMediador.marcaFromPSC = nombre;
        AppMediador.fotoFromPSC = urlFoto;

        AppMediador.getInstance().launchActivity(AppMediador.getInstance().getVistaParaModelosMarca(),
                AppMediador.getInstance().getVistaSubCategoriaUno(), extras);
    }

    @Override
    public void lanzarMenuLateral() {
        //abrimos menu por la izquierda
        AppMediador.getInstance().getVistaSubCategoriaUno().getListaMenuLateralLayout().openDrawer(Gravity.LEFT);

        //al abrir el menu tambien hay que escucharlo
        escucharMenuLateral();
    }

    @Override
    public void escucharMenuLateral() {
        //escuchamos el menú lateral-----------------------------------------------------------------------------------------------------
        ListView mMenuLateral = AppMediador.getInstance().getVistaSubCategoriaUno().getListaMenuLateral();
        mMenuLateral.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions match the rows of the side menu list. Position 1 and anything above 8
                // have no case and do nothing.
                switch (position) {
                    case 0:
                        //cerramos el menu
                        AppMediador.getInstance().getVistaSubCategoriaUno().getListaMenuLateralLayout().closeDrawers();
                        break;
                    case 2:
                        //cargar el layout de detalle mi perfil
                        AppMediador.getInstance().getVistaSubCategoriaUno().getListaMenuLateralLayout().closeDrawers();
                        // The drawer is closed first, then the new activity is launched, and only
                        // then is this view destroyed, so the launch still has a live calling
                        // view.
                        AppMediador.getInstance().launchActivity(AppMediador.getInstance().getVistaParaDetalleMiPerfil(),
                                AppMediador.getInstance().getVistaSubCategoriaUno(), null);

                        //destruimos la vista que llamó
                        AppMediador.getInstance().getVistaSubCategoriaUno().destruirVista();
                        break;
                    case 3:
                        //cargar el layout de Personas en mi circulo
                        AppMediador.getInstance().getVistaSubCategoriaUno().getListaMenuLateralLayout().closeDrawers();
                        AppMediador.getInstance().launchActivity(AppMediador.getInstance().getVistaParaPersonasMiCirculo(),
                                AppMediador.getInstance().getVistaSubCategoriaUno(), null);

                        //destruimos la vista que llamó
                        AppMediador.getInstance().getVistaSubCategoriaUno().destruirVista();
                        break;
                    case 4:
                        //cargar el layout de Ranking GDA
                        AppMediador.getInstance().getVistaSubCategoriaUno().getListaMenuLateralLayout().closeDrawers();
                        AppMediador.getInstance().launchActivity(AppMediador.getInstance().getVistaParaRankingGDA(),
                                AppMediador.getInstance().getVistaSubCategoriaUno(), null);

                        //destruimos la vista que llamó
                        AppMediador.getInstance().getVistaSubCategoriaUno().destruirVista();
                        break;
                    case 5:
                        //Cargar el layout de RankingMiCirculo
                        AppMediador.getInstance().getVistaSubCategoriaUno().getListaMenuLateralLayout().closeDrawers();
                        AppMediador.getInstance().launchActivity(AppMediador.getInstance().getVistaParaRankingMiCirculo(),
                                AppMediador.getInstance().getVistaSubCategoriaUno(), null);

                        //destruimos la vista que llamó
                        AppMediador.getInstance().getVistaSubCategoriaUno().destruirVista();
                        break;
                    case 6:
                        //Cargar el layout de ver mensajes enviados
                        AppMediador.getInstance().getVistaSubCategoriaUno().getListaMenuLateralLayout().closeDrawers();
                        AppMediador.getInstance().launchActivity(AppMediador.getInstance().getVistaParaMensajesEnviados(),
                                AppMediador.getInstance().getVistaSubCategoriaUno(), null);

                        //destruimos la vista que llamó
                        AppMediador.getInstance().getVistaSubCategoriaUno().destruirVista();
                        break;
                    case 7:
                        //Cargar el layout de opciones
                        AppMediador.getInstance().getVistaSubCategoriaUno().getListaMenuLateralLayout().closeDrawers();
                        AppMediador.getInstance().launchActivity(AppMediador.getInstance().getVistaParaOpciones(),
                                AppMediador.getInstance().getVistaSubCategoriaUno(), null);
                        // Unlike the other entries, opening the options keeps this view alive, so
                        // going back returns to it.
                        break;
                    case 8:
                        //eliminamos los tokens y volvemos al usuario no registrado
                        if (AppMediador.getInstance().getVistaMarcas() != null) AppMediador.getInstance().getVistaMarcas().destruirVista();
                        AppMediador.getInstance().getVistaSubCategoriaUno().eliminarTokens();
                        AppMediador.getInstance().getVistaSubCategoriaUno().getListaMenuLateralLayout().closeDrawers();

                        AppMediador.getInstance().setSiempreLogeado();
                        AppMediador.getInstance().launchActivity(AppMediador.getInstance().getVistaParaUsuarioNoRegistrado(),
                                AppMediador.getInstance().getVistaSubCategoriaUno(), null);

                        //creandoNuevoEnCirculo
                        if (AppMediador.getInstance().getVistaCreandoNuevoEnCirculo() != null) {
                            AppMediador.getInstance().getVistaCreandoNuevoEnCirculo().destruirVista();
                        }

                        //detalleCampana
                        if (AppMediador.getInstance().getVistaDetalleCampana() != null) {
                            AppMediador.getInstance().getVistaDetalleCampana().destruirVista();
                        }

                        //detalleMensaje
                        if (AppMediador.getInstance().getVistaDetalleMensaje() != null) {
                            AppMediador.getInstance().getVistaDetalleMensaje().destruirVista();
                        }

                        //detalleMiperfil
                        if (AppMediador.getInstance().getVistaDetalleMiPerfil() != null) {
                            AppMediador.getInstance().getVistaDetalleMiPerfil().destruirVista();
                        }

                        //detallePersonaMiCirculo
                        if (AppMediador.getInstance().getVistaDetallePersonaMiCirculo() != null) {
                            AppMediador.getInstance().getVistaDetallePersonaMiCirculo().destruirVista();
                        }

                        //detalleModelos
                        if (AppMediador.getInstance().getVistaDetallesModelo() != null) {
                            AppMediador.getInstance().getVistaDetallesModelo().destruirVista();
                        }

                        //formulario envio datos cliente
                        if (AppMediador.getInstance().getVistaEnvioDatosCliente() != null) {
                            AppMediador.getInstance().getVistaEnvioDatosCliente().destruirVista();
                        }

                        //estadisticaPErsona GDA
                        if (AppMediador.getInstance().getVistaEstadisticasPersonaGDA() != null) {
                            AppMediador.getInstance().getVistaEstadisticasPersonaGDA().destruirVista();
                        }

                        //mensajesEnviados
                        if (AppMediador.getInstance().getVistaMensajesEnviados() != null) {
                            AppMediador.getInstance().getVistaMensajesEnviados().destruirVista();
                        }

                        //opciones subCategoriaUno
                        if (AppMediador.getInstance().getVistaSubCategoriaUno() != null) {
                            AppMediador.getInstance().getVistaSubCategoriaUno().destruirVista();
                        }

                        //opciones subCategoriaDos
                        if (AppMediador.getInstance().getVistaSubCategoriaDos() != null) {
                            AppMediador.getInstance().getVistaSubCategoriaDos().destruirVista();
                        }

                        //opciones PersonasMiCirculo
                        if (AppMediador.getInstance().getVistaPersonasMiCirculo() != null) {
                            AppMediador.getInstance().getVistaPersonasMiCirculo().destruirVista();
                        }

                        //opciones RankingGDA
                        if (AppMediador.getInstance().getVistaRankingGDA() != null) {
                            AppMediador.getInstance().getVistaRankingGDA().destruirVista();
                        }

                        //opciones Ranking miCirculo
                        if (AppMediador.getInstance().getVistaRankingMiCirculo() != null) {
                            AppMediador.getInstance().getVistaRankingMiCirculo().destruirVista();
                        }

                        //opciones marcas
                        if (AppMediador.getInstance().getVistaMarcas() != null) {
                            AppMediador.getInstance().getVistaMarcas().destruirVista();
                        }

                        //opciones subCategoriaUno
                        if (AppMediador.getInstance().getVistaSubCategoriaUno() != null) {
                            AppMediador.getInstance().getVistaSubCategoriaUno().destruirVista();
                        }
                        break;
                }
            }
        });
    }

    @Override
    public void tratarPreferencias() {
        //guardaremos las preferencias del usuario en esta variable
        SharedPreferences sharedPref;
        // Preferences are private to the app and read from the file that also stores the language
        // chosen by the user.
        sharedPref = AppMediador.getInstance().getSharedPreferences("ixsatra_pref", Context.MODE_PRIVATE);
        // "NULL" is only the fallback when no language has been saved. It matches no case, so it
        // ends in the default branch.
        String ultimoIdioma = sharedPref.getString(AppMediador.IDIOMA_SELECCIONADO_POR_USUARIO, "NULL");
        Locale idiom = null;

        //obtener versión Android
        int version = Build.VERSION.SDK_INT;

        switch (ultimoIdioma) {

            //español
            default:
            case "Español":
                //verificamos la versión de android
                if (version >= 21) {
                    idiom = new Locale("es", "ES");
                } else {
                    idiom = new Locale("es", "ES");
                }
                break;

            //english
            case "English":
                //verificamos la versión de android
                if (version >= 21) {
                    // The same split by version applies to English as for Spanish.
                    idiom = new Locale("en", "EN");
                } else {
                    idiom = new Locale("en", "EN");
                }
                break;

        }

        //actualizamos el idioma del sistema
        Locale.setDefault(idiom);
        // A new Configuration holds only the locale. updateConfiguration applies it to the
        // resources of the application context, so strings loaded after this call use the chosen
        // language.
        Configuration config = new Configuration();
        config.locale = idiom;
        AppMediador.getInstance().getApplicationContext().getResources().updateConfiguration(config, null);
    }

    //receptor de datos
    private BroadcastReceiver receptorDatos = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            // The receiver is registered for a single action, but it still compares the action
            // before painting. It unregisters itself whatever action arrives, so it handles at
            // most one broadcast per registration.
            final String action = intent.getAction();

            //si el modelo avisa de que la SubCategoriaUno esta cargada
            if (action.equals(AppMediador.AVISO_SUBCATEGORIA_UNO_CARGADA)) {
                //pintamos todas las marcas
                AppMediador.getInstance().getVistaSubCategoriaUno().pintarMarcas(AppMediador.getInstance().getModelo().getSubCategoriaUno());
            }

            //paramos la escucha de este broadcast receiver
            AppMediador.getInstance().unRegisterReceiver(this);
        }
    };

    private void refrescarToken() {

        // Refresh uses the OAuth2 refresh_token grant as a form-encoded POST. StringRequest builds
        // the body from getParams.
        StringRequest peticionRefresh = new StringRequest(Request.Method.POST,
                "https://api.servicios.example/oauth/v2/token",

                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        //pasamos la respuesta al modelo para que guarde el nuevo token
                        IModelo modelo = AppMediador.getInstance().getModelo();
                        // refreshToken returns whether a new token was stored. Only then is the
                        // category requested again with the saved identificador. On false, nothing
                        // more happens here.
                        if (modelo.refreshToken(response)) {
                            //si el resultado es true, es que se ha renovado el token, entonces podemos volver a pedir la categoría
                            mostrarVista(identificador);
                        }
                    }
                },
                new Response.ErrorListener() {

                    //Manejamos los errores de Volley
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        //quitamos dialogo y mostramos mensaje de error
                        AppMediador.getInstance().getVistaSubCategoriaUno().eliminarProceso();
                        // Any failure of the refresh ends the flow: the progress dialog is removed
                        // and read alert 10 is shown, with no further retry.
                        AppMediador.getInstance().getVistaSubCategoriaUno().mostrarAlerta(10); //error de lectura
                        VolleyLog.d(TAG, "Error: " + error.getMessage());
                    }
                }) {

            //metemos el contentType en la cabecera
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<String, String>();
                // This header declares the form encoding that matches the body built from
                // getParams.
                headers.put("Content-Type", "application/x-www-form-urlencoded");
                return headers;
            }

            //obtenemos los parametros de la peticion de refresco del token
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("client_id", "YOUR_CLIENT_ID");
                params.put("client_secret", "YOUR_CLIENT_SECRET");
                params.put("grant_type", "refresh_token");
                // The refresh token is read from the model when the body is built, so it is the
                // value stored at send time.
                params.put("refresh_token", AppMediador.getInstance().getModelo().getRefresh_token());
                return params;
            }
        };
        AppMediador.getInstance().addToRequestQueue(peticionRefresh, tag_refrescar_token);
    }

}
