/*
 * Drives the user's own profile screen. It loads the cached profile and a round profile photo,
 * then fetches the current profile and the company list from the web service. It sends profile
 * edits, password changes, photo uploads and account removal, and reports results to the profile
 * view through numbered alerts. All view and model access goes through the AppMediador singleton,
 * and network calls go through its Volley queue with a Bearer token or through WSManager on a
 * worker thread. Shared fields hold the baselines for change detection: datosUsuario from
 * ponerDatosEnVista, userEmail and userBirthday from ponerDatosEnVistaDescargaInfo, and the
 * company list from cargarEmpresas, so those loads must finish before gatherProfileChanges runs.
 * The class also handles the side menu and applies the stored language to the app resources.
 */
package com.ixsatra.sf.ixsatra_android.presentador;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.media.ThumbnailUtils;
import android.os.Build;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;
import android.util.Patterns;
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
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.StringRequest;
import com.ixsatra.sf.ixsatra_android.AppMediador;
import com.ixsatra.sf.ixsatra_android.R;
import com.ixsatra.sf.ixsatra_android.coberturaapi.deviceManager.WSManager;
import com.ixsatra.sf.ixsatra_android.modelo.DatosUsuario;
import com.ixsatra.sf.ixsatra_android.vista.LruBitmapCache;
import com.ixsatra.sf.ixsatra_android.vista.MultipartRequest;

import java.io.File;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Presentador Detalle Mi Perfil: implementa las funcionalidades de IPresentadorDetalleMiPerfil
 */
public class PresentadorDetalleMiPerfil implements IPresentadorDetalleMiPerfil{

    /**
     * Class simple name, used as the VolleyLog tag in the error listeners.
     */
    private String TAG = PresentadorDetalleMiPerfil.class.getSimpleName();

    /**
     * Tags passed with each queued request to addToRequestQueue; the profile download and the
     * company download share tag_peticion_descargar_datos.
     */
    private static final String tag_peticion_dar_baja_usuario = "peticion_dar_baja_usuario";
    private static final String tag_refrescar_token = "refrescar_token";
    private static final String tag_peticion_subir_foto_perfil = "peticion_subir_foto_perfil";
    private static final String tag_peticion_descargar_datos = "peticion_descargar_dato";
    private static final String tag_actualizar_datos = "peticion_actualizar_datos";
    private static final String tag_peticion_cambiar_password = "peticion_cambiar_password";

    /**
     * Photo state read from the view when an update starts. The text "null" in pathFoto, not a
     * null reference, means no path was chosen. The update paths treat a photo as pending when
     * foto is non-null or pathFoto differs from "null".
     */
    private File foto = null;
    private String pathFoto = "null";

    /**
     * Profile cached in the model, loaded by ponerDatosEnVista and replaced by updateUserData.
     * gatherProfileChanges compares the name fields against it, and while it is null any non-empty
     * name field counts as a change.
     */
    private DatosUsuario datosUsuario = null;

    /**
     * Baselines set by ponerDatosEnVistaDescargaInfo, and for the birthday also by updateUserData;
     * while either is null, gatherProfileChanges never sends that field. userBirthday holds the
     * date in the default locale's MEDIUM format, the same format used to parse the view's date
     * back.
     */
    private String userEmail = null;
    private String userBirthday = null;
    /**
     * Last password read from the view by gatherProfileChanges.
     */
    private String contrasena;
    /**
     * Company list from cargarEmpresas, kept so gatherProfileChanges can map the selected company
     * name back to its id. empresaInt holds that id and keeps its previous value (0 at first) when
     * no name matches.
     */
    private JSONArray jsonArray;
    private int empresaInt;

    /**
     * Método para pintar los datos en la vista

     */
    @Override
    public void ponerDatosEnVista(final Activity activity) {

        // The model read and the cache lookup run on a new thread. The Volley image request is
        // started through activity.runOnUiThread because ImageLoader.get must be called on the
        // main thread.
        Thread cargarDatos = new Thread("LoadingUserData"){
            @Override
            public void run(){
                String userName = AppMediador.getInstance().getUserNameDemoOReal();
                // Profile is looked up under the demo or real user name; a null result leaves
                // urlFoto as "null", which shows the default picture.
                datosUsuario = (DatosUsuario) AppMediador.getInstance().getModelo().obtenerDatosUsuario(userName);

                String urlFoto = "null";

                if (datosUsuario != null) {

                    AppMediador.getInstance().getVistaDetalleMiPerfil().showUserData(datosUsuario);

                    urlFoto = datosUsuario.getUrlImagen();

                }

                final ImageLoader imageLoader = AppMediador.getInstance().getImageLoader();
                // Cache key is the text after the last slash, so a URL ending in /fotos/42.jpg
                // gives "42.jpg". With no slash, lastIndexOf returns -1, the start index becomes 0
                // and the whole string is the key.
                final String identificadorFotoBD = urlFoto.substring(urlFoto.lastIndexOf("/") + 1);

                //Se carga la imagen

                if (urlFoto.equals("null")) {
                    AppMediador.getInstance().getVistaDetalleMiPerfil().setProfileImage(R.drawable.foto_perfil_defento);
                } else {
                    // A cache hit skips the network and rounds the stored bitmap on this
                    // background thread; a miss downloads the image first.
                    if (LruBitmapCache.getInstance().getBitmap(identificadorFotoBD) == null) {
                        final String finalUrlFoto = urlFoto;
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                imageLoader.get(finalUrlFoto, new ImageLoader.ImageListener() {
                                    @Override
                                    public void onResponse(ImageLoader.ImageContainer response, boolean inmediata) {
                                        // Volley's ImageLoader can call this with a container
                                        // whose bitmap is not ready yet, so picture may be null.
                                        // extractThumbnail then returns null and pintarFotoRedonda
                                        // draws nothing.
                                        if (response != null) {

                                            Bitmap picture = response.getBitmap();

                                            // The bitmap is stored under the URL's last segment so
                                            // the next visit takes the cache branch.
                                            LruBitmapCache.getInstance().putBitmap(identificadorFotoBD, picture);
                                            // Rounding runs on a new thread instead of the main
                                            // thread that Volley delivers this callback on.
                                            Thread pintarDatos = new Thread("PaintingProfilePhoto") {

                                                @Override
                                                public void run() {

                                                    pintarFotoRedonda(picture);

                                                }
                                            };
                                            pintarDatos.start();
                                        }
                                    }

                                    @Override
                                    public void onErrorResponse(VolleyError error) {

                                        // Any download error falls back to the default drawable.
                                        AppMediador.getInstance().getVistaDetalleMiPerfil().setProfileImage(R.drawable.foto_perfil_defento);

                                    }
                                });
                            }
                        });
                    } else {

                        pintarFotoRedonda(LruBitmapCache.getInstance().getBitmap(identificadorFotoBD));

                    }
                }
            }

        };
        cargarDatos.start();
    }

    /**
     * Método para solicitar los datos del usuario identificado

     */
    @Override
    public void ponerDatosEnVistaDescargaInfo() {

        // GET of the current profile. The response needs usuario and empresa objects and a
        // top-level birthday; a missing key throws JSONException into the outer catch.
        StringRequest peticionActualizarUsuario = new StringRequest(Request.Method.GET,
                "https://api.miperfil.example/api/v1/profile", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {

                    JSONObject objResponse = new JSONObject(response);
                    JSONObject objUsuario = objResponse.getJSONObject("usuario");
                    JSONObject objEmpresa = objResponse.getJSONObject("empresa");
                    // Company id and name go to AppMediador statics; gatherProfileChanges compares
                    // the selected company's id against idCompany.
                    AppMediador.idCompany = objEmpresa.getInt("id");
                    AppMediador.getInstance().getVistaDetalleMiPerfil().setNombre(objUsuario.getString("nombre"));
                    AppMediador.getInstance().getVistaDetalleMiPerfil().setApellidoUno(objUsuario.getString("apellido1"));
                    AppMediador.getInstance().getVistaDetalleMiPerfil().setApellidoDos(objUsuario.getString("apellido2"));
                    AppMediador.getInstance().getVistaDetalleMiPerfil().setEmail(objUsuario.getString("email"));
                    AppMediador.nameCompany = objEmpresa.getString("razon_social");
                    AppMediador.getInstance().getVistaDetalleMiPerfil().setFechaNacimiento(objResponse.getString("birthday"));

                    // userEmail and userBirthday become the change-detection baselines. They stay
                    // null if an earlier getString threw, and that disables those checks.
                    userEmail = objUsuario.getString("email");

                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
                    try {
                        // Server text in the form yyyy-MM-dd'T'HH:mm:ss is parsed with Locale.US
                        // and re-formatted in the default locale's MEDIUM style. A parse failure
                        // leaves userBirthday unchanged.
                        userBirthday = DateFormat.getDateInstance(DateFormat.MEDIUM).format(sdf.parse(objResponse.getString("birthday")));
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }

                    // The company list loads whether parsing succeeded or failed, so the picker is
                    // filled either way. On success cargarEmpresas also removes the progress
                    // indicator.
                    cargarEmpresas();

                } catch (Exception e) {
                    e.printStackTrace();
                    cargarEmpresas();


                }
            }
        }
                , new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // On a request error only the progress indicator is removed, and the company list
                // is not requested.
                Log.i(volleyError.toString(), "onErrorResponse: ");
                AppMediador.getInstance().getVistaDetalleMiPerfil().eliminarProgreso();
            }
        }
        ) {

            // Header map built when Volley sends the request, reading the current access token
            // from the model.
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Content-Type", "application/json");
                headers.put("Authorization","Bearer " + AppMediador.getInstance().getModelo().getAccess_token());
                return headers;
            }

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("client_id", "YOUR_CLIENT_ID");
                params.put("client_secret", "YOUR_CLIENT_SECRET");
                params.put("access_token",AppMediador.getInstance().getModelo().getRefresh_token());
                return params;
            }
        };
        // Volley delivers both listeners on the main thread.
        AppMediador.getInstance().addToRequestQueue(peticionActualizarUsuario,tag_peticion_descargar_datos);
    }

    /**
     * Método para cargar las empresas
     */
    private void cargarEmpresas() {
        // GET of all companies; the response is a JSON array whose entries carry razon_social and
        // id.
        StringRequest peticionActualizarUsuario = new StringRequest(com.android.volley.Request.Method.GET,
                "https://api.miperfil.example/api/v1/empresas", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    // Kept in the field for the id lookup in gatherProfileChanges.
                    jsonArray = new JSONArray(response);
                    // Names keep the server order, so index i in the picker matches entry i of
                    // jsonArray. An empty array gives an empty picker.
                    String test[] = new String[jsonArray.length()];

                    for (int i = 0; i < jsonArray.length(); i++) {
                        test[i] = jsonArray.getJSONObject(i).getString("razon_social");
                    }
                    // Progress is removed only after the list is in the view; this ends the load
                    // chain started by ponerDatosEnVistaDescargaInfo.
                    AppMediador.getInstance().getVistaDetalleMiPerfil().setEmpresa(test);
                    AppMediador.getInstance().getVistaDetalleMiPerfil().eliminarProgreso();

                } catch (Exception e) {
                    e.printStackTrace();


                }
            }
        }
                , new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // Errors only remove the progress indicator, and jsonArray keeps any earlier list,
                // or null.
                Log.i(volleyError.toString(), "onErrorResponse: ");
                AppMediador.getInstance().getVistaDetalleMiPerfil().eliminarProgreso();
            }
        }
        ) {

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Content-Type", "application/json");
                headers.put("Authorization","Bearer " + AppMediador.getInstance().getModelo().getAccess_token());

                return headers;
            }

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("client_id", "YOUR_CLIENT_ID");
                params.put("client_secret", "YOUR_CLIENT_SECRET");
                params.put("access_token",AppMediador.getInstance().getModelo().getRefresh_token());
                return params;
            }
        };
        AppMediador.getInstance().addToRequestQueue(peticionActualizarUsuario, tag_peticion_descargar_datos);
    }

    /**
     * Método para pintar la foto de perfil en la vista

     */
    private void pintarFotoRedonda(Bitmap cuadrada) {

        //Se obtiene una miniatura de la imagen
        Bitmap bmp = ThumbnailUtils.extractThumbnail(cuadrada,
                130,
                130);

        // extractThumbnail scales and centre-crops to 130x130, and it returns null for a null
        // source; this check skips that case.
        if (bmp != null) {
            //Se genera una bitmap igual
            Bitmap redonda = Bitmap.createBitmap(bmp.getWidth(), bmp.getHeight(), Bitmap.Config.ARGB_8888);
            //Se genera un canvas que le permite pintar
            Canvas canvas = new Canvas(redonda);

            // Masking: a filled circle is drawn first, then the photo with SRC_IN, so only photo
            // pixels inside the circle survive. For a 130x130 thumbnail the circle has centre (65,
            // 65) and radius 65 and touches all four edges, while the corners stay transparent.
            final Paint paint = new Paint();
            final Rect rect = new Rect(0, 0, bmp.getWidth(), bmp.getHeight());

            //Definimos el canvas con esas condiciones
            paint.setAntiAlias(true);
            // Fills with fully transparent pixels so areas outside the circle stay clear.
            canvas.drawARGB(0, 0, 0, 0);
            canvas.drawCircle(bmp.getWidth() / 2, bmp.getHeight() / 2, bmp.getWidth() / 2, paint);
            // The mode is set after drawCircle. Had SRC_IN applied to the circle itself, the blank
            // canvas would leave nothing for it to keep.
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));

            //Y pintamos en el con todas esas características
            canvas.drawBitmap(bmp, rect, rect, paint);

            //Establecemos la imagen en la vista
            AppMediador.getInstance().getVistaDetalleMiPerfil().setProfileImage(redonda);

        }

    }

    /**
     * Método para solicitar la actualización del perfil del usuario identificado
     */
    @Override
    public void actualizarPerfil() {

        // Password-only update path: shows progress, reads the photo state, and requires a
        // non-empty password before tratarActualizar. An empty password ends the flow with alert
        // 11.
        AppMediador.getInstance()
                .getVistaDetalleMiPerfil().mostrarProgreso(AppMediador.getInstance().getResources().getText(R.string.texto_procesando));

        // foto and pathFoto are read now so the success callback of the password request can
        // decide whether a photo upload follows.
        foto = AppMediador.getInstance().getVistaDetalleMiPerfil().getFotoSeleccionada();
        pathFoto = AppMediador.getInstance().getVistaDetalleMiPerfil().getPathFoto();

        if (AppMediador.getInstance().getVistaDetalleMiPerfil().getPassword().length() > 0) {
            tratarActualizar();
        } else {
            AppMediador.getInstance().getVistaDetalleMiPerfil().eliminarProgreso();
            AppMediador.getInstance().getVistaDetalleMiPerfil().mostrarAlerta(11);
        }
    }
    /**
     * Full profile update. gatherProfileChanges returns null (validation failed, alert already
     * shown), an empty object (no field changed) or the changes to send. context must be an
     * Activity, since results are posted back through runOnUiThread.
     */
    @Override
    public void actualizarPerfilNuevosCampos(final Context context) {

        AppMediador.getInstance()
                .getVistaDetalleMiPerfil().mostrarProgreso(AppMediador.getInstance().getResources().getText(R.string.texto_procesando));

        foto = AppMediador.getInstance().getVistaDetalleMiPerfil().getFotoSeleccionada();
        pathFoto = AppMediador.getInstance().getVistaDetalleMiPerfil().getPathFoto();

        final JSONObject parameters = gatherProfileChanges();

        if (parameters != null) {

            if (parameters.length() > 0) {

                // WSManager.requestUpdateUser runs on its own thread so the call does not block
                // the main thread.
                Thread updateInfoThread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            JSONObject response = WSManager.requestUpdateUser(parameters);

                            // optString gives an empty string when message is absent, so only a
                            // null response or the exact text FAILED counts as failure (alert 3).
                            if (response == null || "FAILED".equals(response.optString("message"))) {

                                ((Activity) context).runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        AppMediador.getInstance().getVistaDetalleMiPerfil().eliminarProgreso();
                                        AppMediador.getInstance().getVistaDetalleMiPerfil().mostrarAlerta(3);
                                    }
                                });

                            } else {

                                // The model and the AppMediador company values are updated from
                                // the response on the worker thread, before the UI callback runs.
                                updateUserData(response);

                                ((Activity) context).runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {

                                        // The upload runs with standaloneUpdate true. Alert 12 is
                                        // shown here at once, so the photo callback stays silent
                                        // on success and only reports its own errors.
                                        if (foto != null || !pathFoto.equals("null")) {
                                            actualizarFoto(true);
                                        }

                                        AppMediador.getInstance().getVistaDetalleMiPerfil().eliminarProgreso();
                                        AppMediador.getInstance().getVistaDetalleMiPerfil().mostrarAlerta(12);
                                    }
                                });
                            }
                        } catch (Exception e){
                            // Exceptions from the request or from parsing are only printed.
                            e.printStackTrace();
                        }
                    }
                });

                updateInfoThread.start();

            } else {

                // No field changed and no photo picked gives alert 11. With a photo only the
                // upload runs, and with standaloneUpdate false its callback removes progress and
                // shows alert 12.
                if (foto == null && pathFoto.equals("null")){
                    AppMediador.getInstance().getVistaDetalleMiPerfil().eliminarProgreso();
                    AppMediador.getInstance().getVistaDetalleMiPerfil().mostrarAlerta(11);
                } else {
                    actualizarFoto(false);
                }

            }
        } else {
            // gatherProfileChanges already raised its own alert for the null case.
            AppMediador.getInstance().getVistaDetalleMiPerfil().eliminarProgreso();
        }

    }

    /**
     * Applies a successful update response. The required keys are usuario.nombre, apellido1,
     * apellido2 and empresa; email, birthday and points are optional and default to "", "" and 0.
     * A missing required key throws JSONException, which is printed and stops the update.
     */
    private void updateUserData(JSONObject response) {

        try {

            JSONObject datos = response.getJSONObject("usuario");

            String nombre = datos.getString("nombre");
            String apellido1 = datos.getString("apellido1");
            String apellido2 = datos.getString("apellido2");

            String email = "";
            if (datos.has("email")) {
                email = datos.getString("email");
            }

            String birthday = "";

            // A returned birthday also refreshes userBirthday, so the next comparison uses the
            // saved value.
            if (response.has("birthday")) {
                birthday = response.getString("birthday");

                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
                try {
                    userBirthday = DateFormat.getDateInstance(DateFormat.MEDIUM).format(sdf.parse(birthday));
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }

            // The literal text "null" for the second surname is stored as an empty string.
            if (apellido2.equals("null")) {
                apellido2 = "";
            }

            int points = 0;

            if (response.has("points")) {
                points = response.getInt("points");
            }

            // Company id and name are stored in AppMediador even when no cached profile exists.
            JSONObject objEmpresa = response.getJSONObject("empresa");
            AppMediador.idCompany = objEmpresa.getInt("id");
            String company = objEmpresa.getString("razon_social");
            AppMediador.nameCompany = company;
            // Without a cached profile there is nothing to copy the image URL, scores or ids from,
            // so the model is not updated.
            if (datosUsuario == null) {
                return;
            }
                    //Se cargan los datos
            datosUsuario = new DatosUsuario(nombre,
                        apellido1,
                        apellido2,
                        company,
                        datosUsuario.getUrlImagen(),
                        datosUsuario.getWeengos(),
                        datosUsuario.getPosicionActual(),
                        datosUsuario.getTotalVentas(),
                        datosUsuario.getVariacion(),
                        datosUsuario.getUserName(),
                        datosUsuario.getIdUser(), email, birthday, points);

            // Fields the response does not carry (image URL, weengos, position, sales, variation,
            // user name, id) are copied from the previous profile, and the model write runs on a
            // separate thread.
            Thread updateUserData = new Thread(new Runnable() {
                @Override
                public void run() {
                    AppMediador.getInstance().getModelo().updateUserData(datosUsuario);
                }
            });

            updateUserData.start();
        } catch (JSONException e){
            e.printStackTrace();
        }
    }

    /**
     * Builds the update body from the view's fields. Changed names, email and password share one
     * nested usuario object, fetched through has and get by each branch, while empresa and
     * birthday are top-level. Changing only the first surname, for example, yields
     * {"usuario":{"apellido1":"..."}}. Returns null when the email is invalid (alert 15) or the
     * two passwords differ (alert 17).
     */
    private JSONObject gatherProfileChanges() {
        JSONObject parameters = new JSONObject();

        try {

            String nombre = AppMediador.getInstance().getVistaDetalleMiPerfil().getNombre();

            // With a cached profile, a name is sent only when it differs from the cached value;
            // without one, any non-empty value is sent.
            if ((datosUsuario != null && !nombre.equals(datosUsuario.getNombre())) || (datosUsuario == null && !nombre.equals(""))){
                JSONObject usuario = new JSONObject();
                usuario.put("nombre", nombre);
                parameters.put("usuario", usuario);
            }

            String apellidoUno = AppMediador.getInstance().getVistaDetalleMiPerfil().getApellidoUno();

            if ((datosUsuario != null && !apellidoUno.equals(datosUsuario.getApellido1())) || (datosUsuario == null && !apellidoUno.equals(""))) {

                JSONObject usuario;

                if (parameters.has("usuario")){
                    usuario = (JSONObject) parameters.get("usuario");
                } else {
                    usuario = new JSONObject();
                }

                usuario.put("apellido1", apellidoUno);
                parameters.put("usuario", usuario);
            }

            String apellidoDos = AppMediador.getInstance().getVistaDetalleMiPerfil().getApellidoDos();

            if ((datosUsuario != null && !apellidoDos.equals(datosUsuario.getApellido2())) || (datosUsuario == null && !apellidoDos.equals(""))) {

                JSONObject usuario;

                if (parameters.has("usuario")){
                    usuario = (JSONObject) parameters.get("usuario");
                } else {
                    usuario = new JSONObject();
                }

                usuario.put("apellido2", apellidoDos);
                parameters.put("usuario", usuario);
            }

            String email = AppMediador.getInstance().getVistaDetalleMiPerfil().getEmail();

            // Email is checked only when it differs from the downloaded baseline. An invalid
            // address stops gathering at once and returns null.
            if (userEmail != null && !email.equals(userEmail)) {

                if (!isValidEmail(email)) {
                    AppMediador.getInstance().getVistaDetalleMiPerfil().mostrarAlerta(15);
                    return null;
                }

                JSONObject usuario;

                if (parameters.has("usuario")) {
                    usuario = (JSONObject) parameters.get("usuario");
                } else {
                    usuario = new JSONObject();
                }

                usuario.put("email", email);
                parameters.put("usuario", usuario);
             }

                // The selected company name is mapped to its id by a linear search of jsonArray,
                // so cargarEmpresas must have filled the list first. Only the first matching name
                // counts, and the id is sent only if it differs from AppMediador.idCompany.
                String empresa = AppMediador.getInstance().getVistaDetalleMiPerfil().getEmpresa();
                if (empresa != null){
                    for (int i = 0; i < jsonArray.length(); i++){
                        try {
                            if (empresa.equals(jsonArray.getJSONObject(i).getString("razon_social"))){
                                empresaInt = Integer.parseInt(jsonArray.getJSONObject(i).getString("id"));
                                break;
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    if (AppMediador.idCompany != empresaInt){
                    parameters.put("empresa", empresaInt);
                    }
                }

                String fechaNacimiento = AppMediador.getInstance().getVistaDetalleMiPerfil().getFechaNacimiento();

                // The view's date is parsed in the default locale's MEDIUM format, the format
                // userBirthday uses, and sent as dd/MM/yyyy. Text that does not parse is not sent.
                if (userBirthday != null && !fechaNacimiento.equals(userBirthday)) {

                    try {
                        Date birthdayDate = DateFormat.getDateInstance(DateFormat.MEDIUM).parse(fechaNacimiento);
                        parameters.put("birthday", new SimpleDateFormat("dd/MM/yyyy",
                                Locale.ENGLISH).format(birthdayDate));
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }

                }

                contrasena = AppMediador.getInstance().getVistaDetalleMiPerfil().getPassword();
                String confirmacionContrasena = AppMediador.getInstance().getVistaDetalleMiPerfil().getPasswordRepetida();

                // The password is handled only when both boxes are filled; if either is empty, no
                // password change is sent. After parameters is set to null, the method still
                // reaches its return, so the caller receives null.
                if (!contrasena.equals("") && !confirmacionContrasena.equals("")) {

                    if (!contrasena.equals(confirmacionContrasena)){
                        AppMediador.getInstance().getVistaDetalleMiPerfil().mostrarAlerta(17);

                        parameters = null;
                    } else {
                        JSONObject usuario;

                        if (parameters.has("usuario")) {
                            usuario = (JSONObject) parameters.get("usuario");
                        } else {
                            usuario = new JSONObject();
                        }

                        usuario.put("plainPassword", contrasena);

                        parameters.put("usuario", usuario);
                    }
                }


        } catch (JSONException e) {
            // A JSONException ends gathering and returns whatever was collected so far.
            e.printStackTrace();
        }

        return parameters;

    }

    private static boolean isValidEmail(String email) {
        // True only for non-empty text that matches Android's Patterns.EMAIL_ADDRESS.
        return !TextUtils.isEmpty(email) && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }



    /**
     * Método para comprobar que la contraseña es valida

     */
    @Override
    public void tratarActualizar() {

            //Realizamos una petición al servicio web

            if (AppMediador.getInstance().getVistaDetalleMiPerfil().getPassword().compareTo(AppMediador.getInstance().getVistaDetalleMiPerfil().getPasswordRepetida()) == 0 &&
                    comprobarPassword(AppMediador.getInstance().getVistaDetalleMiPerfil().getPassword())) {


                // Runs only when both password boxes match exactly and comprobarPassword passes.
                // The POST sends both values as the form fields password and password2, with the
                // Bearer token.
                StringRequest peticionCambiarPass = new StringRequest(com.android.volley.Request.Method.POST,
                        "https://api.miperfil.example/api/v1/users/passwords/cambiar", new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        //Cambiar la password
                        SharedPreferences sharedPreferences = AppMediador.getInstance().getSharedPreferences("ixsatra_pref", 0);
                        SharedPreferences.Editor editor = sharedPreferences.edit();
                        // The new password is stored in the ixsatra_pref preferences (mode 0,
                        // private) only after the server accepts it; apply writes asynchronously.
                        editor.putString(AppMediador.PASSWORD_IXSATRA, AppMediador.getInstance().getVistaDetalleMiPerfil().getPassword());
                        editor.apply();

                        // With no photo pending, the flow ends with alert 8. Otherwise the upload
                        // runs with standaloneUpdate false, and its callback ends the flow with
                        // alert 12.
                        if (foto == null && "null".equals(pathFoto)) {
                            //Eliminamos el cartel de procesando
                            AppMediador.getInstance().getVistaDetalleMiPerfil().eliminarProgreso();
                            //Si se ha registrado correctamente
                            //mostrarAlerta(8) correcto
                            AppMediador.getInstance().getVistaDetalleMiPerfil().mostrarAlerta(8);
                        } else {
                            actualizarFoto(false);
                        }
                    }
                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Timeout and no-connection errors give alert 10; any other error, such as
                        // an HTTP error status, gives alert 7.
                        if ((error instanceof TimeoutError) || (error instanceof NoConnectionError)) {
                            AppMediador.getInstance().getVistaDetalleMiPerfil().eliminarProgreso();
                            AppMediador.getInstance().getVistaDetalleMiPerfil().mostrarAlerta(10);
                        } else {
                            AppMediador.getInstance().getVistaDetalleMiPerfil().eliminarProgreso();
                            AppMediador.getInstance().getVistaDetalleMiPerfil().mostrarAlerta(7);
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

                    @Override
                    protected Map<String, String> getParams() {
                        Map<String, String> params = new HashMap<>();
                        params.put("password", AppMediador.getInstance().getVistaDetalleMiPerfil().getPassword());
                        params.put("password2", AppMediador.getInstance().getVistaDetalleMiPerfil().getPasswordRepetida());

                        return params;
                    }
                };

                AppMediador.getInstance().addToRequestQueue(peticionCambiarPass, tag_peticion_cambiar_password);
            } else {
                //mostramos el mensaje de error

                AppMediador.getInstance().getVistaDetalleMiPerfil().eliminarProgreso();
                // A password mismatch or a password that fails comprobarPassword gives alert 3,
                // then limpiarContraseñas is called on the view.
                AppMediador.getInstance().getVistaDetalleMiPerfil().mostrarAlerta(3);
                AppMediador.getInstance().getVistaDetalleMiPerfil().limpiarContraseñas();
            }


    }

    /**
     * Uploads the photo as a multipart request to the current user's photo endpoint. With
     * standaloneUpdate true the caller has already reported success, so a successful upload shows
     * nothing; with false this upload ends the flow with alert 12. Errors remove progress and show
     * alert 10.
     */
    @Override
    public void actualizarFoto(final boolean standaloneUpdate) {

            // The file is read from the view again here; this local foto shadows the field of the
            // same name.
            File foto = AppMediador.getInstance().getVistaDetalleMiPerfil().getFotoSeleccionada();

            MultipartRequest peticionSubirFoto = new MultipartRequest("https://api.miperfil.example/api/v1/users/" +
            AppMediador.getInstance().getModelo().getIdUsuario() + "/foto/miembro", new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    AppMediador.getInstance().getVistaDetalleMiPerfil().eliminarProgreso();
                    AppMediador.getInstance().getVistaDetalleMiPerfil().mostrarAlerta(10);
                    VolleyLog.d(TAG, "Error: " + error.getMessage());
                }
            }, new Response.Listener<String>() {
                @Override
                public void onResponse(String respuesta) {
                    if (!standaloneUpdate){
                        AppMediador.getInstance().getVistaDetalleMiPerfil().eliminarProgreso();
                        AppMediador.getInstance().getVistaDetalleMiPerfil().mostrarAlerta(12);
                    }
                }
            }, foto) {
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    HashMap<String, String> headers = new HashMap<String, String>();
                    headers.put("Authorization", "Bearer " + AppMediador.getInstance().getModelo().getAccess_token());
                    return headers;
                }

            };

            AppMediador.getInstance().addToRequestQueue(peticionSubirFoto, tag_peticion_subir_foto_perfil);

    }


    /**
     * Método para confimar con el usuario si quiere realmente darse de baja.
     */
    @Override
    public void tratarDarmeDeBaja() {
        // Only asks for confirmation through alert 4; the request itself is sent by
        // darDeBajaConfirmada.
        AppMediador.getInstance().getVistaDetalleMiPerfil().mostrarAlerta(4);
    }

    /**
     * Tras haber confirmado el usuario quie realmente quiere darse de baja
     */
    @Override
    public void darDeBajaConfirmada() {

        // Account removal is a GET with the user id in the path and the Bearer token.
        final int id = AppMediador.getInstance().getModelo().getIdUsuario();

        StringRequest peticionDarBaja = new StringRequest(Request.Method.GET,
                "https://api.miperfil.example/api/v1/users/" + Integer.toString(id) + "/baja", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                //Si todo ha ido bien se cierran las vistas, se sale y se termina el proceso

                if (AppMediador.getInstance().getVistaMarcas() != null) AppMediador.getInstance().getVistaMarcas().destruirVista();
                // On success the brand and profile views are destroyed and the model's exit logic
                // runs before the process is killed. killProcess ends the app, so nothing after it
                // runs.
                AppMediador.getInstance().getVistaDetalleMiPerfil().destruirVista();
                AppMediador.getInstance().getModelo().tratarSalir();
                int idProceso = android.os.Process.myPid();
                android.os.Process.killProcess(idProceso);

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Failure shows alert 5, removes progress and leaves the session as it was.
                Log.v("responde", "no responde");
                //Si ha ido mal o se produce algún error con el servidor.
                AppMediador.getInstance().getVistaDetalleMiPerfil().mostrarAlerta(5);
                AppMediador.getInstance().getVistaDetalleMiPerfil().eliminarProgreso();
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


        AppMediador.getInstance().addToRequestQueue(peticionDarBaja, tag_peticion_dar_baja_usuario);

    }


    /**
     * Comprueba que la contraseña sea valida. Tenga minímo 6 caracteres de los cuales al menos 1
     * debe ser numérico.
     *
     * @param password contraseña a comprobar
     * @return true si la contraseña es valida, false si no lo es

     */
    private boolean comprobarPassword(String password) {

        // Rules: at least 6 characters, every one a letter or digit, and at least one digit.
        // "abc123" passes; "abcdef" fails with no digit; "abc12!" fails at '!' through the early
        // return; "ab1" fails on length. isLetterOrDigit accepts any Unicode letter, so accented
        // letters count as letters.
        boolean valido = false;
        if (password.length() >= 6) {
            int nums = 0;
            //Ahora comprobamos para cada caracter si es válido
            for (int i = 0; i < password.length(); i++) {
                char c = password.charAt(i);

                if (!Character.isLetterOrDigit(c)) {
                    return false;
                }
                if (Character.isDigit(c)) {
                    nums++;
                }
            }

            if (nums >= 1) {
                valido = true;
            }

        }

        return valido;

    }

    /**
     * Este método refresca el token de acceso.

     */
    private void refrescarToken() {

        // Refresh-token grant: a form-encoded POST carrying the client credentials, grant_type
        // refresh_token and the stored refresh token, with no Authorization header. The raw
        // response goes to the model's refreshToken; errors remove progress and show alert 10.
        StringRequest peticionRefresh = new StringRequest(com.android.volley.Request.Method.POST,
                "https://api.miperfil.example/oauth/v2/token", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                if (AppMediador.getInstance().getModelo().refreshToken(response)){
                }


            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                AppMediador.getInstance().getVistaDetalleMiPerfil().eliminarProgreso();
                AppMediador.getInstance().getVistaDetalleMiPerfil().mostrarAlerta(10);
                VolleyLog.d(TAG, "Error: " + error.getMessage());
            }
        }) {

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Content-Type","application/x-www-form-urlencoded");
                return headers;
            }

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("client_id", "YOUR_CLIENT_ID");
                params.put("client_secret", "YOUR_CLIENT_SECRET");
                params.put("grant_type","refresh_token");
                params.put("refresh_token",AppMediador.getInstance().getModelo().getRefresh_token());
                return params;
            }
        };

        AppMediador.getInstance().addToRequestQueue(peticionRefresh, tag_refrescar_token);
    }

    //MENU LATERAL

    @Override
    public void lanzarMenuLateral() {

        // Opens the drawer from the left and attaches the click listener. setOnItemClickListener
        // replaces any earlier listener, so repeated calls do not stack handlers.
        AppMediador.getInstance().getVistaDetalleMiPerfil().getListaMenuLateralLayout().openDrawer(Gravity.LEFT);
        escucharMenuLateral();

    }

    @Override
    public void escucharMenuLateral() {

        ListView listaMenuLateral = AppMediador.getInstance().getVistaDetalleMiPerfil().getListaMenuLateral();

        listaMenuLateral.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                // Positions follow the menu list: 0 and 2 only close the drawer, and 1 or any
                // unlisted position does nothing. Positions 3 to 6 open another screen and destroy
                // this one, 7 opens options and keeps this screen, and 8 logs out.
                switch (position) {
                    case 0:
                        AppMediador.getInstance().getVistaDetalleMiPerfil().getListaMenuLateralLayout().closeDrawers();
                        break;
                    case 2:
                        AppMediador.getInstance().getVistaDetalleMiPerfil().getListaMenuLateralLayout().closeDrawers();
                        break;
                    case 3:
                        //Personas de mi círculo
                        AppMediador.getInstance().getVistaDetalleMiPerfil().getListaMenuLateralLayout().closeDrawers();
                        // launchActivity is called before destruirVista, so the profile view still
                        // exists as the launch source.
                        AppMediador.getInstance().launchActivity(AppMediador.getInstance().getVistaParaPersonasMiCirculo(), AppMediador.getInstance().getVistaDetalleMiPerfil(), null);
                        AppMediador.getInstance().getVistaDetalleMiPerfil().destruirVista();
                        break;
                    case 4:
                        //Ranking
                        AppMediador.getInstance().getVistaDetalleMiPerfil().getListaMenuLateralLayout().closeDrawers();
                        AppMediador.getInstance().launchActivity(AppMediador.getInstance().getVistaParaRankingGDA(), AppMediador.getInstance().getVistaDetalleMiPerfil(), null);
                        AppMediador.getInstance().getVistaDetalleMiPerfil().destruirVista();
                        break;
                    case 5:
                        //Ranking Mi Circulo
                        AppMediador.getInstance().getVistaDetalleMiPerfil().getListaMenuLateralLayout().closeDrawers();
                        AppMediador.getInstance().launchActivity(AppMediador.getInstance().getVistaParaRankingMiCirculo(), AppMediador.getInstance().getVistaDetalleMiPerfil(), null);
                        AppMediador.getInstance().getVistaDetalleMiPerfil().destruirVista();
                        break;
                    case 6:
                        //Mis mensajes enviados
                        AppMediador.getInstance().getVistaDetalleMiPerfil().getListaMenuLateralLayout().closeDrawers();
                        AppMediador.getInstance().launchActivity(AppMediador.getInstance().getVistaParaMensajesEnviados(), AppMediador.getInstance().getVistaDetalleMiPerfil(), null);
                        AppMediador.getInstance().getVistaDetalleMiPerfil().destruirVista();
                        break;
                    case 7:
                        //Opciones
                        AppMediador.getInstance().getVistaDetalleMiPerfil().getListaMenuLateralLayout().closeDrawers();
                        AppMediador.getInstance().launchActivity(AppMediador.getInstance().getVistaParaOpciones(), AppMediador.getInstance().getVistaDetalleMiPerfil(), null);

                        break;
                    // Logout removes the tokens, calls setSiempreLogeado and opens the
                    // unregistered-user screen. It then destroys the other screens that are still
                    // open, checking each for null, and this profile screen last.
                    case 8:
                        //Cerrar Sesion
                        if (AppMediador.getInstance().getVistaMarcas() != null) AppMediador.getInstance().getVistaMarcas().destruirVista();
                        AppMediador.getInstance().getVistaDetalleMiPerfil().eliminarTokens();
                        AppMediador.getInstance().getVistaDetalleMiPerfil().getListaMenuLateralLayout().closeDrawers();
                        AppMediador.getInstance().setSiempreLogeado();
                        AppMediador.getInstance().launchActivity(AppMediador.getInstance().getVistaParaUsuarioNoRegistrado(), AppMediador.getInstance().getVistaDetalleMiPerfil(), null);
                        if (AppMediador.getInstance().getVistaCreandoNuevoEnCirculo() != null) {
                            AppMediador.getInstance().getVistaCreandoNuevoEnCirculo().destruirVista();
                        }
                        if (AppMediador.getInstance().getVistaDetalleCampana() != null) {
                            AppMediador.getInstance().getVistaDetalleCampana().destruirVista();
                        }
                        if (AppMediador.getInstance().getVistaDetalleMensaje() != null) {
                            AppMediador.getInstance().getVistaDetalleMensaje().destruirVista();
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
                        if (AppMediador.getInstance().getVistaDetalleMiPerfil() != null) {
                            AppMediador.getInstance().getVistaDetalleMiPerfil().destruirVista();
                        }
                        break;

                        default:
                }

            }
        });

    }


    /**
     * Método para solicitar el lenguaje seleccionado por el usuario en las preferencias.
     */
    @Override
    public void tratarPreferencias() {
        //Queremos mirar el lenguaje seleccionado por el usuario
        PreferenceManager.getDefaultSharedPreferences(AppMediador.getInstance().getApplicationContext());

        // Language is read from ixsatra_pref. A missing key yields "NULL", which, like any unknown
        // value, falls to the default Spanish locale.
        SharedPreferences pref = AppMediador.getInstance().getSharedPreferences("ixsatra_pref",0);

        String idioma = pref.getString(AppMediador.IDIOMA_SELECCIONADO_POR_USUARIO,"NULL");

        int osVersion = Build.VERSION.SDK_INT;

        Locale locale;

        // Español maps to es_ES and English to en_EN. Each SDK branch builds the same Locale, so
        // the result depends only on idioma.
        switch (idioma) {
            case "Español":
                //Si está cargado en español
                if (osVersion >= Build.VERSION_CODES.LOLLIPOP) {
                    locale = new Locale("es","ES");
                } else {
                    locale = new Locale("es", "ES");
                }
                break;
            case "English":
                //Si está cargado en ingles

                if (osVersion >= Build.VERSION_CODES.LOLLIPOP) {
                    locale = new Locale("en","EN");
                } else {
                    locale = new Locale("en", "EN");
                }
                break;
            default:
                if (osVersion >= Build.VERSION_CODES.LOLLIPOP) {
                    locale = new Locale("es","ES");
                } else {
                    locale = new Locale("es", "ES");
                }
                break;
        }

        // The locale becomes the JVM default and is applied to the application resources, so
        // strings loaded afterwards come in that language.
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        AppMediador.getInstance().getApplicationContext().getResources().updateConfiguration(config, null);

    }







}
