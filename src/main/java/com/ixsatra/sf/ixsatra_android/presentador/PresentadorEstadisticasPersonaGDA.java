package com.ixsatra.sf.ixsatra_android.presentador;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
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
import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.utils.ValueFormatter;
import com.ixsatra.sf.ixsatra_android.AppMediador;
import com.ixsatra.sf.ixsatra_android.R;
import com.ixsatra.sf.ixsatra_android.modelo.DatosVentasAnos;
import com.ixsatra.sf.ixsatra_android.modelo.Modelo;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

/**
 * Presenter for one GDA member's statistics screen. It requests the data with the bearer token,
 * refreshes the token once when the server answers 401, draws the monthly sales chart, runs the
 * side menu and applies the saved language.
 */
public class PresentadorEstadisticasPersonaGDA implements  IPresentadorEstadisticasPersonaGDA
{
    //Indicamos nombre y tag para la etiquieta log
    private String TAG = PresentadorEstadisticasPersonaGDA.class.getSimpleName();

    //El tag que usaremos para identificar la petición de las estadisticas al encolar las peticiones.
    private String tag_peticion_estadisticas_persona_gda = "peticion_estadisticas_persona_gda";

    //El tag que usaremos para identificar la petición de refrescar el Token al encolar las peticiones.
    private String tag_refrescar_token = "refrescar_token";

    private ArrayList<DatosVentasAnos> ventasAnos;

    int idPersona;

    //Declaramos receptor de mensajes para cuando termine la carga de datos solicitada
    private BroadcastReceiver receptorDatos = new BroadcastReceiver() {
        // Runs once per registration. It unregisters itself whatever action arrives, so each
        // cargarDatos call that succeeds registers it again.
        @Override
        public void onReceive(Context context, Intent intent) {
            // Compruebo que la accion recibida sera la de los datos cargados con exito
            if(intent.getAction().equals(AppMediador.AVISO_ESTADISTICAS_PERSONA_GDA_CARGADAS))
            {
                //Ordeno a la vista que rellene su informacion
                AppMediador.getInstance().getVistaEstadisticasPersonaGDA().setInformacion();
            }
            //Quito el register estre context porque ya no me hara falta más recibir datos.
            AppMediador.getInstance().unRegisterReceiver(this);
        }
    };


    /***** Metodo que cargara los datos de la persona GDA (Campaña/estadisticas) */
    @Override
    public void cargarDatos(int idPersonaGDA)
    {
        // Stored so refrescarToken can repeat the same request after obtaining a new token.
        this.idPersona = idPersonaGDA;

        // Creamos la peticion para obtener las estadisticas del miembro GDA
        JsonObjectRequest peticionJsonEstadisticasPersonaGDA = new JsonObjectRequest(
                "https://services.app.example/api/v1/users/"+(Integer.toString(idPersonaGDA)+"/estadisticas"),
                null,
                new Response.Listener<JSONObject>()
                {

                    // The receiver is registered only when the response arrives and before the
                    // model is told to parse it. The broadcast sent once loading finishes can
                    // therefore find it registered. If it were registered after the parse, the
                    // notice could be missed.
                    @Override
                    public void onResponse(JSONObject response)
                    {
                        //Registro recepción mensaje para saber cuando termine de cargar las estadisticas y poder setear
                        AppMediador.getInstance().registerReceiver(receptorDatos, new String[]{AppMediador.AVISO_ESTADISTICAS_PERSONA_GDA_CARGADAS});

                        //Mando al modelo que cargue el JSONObject en el Objeto.
                        AppMediador.getInstance().getModelo().cargarDatosMiembroGDA(response);
                   }
                },new Response.ErrorListener()
                {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Timeouts and lost connections show alert 10 directly and do not try a
                        // token refresh, since no HTTP status is available in these cases.
                        if(error instanceof TimeoutError||error instanceof NoConnectionError)
                        {
                            //Me he quedado sin conexion
                            AppMediador.getInstance().getVistaEstadisticasPersonaGDA().mostrarAlerta(10);
                        }else
                        {
                            // networkResponse is null when the server gave no reply, so the status
                            // is only read after the null check.
                            NetworkResponse response = error.networkResponse;
                            // Only a 401 is treated as an expired access token. Every other
                            // status, and a missing response, falls through to alert 10.
                            if (response != null && response.statusCode == 401)
                            {
                                // The refresh, if it succeeds, calls cargarDatos again with
                                // idPersona. That is why the id is stored in a field before the
                                // request is built.
                                refrescarToken();
                            }else
                            {
                                AppMediador.getInstance().getVistaEstadisticasPersonaGDA().mostrarAlerta(10);
                            }
                        }
                        VolleyLog.d(TAG, "Error: " + error.getMessage());
                    }
                }){

            //Esta JsonObjectRequest necesita las cabeceras con el Token de access para ser autorizada.
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError
            {
                //Creamos una variable donde guardaremos las cabeceras de la petición.
                HashMap<String, String> headers = new HashMap<String, String>();

                // Añadimos en la cabecera el token de acceso y el tipo de contenido (JSON):
                headers.put("Authorization", "Bearer "+ AppMediador.getInstance().getModelo().getAccess_token());
                // Volley calls getHeaders every time the request is sent, so a retried request
                // reads the current access token from the model rather than an older one.
                headers.put("Content-Type", "application/json");

                return headers;
            }
        };

        // Anado la peticion a la colamanager.
        AppMediador.getInstance().addToRequestQueue(peticionJsonEstadisticasPersonaGDA, tag_peticion_estadisticas_persona_gda);

    }

    @Override
    public void mostrarGrafica(String filtro)
    {
        //Cojo el informacion del modelo
        Modelo modelo = (Modelo) AppMediador.getInstance().getModelo();

        //Me guardo la informacion de las ventas del ano.
        ventasAnos = modelo.getVentasAnos();

        //Cojo la grafica de la vista
        LineChart lineChart = (LineChart) AppMediador.getInstance().getVistaEstadisticasPersonaGDA().getLayoutGrafica();

        //Quito la descripcion de la grafica
        lineChart.setDescription("");

        //Implemento caracteristicas del eje X
        XAxis abajoAxis = lineChart.getXAxis();
        // The month labels go along the bottom of the chart, with the axis line shown and the
        // vertical grid lines hidden.
        abajoAxis.setPosition(XAxis.XAxisPosition.BOTTOM); //Posicion abajo
        abajoAxis.setTextSize(10f);
        abajoAxis.setTextColor(Color.BLACK); //color del texto
        abajoAxis.setDrawAxisLine(true);//positivo
        abajoAxis.setDrawGridLines(false);//positivo

        //Implemento caracteristicas del eje Y
        YAxis yAxis = lineChart.getAxisLeft(); //Cojo el eje izquierdo
        yAxis.setTextSize(12f);//Size del texto
        yAxis.setTextColor(Color.BLACK);//color del texto
        yAxis.setValueFormatter(new MyValueFormatter());
        YAxis yAxis2 = lineChart.getAxisRight();//Cojo el eje derecho
        // The right axis is hidden so the values appear on the left axis only.
        yAxis2.setEnabled(false);//lo apago para que no se vea

        //Si se ha pedido el filtro "todos" hago que se vean todos.
        if(filtro.equals("todos"))
        {
            //Reseteo la info.
            lineChart.setData(null);

            //Lista de LineDataSet
            ArrayList<LineDataSet> dataSetsArray = new ArrayList<>();

            // Variable para setear el color de las líneas
            int colorLinea = 0;

            // Iteramos por cada una de las sublistas con ventas por mes de cada ano.
            for(int i=0;i<ventasAnos.size();i++)
            {
                // Este arraylist es para los valores de las entradas del gráfico, por eso se encuentra dentro del for
                ArrayList<Entry> vals = new ArrayList<>();

                // Valores de venta del año actual
                int[] ventasPorMes = ventasAnos.get(i).getVentas();

                // Recorro los valores de ventas por mes para cada año.
                for(int y =0; y < ventasPorMes.length; y++)
                {
                    // Creamos la Entrada
                    Entry entrada = new Entry((float)ventasPorMes[y], y);
                    // Se anade a la lista de Entradas.
                    vals.add(entrada);
                }

                //Necesitamos la info de cada año
                LineDataSet set1 = new LineDataSet(vals,Integer.toString(ventasAnos.get(i).getAno()));
                // Every set is tied to the left axis, because the right axis is disabled below and
                // only the left axis carries the MyValueFormatter labels.
                set1.setAxisDependency(YAxis.AxisDependency.LEFT); // Le digo que en que lado puede estar su escala.
                //Individualiza los valores de cada dato.
                set1.setValueFormatter(new MyValueFormatter2());

                // Configuro el color y color del circulo segun el array de colores
                switch (colorLinea) {
                    case 0:
                        set1.setColor(Color.parseColor("#00A0E3"));
                        set1.setCircleColor(Color.parseColor("#00A0E3"));
                        break;
                    case 1:
                        set1.setColor(Color.parseColor("#434242"));
                        set1.setCircleColor(Color.parseColor("#434242"));
                        break;
                    case 2:
                        set1.setColor(Color.parseColor("#B2B3B3"));
                        set1.setCircleColor(Color.parseColor("#B2B3B3"));
                        break;
                    case 3:
                        set1.setColor(Color.parseColor("#E3E124"));
                        set1.setCircleColor(Color.parseColor("#E3E124"));
                        break;
                    case 4:
                        set1.setColor(Color.parseColor("#A0CDFF"));
                        set1.setCircleColor(Color.parseColor("#A0CDFF"));
                        break;
                    case 5:
                        set1.setColor(Color.parseColor("#527791"));
                        set1.setCircleColor(Color.parseColor("#527791"));
                        break;
                    case 6:
                        set1.setColor(Color.parseColor("#8BBF5C"));
                        set1.setCircleColor(Color.parseColor("#8BBF5C"));
                        break;
                    case 7:
                        set1.setColor(Color.parseColor("#65B137"));
                        set1.setCircleColor(Color.parseColor("#65B137"));
                        // Resetting to -1 before the increment below makes the next year use case
                        // 0 again, so the eight colours cycle. With ten years, for example, years
                        // 9 and 10 reuse the first two colours.
                        colorLinea=-1;
                        break;
                }
                // The counter is incremented after the switch, so the first year always gets case
                // 0 and each later year gets the next colour in the cycle.
                colorLinea++;

                //defino el grosor de las lineas
                set1.setLineWidth(3);

                dataSetsArray.add(set1);//anado el set al array de setsde lineas de la grafica.

            }

            //preparo un array de string para cada uno de los valores X (meses)
            ArrayList<String> xVals = new ArrayList<String>();
            //Solo necesito Enero - Diciembre
            xVals.add(AppMediador.getInstance().getResources().getString(R.string.texto_enero));
            xVals.add(AppMediador.getInstance().getResources().getString(R.string.texto_febrero));
            xVals.add(AppMediador.getInstance().getResources().getString(R.string.texto_marzo));
            xVals.add(AppMediador.getInstance().getResources().getString(R.string.texto_abril));
            xVals.add(AppMediador.getInstance().getResources().getString(R.string.texto_mayo));
            xVals.add(AppMediador.getInstance().getResources().getString(R.string.texto_junio));
            xVals.add(AppMediador.getInstance().getResources().getString(R.string.texto_julio));
            xVals.add(AppMediador.getInstance().getResources().getString(R.string.texto_agosto));
            xVals.add(AppMediador.getInstance().getResources().getString(R.string.texto_septiembre));
            xVals.add(AppMediador.getInstance().getResources().getString(R.string.texto_octubre));
            xVals.add(AppMediador.getInstance().getResources().getString(R.string.texto_noviembre));
            xVals.add(AppMediador.getInstance().getResources().getString(R.string.texto_diciembre));

            // animateX is only called when SDK_INT is above 10. On older devices the chart is
            // drawn without the one second linear animation.
            if (android.os.Build.VERSION.SDK_INT > 10) {

                lineChart.animateX(1000, Easing.EasingOption.Linear);
            }

            // Ahora creo el objeto LineData que va a contener cada uno de los meses y los valores de éstos
            LineData data = new LineData(xVals, dataSetsArray);

            //añado los datos de nuevo
            lineChart.setData(data);

            //refresco la vista para que se actualice
            lineChart.invalidate();

        }else //Si se quiere ver un solo año.
        {
            //Reseteo la info.
            lineChart.setData(null);

            for(int i=0;i<ventasAnos.size();i++)
            {
                //busco el filtro
                if(ventasAnos.get(i).getAno() == Integer.parseInt(filtro))
                {
                    //Lista de LineDataSet
                    ArrayList<LineDataSet> dataSetsArray = new ArrayList<>();

                    // Este arraylist es para los valores de las entradas del gráfico
                    ArrayList<Entry> vals = new ArrayList<>();

                    // Valores de venta del año actual
                    int[] ventasPorMes = ventasAnos.get(i).getVentas();

                    // Recorro los valores de ventas por mes para cada año.
                    for(int y =0; y < ventasPorMes.length; y++)
                    {
                        // Creamos la Entrada
                        Entry entrada = new Entry((float)ventasPorMes[y], y);
                        // Se anade a la lista de Entradas.
                        vals.add(entrada);
                    }

                    //Necesitamos la info de cada año
                    LineDataSet set1 = new LineDataSet(vals,Integer.toString(ventasAnos.get(i).getAno()));
                    set1.setAxisDependency(YAxis.AxisDependency.LEFT); // Le digo que en que lado puede estar su escala.

                    //Individualiza los valores de cada dato.
                    set1.setValueFormatter(new MyValueFormatter2());

                    // Configuro el color y color del circulo
                    set1.setColor(Color.parseColor("#00A0E3"));
                    set1.setCircleColor(Color.parseColor("#00A0E3"));

                    //defino el grosor de las lineas
                    set1.setLineWidth(3);

                    dataSetsArray.add(set1);//anado el set al array de setsde lineas de la grafica.

                    //preparo un array de string para cada uno de los valores X (meses)
                    ArrayList<String> xVals = new ArrayList<String>();
                    //Solo necesito Enero - Diciembre
                    xVals.add(AppMediador.getInstance().getResources().getString(R.string.texto_enero));
                    xVals.add(AppMediador.getInstance().getResources().getString(R.string.texto_febrero));
                    xVals.add(AppMediador.getInstance().getResources().getString(R.string.texto_marzo));
                    xVals.add(AppMediador.getInstance().getResources().getString(R.string.texto_abril));
                    xVals.add(AppMediador.getInstance().getResources().getString(R.string.texto_mayo));
                    xVals.add(AppMediador.getInstance().getResources().getString(R.string.texto_junio));
                    xVals.add(AppMediador.getInstance().getResources().getString(R.string.texto_julio));
                    xVals.add(AppMediador.getInstance().getResources().getString(R.string.texto_agosto));
                    xVals.add(AppMediador.getInstance().getResources().getString(R.string.texto_septiembre));
                    xVals.add(AppMediador.getInstance().getResources().getString(R.string.texto_octubre));
                    xVals.add(AppMediador.getInstance().getResources().getString(R.string.texto_noviembre));
                    xVals.add(AppMediador.getInstance().getResources().getString(R.string.texto_diciembre));


                    if (android.os.Build.VERSION.SDK_INT > 10) {
                        lineChart.animateX(1000, Easing.EasingOption.Linear);
                    }

                    // Ahora creo el objeto LineData que va a contener cada uno de los meses y los valores de éstos
                    LineData data = new LineData(xVals, dataSetsArray);

                    //añado los datos de nuevo
                    lineChart.setData(data);

                    //refresco la vista para que se actualice
                    lineChart.invalidate();

                    //Detengo el for porque ya me muevo al final.
                    i=ventasAnos.size();
                }
            }
        }
    }

    /**
     * Formatter for the left Y axis labels. The pattern groups thousands and always shows one
     * decimal, so 1234.5 becomes "1,234.5" and 0 becomes "0.0". The separators depend on the
     * default locale, which tratarPreferencias can change.
     */
    public class MyValueFormatter implements ValueFormatter{

        private DecimalFormat mFormat;

        public MyValueFormatter() {
            // The "0.0" at the end of the pattern forces one fractional digit and a leading zero
            // for values below one, so 0.25 shows as "0.2" under half-even rounding.
            mFormat = new DecimalFormat("###,###,##0.0"); // use
            // one
            // decimal
        }

        @Override
        public String getFormattedValue(float value)
        {
            return mFormat.format(value);
        }
    }

    /**
     * Formatter for the value drawn next to each point. It has no decimals and rounds half-even,
     * so 1234.5 becomes "1,234" and 1235.5 becomes "1,236".
     */
    public class MyValueFormatter2 implements ValueFormatter{

        private DecimalFormat mFormat;

        public MyValueFormatter2() {
            mFormat = new DecimalFormat("###,###,###"); // sin decimales
        }

        @Override
        public String getFormattedValue(float value) {
            return mFormat.format(value);
        }
    }


    //Metodo que se encargara de refrescar el Token
    private void refrescarToken() {
        //Creamos la peticion contra el servidor para obtener los token
        // Invocar una request de tipo String, que recibe la respuesta del servidor en una String.
        StringRequest peticionRefresh = new StringRequest(Request.Method.POST,
                "https://services.app.example/oauth/v2/token",
                new Response.Listener<String>() {
                    // The statistics load is repeated only when the model accepts the refresh
                    // response. If refreshToken returns false, nothing further happens here: no
                    // alert is shown and the process is not closed.
                    @Override
                    public void onResponse(String response) {

                        //Mandamos al modelo que intente refrescar el Objeto de tokens
                        if(AppMediador.getInstance().getModelo().refreshToken(response))
                        {
                            //Si tengo exito sigo con el proceso de cargar las estadisticas.
                            cargarDatos(idPersona);
                        }
                    }
                }, new Response.ErrorListener() {
            // A failed refresh closes the process before showing alert 10, so the view does not
            // stay waiting for data that will never arrive.
            @Override
            public void onErrorResponse(VolleyError error) {
                //Como ha fallado la refrescada del token cierro el proceso y muestro la alerta.
                AppMediador.getInstance().getVistaEstadisticasPersonaGDA().eliminarProceso();
                AppMediador.getInstance().getVistaEstadisticasPersonaGDA().mostrarAlerta(10);
                VolleyLog.d(TAG, "Error: " + error.getMessage());
            }
        }) {

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError
            {
                //Creamos una variable donde guardaremos las cabeceras de la petición.
                HashMap<String, String> headers = new HashMap<String, String>();

                // Además de los parametros que recibimos por getParams añadiremos en la cabecera
                // el tipo de contenido que enviamos (formulario):
                headers.put("Content-Type", "application/x-www-form-urlencoded");

                return headers;
            }

            //Añadimos los parametros del POST
            @Override
            protected Map<String, String> getParams()
            {
                // Parametros para reemplazar el token de acceso usando el token de refresco
                Map<String, String> params = new HashMap<String, String>();
                params.put("client_id", "YOUR_CLIENT_ID");
                params.put("client_secret", "YOUR_CLIENT_SECRET");
                params.put("grant_type", "refresh_token");
                // The refresh token is read at the time the request is sent, from the same model
                // that refreshToken updates on success.
                params.put("refresh_token", AppMediador.getInstance().getModelo().getRefresh_token());

                return params;
            }
        };

        // Anado la peticion a la colamanager.
        AppMediador.getInstance().addToRequestQueue(peticionRefresh, tag_refrescar_token);
    }

    @Override
    public void lanzarMenuLateral() {
        //Lanzo el menu lateral desde la izquierda de la pantalla
        AppMediador.getInstance().getVistaEstadisticasPersonaGDA().getListaMenuLateralLayout().openDrawer(Gravity.LEFT);
        //Activo los botones
        escucharMenuLateral();
    }

    @Override
    public void escucharMenuLateral() {
        // Obtengo el listView
        ListView listaMenu = AppMediador.getInstance().getVistaEstadisticasPersonaGDA().getListaMenuLateral();

        // The position i counts the list's rows in order. Position 1 has no case, so clicking it
        // does nothing. Positions 2 to 6 close the drawer, start the target view and then destroy
        // this view.
        listaMenu.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                //Compruebo cual ha sido el elemento clicado
                switch (i) {
                    case 0:  //Cerrar menu.
                        AppMediador.getInstance().getVistaEstadisticasPersonaGDA().getListaMenuLateralLayout().closeDrawers();
                        break;
                    case 2:  //Mi perfil.
                        AppMediador.getInstance().getVistaEstadisticasPersonaGDA().getListaMenuLateralLayout().closeDrawers();
                        //Me busco el contexto actual al que pertenece el padre para la transision de la vista a la siguiente
                        AppMediador.getInstance().launchActivity(AppMediador.getInstance().getVistaParaDetalleMiPerfil(), AppMediador.getInstance().getVistaEstadisticasPersonaGDA(), null);
                        //Destruyo las vistas
                        AppMediador.getInstance().getVistaEstadisticasPersonaGDA().destruirVista();
                        // The ranking view is destroyed without a null check here and in cases 4
                        // to 6. Case 8 does the same at its start, even though it checks for null
                        // further down.
                        AppMediador.getInstance().getVistaRankingGDA().destruirVista();
                        break;
                    case 3:  //Mi circulo
                        AppMediador.getInstance().getVistaEstadisticasPersonaGDA().getListaMenuLateralLayout().closeDrawers();
                        //Me busco el contexto actual al que pertenece el padre para la transision de la vista a la siguiente
                        AppMediador.getInstance().launchActivity(AppMediador.getInstance().getVistaParaPersonasMiCirculo(), AppMediador.getInstance().getVistaEstadisticasPersonaGDA(), null);
                        //Destruyo las vistas
                        AppMediador.getInstance().getVistaEstadisticasPersonaGDA().destruirVista();
                        AppMediador.getInstance().getVistaRankingGDA().destruirVista();
                        break;
                    case 4: //Ranking GDA
                        AppMediador.getInstance().getVistaRankingGDA().destruirVista();
                        AppMediador.getInstance().getVistaEstadisticasPersonaGDA().getListaMenuLateralLayout().closeDrawers();
                        //Me busco el contexto actual al que pertenece el padre para la transision de la vista a la siguiente
                        AppMediador.getInstance().launchActivity(AppMediador.getInstance().getVistaParaRankingGDA(), AppMediador.getInstance().getVistaEstadisticasPersonaGDA(), null);
                        //Destruyo la vista
                        AppMediador.getInstance().getVistaEstadisticasPersonaGDA().destruirVista();
                        break;
                    case 5:  //Ranking mi circulo
                        AppMediador.getInstance().getVistaEstadisticasPersonaGDA().getListaMenuLateralLayout().closeDrawers();
                        //Me busco el contexto actual al que pertenece el padre para la transision de la vista a la siguiente
                        AppMediador.getInstance().launchActivity(AppMediador.getInstance().getVistaParaRankingMiCirculo(), AppMediador.getInstance().getVistaEstadisticasPersonaGDA(), null);
                        //Destruyo las vistas
                        AppMediador.getInstance().getVistaEstadisticasPersonaGDA().destruirVista();
                        AppMediador.getInstance().getVistaRankingGDA().destruirVista();
                        break;
                    case 6: // Mensajes
                        AppMediador.getInstance().getVistaEstadisticasPersonaGDA().getListaMenuLateralLayout().closeDrawers();
                        //Me busco el contexto actual al que pertenece el padre para la transision de la vista a la siguiente
                        AppMediador.getInstance().launchActivity(AppMediador.getInstance().getVistaParaMensajesEnviados(), AppMediador.getInstance().getVistaEstadisticasPersonaGDA(), null);
                        //Destruyo las vistas
                        AppMediador.getInstance().getVistaEstadisticasPersonaGDA().destruirVista();
                        AppMediador.getInstance().getVistaRankingGDA().destruirVista();
                        break;

                    // Options does not destroy this view, so the statistics screen stays open
                    // underneath and is still there when the user returns.
                    case 7: //Opciones
                        AppMediador.getInstance().getVistaEstadisticasPersonaGDA().getListaMenuLateralLayout().closeDrawers();
                        //Me busco el contexto actual al que pertenece el padre para la transision de la vista a la siguiente
                        AppMediador.getInstance().launchActivity(AppMediador.getInstance().getVistaParaOpciones(), AppMediador.getInstance().getVistaEstadisticasPersonaGDA(), null);
                        //El proceso de la vista seguira ejecutandose
                        break;
                    // Log out removes the tokens before starting the unregistered-user view, so no
                    // screen left open can send requests with the old access token.
                    case 8: //Log Out
                        //Destruyo todas las vistas por posibles cambios.
                        AppMediador.getInstance().getVistaRankingGDA().destruirVista();
                        if (AppMediador.getInstance().getVistaMarcas() != null) AppMediador.getInstance().getVistaMarcas().destruirVista();
                        //Destruyo las conexiones y tokens
                        AppMediador.getInstance().getVistaEstadisticasPersonaGDA().eliminarTokens();
                        AppMediador.getInstance().getVistaEstadisticasPersonaGDA().getListaMenuLateralLayout().closeDrawers();
                        //Info para decirle que no se mantenga siempre logeado.
                        AppMediador.getInstance().setSiempreLogeado();
                        //Lanzo la vista de registro.
                        AppMediador.getInstance().launchActivity(AppMediador.getInstance().getVistaParaUsuarioNoRegistrado(), AppMediador.getInstance().getVistaEstadisticasPersonaGDA(), null);
                        //Destruyo todas las vistas abiertas y modificadas por si acaso.
                        if(AppMediador.getInstance().getVistaCreandoNuevoEnCirculo() != null)
                        {
                            AppMediador.getInstance().getVistaCreandoNuevoEnCirculo().destruirVista();
                        }
                        if(AppMediador.getInstance().getVistaDetalleCampana() != null)
                        {
                            AppMediador.getInstance().getVistaDetalleCampana().destruirVista();
                        }
                        if(AppMediador.getInstance().getVistaDetalleMensaje() != null)
                        {
                            AppMediador.getInstance().getVistaDetalleMensaje().destruirVista();
                        }
                        if(AppMediador.getInstance().getVistaDetalleMiPerfil() != null)
                        {
                            AppMediador.getInstance().getVistaDetalleMiPerfil().destruirVista();
                        }
                        if(AppMediador.getInstance().getVistaDetallePersonaMiCirculo() != null)
                        {
                            AppMediador.getInstance().getVistaDetallePersonaMiCirculo().destruirVista();
                        }
                        if(AppMediador.getInstance().getVistaDetallesModelo() != null)
                        {
                            AppMediador.getInstance().getVistaDetallesModelo().destruirVista();
                        }
                        if(AppMediador.getInstance().getVistaEnvioDatosCliente() != null)
                        {
                            AppMediador.getInstance().getVistaEnvioDatosCliente().destruirVista();
                        }
                        if(AppMediador.getInstance().getVistaMensajesEnviados() != null)
                        {
                            AppMediador.getInstance().getVistaMensajesEnviados().destruirVista();
                        }
                        if(AppMediador.getInstance().getVistaModelosMarca() != null)
                        {
                            AppMediador.getInstance().getVistaModelosMarca().destruirVista();
                        }
                        if(AppMediador.getInstance().getVistaPersonasMiCirculo() != null)
                        {
                            AppMediador.getInstance().getVistaPersonasMiCirculo().destruirVista();
                        }
                        if(AppMediador.getInstance().getVistaRankingGDA() != null)
                        {
                            AppMediador.getInstance().getVistaRankingGDA().destruirVista();
                        }
                        if(AppMediador.getInstance().getVistaRankingMiCirculo() != null)
                        {
                            AppMediador.getInstance().getVistaRankingMiCirculo().destruirVista();
                        }
                        if(AppMediador.getInstance().getVistaSubCategoriaUno() != null)
                        {
                            AppMediador.getInstance().getVistaSubCategoriaUno().destruirVista();
                        }
                        if(AppMediador.getInstance().getVistaSubCategoriaDos() != null)
                        {
                            AppMediador.getInstance().getVistaSubCategoriaDos().destruirVista();
                        }
                        if(AppMediador.getInstance().getVistaMarcas() != null)
                        {
                            AppMediador.getInstance().getVistaMarcas().destruirVista();
                        }
                        if(AppMediador.getInstance().getVistaEstadisticasPersonaGDA() != null)
                        {
                            AppMediador.getInstance().getVistaEstadisticasPersonaGDA().destruirVista();
                        }
                        break;
                }
            }
        });
    }

    /**
     * Applies the language saved in "ixsatra_pref" to the default Locale and to the application's
     * resources. It must run before the view reads any text, such as the month labels used by
     * mostrarGrafica.
     */
    @Override
    public void tratarPreferencias() {
        //Recojo las preferencias para comprobar el idioma que eligio el usuario
        int idiomaAndroid = -1;
        SharedPreferences sharedPref = AppMediador.getInstance().getSharedPreferences("ixsatra_pref", Context.MODE_PRIVATE);
        // "NULL" is only a default for when no language has been saved. It matches no case in the
        // switch, so it leads to Spanish.
        String idiomaElegido = sharedPref.getString(AppMediador.IDIOMA_SELECCIONADO_POR_USUARIO, "NULL");

        //Locale que aplicaremos a la configuracion de la aplicacion
        Locale nuevoLenguaje = null;
        int versionAndroid =  android.os.Build.VERSION.SDK_INT;

        // Only the exact strings "Español" and "English" are recognised. Any other value,
        // including different capitalisation, leaves idiomaAndroid at -1 and falls to the Spanish
        // default.
        switch (idiomaElegido) {
            case "Español":
                idiomaAndroid=0;
                break;
            case "English":
                idiomaAndroid=1;
                break;
            default:
                break;
        }

        //Si no se reconoce el idioma, pongo español por defecto.
        switch (idiomaAndroid){
            case 0: //cambio a español
                // API 21 and above build the Locale from separate language and country. Lower
                // versions receive them separately as well.
                if(versionAndroid>=21)
                {
                    nuevoLenguaje = new Locale("es","ES");//Para Android 5 o superiores
                }else  // para versiones Android inferiores
                {
                    nuevoLenguaje = new Locale("es", "ES");//Para Android 4 o inferiores
                }
                break;
            case 1: //cambio a ingles
                if(versionAndroid>=21)
                {
                    nuevoLenguaje = new Locale("en","EN");//Para Android 5 o superiores
                }else  // para versiones Android inferiores
                {
                    nuevoLenguaje = new Locale("en", "EN");//Para Android 4 o inferiores
                }
                break;
            default:
                if(versionAndroid>=21)
                {
                    nuevoLenguaje = new Locale("es","ES");//Para Android 5 o superiores
                }else  // para versiones Android inferiores
                {
                    nuevoLenguaje = new Locale("es", "ES");//Para Android 4 o inferiores
                }
                break;
        }

        // The new Locale is applied both as the JVM default, which also affects DecimalFormat
        // separators, and to the application's resource configuration. updateConfiguration is
        // passed null metrics, so the existing display metrics stay as they are.
        Locale.setDefault(nuevoLenguaje);
        Configuration config = new Configuration();
        config.locale = nuevoLenguaje;
        AppMediador.getInstance().getApplicationContext().getResources().updateConfiguration(config,null);
    }
}
