/*
 * Drives the customer form screen through the shared AppMediador singleton, which supplies the
 * view, the model, the request queue and some static fields, so the presenter itself keeps only
 * the send date and the request tags. A send starts in tratarEnviar, which validates the form and
 * queues a Volley POST whose headers and body are read from the view and model when Volley builds
 * the request. A 401 reply leads to refrescarToken, and a successful refresh calls tratarEnviar
 * again with the saved date. Timeouts and lost connections show the view's caching alert, and
 * tratarCachearIxsatra stores the same form fields as a pending record in the model. The side-menu
 * listener and tratarPreferencias are separate from the send path: one switches screens, the other
 * switches the app locale.
 */
package com.ixsatra.sf.ixsatra_android.presentador;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Build;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.StringRequest;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.ixsatra.sf.ixsatra_android.AppMediador;
import com.ixsatra.sf.ixsatra_android.R;
import com.ixsatra.sf.ixsatra_android.modelo.DatosDetalleModelo;
import com.ixsatra.sf.ixsatra_android.modelo.DatosMisWeengosFinal;
import com.ixsatra.sf.ixsatra_android.modelo.DatosIxsatraPendiente;

import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Presenter for the customer data form: it checks the input, posts the ixsatra, refreshes the token
 * on a 401, caches the ixsatra when offline, and handles the side menu and language.
 */
public class PresentadorEnvioDatosCliente implements IPresentadorEnvioDatosCliente
{
    /**
     * Static, so one list is shared by every instance of this presenter and outlives any single
     * instance.
     */
    private static ArrayList<DatosMisWeengosFinal> misWeengos = new ArrayList<>();
    /**
     * Used as the tag for VolleyLog output and as the fallback queue tag when a request tag field
     * is empty.
     */
    private String TAG = PresentadorEnvioDatosCliente.class.getSimpleName();
    /**
     * Tag put on the send POST so Volley's request queue can find or cancel it as a group. The two
     * fields below do the same for the token refresh and the comment POST.
     */
    private String tag_peticion_enviar_ixsatra = "peticion_enviar_ixsatra";
    private String tag_refrescar_token = "refrescar_token";
    private String tag_enviar_comentarios = "peticion_enviar_comentario";
    /**
     * Holds the date given to tratarEnviar. getParams sends it as fechaCreacion, and
     * refrescarToken passes it back into tratarEnviar so a resend after a 401 keeps the first
     * attempt's date.
     */
    private String fechaEnvio = "";


    /**
     * Joins the make and model from the model's detail record with " - ". A make "Foo" and a model
     * "Bar" are shown as "Foo - Bar".
     */
    @Override
    public void prepararVista()
    {
        DatosDetalleModelo datos = AppMediador.getInstance().getModelo().getDetallesModelo();
        AppMediador.getInstance().getVistaEnvioDatosCliente().setMarcaModelo(datos.getMarca() + " - " + datos.getModelo());
    }

    /**
     * Entry point for a send, and also the re-entry point after a token refresh. It validates the
     * form, queues the POST and returns at once, and the listeners report the outcome later. The
     * date is stored first so that the body, and any resend, use it.
     */
    @Override
    public void tratarEnviar(String fecha)
    {
        fechaEnvio = fecha;

        // The name needs at least two characters, because length > 1 means "Al" passes and "A"
        // fails. The mobile number must also pass the mediator's phone check. If either test
        // fails, alert 1 is shown and no request is queued.
        if (AppMediador.getInstance().getVistaEnvioDatosCliente().getNombreApellidos().length()>1 && AppMediador.getInstance().checkPhoneFormat(AppMediador.getInstance().getVistaEnvioDatosCliente().getMovil()))
        {
            //Lanzamos peticion
            //Compruebo que el email sea correcto si es que se ha introducido
            if (!comprobarFormatoEmail() && AppMediador.getInstance().getVistaEnvioDatosCliente().getCorreo().length() >= 1)
            {
                // Reached only when an e-mail was typed and does not match the pattern.
                // comprobarFormatoEmail already returns true for an empty field, so a blank e-mail
                // never reaches this alert.
                AppMediador.getInstance().getVistaEnvioDatosCliente().mostrarAlerta(2);
            }
            else
            {
                //Cargo el progress bar
                AppMediador.getInstance().getVistaEnvioDatosCliente().mostrarProgreso(AppMediador.getInstance().getResources().getText(R.string.texto_procesando));

                // The POST is an anonymous StringRequest subclass, so the bearer header and the
                // form fields come from the getHeaders and getParams overrides below rather than
                // from fixed values. The success listener receives the raw body as a string.
                StringRequest peticionEnviarIxsatra =
                        new StringRequest(Request.Method.POST, "https://services.app.example/api/v1/cars/ixsatra",
                                new Response.Listener<String>()
                                {
                                    @Override
                                    public void onResponse(String response)
                                    {
                                        try
                                        {
                                            // The body is parsed first to store the returned
                                            // identifier and the current mobile number in
                                            // AppMediador's static fields. If the body is not JSON
                                            // or lacks "identifier", getString throws, and only
                                            // the stack trace is printed. Neither static field
                                            // changes in that case, since the mobile number is set
                                            // after the identifier, and the flow still continues
                                            // to the text check below.
                                            final JSONObject object = new JSONObject(response);

                                            final String identifier = object.getString("identifier");
                                            AppMediador.identifier = identifier;
                                            AppMediador.movil = AppMediador.getInstance().getVistaEnvioDatosCliente().getMovil();
                                        }
                                        catch (Exception e)
                                        {
                                            e.printStackTrace();
                                        }

                                        //Miramos si es un Ixsatra ya enviado
                                        if (response.contains("ixsatra already sent"))
                                        {
                                            // The already-sent case is detected by a substring of
                                            // the raw body, not by the parsed JSON, so it still
                                            // works when parsing above failed.
                                            if (AppMediador.getInstance().getVistaEnvioDatosCliente() != null)
                                            {
                                                //Quitamos el progress bar
                                                AppMediador.getInstance().getVistaEnvioDatosCliente().eliminarProgreso();
                                                // This is the same alert 3 as a successful send
                                                // shows. The two cases differ only in the tracker
                                                // event and the model call on the other branch.
                                                AppMediador.getInstance().getVistaEnvioDatosCliente().mostrarAlerta(3);
                                            }

                                        }
                                        else
                                        {
                                            //Ixsatra enviado
                                            Tracker t = AppMediador.getInstance().getTracker();

                                            // The analytics event goes out only when the mediator
                                            // returns a tracker. A null tracker skips just this
                                            // event, and the model update and alert still run.
                                            if (t!=null)
                                            {
                                                // Build and send an event.

                                                t.send(new HitBuilders.EventBuilder()
                                                        .setCategory("New Ixsatra")
                                                        .setAction("SENT")
                                                        .build());
                                            }



                                            // Aumento los weengos enviados
                                            AppMediador.getInstance().getModelo().aumentarEnUnoWeengosEnviados();

                                            //Quitamos el progress bar
                                            AppMediador.getInstance().getVistaEnvioDatosCliente().eliminarProgreso();

                                            //Muestro Alerta de exito
                                            AppMediador.getInstance().getVistaEnvioDatosCliente().mostrarAlerta(3);
                                        }

                                    }
                                }, new Response.ErrorListener()
                        {

                            // Runs for a non-2xx status, a timeout or a connection failure. The
                            // progress bar is removed before any branching, so every branch below
                            // starts with it gone, including the 401 branch that starts a refresh.
                            @Override
                            public void onErrorResponse(VolleyError error)
                            {
                                //Quitamos el progress bar
                                AppMediador.getInstance().getVistaEnvioDatosCliente().eliminarProgreso();

                                // A timeout and a missing connection are handled the same way.
                                // With the zero-retry policy set below, either one ends here after
                                // a single attempt, and the view's caching alert replaces the
                                // error alert.
                                if (error instanceof TimeoutError || error instanceof NoConnectionError)
                                {
                                    //Si no tengo conexion
                                    AppMediador.getInstance().getVistaEnvioDatosCliente().mostrarAlertaCacheo();

                                }
                                else
                                    {

                                        String json = null;

                                        // networkResponse is null when no HTTP response arrived at
                                        // all. For that reason, both the body read and the status
                                        // check are guarded against null.
                                        NetworkResponse response = error.networkResponse;

                                        if (response != null)
                                        {
                                            json = new String(response.data);
                                        }
                                        // Si el error es un 401, el token ha caducado, pido a la api otro token
                                        if (response != null && response.statusCode == 401)
                                        {
                                            // A 401 starts a token refresh instead of showing an
                                            // alert. The form is not resent here: refrescarToken's
                                            // success listener calls tratarEnviar again, which
                                            // revalidates the form and queues a new POST.
                                            refrescarToken();

                                        }
                                        else
                                            {

                                                //Quito el Progress Bar
                                                AppMediador.getInstance().getVistaEnvioDatosCliente().eliminarProgreso();
                                                //Lanzo alerta
                                                AppMediador.getInstance().getVistaEnvioDatosCliente().mostrarAlerta(4);
                                            }
                                }
                                // Logged for every error branch. VolleyLog.d prints only when
                                // Volley's debug logging is enabled.
                                VolleyLog.d(TAG, "Error: " + error.getMessage());
                            }
                        }
                        ) {
                    // Volley calls this when it performs the request, so the access token is read
                    // from the model at send time. A POST queued after a refresh therefore carries
                    // the new token.
                    @Override
                    public Map<String, String> getHeaders() throws AuthFailureError {
                        HashMap<String, String> headers = new HashMap<>();
                        headers.put("Authorization", "Bearer " + AppMediador.getInstance().getModelo().getAccess_token());
                        return headers;
                    }

                    // Volley form-encodes this map as the body when it sends the request, reading
                    // the view's fields at that moment. Empty optional fields are sent as "-", so
                    // every key is always present in the body.
                    @Override
                    protected Map<String, String> getParams() {
                        Map<String, String> params = new HashMap<String, String>();
                        //Parametros POST Requeridos
                        params.put("nombreCliente", AppMediador.getInstance().getVistaEnvioDatosCliente().getNombreApellidos());
                        // The prefix and the number are joined with no separator. A prefix "+34"
                        // and a number "600111222" give "+34600111222". The landline below uses
                        // its own prefix in the same way.
                        params.put("telefonoMovil", AppMediador.getInstance().getVistaEnvioDatosCliente().getMobilePhonePrefix() +  AppMediador.getInstance().getVistaEnvioDatosCliente().getMovil());

                        //Parametros POST opcionales
                        if (AppMediador.getInstance().getVistaEnvioDatosCliente().getFijo().length()>0)
                        {
                            params.put("telefonoFijo", AppMediador.getInstance().getVistaEnvioDatosCliente().getPhonePrefix() + AppMediador.getInstance().getVistaEnvioDatosCliente().getFijo());
                        }
                        else
                            {
                            params.put("telefonoFijo", "-");
                        }
                        if (AppMediador.getInstance().getVistaEnvioDatosCliente().getCorreo().length()>0)
                        {
                            params.put("emailCliente", AppMediador.getInstance().getVistaEnvioDatosCliente().getCorreo());
                        }
                        else
                            {
                            params.put("emailCliente", "-");
                        }

                        //ParametrosPost Requeridos
                        params.put("concesionario", Integer.toString(AppMediador.getInstance().getVistaEnvioDatosCliente().getIdConcesionario()));
                        // Both ids are sent as decimal strings, so an id of 15 becomes "15".
                        params.put("modelo", Integer.toString(AppMediador.getInstance().getVistaEnvioDatosCliente().getIdModelo()));

                        //ParametrosPost Opcionales
                        String comentario = "-";
                        // The comment field is optional like the phone and e-mail, and an empty
                        // one is sent as "-".
                        if (AppMediador.getInstance().getVistaEnvioDatosCliente().getComentario().length() > 0)
                        {
                            comentario = AppMediador.getInstance().getVistaEnvioDatosCliente().getComentario();
                        }

                        params.put("observaciones", comentario);
                        // The liked products come from the model already joined into one string,
                        // and that string is sent unchanged as likesIds.
                        String likesIds = AppMediador.getInstance().getModelo().obtenerStringProductosMeGustan();

                        params.put("likesIds", likesIds);

                        //Parametro fecha
                        params.put("fechaCreacion", fechaEnvio);

                        return params;
                    }
                };


                // System.setProperty changes a process-wide property, so this keep-alive setting
                // is not limited to this request.
                System.setProperty("http.keepAlive", "false");

                int socketTimeout = 3000;//3 segundos
                // Zero retries with a 3 second timeout: a slow server ends in a TimeoutError
                // within about 3 seconds, and the user is then offered caching instead of a second
                // POST that could create a duplicate ixsatra.
                RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 0, 1f);

                peticionEnviarIxsatra.setRetryPolicy(policy);

                // Adding request to request queue
                peticionEnviarIxsatra.setTag(TextUtils.isEmpty(tag_peticion_enviar_ixsatra) ? TAG : tag_peticion_enviar_ixsatra);
                // Only this add makes the request run. The tag set just above falls back to TAG
                // only when tag_peticion_enviar_ixsatra is empty, and the method returns without
                // waiting for any reply.
                AppMediador.getInstance().getRequestQueue().add(peticionEnviarIxsatra);

            }

        }
        else
            {
            // Alert 1 covers both a name shorter than two characters and a mobile number that the
            // mediator's check rejects.
            AppMediador.getInstance().getVistaEnvioDatosCliente().mostrarAlerta(1);
        }

    }

    /**
     * Reads the user id, stored as a string under ID_USUARIO_ON in the ixsatra_pref file. With no
     * stored value it returns 0. A stored value that is not a decimal integer makes parseInt throw
     * NumberFormatException.
     */
    public int getIdUsuario()
    {
        SharedPreferences sharedPref = AppMediador.getInstance().getSharedPreferences("ixsatra_pref", Context.MODE_PRIVATE);
        String usuario = "0";

        usuario = sharedPref.getString(AppMediador.ID_USUARIO_ON, usuario);

        return Integer.parseInt(usuario);
    }

    // Lanza la petición que envía el comentario del cliente
    public void enviarComentarios(String identifier) {

        // The comment URL is built from the mediator's idIxsatraList, so the comment is posted to
        // whatever id that shared field holds when this method runs.
        int idIxsatraList = AppMediador.idIxsatraList;
        String url = "https://services.app.example/api/v1/weengos/" + AppMediador.getInstance().idIxsatraList + "/comments";


        // Both listeners only write to the log, so neither a success nor a failure changes the
        // view.
        Response.Listener<String> listenerRespuesta = new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                Log.i(s, "onResponse: ");
            }
        };

        Response.ErrorListener listenerError = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError)
            {
                Log.i(volleyError.toString(), "onResponse: ");
            }
        };

        // Sent as JSON. getBody below replaces Volley's default form encoding, so the map from
        // getParams serves only to carry the JSON text to getBody.
        StringRequest peticionEnviarComentario =
                new StringRequest(Request.Method.POST, url,listenerRespuesta,listenerError)
                {
                    @Override
                    public Map<String, String> getHeaders() throws AuthFailureError {
                        HashMap<String, String> headers = new HashMap();
                        // The header map sets this content type, and getBody sends the JSON comment
                        // as the body.
                        headers.put("Content-Type", "application/json");
                        headers.put("Authorization", ("Bearer " + AppMediador.getInstance().getModelo().getAccess_token()));

                        return headers;
                    }

                    @Override
                    protected Map<String, String> getParams() {
                        // The comment is wrapped as {"message": ...}. For example, "Call after
                        // six" gives {"message":"Call after six"}. The result is stored under the
                        // empty-string key, where getBody looks it up.
                        Map<String, String> params = new HashMap<>();

                        params.put("client_id", "YOUR_CLIENT_ID");
                        params.put("client_secret", "YOUR_CLIENT_SECRET");


                        JSONObject comments = new JSONObject();
                        try {
                            String comentarios = AppMediador.getInstance().getVistaEnvioDatosCliente().getComentario();
                            comments.put("message", comentarios);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        params.put("", comments.toString());


                        return params;
                    }

                    @Override
                    public String getBodyContentType() {
                        // Declares the body as JSON in UTF-8, which matches the bytes that getBody
                        // produces.
                        return "application/json; charset=utf-8";
                    }

                    @Override
                    public byte[] getBody() throws AuthFailureError {
                        try {
                            // getParams runs again here, so the view's comment is read when the
                            // body is built. Only the JSON entry is encoded, as UTF-8 bytes, and
                            // the other map entries never become part of the body.
                            return getParams().get("").getBytes("utf-8");
                        } catch (UnsupportedEncodingException e) {
                            return null;
                        }
                    }
                };

        // Queued through the mediator's helper with this request's own tag, whereas the send POST
        // is added to the queue directly.
        AppMediador.getInstance().addToRequestQueue(peticionEnviarComentario, tag_enviar_comentarios);
    }

    /**
     * Comprueba que el email introducido tenga un formato válido
     * @return boolean
     **/
    private boolean comprobarFormatoEmail()
    {
        boolean correcto = false;

        // An empty field counts as valid, which keeps the e-mail optional. Only non-empty input is
        // matched against the pattern.
        if (AppMediador.getInstance().getVistaEnvioDatosCliente().getCorreo().length() > 0)
        {
            final Pattern pat = Pattern
                    .compile("^[\\w-]+(\\.[\\w-]+)*@"
                            + "[A-Za-z0-9]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$");

            final Matcher mat = pat.matcher(AppMediador.getInstance().getVistaEnvioDatosCliente().getCorreo());
            // Because the pattern is anchored with ^ and $, find() accepts only input that matches
            // as a whole, not an address embedded in other text.
            correcto = mat.find();
        }
        else
            {
            correcto = true;
        }

        return correcto;
    }

    /**
     * Método que lanza la petición para refrescar el access_token
     */
    private void refrescarToken()
    {
        // Posts a refresh_token grant to the token endpoint. Volley form-encodes the map from
        // getParams as the body, and no bearer header is sent.
        StringRequest peticionRefresh = new StringRequest(Request.Method.POST, "https://services.app.example/oauth/v2/token",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response)
                    {
                        // The model's refreshToken is given the raw response and returns whether
                        // the refresh succeeded. Only on true is the send repeated through
                        // tratarEnviar with the saved date. On false nothing more happens, and the
                        // progress bar removed by the send's error listener stays gone.
                        if (AppMediador.getInstance().getModelo().refreshToken(response))
                        {
                            tratarEnviar(fechaEnvio);
                        }

                    }
                }, new Response.ErrorListener() {
            // Any failure of the refresh itself, whether a timeout, no connection or an error
            // status, ends the send attempt with alert 10.
            @Override
            public void onErrorResponse(VolleyError error) {
                //Quito el Progress Bar
                AppMediador.getInstance().getVistaEnvioDatosCliente().eliminarProgreso();
                //Lanzo alerta
                AppMediador.getInstance().getVistaEnvioDatosCliente().mostrarAlerta(10);
                VolleyLog.d(TAG, "Error: " + error.getMessage());
            }
        }) {

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<>();
                // Matches the form-encoded body that Volley builds from getParams.
                headers.put("Content-Type", "application/x-www-form-urlencoded");
                return headers;
            }

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("client_id", "YOUR_CLIENT_ID");
                params.put("client_secret", "YOUR_CLIENT_SECRET");
                params.put("grant_type", "refresh_token");
                // The refresh token is read from the model when Volley builds the body, not when
                // this request object is created.
                params.put("refresh_token", AppMediador.getInstance().getModelo().getRefresh_token());
                return params;
            }
        };

        int socketTimeout = 20000;//20 segundos
        // With a 20 s timeout, one retry and a backoff multiplier of 1, the retry gets 20000 +
        // 20000 × 1 = 40000 ms. A refresh that never answers therefore takes up to about a minute
        // before the error listener runs.
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 1, 1f);
        peticionRefresh.setRetryPolicy(policy);
        AppMediador.getInstance().addToRequestQueue(peticionRefresh, tag_refrescar_token);
    }

    /**
     * Opens the drawer from the left edge and then installs the item listener.
     * setOnItemClickListener replaces any earlier listener, so repeated calls do not stack
     * handlers.
     */
    @Override
    public void lanzarMenuLateral()
    {

        AppMediador.getInstance().getVistaEnvioDatosCliente().getListaMenuLateralLayout().openDrawer(Gravity.LEFT);
        escucharMenuLateral();
    }

    /**
     * Every choice reads its views from the mediator at click time rather than at install time, so
     * each click acts on whichever screens are registered then.
     */
    @Override
    public void escucharMenuLateral()
    {

        ListView listaMenuLateral = AppMediador.getInstance().getVistaEnvioDatosCliente().getListaMenuLateral();
        listaMenuLateral.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View itemClicked, int position,
                                    long id)
            {

                // Positions are list rows. Position 1 and anything above 8 have no case, so
                // tapping them does nothing and the drawer stays open.
                switch (position)
                {
                    case 0:
                        //Yo
                        // cierro el navigation drawer
                        AppMediador.getInstance().getVistaEnvioDatosCliente().getListaMenuLateralLayout().closeDrawers();
                        break;
                    case 2:
                        //Mi Perfil

                        // cierro el navigation drawer
                        AppMediador.getInstance().getVistaEnvioDatosCliente().getListaMenuLateralLayout().closeDrawers();

                        // The target screen is launched with this form as the origin. Only
                        // afterwards are VistaSubCategoriaUno, VistaSubCategoriaDos, this form,
                        // VistaDetallesModelo and VistaModelosMarca destroyed, and each null check
                        // skips a screen the mediator does not hold.
                        AppMediador.getInstance().launchActivity(AppMediador.getInstance().getVistaParaDetalleMiPerfil(), AppMediador.getInstance().getVistaEnvioDatosCliente(), null);
                        if (AppMediador.getInstance().getVistaSubCategoriaUno() != null)
                        {
                            AppMediador.getInstance().getVistaSubCategoriaUno().destruirVista();
                        }
                        if (AppMediador.getInstance().getVistaSubCategoriaDos() != null)
                        {
                            AppMediador.getInstance().getVistaSubCategoriaDos().destruirVista();
                        }
                        if (AppMediador.getInstance().getVistaEnvioDatosCliente() != null)
                        {
                            AppMediador.getInstance().getVistaEnvioDatosCliente().destruirVista();
                        }
                        if (AppMediador.getInstance().getVistaDetallesModelo() != null)
                        {
                            AppMediador.getInstance().getVistaDetallesModelo().destruirVista();
                        }
                        if (AppMediador.getInstance().getVistaModelosMarca() != null)
                        {
                            AppMediador.getInstance().getVistaModelosMarca().destruirVista();
                        }


                        break;
                    case 3:
                        //Mi Cirulo

                        // cierro el navigation drawer
                        AppMediador.getInstance().getVistaEnvioDatosCliente().getListaMenuLateralLayout().closeDrawers();
                        // Same order as position 2: close the drawer, launch from this form, then
                        // destroy the same five screens where present.
                        AppMediador.getInstance().launchActivity(AppMediador.getInstance().getVistaParaPersonasMiCirculo(), AppMediador.getInstance().getVistaEnvioDatosCliente(), null);
                        if (AppMediador.getInstance().getVistaSubCategoriaUno() != null)
                        {
                            AppMediador.getInstance().getVistaSubCategoriaUno().destruirVista();
                        }
                        if (AppMediador.getInstance().getVistaSubCategoriaDos() != null)
                        {
                            AppMediador.getInstance().getVistaSubCategoriaDos().destruirVista();
                        }
                        if (AppMediador.getInstance().getVistaEnvioDatosCliente() != null)
                        {
                            AppMediador.getInstance().getVistaEnvioDatosCliente().destruirVista();
                        }
                        if (AppMediador.getInstance().getVistaDetallesModelo() != null)
                        {
                            AppMediador.getInstance().getVistaDetallesModelo().destruirVista();
                        }
                        if (AppMediador.getInstance().getVistaModelosMarca() != null)
                        {
                            AppMediador.getInstance().getVistaModelosMarca().destruirVista();
                        }

                        break;
                    case 4:
                        //Ranking Global

                        // cierro el navigation drawer
                        AppMediador.getInstance().getVistaEnvioDatosCliente().getListaMenuLateralLayout().closeDrawers();
                        // Same launch-then-destroy order as position 2, with the ranking screen as
                        // the target.
                        AppMediador.getInstance().launchActivity(AppMediador.getInstance().getVistaParaRankingGDA(), AppMediador.getInstance().getVistaEnvioDatosCliente(), null);
                        if (AppMediador.getInstance().getVistaSubCategoriaUno() != null)
                        {
                            AppMediador.getInstance().getVistaSubCategoriaUno().destruirVista();
                        }
                        if (AppMediador.getInstance().getVistaSubCategoriaDos() != null)
                        {
                            AppMediador.getInstance().getVistaSubCategoriaDos().destruirVista();
                        }
                        if (AppMediador.getInstance().getVistaEnvioDatosCliente() != null)
                        {
                            AppMediador.getInstance().getVistaEnvioDatosCliente().destruirVista();
                        }
                        if (AppMediador.getInstance().getVistaDetallesModelo() != null)
                        {
                            AppMediador.getInstance().getVistaDetallesModelo().destruirVista();
                        }
                        if (AppMediador.getInstance().getVistaModelosMarca() != null)
                        {
                            AppMediador.getInstance().getVistaModelosMarca().destruirVista();
                        }

                        break;
                    case 5:
                        //Ranking Mi Circulo

                        // cierro el navigation drawer
                        AppMediador.getInstance().getVistaEnvioDatosCliente().getListaMenuLateralLayout().closeDrawers();
                        // Same launch-then-destroy order as position 2, with a different target
                        // screen.
                        AppMediador.getInstance().launchActivity(AppMediador.getInstance().getVistaParaRankingMiCirculo(), AppMediador.getInstance().getVistaEnvioDatosCliente(), null);
                        if (AppMediador.getInstance().getVistaSubCategoriaUno() != null)
                        {
                            AppMediador.getInstance().getVistaSubCategoriaUno().destruirVista();
                        }
                        if (AppMediador.getInstance().getVistaSubCategoriaDos() != null)
                        {
                            AppMediador.getInstance().getVistaSubCategoriaDos().destruirVista();
                        }
                        if (AppMediador.getInstance().getVistaEnvioDatosCliente() != null)
                        {
                            AppMediador.getInstance().getVistaEnvioDatosCliente().destruirVista();
                        }
                        if (AppMediador.getInstance().getVistaDetallesModelo() != null)
                        {
                            AppMediador.getInstance().getVistaDetallesModelo().destruirVista();
                        }
                        if (AppMediador.getInstance().getVistaModelosMarca() != null)
                        {
                            AppMediador.getInstance().getVistaModelosMarca().destruirVista();
                        }

                        break;
                    case 6:
                        //Mensajes

                        // cierro el navigation drawer
                        AppMediador.getInstance().getVistaEnvioDatosCliente().getListaMenuLateralLayout().closeDrawers();
                        // Same launch-then-destroy order as position 2, with a different target
                        // screen.
                        AppMediador.getInstance().launchActivity(AppMediador.getInstance().getVistaParaMensajesEnviados(), AppMediador.getInstance().getVistaEnvioDatosCliente(), null);
                        if (AppMediador.getInstance().getVistaSubCategoriaUno() != null)
                        {
                            AppMediador.getInstance().getVistaSubCategoriaUno().destruirVista();
                        }
                        if (AppMediador.getInstance().getVistaSubCategoriaDos() != null)
                        {
                            AppMediador.getInstance().getVistaSubCategoriaDos().destruirVista();
                        }
                        if (AppMediador.getInstance().getVistaEnvioDatosCliente() != null)
                        {
                            AppMediador.getInstance().getVistaEnvioDatosCliente().destruirVista();
                        }
                        if (AppMediador.getInstance().getVistaDetallesModelo() != null)
                        {
                            AppMediador.getInstance().getVistaDetallesModelo().destruirVista();
                        }
                        if (AppMediador.getInstance().getVistaModelosMarca() != null)
                        {
                            AppMediador.getInstance().getVistaModelosMarca().destruirVista();
                        }

                        break;
                    case 7:
                        //Opciones

                        // cierro el navigation drawer
                        AppMediador.getInstance().getVistaEnvioDatosCliente().getListaMenuLateralLayout().closeDrawers();
                        // Unlike the other menu targets, none of the destruirVista calls run for
                        // this choice.
                        AppMediador.getInstance().launchActivity(AppMediador.getInstance().getVistaParaOpciones(), AppMediador.getInstance().getVistaEnvioDatosCliente(), null);

                        break;
                    case 8:
                        //Cerrar Sesion

                        if (AppMediador.getInstance().getVistaSubCategoriaUno() != null)
                        {
                            // Logging out destroys several screens first, then clears the stored
                            // tokens, closes the drawer, calls setSiempreLogeado and launches
                            // VistaParaUsuarioNoRegistrado from this form. Only after that does it
                            // destroy every remaining screen the mediator holds.
                            AppMediador.getInstance().getVistaSubCategoriaUno().destruirVista();
                        }
                        if (AppMediador.getInstance().getVistaSubCategoriaDos() != null)
                        {
                            AppMediador.getInstance().getVistaSubCategoriaDos().destruirVista();
                        }
                        if (AppMediador.getInstance().getVistaDetallesModelo() != null)
                        {
                            AppMediador.getInstance().getVistaDetallesModelo().destruirVista();
                        }
                        if (AppMediador.getInstance().getVistaModelosMarca() != null)
                        {
                            AppMediador.getInstance().getVistaModelosMarca().destruirVista();
                        }
                        if (AppMediador.getInstance().getVistaMarcas() != null)
                        {
                            AppMediador.getInstance().getVistaMarcas().destruirVista();
                        }

                        //Elimino los Tokens guardados en el SharedPreferences
                        AppMediador.getInstance().getVistaEnvioDatosCliente().eliminarTokens();


                        // Cierro los drawers
                        AppMediador.getInstance().getVistaEnvioDatosCliente().getListaMenuLateralLayout().closeDrawers();

                        AppMediador.getInstance().setSiempreLogeado();

                        // This form is still alive here and acts as the launch origin, which is
                        // why it is destroyed only at the end of this case.
                        AppMediador.getInstance().launchActivity(AppMediador.getInstance().getVistaParaUsuarioNoRegistrado(), AppMediador.getInstance().getVistaEnvioDatosCliente(), null);



                        // cierro todas las actividades inferiores
                        if (AppMediador.getInstance().getVistaCreandoNuevoEnCirculo() != null)
                        {
                            AppMediador.getInstance().getVistaCreandoNuevoEnCirculo().destruirVista();
                        }

                        if (AppMediador.getInstance().getVistaDetalleCampana() != null)
                        {
                            AppMediador.getInstance().getVistaDetalleCampana().destruirVista();
                        }

                        if (AppMediador.getInstance().getVistaDetalleMensaje() != null)
                        {
                            AppMediador.getInstance().getVistaDetalleMensaje().destruirVista();
                        }

                        if (AppMediador.getInstance().getVistaDetalleMiPerfil() != null)
                        {
                            AppMediador.getInstance().getVistaDetalleMiPerfil().destruirVista();
                        }

                        if (AppMediador.getInstance().getVistaDetallePersonaMiCirculo() != null)
                        {
                            AppMediador.getInstance().getVistaDetallePersonaMiCirculo().destruirVista();
                        }

                        if (AppMediador.getInstance().getVistaDetallesModelo() != null)
                        {
                            AppMediador.getInstance().getVistaDetallesModelo().destruirVista();
                        }
                        if (AppMediador.getInstance().getVistaEstadisticasPersonaGDA() != null)
                        {
                            AppMediador.getInstance().getVistaEstadisticasPersonaGDA().destruirVista();
                        }
                        if (AppMediador.getInstance().getVistaMensajesEnviados() != null)
                        {
                            AppMediador.getInstance().getVistaMensajesEnviados().destruirVista();
                        }
                        if (AppMediador.getInstance().getVistaModelosMarca() != null)
                        {
                            AppMediador.getInstance().getVistaModelosMarca().destruirVista();
                        }
                        if (AppMediador.getInstance().getVistaPersonasMiCirculo() != null)
                        {
                            AppMediador.getInstance().getVistaPersonasMiCirculo().destruirVista();
                        }
                        if (AppMediador.getInstance().getVistaRankingGDA() != null)
                        {
                            AppMediador.getInstance().getVistaRankingGDA().destruirVista();
                        }
                        if (AppMediador.getInstance().getVistaRankingMiCirculo() != null)
                        {
                            AppMediador.getInstance().getVistaRankingMiCirculo().destruirVista();
                        }
                        if (AppMediador.getInstance().getVistaSubCategoriaUno() != null)
                        {
                            AppMediador.getInstance().getVistaSubCategoriaUno().destruirVista();
                        }
                        if (AppMediador.getInstance().getVistaSubCategoriaDos() != null)
                        {
                            AppMediador.getInstance().getVistaSubCategoriaDos().destruirVista();
                        }
                        if (AppMediador.getInstance().getVistaMarcas() != null)
                        {
                            AppMediador.getInstance().getVistaMarcas().destruirVista();
                        }
                        if (AppMediador.getInstance().getVistaEnvioDatosCliente() != null)
                        {
                            // This form is destroyed last, after it has served as the origin for
                            // the launch above.
                            AppMediador.getInstance().getVistaEnvioDatosCliente().destruirVista();
                        }
                        break;
                }
            }
        });

    }



    /**
     * Método que se debe llamar para tratar las preferencias del usuario (Idioma ...)
     */
    @Override
    public void tratarPreferencias()
    {
        //Recupero el idioma seleccionado por el usuario en el fichero de preferencias (SharedPreferences)
        // Si es la primera vez será el idioma por defecto
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(AppMediador.getInstance().getApplicationContext());
        // The language is decided only by the IDIOMA_SELECCIONADO_POR_USUARIO entry in the
        // ixsatra_pref file. When nothing is stored, the "NULL" default is read back.
        SharedPreferences sharedPref = AppMediador.getInstance().getSharedPreferences("ixsatra_pref", Context.MODE_PRIVATE);

        String idiomaSelec = "NULL";

        idiomaSelec = sharedPref.getString(AppMediador.IDIOMA_SELECCIONADO_POR_USUARIO, idiomaSelec);

        int osVersion = Build.VERSION.SDK_INT;

        // Stored names map to an index: "Español" to 0 and "English" to 1. Any other string, the
        // "NULL" default included, keeps -1 and takes the default branch, which builds es_ES.
        int indexIdioma = -1;
        // Tratamos según el idioma seleccionado por el usuario
        switch (idiomaSelec){
            case "Español":
                indexIdioma=0;
                break;
            case "English":
                indexIdioma=1;
                break;
        }
        Locale locale = null;
        switch (indexIdioma)
        {
            case 0:
                // Español
                // Si la versión del SO es mayor o igual a lollipop creo el Locale de una forma, si no de otra
                if (osVersion >= Build.VERSION_CODES.LOLLIPOP)
                {
                    locale = new Locale("es", "ES");
                }
                else
                {
                    locale = new Locale("es", "ES");
                }

                break;
            case 1:
                // Ingles
                // Si la versión del SO es mayor o igual a lollipop creo el Locale de una forma, si no de otra
                if (osVersion >= Build.VERSION_CODES.LOLLIPOP)
                {
                    locale = new Locale("en", "EN");
                }
                else
                {
                    locale = new Locale("en", "EN");
                }

                break;
            default:
                // Si es la primera vez se creará el Locale de esta manera ...
                // Si la versión del SO es mayor o igual a lollipop creo el Locale de una forma, si no de otra
                if (osVersion >= Build.VERSION_CODES.LOLLIPOP)
                {
                    locale = new Locale("es", "ES");
                }
                else
                {
                    locale = new Locale("es", "ES");
                }
        }
        // Locale.setDefault changes the default locale used by later formatters, such as the
        // SimpleDateFormat in tratarCachearIxsatra. updateConfiguration applies the locale to the
        // app's resources, so strings loaded afterwards come from that language's resources.
        Locale.setDefault(locale);
        // A fresh Configuration is passed with only the locale set. The null DisplayMetrics
        // argument leaves the resources' current metrics unchanged.
        final Configuration config = new Configuration();
        config.locale = locale;
        AppMediador.getInstance().getApplicationContext().getResources().updateConfiguration(config, null);
    }

    /**
     * Saves the form to the model as a pending ixsatra when the send failed for lack of connection;
     * the stored fields use the same "-" defaults and prefixes as the POST body.
     */
    @Override
    public void tratarCachearIxsatra()
    {
        // The progress indicator covers the work below, which runs synchronously on the calling
        // thread and removes the indicator again before the views are closed.
        AppMediador.getInstance().getVistaEnvioDatosCliente().mostrarProgreso(AppMediador.getInstance().getResources().getText(R.string.texto_procesando));
        String nombreCliente = AppMediador.getInstance().getVistaEnvioDatosCliente().getNombreApellidos();
        // Uses the same prefix-plus-number concatenation as the POST body, so a cached record
        // holds the phone exactly as it would have been sent.
        String telefonoMovil = AppMediador.getInstance().getVistaEnvioDatosCliente().getMobilePhonePrefix() +  AppMediador.getInstance().getVistaEnvioDatosCliente().getMovil();
        String telefonoFijo = "-";
        if (AppMediador.getInstance().getVistaEnvioDatosCliente().getFijo().length()>0)
        {
            telefonoFijo = AppMediador.getInstance().getVistaEnvioDatosCliente().getPhonePrefix() + AppMediador.getInstance().getVistaEnvioDatosCliente().getFijo();
        }
        String emailCliente = "-";
        if (AppMediador.getInstance().getVistaEnvioDatosCliente().getCorreo().length() > 0)
        {
            emailCliente = AppMediador.getInstance().getVistaEnvioDatosCliente().getCorreo();
        }
        // The ids are turned into decimal strings here, as in the POST, so the pending record
        // stores text only.
        String idConcesionario = Integer.toString(AppMediador.getInstance().getVistaEnvioDatosCliente().getIdConcesionario());
        String modelo = Integer.toString(AppMediador.getInstance().getVistaEnvioDatosCliente().getIdModelo());
        String comentario = "-";
        if (AppMediador.getInstance().getVistaEnvioDatosCliente().getComentario().length() > 0)
        {
            comentario = AppMediador.getInstance().getVistaEnvioDatosCliente().getComentario();
        }
        // The date is taken when the ixsatra is cached, in the device's default time zone, for
        // example "2024/03/07 14:05" style with a 24-hour clock.
        final SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm");
        final Calendar calendario = Calendar.getInstance();
        final String fecha = sdf.format(calendario.getTime());

        // The cached record carries the date taken just above, at cache time, rather than
        // fechaEnvio from the failed send.
        DatosIxsatraPendiente datos = new DatosIxsatraPendiente(nombreCliente, telefonoMovil, telefonoFijo, emailCliente, idConcesionario, modelo, comentario, (fecha));

        // The form is stored through the model, and then the progress indicator is removed.
        AppMediador.getInstance().getModelo().insertarIxsatraPendiente(datos);
        AppMediador.getInstance().getVistaEnvioDatosCliente().eliminarProgreso();

        // Unlike the menu paths, these two calls do not check for null, so VistaDetallesModelo and
        // this form must both be registered with the mediator when caching runs.
        AppMediador.getInstance().getVistaDetallesModelo().destruirVista();
        AppMediador.getInstance().getVistaEnvioDatosCliente().destruirVista();
    }
}
