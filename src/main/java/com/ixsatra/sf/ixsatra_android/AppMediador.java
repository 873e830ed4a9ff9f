/*
 * Holds process-wide state for the app as its Application subclass: onCreate publishes the
 * instance through a static field that getInstance returns, and other classes reach presenters,
 * registered views, the model, one Volley request queue and shared helper routines through it.
 * Presenters are built lazily by their getters and dropped by the matching remove calls, while
 * views and the model are only held once callers set them. Background results travel as
 * LocalBroadcastManager broadcasts whose action is a caller-chosen tag, carrying a
 * Tags.REQUEST_RESULT extra. Volley failures are sorted into internet or server errors, except a
 * 401 with the expired-token text, which triggers a refresh-token POST that reports back on the
 * same tag. PDF documents are opened from the public Downloads folder, or first fetched through
 * DownloadManager and opened when the download completes.
 */
package com.ixsatra.sf.ixsatra_android;

import android.app.Activity;
import android.app.Application;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;
import android.util.Patterns;
import android.util.TypedValue;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.ixsatra.sf.ixsatra_android.modelo.IModelo;
import com.ixsatra.sf.ixsatra_android.presentador.IPresentadorCreandoNuevoEnCirculo;
import com.ixsatra.sf.ixsatra_android.presentador.IPresentadorDetalleCampana;
import com.ixsatra.sf.ixsatra_android.presentador.IPresentadorDetalleMensaje;
import com.ixsatra.sf.ixsatra_android.presentador.IPresentadorDetalleMiPerfil;
import com.ixsatra.sf.ixsatra_android.presentador.IPresentadorDetallePersonaMiCirculo;
import com.ixsatra.sf.ixsatra_android.presentador.IPresentadorDetallesModelo;
import com.ixsatra.sf.ixsatra_android.presentador.IPresentadorEnviarWeengosPendientes;
import com.ixsatra.sf.ixsatra_android.presentador.IPresentadorEnvioDatosCliente;
import com.ixsatra.sf.ixsatra_android.presentador.IPresentadorEstadisticasPersonaGDA;
import com.ixsatra.sf.ixsatra_android.presentador.IPresentadorMarcas;
import com.ixsatra.sf.ixsatra_android.presentador.IPresentadorMensajesEnviados;
import com.ixsatra.sf.ixsatra_android.presentador.IPresentadorModelosMarca;
import com.ixsatra.sf.ixsatra_android.presentador.IPresentadorPersonasMiCirculo;
import com.ixsatra.sf.ixsatra_android.presentador.IPresentadorRankingGDA;
import com.ixsatra.sf.ixsatra_android.presentador.IPresentadorRankingMiCirculo;
import com.ixsatra.sf.ixsatra_android.presentador.IPresentadorSolicitarAcceso;
import com.ixsatra.sf.ixsatra_android.presentador.IPresentadorSplashInicial;
import com.ixsatra.sf.ixsatra_android.presentador.IPresentadorSubCategoriaDos;
import com.ixsatra.sf.ixsatra_android.presentador.IPresentadorSubCategoriaUno;
import com.ixsatra.sf.ixsatra_android.presentador.IPresentadorUsuarioNoRegistrado;
import com.ixsatra.sf.ixsatra_android.presentador.PresentadorCreandoNuevoEnCirculo;
import com.ixsatra.sf.ixsatra_android.presentador.PresentadorDetalleCampana;
import com.ixsatra.sf.ixsatra_android.presentador.PresentadorDetalleMensaje;
import com.ixsatra.sf.ixsatra_android.presentador.PresentadorDetalleMiPerfil;
import com.ixsatra.sf.ixsatra_android.presentador.PresentadorDetallePersonaMiCirculo;
import com.ixsatra.sf.ixsatra_android.presentador.PresentadorDetallesModelo;
import com.ixsatra.sf.ixsatra_android.presentador.PresentadorEnviarWeengosPendientes;
import com.ixsatra.sf.ixsatra_android.presentador.PresentadorEnvioDatosCliente;
import com.ixsatra.sf.ixsatra_android.presentador.PresentadorEstadisticasPersonaGDA;
import com.ixsatra.sf.ixsatra_android.presentador.PresentadorMarcas;
import com.ixsatra.sf.ixsatra_android.presentador.PresentadorMensajesEnviados;
import com.ixsatra.sf.ixsatra_android.presentador.PresentadorModelosMarca;
import com.ixsatra.sf.ixsatra_android.presentador.PresentadorPersonasMiCirculo;
import com.ixsatra.sf.ixsatra_android.presentador.PresentadorRankingGDA;
import com.ixsatra.sf.ixsatra_android.presentador.PresentadorRankingMiCirculo;
import com.ixsatra.sf.ixsatra_android.presentador.PresentadorSolicitarAcceso;
import com.ixsatra.sf.ixsatra_android.presentador.PresentadorSplashInicial;
import com.ixsatra.sf.ixsatra_android.presentador.PresentadorSubCategoriaDos;
import com.ixsatra.sf.ixsatra_android.presentador.PresentadorSubCategoriaUno;
import com.ixsatra.sf.ixsatra_android.presentador.PresentadorUsuarioNoRegistrado;
import com.ixsatra.sf.ixsatra_android.utils.OkHttpStack;
import com.ixsatra.sf.ixsatra_android.vista.IVistaCreandoNuevoEnCirculo;
import com.ixsatra.sf.ixsatra_android.vista.IVistaDetalleCampana;
import com.ixsatra.sf.ixsatra_android.vista.IVistaDetalleMensaje;
import com.ixsatra.sf.ixsatra_android.vista.IVistaDetalleMiPerfil;
import com.ixsatra.sf.ixsatra_android.vista.IVistaDetallePersonaMiCirculo;
import com.ixsatra.sf.ixsatra_android.vista.IVistaDetallesModelo;
import com.ixsatra.sf.ixsatra_android.vista.IVistaEnvioDatosCliente;
import com.ixsatra.sf.ixsatra_android.vista.IVistaEstadisticasPersonaGDA;
import com.ixsatra.sf.ixsatra_android.vista.IVistaMarcas;
import com.ixsatra.sf.ixsatra_android.vista.IVistaMensajesEnviados;
import com.ixsatra.sf.ixsatra_android.vista.IVistaModelosMarca;
import com.ixsatra.sf.ixsatra_android.vista.IVistaOpciones;
import com.ixsatra.sf.ixsatra_android.vista.IVistaPersonasMiCirculo;
import com.ixsatra.sf.ixsatra_android.vista.IVistaRankingGDA;
import com.ixsatra.sf.ixsatra_android.vista.IVistaRankingMiCirculo;
import com.ixsatra.sf.ixsatra_android.vista.IVistaSolicitarAcceso;
import com.ixsatra.sf.ixsatra_android.vista.IVistaSplashInicial;
import com.ixsatra.sf.ixsatra_android.vista.IVistaSubCategoriaDos;
import com.ixsatra.sf.ixsatra_android.vista.IVistaSubCategoriaUno;
import com.ixsatra.sf.ixsatra_android.vista.IVistaUsuarioNoRegistrado;
import com.ixsatra.sf.ixsatra_android.vista.LruBitmapCache;
import com.ixsatra.sf.ixsatra_android.vista.Preferencias;
import com.ixsatra.sf.ixsatra_android.vista.VistaCreandoNuevoEnCirculo;
import com.ixsatra.sf.ixsatra_android.vista.VistaDestalleCampana;
import com.ixsatra.sf.ixsatra_android.vista.VistaDetalleMensaje;
import com.ixsatra.sf.ixsatra_android.vista.VistaDetalleMiPerfil;
import com.ixsatra.sf.ixsatra_android.vista.VistaDetallePersonaMiCirculo;
import com.ixsatra.sf.ixsatra_android.vista.VistaDetallesModelo;
import com.ixsatra.sf.ixsatra_android.vista.VistaEnvioDatosCliente;
import com.ixsatra.sf.ixsatra_android.vista.VistaEstadisticasPersonaGDA;
import com.ixsatra.sf.ixsatra_android.vista.VistaMarcas;
import com.ixsatra.sf.ixsatra_android.vista.VistaMensajesEnviados;
import com.ixsatra.sf.ixsatra_android.vista.VistaModelosMarca;
import com.ixsatra.sf.ixsatra_android.vista.VistaOpciones;
import com.ixsatra.sf.ixsatra_android.vista.VistaPersonasMiCirculo;
import com.ixsatra.sf.ixsatra_android.vista.VistaRankingGDA;
import com.ixsatra.sf.ixsatra_android.vista.VistaRankingMiCirculo;
import com.ixsatra.sf.ixsatra_android.vista.VistaSolicitarAcceso;
import com.ixsatra.sf.ixsatra_android.vista.VistaSplashInicial;
import com.ixsatra.sf.ixsatra_android.vista.VistaSubCategoriaDos;
import com.ixsatra.sf.ixsatra_android.vista.VistaSubCategoriaUno;
import com.ixsatra.sf.ixsatra_android.vista.VistaUsuarioNoRegistrado;

import java.io.File;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;

public class AppMediador extends Application
{
    // LOGS //LOGS
    public static final String TAG = AppMediador.class
            .getSimpleName();

    // CONSTANTES //entero
    public static int NO_ANIMATION =	-1;
    /**
     * Each holds an animation resource id meant for the enterAnim and exitAnim arguments of
     * loadFragment. NO_ANIMATION is -1, a value no generated resource id takes, so it can be told
     * apart from these. None of them is final, so a reassignment anywhere changes the value for
     * the whole process.
     */
    public static int SLIDE_IN_TOP =	R.anim.slide_in_top;
    public static int SLIDE_IN_BOTTOM =	R.anim.slide_in_bottom;
    public static int SLIDE_IN_LEFT =	R.anim.slide_in_left;
    public static int SLIDE_IN_RIGHT =	R.anim.slide_in_right;
    public static int SLIDE_OUT_TOP =	R.anim.slide_out_top;
    public static int SLIDE_OUT_BOTTOM =	R.anim.slide_out_bottom;
    public static int SLIDE_OUT_LEFT =	R.anim.slide_out_left;
    public static int SLIDE_OUT_RIGHT =	R.anim.slide_out_right;

    // VALORES //string ruta
    public static final String URL_LOGIN = "https://services.app.example/oauth/v2/token";
    public static final String URL_DESCARGA = "http://services.app.example/";
    public static final String URL_DESCARGA_BACKOFFICE = "http://manager.app.example/";
    /**
     * CLIENT_ID and CLIENT_SECRET go out as the client_id and client_secret form fields of the
     * refresh-token POST built in refreshToken, which is sent to URL_LOGIN.
     */
    public static final String CLIENT_SECRET = "YOUR_CLIENT_SECRET";
    public static final String CLIENT_ID = "YOUR_CLIENT_ID";
    /**
     * Holds the same name that setSiempreLogeado and getUserNameDemoOReal pass as a literal to
     * getSharedPreferences, so changing it here alone would leave those two methods on the old
     * preferences file.
     */
    public static final String NOMBRE_SHARED_PREFERENCIES = "ixsatra_pref";

    // VALORES //int //String //Bitmap
    public static String nameCompany;
    /**
     * These selection fields are plain public statics without synchronization, so every class in
     * the process reads and writes one shared copy, and onCreate does not reset them. Ints start
     * at 0, identifier and movil at the empty string, and the other strings at null, so readers
     * must handle null until some code assigns them.
     */
    public static String fotoFromPSC;
    public static String marcaFromPSC;
    public static int idFromPSC = 0;
    public static int indexIxsatra = 0;
    public static int idMarcaW = 0;
    public static int idModeloW = 0;
    public static String nombreMarcaW = null;
    public static String urlFotoProductoW = null;
    public static String urlLogoW = null;
    public static String foto;
    public static String fotoSub;
    public static String tengoProductos;
    public static String tengoProductosSub;
    public static String urlFotoProducto;
    public static String identifier = "";
    public static String logo;
    public static String movil ="";
    public static int idCompany = 0;
    public static int idMarca = 0;
    public static int idModelo = 0;
    public static int idCategoria = 0;
    public static int idCategoriaSub;
    public static String nombreCategoria = null;
    public static String nombreCategoriaSub = null;
    public static String nombreMarca = null;
    public static int idIxsatraNotification = 0;
    public static int idIxsatraList = 0;
    /**
     * All four flags start false, and nothing in this class changes them.
     */
    public static boolean fromNewComment = false;
    public static boolean fromBack = false;
    public static boolean fromWeen = false;
    public static boolean fromDeatil = false;


    /**
     * Both arrays stay null until other code assigns them, so a reader must check for null before
     * calling length or get on them.
     */
    public static JSONArray arrayComents = null;
    public static JSONArray arrayWeengosComents = null;

    //TAGS
    public static String SIEMPRE_LOGEADO = "sf.ixsatra.SIEMPRE_LOGEADO";
    public static String USUARIO_IXSATRA = "sf.ixsatra.USUARIO_IXSATRA";
    public static String PASSWORD_IXSATRA = "sf.ixsatra.PASSWORD_IXSATRA";
    public static String GRUPO_IXSATRA = "sf.ixsatra.GRUPO_IXSATRA";
    public static String AVISO_LOGIN_ON = "sf.ixsatra.LOGIN_ON";
    public static String ID_USUARIO_ON = "sf.ixsatra.ID_USUARIO_ON";
    public static String SHOW_CHECKBOX_IXSATRA = "sf.ixsatra.SHOW_CHECKBOX_IXSATRA";
    public static String SOY_USER_DEMO = "sf.ixsatra.SOY_USER_DEMO";
    public static String ID_GCM = "sf.ixsatra.ID_GCM";

    public static String NOMBRE_USUARIO_SAVED = "sf.ixsatra.NOMBRE_USUARIO_SAVED";
    public static String APELLIDO1_USUARIO_SAVED = "sf.ixsatra.APELLIDO1_USUARIO_SAVED";
    public static String APELLIDO2_USUARIO_SAVED = "sf.ixsatra.APELLIDO2_USUARIO_SAVED";
    public static String EMPRESA_USUARIO_SAVED = "sf.ixsatra.EMPRESA_USUARIO_SAVED";
    public static String IMAGEN_USUARIO_SAVED = "sf.ixsatra.IMAGEN_USUARIO_SAVED";
    public static String WEENGOS_USUARIO_SAVED = "sf.ixsatra.WEENGOS_USUARIO_SAVED";
    public static String POS_USUARIO_SAVED = "sf.ixsatra.POS_USUARIO_SAVED";
    public static String VENTAS_USUARIO_SAVED = "sf.ixsatra.VENTAS_USUARIO_SAVED";
    public static String VARIACION_USUARIO_SAVED = "sf.ixsatra.VARIACION_USUARIO_SAVED";

    public static String MENSAJE_NOTIFICACION_SAVED = "sf.ixsatra.MENSAJE_NOTIFICACION_SAVED";


    public static String EMAIL_USUARIO_SAVED = "sf.ixsatra.EMAIL_USUARIO_SAVED";
    public static String BIRTHDATE_USUARIO_SAVED = "sf.ixsatra.BIRTHDATE_USUARIO_SAVED";
    /**
     * The string stored here differs from the constant's name; the string is what becomes the key,
     * so code must use this constant rather than a key spelled from its name.
     */
    public static String BIRTHDATE_USUARIO_POINTS = "sf.ixsatra.POINTS_USUARIO_SAVED";


    /**
     * Only key names; the live tokens are read through the model, as refreshToken does with
     * getRefresh_token and getAccess_token is used by yaHaLogeado.
     */
    public static String TOKEN_LOGIN_ON = "sf.ixsatra.TOKEN_LOGIN_ON";
    public static String REFRESH_TOKEN_LOGIN_ON = "sf.ixsatra.REFRESH_TOKEN_LOGIN_ON";
    /**
     * Any of these strings passed to sendBroadcast or volleySendBroadcast becomes the Intent
     * action, and only receivers registered for that exact string through registerReceiver get the
     * Intent.
     */
    public static String AVISO_EMPRESAS_CARGADAS = "sf.ixsatra.EMPRESAS_CARGADAS";
    public static String AVISO_MARCAS_CARGADAS = "sf.ixsatra.MARCAS_CARGADAS";
    public static String AVISO_MODELOS_MARCA_CARGADAS = "sf.ixsatra.MODELOS_MARCA_CARGADAS";
    public static String AVISO_ME_GUSTA_PROCESADO = "sf.ixsatra.ME_GUSTA_PROCESADO";
    public static String AVISO_DETALLES_CAMPANA_CARGADOS = "sf.ixsatra.DETALLES_CAMPANA_CARGADOS";
    public static String AVISO_DETALLES_MODELO_CARGADOS = "sf.ixsatra.DETALLES_MODELO_CARGADOS";
    public static String AVISO_LISTADO_MODELOS_CARGADOS = "sf.ixsatra.LISTADO_MODELOS_CARGADOS";
    public static String AVISO_MIS_WEENGOS_CARGADOS = "sf.ixsatra.MIS_WEENGOS_CARGADOS";
    public static String AVISO_DETALLES_IXSATRA_CARGADOS = "sf.ixsatra.DETALLES_WEENGOS_CARGADOS";
    public static String AVISO_FECHAS_RANKING_GDA_CARGADAS = "sf.ixsatra.FECHAS_RANKING_GDA_CARGADAS";
    public static String AVISO_RANKING_GDA_CARGADO = "sf.ixsatra.RANKING_GDA_CARGADO";
    public static String AVISO_ESTADISTICAS_PERSONA_GDA_CARGADAS = "sf.ixsatra.ESTADISTICAS_PERSONA_GDA_CARGADAS";
    public static String AVISO_FECHAS_MI_CIRCULO_CARGADAS = "sf.ixsatra.FECHAS_MI_CIRCULO_CARGADAS";
    public static String AVISO_RANKING_MI_CIRCULO_CARGADO = "sf.ixsatra.RANKING_MI_CIRCULO_CARGADO";
    public static String AVISO_MI_CIRCULO_CARGADO = "sf.ixsatra.MI_CIRCULO_CARGADO";
    public static String AVISO_DETALLES_PERSONA_CIRCULO_CARGADOS = "sf.ixsatra.DETALLES_PERSONA_CIRCULO_CARGADOS";
    public static String AVISO_SUBCATEGORIA_UNO_CARGADA = "sf.ixsatra.AVISO_SUBCATEGORIA_UNO_CARGADA";
    public static String AVISO_SUBCATEGORIA_DOS_CARGADA = "sf.ixsatra.AVISO_SUBCATEGORIA_DOS_CARGADA";
    public static String AVISO_IXSATRA_PENDIENTE_ELIMINADO = "sf.ixsatra.AVISO_IXSATRA_PENDIENTE_ELIMINADO";
    public static String IDIOMA_SELECCIONADO_POR_USUARIO = "sf.ixsatra.IDIOMA_SELECCIONADO_POR_USUARIO";
    public static String REQUEST_REMEMBER_PASSWORD = "sf.ixsatra.REQUEST_REMEMBER_PASSWORD";
    /**
     * Asset file names; their capitalisation differs between the light and regular fonts and the
     * semibold and bold ones, and asset lookup compares names exactly, so each must match its file
     * as written.
     */
    public static String FUENTE_LIGHT = "muli-light.ttf";
    public static String FUENTE_REGULAR = "muli-regular.ttf";
    public static String FUENTE_SEMIBOLD = "Muli-SemiBold.ttf";
    public static String FUENTE_BOLD = "Muli-Bold.ttf";

    /**
     * Kept as a String rather than a boolean, starting as the text "false", so readers compare it
     * with equals instead of testing it directly.
     */
    public static String customerCheckbox = "false";




    /**
     * Set only at the end of onCreate; before the framework calls onCreate, getInstance returns
     * null and each helper here that goes through AppMediador.getInstance() would throw a
     * NullPointerException.
     */
    private static AppMediador singleton;


    //para Google Analytcis
    private String PROPERTY_ID = "UA-XXXXXXXX-X";
    /**
     * Its values are the key type of the mTracker map; getTracker takes no TrackerName, so which
     * kind of tracker is wanted is not chosen there.
     */
    public enum TrackerName {APP_TRACKER, // Tracker used only in this app.
        GLOBAL_TRACKER, // Tracker used by all the apps from a company. eg: roll-up tracking.
        ECOMMERCE_TRACKER, // Tracker used by all ecommerce transactions from a company.
    }
    HashMap<TrackerName, Tracker> mTracker = new HashMap<TrackerName, Tracker>();
    /**
     * Each call asks the GoogleAnalytics instance for this context for a newTracker with
     * PROPERTY_ID, so callers receive a new Tracker object every time; the mTracker map is only
     * recreated when it is null and no tracker is taken from it.
     */
    public Tracker getTracker() {

        if (mTracker ==null){
            mTracker = new HashMap<TrackerName, Tracker>();
        }

        GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
        Tracker t =analytics.newTracker(PROPERTY_ID);
        return t;
    }

    /**
     * Static access point to the object the framework created; returns null until onCreate has
     * run.
     */
    public static AppMediador getInstance() {
        return singleton;
    }

    // MIEMBROS
    private RequestQueue mRequestQueue;
    /**
     * Built lazily in getImageLoader from the shared request queue and the LruBitmapCache
     * instance, so image loads share one queue and one bitmap cache across the app.
     */
    private ImageLoader mImageLoader;

    // LOS PRESENTADORES
    private IPresentadorCreandoNuevoEnCirculo presentadorCreandoNuevoEnCirculo;
    /**
     * Every presenter field is null after onCreate and after its remove method, and non-null from
     * the first call of its getter until then.
     */
    private IPresentadorDetalleCampana presentadorDetalleCampana;
    private IPresentadorDetalleMensaje presentadorDetalleMensaje;
    private IPresentadorDetalleMiPerfil presentadorDetalleMiPerfil;
    private IPresentadorDetallePersonaMiCirculo presentadorDetallePersonaMiCirculo;
    private IPresentadorDetallesModelo presentadorDetallesModelo;
    private IPresentadorEnvioDatosCliente presentadorEnvioDatosCliente;
    private IPresentadorEstadisticasPersonaGDA presentadorEstadisticasPersonaGDA;
    private IPresentadorMarcas presentadorMarcas;
    private IPresentadorMensajesEnviados presentadorMensajesEnviados;
    private IPresentadorModelosMarca presentadorModelosMarca;
    private IPresentadorPersonasMiCirculo presentadorPersonasMiCirculo;
    private IPresentadorRankingGDA presentadorRankingGDA;
    private IPresentadorRankingMiCirculo presentadorRankingMiCirculo;
    private IPresentadorSplashInicial presentadorSplashInicial;
    private IPresentadorUsuarioNoRegistrado presentadorUsuarioNoRegistrado;
    private IPresentadorSolicitarAcceso presentadorSolicitarAcceso;
    private IPresentadorSubCategoriaUno presentadorSubCategoriaUno;
    private IPresentadorSubCategoriaDos presentadorSubCategoriaDos;
    private IPresentadorEnviarWeengosPendientes presentadorEnviarWeengosPendientes;

    // LAS VISTAS
    private IVistaSubCategoriaUno vistaSubCategoriaUno;
    /**
     * Views are plain references handed in through the setters; each stays null until set and is
     * kept until replaced, since nothing here clears them.
     */
    private IVistaSubCategoriaDos vistaSubCategoriaDos;
    private IVistaOpciones vistaOpciones;
    private IVistaSplashInicial vistaSplashInicial;
    private IVistaUsuarioNoRegistrado vistaUsuarioNoRegistrado;
    private IVistaMarcas vistaMarcas;
    private IVistaDetalleCampana vistaDetalleCampana;
    private IVistaModelosMarca vistaModelosMarca;
    private IVistaDetallesModelo vistaDetallesModelo;
    private IVistaEnvioDatosCliente vistaEnvioDatosCliente;
    private IVistaMensajesEnviados vistaMensajesEnviados;
    private IVistaDetalleMensaje vistaDetalleMensaje;
    private IVistaRankingGDA vistaRankingGDA;
    private IVistaEstadisticasPersonaGDA vistaEstadisticasPersonaGDA;
    private IVistaDetalleMiPerfil vistaDetalleMiPerfil;
    private IVistaCreandoNuevoEnCirculo vistaCreandoNuevoEnCirculo;
    private IVistaRankingMiCirculo vistaRankingMiCirculo;
    private IVistaPersonasMiCirculo vistaPersonasMiCirculo;
    private IVistaDetallePersonaMiCirculo vistaDetallePersonaMiCirculo;
    private IVistaSolicitarAcceso vistaSolicitarAcceso;


    // EL MODELO
    private IModelo modelo;

    // DESCARGA FICHERO
    private DescargarPDF tarea;
    /**
     * Shared by descargarPDF, DescargarPDF and onComplete: descargarPDF writes it before starting
     * the task, and the task and receiver read it later, so a newer call replaces the name that a
     * pending completion will open.
     */
    private String nombreDocumento;

    // CONSTRUCTOR
    public AppMediador() {
    }

    // GETTERS Y SETTERS
    // *****************************************************************************************
    public IPresentadorCreandoNuevoEnCirculo getPresentadorCreandoNuevoEnCirculo() {
        // Builds the presenter on the first call and returns that same object on every later call.
        // The remove method below drops it, so the next get builds a fresh one without the old
        // one's state. Every presenter in this block follows the same pattern.
        if (presentadorCreandoNuevoEnCirculo == null) {
            presentadorCreandoNuevoEnCirculo = new PresentadorCreandoNuevoEnCirculo();
        }
        return presentadorCreandoNuevoEnCirculo;
    }
    /**
     * Only clears this reference; any view or task still holding the old presenter keeps using it,
     * and the next get creates a different object.
     */
    public void removePresentadorCreandoNuevoEnCirculo() {
        this.presentadorCreandoNuevoEnCirculo = null;
    }
    // *****************************************************************************************
    public IPresentadorDetalleCampana getPresentadorDetalleCampana() {
        if (presentadorDetalleCampana == null) {
            presentadorDetalleCampana = new PresentadorDetalleCampana();
        }
        return presentadorDetalleCampana;
    }
    public void removePresentadorDetalleCampana() {
        this.presentadorDetalleCampana = null;
    }
    // *****************************************************************************************
    public IPresentadorDetalleMensaje getPresentadorDetalleMensaje() {
        if (presentadorDetalleMensaje == null) {
            presentadorDetalleMensaje = new PresentadorDetalleMensaje();
        }
        return presentadorDetalleMensaje;
    }
    public void removePresentadorDetalleMensaje() {
        this.presentadorDetalleMensaje = null;
    }
    // *****************************************************************************************
    public IPresentadorDetalleMiPerfil getPresentadorDetalleMiPerfil() {
        if (presentadorDetalleMiPerfil == null) {
            presentadorDetalleMiPerfil = new PresentadorDetalleMiPerfil();
        }
        return presentadorDetalleMiPerfil;
    }
    public void removePresentadorDetalleMiPerfil() {
        this.presentadorDetalleMiPerfil = null;
    }
    // *****************************************************************************************
    public IPresentadorDetallePersonaMiCirculo getPresentadorDetallePersonaMiCirculo() {
        if (presentadorDetallePersonaMiCirculo == null) {
            presentadorDetallePersonaMiCirculo = new PresentadorDetallePersonaMiCirculo();
        }
        return presentadorDetallePersonaMiCirculo;
    }
    public void removePresentadorDetallePersonaMiCirculo() {
        this.presentadorDetallePersonaMiCirculo= null;
    }
    // *****************************************************************************************
    public IPresentadorDetallesModelo getPresentadorDetallesModelo() {
        if (presentadorDetallesModelo == null) {
            presentadorDetallesModelo = new PresentadorDetallesModelo();
        }
        return presentadorDetallesModelo;
    }
    public void removePresentadorDetallesModelo() {
        this.presentadorDetallesModelo = null;
    }
    // *****************************************************************************************
    public IPresentadorEnvioDatosCliente getPresentadorEnvioDatosCliente() {
        if (presentadorEnvioDatosCliente == null) {
            presentadorEnvioDatosCliente = new PresentadorEnvioDatosCliente();
        }
        return presentadorEnvioDatosCliente;
    }
    public void removePresentadorEnvioDatosCliente() {
        this.presentadorEnvioDatosCliente = null;
    }
    // *****************************************************************************************
    public IPresentadorEstadisticasPersonaGDA getPresentadorEstadisticasPersonaGDA() {
        if (presentadorEstadisticasPersonaGDA == null) {
            presentadorEstadisticasPersonaGDA = new PresentadorEstadisticasPersonaGDA();
        }
        return presentadorEstadisticasPersonaGDA;
    }
    public void removePresentadorEstadisticasPersonaGDA() {
        this.presentadorEstadisticasPersonaGDA = null;
    }
    // *****************************************************************************************
    public IPresentadorMarcas getPresentadorMarcas() {
        if (presentadorMarcas == null) {
            presentadorMarcas = new PresentadorMarcas();
        }
        return presentadorMarcas;
    }
    public void removePresentadorMarcas() {
        this.presentadorMarcas = null;
    }
    // *****************************************************************************************
    public IPresentadorMensajesEnviados getPresentadorMensajesEnviados() {
        if (presentadorMensajesEnviados == null) {
            presentadorMensajesEnviados = new PresentadorMensajesEnviados();
        }
        return presentadorMensajesEnviados;
    }
    public void removePresentadorMensajesEnviados() {
        this.presentadorMensajesEnviados = null;
    }
    // *****************************************************************************************
    public IPresentadorModelosMarca getPresentadorModelosMarca() {
        if (presentadorModelosMarca == null) {
            presentadorModelosMarca = new PresentadorModelosMarca();
        }
        return presentadorModelosMarca;
    }
    public void removePresentadorModelosMarca() {
        this.presentadorModelosMarca = null;
    }
    // *****************************************************************************************
    public IPresentadorPersonasMiCirculo getPresentadorPersonasMiCirculo() {
        if (presentadorPersonasMiCirculo == null) {
            presentadorPersonasMiCirculo = new PresentadorPersonasMiCirculo();
        }
        return presentadorPersonasMiCirculo;
    }
    public void removePresentadorPersonasMiCirculo() {
        this.presentadorPersonasMiCirculo = null;
    }
    // *****************************************************************************************
    public IPresentadorRankingGDA getPresentadorRankingGDA() {
        if (presentadorRankingGDA == null) {
            presentadorRankingGDA = new PresentadorRankingGDA();
        }
        return presentadorRankingGDA;
    }
    public void removePresentadorRankingGDA() {
        this.presentadorRankingGDA = null;
    }
    // *****************************************************************************************
    public IPresentadorRankingMiCirculo getPresentadorRankingMiCirculo() {
        if (presentadorRankingMiCirculo == null) {
            presentadorRankingMiCirculo = new PresentadorRankingMiCirculo();
        }
        return presentadorRankingMiCirculo;
    }
    public void removePresentadorRankingMiCirculo() {
        this.presentadorRankingMiCirculo = null;
    }
    // *****************************************************************************************
    public IPresentadorSplashInicial getPresentadorSplashInicial() {
        if (presentadorSplashInicial == null) {
            presentadorSplashInicial = new PresentadorSplashInicial();
        }
        return presentadorSplashInicial;
    }
    public void removePresentadorSplashInicial() {
        this.presentadorSplashInicial = null;
    }
    // *****************************************************************************************
    public IPresentadorSolicitarAcceso getPresentadorSolicitarAcceso() {
        if (presentadorSolicitarAcceso == null) {
            presentadorSolicitarAcceso = new PresentadorSolicitarAcceso();
        }
        return presentadorSolicitarAcceso;
    }
    public void removePresentadorSolicitarAcceso() {
        this.presentadorSolicitarAcceso = null;
    }
    // *****************************************************************************************
    public IPresentadorUsuarioNoRegistrado getPresentadorUsuarioNoRegistrado() {
        if (presentadorUsuarioNoRegistrado == null) {
            presentadorUsuarioNoRegistrado = new PresentadorUsuarioNoRegistrado();
        }
        return presentadorUsuarioNoRegistrado;
    }
    public void removePresentadorUsuarioNoRegistrado() {
        this.presentadorUsuarioNoRegistrado = null;
    }
    // *****************************************************************************************
    public IPresentadorSubCategoriaUno getPresentadorSubCategoriaUno() {
        if (presentadorSubCategoriaUno == null) {
            presentadorSubCategoriaUno = new PresentadorSubCategoriaUno();
        }
        return presentadorSubCategoriaUno;
    }
    public void removePresentadorSubCategoriaUno() {
        this.presentadorSubCategoriaUno = null;
    }
    // *****************************************************************************************
    public IPresentadorSubCategoriaDos getPresentadorSubCategoriaDos() {
        if (presentadorSubCategoriaDos == null) {
            presentadorSubCategoriaDos = new PresentadorSubCategoriaDos();
        }
        return presentadorSubCategoriaDos;
    }
    public void removePresentadorSubCategoriaDos() {
        this.presentadorSubCategoriaDos = null;
    }
    // *****************************************************************************************
    public boolean hayPresentadorEnviarWeengosPendientes() {
        // Tests for the presenter without building it, unlike
        // getPresentadorEnviarWeengosPendientes, which would create one as a side effect of
        // asking.
        return !(this.presentadorEnviarWeengosPendientes == null);
    }
    public IPresentadorEnviarWeengosPendientes getPresentadorEnviarWeengosPendientes() {
        if (presentadorEnviarWeengosPendientes == null) {
            presentadorEnviarWeengosPendientes = new PresentadorEnviarWeengosPendientes();
        }
        return presentadorEnviarWeengosPendientes;
    }
    public void removePresentadorEnviarWeengosPendientes() {
        this.presentadorEnviarWeengosPendientes = null;
    }
    //###########################################################################################
    public IVistaSubCategoriaUno getVistaSubCategoriaUno() {
        return vistaSubCategoriaUno;
    }
    /**
     * Stores whatever reference the caller passes, null included, and the getter above returns it
     * unchanged; a view has to be set before anything reads it. Every view pair in this block
     * behaves the same.
     */
    public void setVistaSubCategoriaUno(IVistaSubCategoriaUno vistaSubCategoriaUno) {
        this.vistaSubCategoriaUno = vistaSubCategoriaUno;
    }
    // *****************************************************************************************
    public IVistaSubCategoriaDos getVistaSubCategoriaDos() {
        return vistaSubCategoriaDos;
    }
    public void setVistaSubCategoriaDos(IVistaSubCategoriaDos vistaSubCategoriaDos) {
        this.vistaSubCategoriaDos = vistaSubCategoriaDos;
    }
    // *****************************************************************************************
    public IVistaOpciones getVistaOpciones() {
        return vistaOpciones;
    }
    public void setVistaOpciones(IVistaOpciones vistaOpciones) {
        this.vistaOpciones = vistaOpciones;
    }
    // *****************************************************************************************
    public IVistaSplashInicial getVistaSplashInicial() {
        return vistaSplashInicial;
    }
    public void setVistaSplashInicial(IVistaSplashInicial vistaSplashInicial) {
        this.vistaSplashInicial = vistaSplashInicial;
    }
    // *****************************************************************************************
    public IVistaUsuarioNoRegistrado getVistaUsuarioNoRegistrado() {
        return vistaUsuarioNoRegistrado;
    }
    public void setVistaUsuarioNoRegistrado(IVistaUsuarioNoRegistrado vistaUsuarioNoRegistrado) {
        this.vistaUsuarioNoRegistrado = vistaUsuarioNoRegistrado;
    }
    //******************************************************************************************
    public IVistaMarcas getVistaMarcas() {
        return vistaMarcas;
    }
    public void setVistaMarcas(IVistaMarcas vistaMarcas) {
        this.vistaMarcas = vistaMarcas;
    }
    //******************************************************************************************
    public IVistaDetalleCampana getVistaDetalleCampana() {
        return vistaDetalleCampana;
    }
    public void setVistaDetalleCampana(IVistaDetalleCampana vistaDetalleCampana) {
        this.vistaDetalleCampana = vistaDetalleCampana;
    }
    //******************************************************************************************
    public IVistaModelosMarca getVistaModelosMarca() {
        return vistaModelosMarca;
    }
    public void setVistaModelosMarca(IVistaModelosMarca vistaModelosMarca) {
        this.vistaModelosMarca = vistaModelosMarca;
    }
    //******************************************************************************************
    public IVistaDetallesModelo getVistaDetallesModelo() {
        return vistaDetallesModelo;
    }
    public void setVistaDetallesModelo(IVistaDetallesModelo vistaDetallesModelo) {
        this.vistaDetallesModelo = vistaDetallesModelo;
    }
    //******************************************************************************************
    public IVistaEnvioDatosCliente getVistaEnvioDatosCliente() {
        return vistaEnvioDatosCliente;
    }
    public void setVistaEnvioDatosCliente(IVistaEnvioDatosCliente vistaEnvioDatosCliente) {
        this.vistaEnvioDatosCliente = vistaEnvioDatosCliente;
    }
    //******************************************************************************************
    public IVistaMensajesEnviados getVistaMensajesEnviados() {
        return vistaMensajesEnviados;
    }
    public void setVistaMensajesEnviados(IVistaMensajesEnviados vistaMensajesEnviados) {
        this.vistaMensajesEnviados = vistaMensajesEnviados;
    }
    //******************************************************************************************
    public IVistaDetalleMensaje getVistaDetalleMensaje() {
        return vistaDetalleMensaje;
    }
    public void setVistaDetalleMensaje(IVistaDetalleMensaje vistaDetalleMensaje) {
        this.vistaDetalleMensaje = vistaDetalleMensaje;
    }
    //******************************************************************************************
    public IVistaRankingGDA getVistaRankingGDA() {
        return vistaRankingGDA;
    }
    public void setVistaRankingGDA(IVistaRankingGDA vistaRankingGDA) {
        this.vistaRankingGDA = vistaRankingGDA;
    }
    //******************************************************************************************
    public IVistaEstadisticasPersonaGDA getVistaEstadisticasPersonaGDA() {
        return vistaEstadisticasPersonaGDA;
    }
    public void setVistaEstadisticasPersonaGDA(IVistaEstadisticasPersonaGDA vistaEstadisticasPersonaGDA) {
        this.vistaEstadisticasPersonaGDA = vistaEstadisticasPersonaGDA;
    }
    //******************************************************************************************
    public IVistaDetalleMiPerfil getVistaDetalleMiPerfil() {
        return vistaDetalleMiPerfil;
    }
    public void setVistaDetalleMiPerfil(IVistaDetalleMiPerfil vistaDetalleMiPerfil) {
        this.vistaDetalleMiPerfil = vistaDetalleMiPerfil;
    }
    //******************************************************************************************
    public IVistaCreandoNuevoEnCirculo getVistaCreandoNuevoEnCirculo() {
        return vistaCreandoNuevoEnCirculo;
    }
    public void setVistaCreandoNuevoEnCirculo(IVistaCreandoNuevoEnCirculo vistaCreandoNuevoEnCirculo) {
        this.vistaCreandoNuevoEnCirculo = vistaCreandoNuevoEnCirculo;
    }
    //******************************************************************************************
    public IVistaRankingMiCirculo getVistaRankingMiCirculo() {
        return vistaRankingMiCirculo;
    }
    public void setVistaRankingMiCirculo(IVistaRankingMiCirculo vistaRankingMiCirculo) {
        this.vistaRankingMiCirculo = vistaRankingMiCirculo;
    }
    //******************************************************************************************
    public IVistaPersonasMiCirculo getVistaPersonasMiCirculo() {
        return vistaPersonasMiCirculo;
    }
    public void setVistaPersonasMiCirculo(IVistaPersonasMiCirculo vistaPersonasMiCirculo) {
        this.vistaPersonasMiCirculo = vistaPersonasMiCirculo;
    }
    //******************************************************************************************
    public IVistaDetallePersonaMiCirculo getVistaDetallePersonaMiCirculo() {
        return vistaDetallePersonaMiCirculo;
    }
    public void setVistaDetallePersonaMiCirculo(IVistaDetallePersonaMiCirculo vistaDetallePersonaMiCirculo) {
        this.vistaDetallePersonaMiCirculo = vistaDetallePersonaMiCirculo;
    }
    //******************************************************************************************
    public IVistaSolicitarAcceso getVistaSolicitarAcceso() {
        return vistaSolicitarAcceso;
    }
    public void setVistaSolicitarAcceso(IVistaSolicitarAcceso vistaSolicitarAcceso) {
        this.vistaSolicitarAcceso = vistaSolicitarAcceso;
    }

    //###########################################################################################
    public IModelo getModelo() {
        // Returns null until setModelo runs; estaModelo tells that case apart without touching the
        // model.
        return modelo;
    }
    public void setModelo(IModelo modelo) {
        this.modelo = modelo;
    }
    // *****************************************************************************************
    public boolean estaModelo() {
        // Lets callers check for a model before calling methods such as yaHaLogeado that
        // dereference it.
        return !(this.modelo == null);
    }
    /**
     * Needs a model and a non-null access token, since both are dereferenced straight away.
     * Returns false only when the token equals the empty string and true for any other value.
     */
    public boolean yaHaLogeado() {
        boolean porcierto = true;
        if(getInstance().getModelo().getAccess_token().equals("")){
            porcierto = false;
        }
        return porcierto;
    }

    // ACTIVITIES ESTATICAS
    public Class getVistaParaSubCategoriaUno() {
        // These return the activity classes that launchActivity and its siblings put into the
        // Intent; for example launchActivity(getVistaParaMarcas(), this, null) starts VistaMarcas.
        return VistaSubCategoriaUno.class;
    }
    public Class getVistaParaSubCategoriaDos() {
        return VistaSubCategoriaDos.class;
    }
    public Class getVistaParaOpciones() {
        return VistaOpciones.class;
    }
    public Class getVistaParaSplash() {
        return VistaSplashInicial.class;
    }
    // *****************************************************************************************
    public Class getVistaParaUsuarioNoRegistrado() {
        return VistaUsuarioNoRegistrado.class;
    }
    public Class getVistaParaCreandoNuevoEnCirculo() {
        return VistaCreandoNuevoEnCirculo.class;
    }
    // *****************************************************************************************
    public Class getVistaParaDetalleCampana() {
        // Returns VistaDestalleCampana, the class name as declared in the vista package.
        return VistaDestalleCampana.class;
    }
    public Class getVistaParaDetalleMensaje() {
        return VistaDetalleMensaje.class;
    }
    public Class getVistaParaDetalleMiPerfil() {
        return VistaDetalleMiPerfil.class;
    }
    public Class getVistaParaDetallePersonaMiCirculo() {
        return VistaDetallePersonaMiCirculo.class;
    }
    public Class getVistaParaDetallesModelo() {
        return VistaDetallesModelo.class;
    }
    public Class getVistaParaEnvioDatosCliente() {
        return VistaEnvioDatosCliente.class;
    }
    public Class getVistaParaEstadisticasPersonaGDA() {
        return VistaEstadisticasPersonaGDA.class;
    }
    public Class getVistaParaMarcas() {
        return VistaMarcas.class;
    }
    public Class getVistaParaMensajesEnviados() {
        return VistaMensajesEnviados.class;
    }
    public Class getVistaParaModelosMarca() {
        return VistaModelosMarca.class;
    }
    public Class getVistaParaPersonasMiCirculo() {
        return VistaPersonasMiCirculo.class;
    }
    public Class getVistaParaRankingGDA() {
        return VistaRankingGDA.class;
    }
    public Class getVistaParaRankingMiCirculo() {
        return VistaRankingMiCirculo.class;
    }
    public Class getVistaParaSolicitarAcceso() {
        return VistaSolicitarAcceso.class;
    }
    /**
     * Preferencias is returned the same way as the other screens, so it is launched through the
     * same methods.
     */
    public Class getVistaParaPreferencias() {
        return Preferencias.class;
    }


    // FUNCIONES CONTROLADORAS
    // *****************************************************************************************
    /*
     * Para invocar actividades y servicios Desde vistas o activities
     */
    public void launchActivity(Class actividadInvocada, Object invocador, Bundle extras) {
        // Creamos la intencion de invocar a la activity
        Intent i = new Intent(this, actividadInvocada);
        // Si hay que pasar extras
        if (extras != null) {
            // Copies all entries of the Bundle into the Intent; a null Bundle just means the new
            // activity gets no extras.
            i.putExtras(extras);
        }
        // Le indicamos que es tarea nueva si viene desde servicio//Si no viene
        // desde una activity le indicamos que viene de la homescreen
        if (!invocador.getClass().equals(Activity.class)) {
            // The test compares the exact runtime class with Activity, so an instance of any
            // Activity subclass also enters this branch. invocador only supplies its class; the
            // Intent is always started from this Application context, and a null invocador throws
            // here.
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            i.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            // CLEAR_TOP with SINGLE_TOP means that, when the target already runs in the task, the
            // activities above it are closed and it receives the Intent through onNewIntent
            // instead of a second copy being created.
            i.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        }
        // Invocamos la actividad.
        this.startActivity(i);
    }
    /*
     * Para invocar actividades con la misma instancia Puede que a veces nos
     * convenga instanciar de manera diferente para no machacar la actual
     */
    public void launchNewInstanceSameActivity(Class actividadInvocada, Object invocador,
                                              Bundle extras) {
        // Same Intent setup as launchActivity; only the flags added below differ.
        Intent i = new Intent(this, actividadInvocada);
        if (extras != null) {
            i.putExtras(extras);
        }
        // Le indicamos que es tarea nueva si viene desde servicio//Si no viene
        // desde una activity le indicamos que viene de la homescreen
        if (!invocador.getClass().equals(Activity.class)) {
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            i.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            // MULTIPLE_TASK together with NEW_TASK makes Android start the activity in a new task
            // even if a task for it exists, so the running instance is left as it is.
            i.addFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
        }
        // Invocamos la actividad.
        this.startActivity(i);
    }

    // *****************************************************************************************
    /**
     * Función que lanza una actividad recibiendo como parámetro el resultado
     * proporcionado por la activity a la que invocamos.
     */
    public void launchActivityForResult(Class actividadInvocada, Activity actividadInvocadora,
                                        int requestCode, Bundle extras) {
        // Built from the invoking activity rather than the Application context, because
        // startActivityForResult is an Activity method that later delivers the answer to that same
        // activity's onActivityResult with this requestCode.
        Intent i = new Intent(actividadInvocadora, actividadInvocada);
        if (extras != null) {
            i.putExtras(extras);
        }
        // Invocamos la actividad.
        actividadInvocadora.startActivityForResult(i, requestCode);
    }
    /*
     * Función para lanzar un servicio
     */
    public void launchService(Class servicioInvocado, Bundle extras) {
        Intent i = new Intent(this, servicioInvocado);
        if (extras != null) {
            i.putExtras(extras);
        }
        // Starting a service that already runs does not create a second instance; the new Intent
        // with these extras reaches its onStartCommand.
        this.startService(i);
    }
    /*
     * Function para lanzar un servicio(stop)
     */
    public void stopService(Class servicioInvocado) {
        // Only the component identifies the service to stop, so no extras are needed.
        Intent i = new Intent(this, servicioInvocado);

        // The argument is an Intent, so this resolves to Context.stopService(Intent) and not to
        // this overload taking a Class; there is no recursion.
        this.stopService(i);
    }

    // *****************************************************************************************
    /**
     * Funciones que registran un listener para acceder al intent recien creado
     * de determinado tipo
     */
    public void registerReceiver(BroadcastReceiver receptor, String[] acciones) {
        // Registers the same receiver once per action, each time with its own single-action
        // filter; an empty array registers nothing and a null array throws. Delivery through
        // LocalBroadcastManager stays inside this process.
        for (int i = 0; i < acciones.length; i++) {
            LocalBroadcastManager.getInstance(this).registerReceiver(receptor, new IntentFilter(acciones[i]));
        }
    }

    /**
     * Función que se encarga de-registrar un listener para extinguirlo
     */
    public void unRegisterReceiver(BroadcastReceiver receptor) {
        // Removes every filter registered for this receiver in one call, undoing all actions added
        // by registerReceiver at once.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receptor);
    }

    // *****************************************************************************************
    /**
     * Función para realizar un broadcast Comunicar resultados de background a
     * foreground(Servicios o AsyncTask)
     */
    public void sendBroadcast(String accion, Bundle extras) {
        // No component is set, so the action is the only thing receivers match on; every receiver
        // registered for accion through registerReceiver gets the Intent.
        Intent intent = new Intent();
        intent.setAction(accion);
        if (extras != null) {
            intent.putExtras(extras);
        }
        // Goes through LocalBroadcastManager, so receivers registered with
        // Context.registerReceiver, such as onComplete, never see these broadcasts.
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    // IMAGELOADER *****************************************************************************************
    public ImageLoader getImageLoader() {
        // Called for its side effect: it makes sure mRequestQueue is non-null before the
        // ImageLoader constructor reads the field directly.
        getRequestQueue();
        if (mImageLoader == null) {
            mImageLoader = new ImageLoader(this.mRequestQueue, LruBitmapCache.getInstance());
        }
        return this.mImageLoader;
    }

    // *****************************************************************************************
    public RequestQueue getRequestQueue() {
        if (mRequestQueue == null) {
            // Created once from the application context, so it outlives any single activity; every
            // request added through addToRequestQueue goes out through OkHttpStack.
            mRequestQueue = Volley.newRequestQueue(getApplicationContext(), new OkHttpStack());
        }
        return mRequestQueue;
    }

    // *****************************************************************************************
    public <T> void addToRequestQueue(Request<T> req, String tag) {
        // cada vez que decidamos hacer una peticion de datos lo llamaremos
        // asi, cuando queramos cancelar un tipo de peticion llamamos al otro
        int v = 3000;
        // DefaultRetryPolicy takes its initial timeout in milliseconds, so each request waits 3000
        // ms before its first timeout, with Volley's default retry count and backoff multiplier. A
        // request that still times out reaches its error listener as a TimeoutError, which
        // volleyErrorResponse reports as an internet error.
        RetryPolicy retryPolicy = new DefaultRetryPolicy(v, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        req.setRetryPolicy(retryPolicy);
        // set the default tag if tag is empty
        req.setTag(TextUtils.isEmpty(tag) ? TAG : tag);
        // A null or empty tag falls back to TAG; for example addToRequestQueue(req, "") tags the
        // request "AppMediador", the simple class name, so cancelPendingRequests(TAG) cancels it.
        getRequestQueue().add(req);
    }

    // *****************************************************************************************
    public <T> void addToRequestQueue(Request<T> req) {
        int v = 3000;
        RetryPolicy retryPolicy = new DefaultRetryPolicy(v, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        req.setRetryPolicy(retryPolicy);
        // Same retry policy as the tagged overload, but the tag is always TAG.
        req.setTag(TAG);
        getRequestQueue().add(req);
    }

    // *****************************************************************************************
    public void cancelPendingRequests(Object tag) {
        // If no request was ever queued, the queue does not exist and there is nothing to cancel,
        // so this returns without creating it.
        if (mRequestQueue != null) {
            mRequestQueue.cancelAll(tag);
        }
    }

    public void setSiempreLogeado() {
        // Opens the preferences file by its literal name and stores false under SIEMPRE_LOGEADO;
        // commit writes synchronously and returns only once the write is done.
        SharedPreferences sharedPref = this.getSharedPreferences("ixsatra_pref", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putBoolean(SIEMPRE_LOGEADO, false);
        editor.commit();
    }
    //// *****************************************************************************************
    public void descargarPDF(String urlPDF, String titulo){
        //// comprobar si está, mostrar PDF sino descargarlo
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        // mkdirs creates the public Downloads folder and any missing parents, so the exists test
        // below and the download destination refer to a real directory.
        if (!dir.exists()) {
            dir.mkdirs();
        }
        // Example: titulo "Catalogo" and urlPDF ".../docs/guia.pdf" give
        // "Ixsatra_Catalogo_guia.pdf". A URL with no slash keeps the whole URL as the suffix, since
        // lastIndexOf returns -1 and substring(0) is the full string.
        nombreDocumento = "Ixsatra_"+titulo+"_"+urlPDF.substring(urlPDF.lastIndexOf("/") + 1);
        final File documento = new File(dir, nombreDocumento);
        // A document already on disk is handed at once to whichever app handles application/pdf,
        // with no network use.
        if (documento.exists()){
            Uri uri = Uri.fromFile(documento);
            Intent target = new Intent(Intent.ACTION_VIEW);
            target.setDataAndType(uri,"application/pdf");
            // NEW_TASK is needed because startActivity is called on the Application context,
            // outside any activity's task.
            target.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(target);
        }
        else{
            //aquí descargamos
            if(isNetworkAvailable()) {
                // A new task object on each call; the field only keeps the most recent one.
                tarea = new DescargarPDF(urlPDF, titulo);
                tarea.execute();
            }
            else{
                // Shown instead of downloading when isNetworkAvailable is false; nothing is
                // queued, so the document is only fetched on a later call made with a connection.
                Toast toast = Toast.makeText(AppMediador.getInstance().getApplicationContext(), AppMediador.getInstance().getResources().getString(R.string.texto_necesita_internet_para_descarga_pdf), Toast.LENGTH_SHORT);
                toast.show();
            }
        }
    }
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // False when there is no active network or it is not connected. This check only decides
        // whether the download is queued; the network types DownloadManager may use are set on the
        // request.
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }
    /**
     * Runs off the main thread only to register onComplete and queue the request; the file itself
     * is fetched by the system DownloadManager service, not by this task.
     */
    private class DescargarPDF extends AsyncTask<Void, Integer, Boolean> {
        private String urlPDF="", titulo="";

        public DescargarPDF(String url, String titulo){
            this.urlPDF = url;
            this.titulo = titulo;
        }

        /**
         * Registers onComplete with Context.registerReceiver, the system broadcast path on which
         * DownloadManager announces finished downloads, before the request is queued, so the
         * completion cannot arrive before the receiver exists.
         */
        @Override
        protected Boolean doInBackground(Void... params) {
            //descargar y abrir después de completar la descarga
            registerReceiver(onComplete, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
            // A URL equal to the four-character string "null" is not downloaded and the task
            // returns false; onPostExecute ignores the result either way.
            if(!urlPDF.equals("null")){
                DownloadManager mgr = (DownloadManager)getSystemService(Context.DOWNLOAD_SERVICE);
                Uri urlDescarga = Uri.parse(urlPDF);
                DownloadManager.Request request = new DownloadManager.Request(urlDescarga);
                // Allows Wi-Fi or mobile data but not roaming. The destination is nombreDocumento
                // in the public Downloads folder, the same file descargarPDF tests, so a later
                // call with the same titulo and URL opens the stored copy without downloading.
                request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE)
                        .setAllowedOverRoaming(false)
                        .setTitle(nombreDocumento)
                        .setDescription(getInstance().getResources().getString(R.string.texto_pdf_descargado))
                        .setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, nombreDocumento);
                //lo guardamos en externo para que el usuario tenga acceso
                mgr.enqueue(request);
                // True only reports that the request was handed to DownloadManager, not that the
                // download succeeded.
                return true;
            }
            return false;

        }
        /**
         * Empty hooks: the task reports no progress and does nothing on the main thread before or
         * after its work.
         */
        protected void onProgressUpdate(Integer... progreso) {
        }
        protected void onPreExecute() {
        }
        protected void onPostExecute(Boolean result) {
        }
    }
    //Broadcast Receiver that notifies of download completion
    BroadcastReceiver onComplete = new BroadcastReceiver() {
        // Reads nothing from the incoming Intent, not even the download id; it opens whatever file
        // nombreDocumento names at that moment in a PDF viewer and then unregisters itself, so
        // each registration handles one completion broadcast.
        @Override
        public void onReceive(Context ctxt, Intent intent) {
            File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
            if (!dir.exists()) {
                dir.mkdirs();
            }
            // Builds the same path that the request used as its destination, reading
            // nombreDocumento when the completion arrives rather than when the download started.
            Uri uri = Uri.fromFile(new File(dir, nombreDocumento));
            Intent target = new Intent(Intent.ACTION_VIEW);
            target.setDataAndType(uri, "application/pdf");
            target.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(target);
            // This is Context.unregisterReceiver, matching the Context.registerReceiver call in
            // doInBackground; unRegisterReceiver above only works on LocalBroadcastManager
            // registrations.
            unregisterReceiver(onComplete);
        }
    };

    /**
     * Runs once per process before any activity starts. It clears every presenter field after
     * super.onCreate and publishes this object as the singleton last.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        this.presentadorCreandoNuevoEnCirculo = null;
        this.presentadorDetalleCampana = null;
        this.presentadorDetalleMensaje = null;
        this.presentadorDetalleMiPerfil = null;
        this.presentadorDetallePersonaMiCirculo = null;
        this.presentadorDetallesModelo = null;
        this.presentadorEnvioDatosCliente = null;
        this.presentadorEstadisticasPersonaGDA = null;
        this.presentadorMarcas = null;
        this.presentadorMensajesEnviados = null;
        this.presentadorModelosMarca = null;
        this.presentadorPersonasMiCirculo = null;
        this.presentadorRankingGDA = null;
        this.presentadorRankingMiCirculo = null;
        this.presentadorSplashInicial = null;
        this.presentadorUsuarioNoRegistrado = null;
        this.presentadorSolicitarAcceso = null;
        this.presentadorSubCategoriaUno = null;
        this.presentadorSubCategoriaDos = null;
        this.presentadorEnviarWeengosPendientes = null;

        // From here on getInstance returns this object instead of null.
        singleton = this;
    }
    //################################
    //CUANDO NO HAY CONEXIÖN REALIZAR-CANCELAR ALGUNA ACCIÖN (por ej ME GUSTA)
    //################################
    public void mostrarToastSinConect() {
        // Goes through getInstance, so it must not run before onCreate; the text comes from
        // resources and follows the device locale.
        Toast toast = Toast.makeText(AppMediador.getInstance().getApplicationContext(), AppMediador.getInstance().getResources().getString(R.string.texto_mensaje_toast_datos_locales), Toast.LENGTH_LONG);
        toast.show();
    }
    //################################
    //en caso de que el cropeo de imagen salga mal recomendaremos cerrar otras apps
    //################################
    public void mostrarToastCierraOtrasApps(){
        // Same form as mostrarToastSinConect, with a different string and also LENGTH_LONG.
        Toast toast = Toast.makeText(AppMediador.getInstance().getApplicationContext(), AppMediador.getInstance().getResources().getString(R.string.texto_problema_crop), Toast.LENGTH_LONG);
        toast.show();
    }

    //################################
    //nombre de la version instalada
    //################################
    public String obtenerNombreVersion(){

        String versionNombre = "";
        try {
            // Asks the PackageManager about this app's own package; flags 0 requests no extra
            // package data.
            versionNombre = this.getPackageManager().getPackageInfo(this.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // On NameNotFoundException the stack trace is printed and versionNombre keeps the
            // empty string.
            e.printStackTrace();
        }

        // Returns "" on failure, or the manifest's versionName, which is null when the manifest
        // sets none.
        return versionNombre;
    }
    //################################
    //nombre de usuario guardado o el del usuario demo
    //################################
    public String getUserNameDemoOReal(){
        // Reads the same ixsatra_pref file that setSiempreLogeado writes, in private mode.
        SharedPreferences sharedPref = AppMediador.getInstance().getSharedPreferences("ixsatra_pref", Context.MODE_PRIVATE);
        String nombre = "";

        // A missing SOY_USER_DEMO key counts as not demo.
        boolean soyDemo = sharedPref.getBoolean(AppMediador.SOY_USER_DEMO, false);

        if (soyDemo){
            // Demo sessions always use this fixed name, whatever USUARIO_IXSATRA holds.
            nombre = "soyDemoDeIxsatra";
        }
        else{
            // A missing USUARIO_IXSATRA key gives the empty string, never null.
            nombre = sharedPref.getString(AppMediador.USUARIO_IXSATRA, "");
        }

        return nombre;
    }
    //################################
    //demás utilidades
    //################################
    public float getPxFromInt(int entrada){
        float resultado;
        Resources r = getResources();
        // Converts dp to pixels with the current display density, without rounding; for example 16
        // gives 32.0f at density 2.0 and 24.0f at density 1.5.
        resultado = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, entrada, r.getDisplayMetrics());
        return resultado;
    }
    //################################
    //preguntar por el idioma del dispositivo
    //################################
    public String getDeviceLanguage() {

        // getLanguage returns the language code of the default locale, usually two letters such as
        // "es"; longer codes are cut to their first two letters, so a three-letter "ast" becomes
        // "as", and an empty code stays empty.
        String deviceLangCode = Locale.getDefault().getLanguage();
        if (deviceLangCode.length() > 2)
            deviceLangCode = deviceLangCode.substring(0, 2);
        // Logged at verbose level under the tag "locale" on every call.
        Log.v("locale", deviceLangCode);
        return deviceLangCode;
    }
    //################################
    //ocultar teclado
    //################################
    public void hideKeyboard(Activity activity) {
        // The input method service comes from the activity that was passed in.
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        //Find the currently focused view, so we can grab the correct window token from it.
        View view = activity.getCurrentFocus();
        // With no focused view there is no window token to hide the keyboard from, so nothing
        // happens; the isActive test also skips the call when no input method is active.
        if (view != null && imm.isActive()) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 2);
        }
    }
    //################################
    //comprobar si una direccion email tiene un formato correcto
    //################################
    public boolean checkEmailFormat (final CharSequence target) {
        return (target != null && !TextUtils.isEmpty(target) && Patterns.EMAIL_ADDRESS.matcher(target).matches());
    }
    //################################
    //cargar fragment
    //################################
    public void loadFragment(View container, FragmentManager fragmentManager, Fragment fragment, String tag, Bundle arguments, int enterAnim, int exitAnim, boolean showAnimation, boolean addBackStack, int type){

        // A null fragment is ignored: no transaction is created or committed.
        if (fragment != null){
            // create new transaction
            FragmentTransaction ft =  fragmentManager.beginTransaction();

            // A null or empty Bundle leaves whatever arguments the fragment already has untouched.
            if(arguments != null && arguments.size() > 0){
                fragment.setArguments(arguments);
            }

            // Define animations
            if(showAnimation) ft.setCustomAnimations(enterAnim, exitAnim, enterAnim, exitAnim);

            // Add fragments to holder
            if(type == 0) ft.add(container.getId(), fragment, tag);
            // type 0 adds the fragment to the container and 1 replaces what the container holds;
            // any other value neither adds nor replaces, yet the transaction is still committed
            // and, with addBackStack, still recorded. The container view only supplies its id. The
            // four-argument setCustomAnimations above reuses enterAnim and exitAnim for popping,
            // so going back plays the same pair.
            if(type == 1) ft.replace(container.getId(), fragment, tag);
            // The tag doubles as the back-stack entry name, so it can later be passed to
            // popBackStack to return to this state.
            if(addBackStack) ft.addToBackStack(tag);

            // commit only schedules the transaction, and it throws IllegalStateException if called
            // after the activity has saved its state.
            ft.commit();

            // Runs the scheduled transaction immediately, so the fragment is in place when
            // loadFragment returns.
            fragmentManager.executePendingTransactions();
        }
    }

    //*************************************************************************************************************//
    //Protocolo de errores
    //*************************************************************************************************************//
    /**
     * Maneja los datos que llegan del servidor cuando ha habido error.
     * Lanza un broadcast para avisar al fragment de que ha habido error en el request de volley
     * @param tag
     * @param error*/
    public void volleyErrorResponse (String tag, VolleyError error){

        // TimeoutError and NoConnectionError both count as internet errors; every other
        // VolleyError goes to the server branch.
        if ((error instanceof TimeoutError) || (error instanceof NoConnectionError)) {
            //Error aquí de conexion a internet
            Log.e("volleyErrorResponse", "Internet Error: "+error);
            // Broadcasts with the caller's tag as the action; its receivers find
            // REQUEST_ERROR_INTERNET under Tags.REQUEST_RESULT.
            volleySendBroadcast(Tags.REQUEST_ERROR_INTERNET, tag);
        } else {
            //Error cuando el server responde pero con algo que no deberia
            NetworkResponse networkResponse = error.networkResponse;
            if (networkResponse != null && networkResponse.data != null) {
                // The body is decoded with the platform's default charset and logged in full.
                String errorMsg = new String(networkResponse.data);
                Log.e("volleyErrorResponse", "Server Error: "+errorMsg);

                //Error de token expirado
                if (networkResponse.statusCode == 401 && errorMsg.contains("The access token provided has expired")) {
                    // For example, a 401 whose body contains the expired-token text starts
                    // refreshToken with the same tag and returns, so no error broadcast goes out
                    // now; on success the caller hears REQUEST_DID_REFRESH_TOKEN. A 401 with any
                    // other body, or a 500, falls through to REQUEST_ERROR_SERVER.
                    refreshToken(tag);
                    return;
                }
            }
            // Also reached when there is no network response or no body, so every failure that is
            // neither an internet error nor an expired token ends here.
            volleySendBroadcast(Tags.REQUEST_ERROR_SERVER, tag);

        }

    }

    //*************************************************************************************************************//
    //*************************************************************************************************************//
    //Respuesta OK de Volley envio broadcast
    //*************************************************************************************************************//
    //*************************************************************************************************************//
    public void volleySendBroadcast(String resultRequest, String tag)
    {
        // Comunicar resultados
        Bundle arguments = new Bundle();
        // Tags.REQUEST_RESULT is the only extra: its value says how the request ended, while the
        // action, the tag, says which request it belongs to.
        arguments.putString(Tags.REQUEST_RESULT, resultRequest);
        // Sent through getInstance, the same object as this once onCreate has run; delivery stays
        // local to the process.
        AppMediador.getInstance().sendBroadcast(tag, arguments);
    }


    // *****************************************************************************************
    /*
     * Renovar token
     */
    public void refreshToken(final String tag) {

        // Builds a form-encoded POST to URL_LOGIN with grant_type refresh_token and queues it
        // under Tags.REQUEST_REFRESH_TOKEN, so cancelPendingRequests with that tag stops a pending
        // refresh. Its outcome is broadcast under the caller's tag, not the queue tag, so the
        // screen that made the failed request is the one that hears about the refresh.
        StringRequest refreshRequest;
        String subUrl = "";

        // The endpoint is URL_LOGIN with subUrl appended. URL_LOGIN already holds the token path,
        // so subUrl stays empty. Change URL_LOGIN and subUrl together.
        refreshRequest = new StringRequest(Request.Method.POST, URL_LOGIN + subUrl, new Response.Listener<String>() {
            // Hands the raw response string to the model's refreshToken before broadcasting, so
            // the model has processed it by the time receivers hear REQUEST_DID_REFRESH_TOKEN.
            @Override
            public void onResponse(String jsonRefresh) {

                // Parsear la respuesta para extraer del json los parametros enviados como salida y guardarlos
                AppMediador.getInstance().getModelo().refreshToken(jsonRefresh);

                volleySendBroadcast(Tags.REQUEST_DID_REFRESH_TOKEN, tag);

            }
        }, new Response.ErrorListener() {
            // Failures of the refresh itself go through volleyErrorResponse with the caller's tag,
            // so the caller's receiver hears about them under its own action.
            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyLog.d(TAG, "Error: " + error.getMessage());
                AppMediador.getInstance().volleyErrorResponse(tag, error);

            }
        }) {
            // Headers sent with the POST; Accept asks the server for a JSON reply.
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Content-Type", "application/x-www-form-urlencoded");
                headers.put("Accept", "application/json");
                return headers;
            }

            // Volley form-encodes these pairs into the POST body of the StringRequest, following
            // the OAuth 2 refresh-token grant with client credentials.
            @Override
            protected Map<String, String> getParams() {

                Map<String, String> params = new HashMap<String, String>();
                params.put("client_id", CLIENT_ID);
                params.put("client_secret", CLIENT_SECRET);
                params.put("grant_type", "refresh_token");
                // Read when Volley builds the request body, after the request has left the queue,
                // so it uses the refresh token the model holds at send time rather than at the
                // call to refreshToken.
                params.put("refresh_token", AppMediador.getInstance().getModelo().getRefresh_token());

                return params;
            }
        };
        // Añadir las peticiones a la cola general de peticiones de volley
        AppMediador.getInstance().addToRequestQueue(refreshRequest, Tags.REQUEST_REFRESH_TOKEN);
    }

    //*************************************************************************************************************//
    //*************************************************************************************************************//
    public boolean checkPhonePrefix(String num)
    {
        // Accepts an optional leading plus followed by one to four digits and nothing else: "+34"
        // and "0034" pass, while "34567", "+", "" and "34 " fail. A null num throws a
        // NullPointerException at matches.
        String regexStr = "^[+]?[0-9]{1,4}$";

        if(num.matches(regexStr))
        {
            return true;
        }
        else
        {
            return false;
        }
    }
    //*************************************************************************************************************//
    //*************************************************************************************************************//
    public boolean checkPhoneFormat (final CharSequence target) {
        // null and empty give false before the matcher runs; Patterns.PHONE must then match the
        // whole text, so any extra characters around a number make it fail.
        return (target != null && !TextUtils.isEmpty(target) && Patterns.PHONE.matcher(target).matches());
    }
}
