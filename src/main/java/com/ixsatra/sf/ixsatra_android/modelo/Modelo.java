/*
 * Parses server JSON into Datos* objects, writes them through the Tabla* helpers and keeps the
 * latest results in fields. It then broadcasts an AppMediador.AVISO_* action so the waiting
 * presenter reads them through the getters. Most cargar* methods parse, store, refresh the
 * in-memory list (often by reading back from the database) and then broadcast, and the broadcast
 * goes out even after a JSONException. The session's tokens and user id live both in volatile
 * fields and in the "ixsatra_pref" preferences, and leerToken, guardarIdUsuario and tratarSalir
 * write them together. Each table helper is opened, used and closed within the method that needs
 * it.
 */
package com.ixsatra.sf.ixsatra_android.modelo;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.ixsatra.sf.ixsatra_android.AppMediador;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;

/**
 * Capa de datos de la aplicación. Guarda la sesión, interpreta el JSON que llega del servidor, lo
 * almacena a través de las clases Tabla* y, cuando los datos ya se pueden leer, envía el aviso
 * AppMediador.AVISO_* que espera cada presentador. Una sola instancia, obtenida con getInstance().
 */
public class Modelo implements IModelo {

    private static final String TAG = Modelo.class.getSimpleName();

    /**
     * Tokens de la sesión demo: el servidor sirve al usuario demo con el primero, y el refresh "-"
     * es el de una sesión sin usuario logado (VistaDetallesModelo).
     */
    private static final String TOKEN_DEMO = "soyDemoDeIxsatra";
    private static final String REFRESH_TOKEN_DEMO = "-";

    /**
     * Created lazily by getInstance and then shared by every caller for the life of the process.
     */
    private static Modelo instancia;

    /* Sesión: se puede leer y escribir desde hilos de fondo (GCM, perfil, comentarios) */
    private volatile String access_token;
    private volatile String refresh_token;
    private volatile int idUsuario;
    /**
     * setIdGCM and setMensajeNotificacion only change these fields; the preferences keep the value
     * that was read at construction or written by other code.
     */
    private volatile String idGCM;
    private volatile String mensajeNotificacion;
    /**
     * Null until setDatosUsuario, updateUserData or cargarListaMarcas sets it, and null again
     * after tratarSalir, so readers must check it as aumentarEnUnoWeengosEnviados does.
     */
    private volatile DatosUsuario datosUsuario;

    /* Datos cargados */
    private final ArrayList<DatosMarcas> listadoMarcas = new ArrayList<DatosMarcas>();
    private ArrayList<DatosModelosFinal> listadoModelos = new ArrayList<DatosModelosFinal>();
    private ArrayList<DatosDetalleCampana> listadoCampanas = new ArrayList<DatosDetalleCampana>();
    private ArrayList<DatosModelosFinal> subCategoriaUno = new ArrayList<DatosModelosFinal>();
    private ArrayList<DatosModelosFinal> subCategoriaDos = new ArrayList<DatosModelosFinal>();
    /**
     * The current list of my weengos. obtenerDetalleMensaje looks items up in it by position, so
     * it must match what the view shows; cargarMisWeengos, getMisWeengosFiltrado and tratarSalir
     * replace it.
     */
    private ArrayList<DatosMisWeengosFinal> misWeengos = new ArrayList<DatosMisWeengosFinal>();
    private ArrayList<DatosIxsatraPendiente> weengosPendientes = new ArrayList<DatosIxsatraPendiente>();
    private ArrayList<DatosRanking> ranking = new ArrayList<DatosRanking>();
    private ArrayList<DatosRankingMiCirculo> rankingMiCirculo = new ArrayList<DatosRankingMiCirculo>();
    /**
     * Until cargarFechaInicialRanking runs, this is the current month formatted as two-digit
     * month, slash, four-digit year; after that it holds the server's "fechaInicial" text as sent.
     */
    private String fechaInicialRanking = new SimpleDateFormat("MM/yyyy").format(Calendar.getInstance().getTime());
    private DatosUsuario datosMiembroGDA;
    /**
     * Starts as the current year and stays so when the server's JSON has no "primerAno", since
     * optInt falls back to the present value.
     */
    private int primerAnoEstadisticas = Calendar.getInstance().get(Calendar.YEAR);
    private ArrayList<DatosVentasAnos> ventasAnos = new ArrayList<DatosVentasAnos>();
    /** null hasta la primera carga: PresentadorPersonasMiCirculo decide con ello si busca en local */
    private ArrayList<DatosMiCirculo> datosMiCirculo;
    /**
     * Stays 0 until the first my-circle load, and optInt also gives 0 when "permiso" is missing.
     */
    private int permisoAgregarMiCirculo;
    private DatosUsuario datosMiembroCirculo;
    private DatosDetalleModelo detallesModelo;
    private DatosDetalleCampana detallesCampana;
    private DatosDetalleIxsatra detallesIxsatra;
    private ArrayList<DatosEmpresa> datosEmpresas = new ArrayList<DatosEmpresa>();
    private ArrayList<DatosConcesionario> datosConcesionarios = new ArrayList<DatosConcesionario>();
    /**
     * Empty until cargarEmpresas reads a "tipo" key; optString also yields an empty string when
     * the key is absent.
     */
    private String companyType = "";

    /**
     * La sesión se recupera de las preferencias, ya que una notificación push puede crear el
     * modelo sin que ninguna vista lo haga.
     */
    private Modelo() {
        SharedPreferences pref = preferencias();
        access_token = pref.getString(AppMediador.TOKEN_LOGIN_ON, "");
        refresh_token = pref.getString(AppMediador.REFRESH_TOKEN_LOGIN_ON, "");
        // The user id is stored as text (guardarIdUsuario writes Integer.toString), so it is
        // parsed back here; with no saved value the default "0" gives id 0.
        idUsuario = Integer.parseInt(pref.getString(AppMediador.ID_USUARIO_ON, "0"));
        idGCM = pref.getString(AppMediador.ID_GCM, "");
        // "-" stands for no saved notification message.
        mensajeNotificacion = pref.getString(AppMediador.MENSAJE_NOTIFICACION_SAVED, "-");
    }

    /**
     * Synchronized, so concurrent first calls create one instance only; every later call returns
     * that same object.
     */
    public static synchronized Modelo getInstance() {
        if (instancia == null) {
            instancia = new Modelo();
        }
        return instancia;
    }

    /**
     * The application object returned by AppMediador.getInstance() serves as the Context for every
     * preference and table access, so the model can run without any activity alive.
     */
    private Context contexto() {
        return AppMediador.getInstance();
    }

    private SharedPreferences preferencias() {
        // Every session key is read from and written to this one private preferences file.
        return contexto().getSharedPreferences("ixsatra_pref", Context.MODE_PRIVATE);
    }

    private void avisar(String accion) {
        // The broadcast carries only the action and no extras, so receivers must fetch the data
        // through this class's getters.
        AppMediador.getInstance().sendBroadcast(accion, null);
    }

    // ************************************ SESIÓN ************************************

    /**
     * Lee la respuesta del token OAuth; true si trae un access_token.
     */
    private boolean leerToken(Object datos) {
        // Parses the text form of datos, so either a JSON string or a JSONObject works. Example:
        // {"access_token":"a","idUsuario":7} stores id 7, sets the access token to "a", keeps the
        // old refresh token and returns true. A missing, null or empty access_token returns false
        // and changes nothing.
        try {
            JSONObject json = new JSONObject(String.valueOf(datos));
            // isNull is true both for a missing key and for a JSON null, so neither case can throw
            // here.
            String token = json.isNull("access_token") ? "" : json.getString("access_token");
            if (token.length() == 0) {
                return false;
            }
            if (json.has("idUsuario")) {
                guardarIdUsuario(json.getInt("idUsuario"));
            }
            access_token = token;
            // A response without a refresh_token keeps the previous one, so a refresh answer that
            // omits it still leaves a usable pair.
            if (!json.isNull("refresh_token")) {
                refresh_token = json.getString("refresh_token");
            }
        } catch (JSONException e) {
            Log.e(TAG, "Respuesta de token no válida: " + e.getMessage());
            return false;
        }
        // Tokens are written to preferences only after the whole response has been read without
        // error.
        guardarTokens();
        return true;
    }

    private void guardarTokens() {
        preferencias().edit()
                .putString(AppMediador.TOKEN_LOGIN_ON, access_token)
                .putString(AppMediador.REFRESH_TOKEN_LOGIN_ON, refresh_token)
                .commit();
    }

    /**
     * VistaMarcas vuelve a leer el id de ID_USUARIO_ON, así que se guarda allí también.
     */
    private void guardarIdUsuario(int id) {
        // The field is set before the preferences, so code in this class sees the new id at once;
        // commit() writes to disk before returning.
        idUsuario = id;
        preferencias().edit().putString(AppMediador.ID_USUARIO_ON, Integer.toString(id)).commit();
    }

    @Override
    public boolean login(Object datos) {
        // Login and token refresh expect the same response shape, so both go through leerToken.
        return leerToken(datos);
    }

    @Override
    public boolean refreshToken(Object datos) {
        return leerToken(datos);
    }

    /**
     * Sesión demo sin petición: sus datos los sirve el servidor con el token demo.
     */
    @Override
    public boolean loginDemo() {
        // No request is made and the user id is left as it was; only the two tokens change and are
        // saved.
        access_token = TOKEN_DEMO;
        refresh_token = REFRESH_TOKEN_DEMO;
        guardarTokens();
        return true;
    }

    /**
     * Cierra la sesión como eliminarTokens de las vistas y borra los datos del usuario. Los "me
     * gusta" y el orden de las marcas se conservan.
     */
    @Override
    public void tratarSalir() {
        // Clears the in-memory session first, then the preference keys, then the user, brand,
        // my-weengos and filter-model tables, so nothing read afterwards belongs to the old user.
        access_token = "";
        refresh_token = "";
        idUsuario = 0;
        datosUsuario = null;
        listadoMarcas.clear();
        // A new list is assigned rather than the old one cleared, so a list handed out earlier
        // keeps its items.
        misWeengos = new ArrayList<DatosMisWeengosFinal>();
        // Back to null, the state before the first load.
        datosMiCirculo = null;
        preferencias().edit()
                .putBoolean(AppMediador.SIEMPRE_LOGEADO, false)
                .putBoolean(AppMediador.AVISO_LOGIN_ON, false)
                .putString(AppMediador.TOKEN_LOGIN_ON, "")
                .putString(AppMediador.REFRESH_TOKEN_LOGIN_ON, "")
                .putString(AppMediador.ID_USUARIO_ON, "0")
                .commit();
        TablaDatosUsuario tablaUsuario = new TablaDatosUsuario(contexto()).abrir();
        tablaUsuario.limpiarDatosUsuario();
        tablaUsuario.cerrar();
        TablaMarcas tablaMarcas = new TablaMarcas(contexto()).abrir();
        tablaMarcas.limpiarTablaMarcas();
        tablaMarcas.cerrar();
        TablaMisWeengos tablaMisWeengos = new TablaMisWeengos(contexto()).abrir();
        tablaMisWeengos.limpiarTablaMisWeengos();
        tablaMisWeengos.cerrar();
        TablaFiltroModelos tablaFiltro = new TablaFiltroModelos(contexto()).abrir();
        tablaFiltro.limpiarTabla();
        tablaFiltro.cerrar();
    }

    @Override
    public String getAccess_token() {
        return access_token;
    }

    @Override
    public void setAccess_token(String access_token) {
        this.access_token = access_token;
    }

    @Override
    public String getRefresh_token() {
        return refresh_token;
    }

    @Override
    public void setRefresh_token(String refresh_token) {
        this.refresh_token = refresh_token;
    }

    @Override
    public int getIdUsuario() {
        return idUsuario;
    }

    @Override
    public void setIdUsuario(int idUsuario) {
        this.idUsuario = idUsuario;
    }

    @Override
    public String getIdGCM() {
        return idGCM;
    }

    @Override
    public void setIdGCM(String idGCM) {
        this.idGCM = idGCM;
    }

    @Override
    public String getMensajeNotificacion() {
        return mensajeNotificacion;
    }

    @Override
    public void setMensajeNotificacion(String mensajeNotificacion) {
        this.mensajeNotificacion = mensajeNotificacion;
    }

    /**
     * La tabla userPass no existe en la base de datos: la contraseña vive en las preferencias.
     */
    @Override
    public String getPass() {
        return preferencias().getString(AppMediador.PASSWORD_IXSATRA, "");
    }

    @Override
    public void updatePass(String pass) {
        preferencias().edit().putString(AppMediador.PASSWORD_IXSATRA, pass).commit();
    }

    // ************************************ USUARIO ************************************

    private DatosUsuario leerUsuario(JSONObject u, String userName) {
        // Missing keys become empty strings or 0 through optString and optInt, except urlImagen,
        // which defaults to the text "null"; the user name comes from the caller, not the JSON.
        return new DatosUsuario(u.optString("nombre"), u.optString("apellido1"), u.optString("apellido2"),
                u.optString("empresa"), u.optString("urlImagen", "null"), u.optInt("weengos"),
                u.optInt("posicionActual"), u.optInt("totalVentas"), u.optInt("variacion"), userName,
                u.optInt("idUser"), u.optString("email"), u.optString("birthdate"), u.optInt("points"));
    }

    @Override
    public DatosUsuario getDatosUsuario() {
        return datosUsuario;
    }

    @Override
    public void setDatosUsuario(Object datos) {
        // The argument must be a DatosUsuario or null; any other type fails the cast with
        // ClassCastException.
        datosUsuario = (DatosUsuario) datos;
    }

    @Override
    public Object obtenerDatosUsuario(String userName) {
        TablaDatosUsuario tabla = new TablaDatosUsuario(contexto()).abrir();
        Object datos = tabla.obtenerDatosUsuario(userName);
        tabla.cerrar();
        return datos;
    }

    @Override
    public void updateUserData(DatosUsuario datos) {
        // The table is written first and the cached user is replaced afterwards, so the two match
        // once the call returns.
        TablaDatosUsuario tabla = new TablaDatosUsuario(contexto()).abrir();
        tabla.insertarDatosUsuario(datos);
        tabla.cerrar();
        datosUsuario = datos;
    }

    @Override
    public void aumentarEnUnoWeengosEnviados() {
        // The stored count rises even when no user is cached; the in-memory copy changes only when
        // one exists.
        TablaDatosUsuario tabla = new TablaDatosUsuario(contexto()).abrir();
        tabla.aumentarEnUnoWeengosEnviados();
        tabla.cerrar();
        DatosUsuario datos = datosUsuario;
        if (datos != null) {
            datos.setWeengos(datos.getWeengos() + 1);
        }
    }

    // ************************************ MARCAS ************************************

    /**
     * Guarda el usuario (con su id, que escribe también en ID_USUARIO_ON) y las marcas, y deja el
     * listado en el orden que el usuario eligió.
     */
    @Override
    public void cargarListaMarcas(Object dato, String tipo) {
        // "usuario" is optional and "marcas" is required. Without "marcas" the JSONException skips
        // every brand write, yet the list is still reloaded from the database and the notice is
        // sent.
        JSONObject json = (JSONObject) dato;
        try {
            JSONObject usuario = json.optJSONObject("usuario");
            if (usuario != null) {
                DatosUsuario datos = leerUsuario(usuario, AppMediador.getInstance().getUserNameDemoOReal());
                updateUserData(datos);
                // Runs before the brands are written, so insertarInformacion and
                // insertarOrdenMarcasBD store them under the id just received rather than the
                // previous one.
                guardarIdUsuario(datos.getIdUser());
            }
            ArrayList<DatosMarcas> marcas = new ArrayList<DatosMarcas>();
            JSONArray lista = json.getJSONArray("marcas");
            for (int i = 0; i < lista.length(); i++) {
                JSONObject o = lista.getJSONObject(i);
                // "id" is required. Because the tables are written only after this loop, one brand
                // without an id leaves the brand tables exactly as they were.
                marcas.add(new DatosMarcas(o.getInt("id"), o.optString("marca"), o.optString("imagen", "null"),
                        o.optString("tengoProductos", "NO")));
            }
            TablaMarcas tablaMarcas = new TablaMarcas(contexto()).abrir();
            tablaMarcas.insertarInformacion(marcas, idUsuario);
            tablaMarcas.cerrar();
            insertarOrdenMarcasBD(marcas);
        } catch (JSONException e) {
            Log.e(TAG, "Marcas no válidas: " + e.getMessage());
        }
        // Clearing and refilling keeps the same list object that getListadoMarcas handed out.
        listadoMarcas.clear();
        listadoMarcas.addAll(marcasOrdenadasBD());
        avisar(AppMediador.AVISO_MARCAS_CARGADAS);
    }

    private ArrayList<DatosMarcas> marcasOrdenadasBD() {
        // The user's saved order is read first and passed to the brand table, which returns the
        // brands arranged by it.
        ArrayList<Integer> orden = (ArrayList<Integer>) obtenerOrdenMarcasBD();
        TablaMarcas tabla = new TablaMarcas(contexto()).abrir();
        ArrayList<DatosMarcas> marcas = (ArrayList<DatosMarcas>) tabla.obtenerMarcasOrdenadas(idUsuario, orden);
        tabla.cerrar();
        return marcas;
    }

    /**
     * Siempre la misma lista (VistaOpciones la reordena en su sitio); vacía, se lee de la base de
     * datos.
     */
    @Override
    public ArrayList<DatosMarcas> getListadoMarcas() {
        // An empty list counts as not loaded. If the database is empty too, each call queries it
        // again.
        if (listadoMarcas.isEmpty()) {
            listadoMarcas.addAll(marcasOrdenadasBD());
        }
        return listadoMarcas;
    }

    @Override
    public void cambiarOrdenMarcas(Object ob) {
        TablaOrdenMarcas tabla = new TablaOrdenMarcas(contexto()).abrir();
        // Only the stored order changes here; listadoMarcas is not touched.
        tabla.cambiarOrdenMarcas(idUsuario, ob);
        tabla.cerrar();
    }

    @Override
    public Object recuperarMarcasBd(int idPais) {
        TablaMarcas tabla = new TablaMarcas(contexto()).abrir();
        Object marcas = tabla.obtenerMarcas(idPais);
        tabla.cerrar();
        return marcas;
    }

    @Override
    public void insertarOrdenMarcasBD(Object ordenMarcas) {
        TablaOrdenMarcas tabla = new TablaOrdenMarcas(contexto()).abrir();
        tabla.insertarOrdenMarcas(idUsuario, (ArrayList<DatosMarcas>) ordenMarcas);
        tabla.cerrar();
    }

    @Override
    public Object obtenerOrdenMarcasBD() {
        // The order table fills the list passed to it rather than returning a new one.
        ArrayList<Integer> orden = new ArrayList<Integer>();
        TablaOrdenMarcas tabla = new TablaOrdenMarcas(contexto()).abrir();
        tabla.obtenerOrdenMarcas(idUsuario, orden);
        tabla.cerrar();
        return orden;
    }

    // ************************** PRODUCTOS, CAMPAÑAS Y SUBCATEGORÍAS **************************

    private DatosDetalleCampana leerCampana(JSONObject o) throws JSONException {
        // "id" is required. imagen and documento default to the text "null", and a missing
        // fechaFin becomes an empty string, because the eight-argument constructor always receives
        // a value.
        return new DatosDetalleCampana(o.getInt("id"), o.optString("titulo"), o.optString("subtitulo"),
                o.optString("contenido"), o.optString("imagen", "null"), o.optString("documento", "null"),
                o.optString("condiciones"), o.optString("fechaFin"));
    }

    /**
     * Guarda productos (soyProducto "SI", como los vuelve a leer VistaModelosMarca), campañas y
     * concesionarios de la marca, y deja los listados leídos de la base de datos.
     */
    @Override
    public void cargarListaModelos(Object dato, int idMarca) {
        // "modelos" is required, while "campanas" and "concesionarios" are optional, since
        // optJSONArray returns null and the loop conditions stop on null.
        JSONObject json = (JSONObject) dato;
        try {
            ArrayList<DatosModelosFinal> modelos = new ArrayList<DatosModelosFinal>();
            JSONArray lista = json.getJSONArray("modelos");
            for (int i = 0; i < lista.length(); i++) {
                JSONObject o = lista.getJSONObject(i);
                modelos.add(new DatosModelosFinal(o.getInt("id"), o.optString("modelo"), o.optString("imagen", "null"),
                        false, o.optString("infoExtra", "-"), o.optString("precioBase"), o.optString("numeroCuotasBase"),
                        o.optString("precioCuotaBase"), o.optString("nombreMasVendido"), o.optString("precioMasVendido"),
                        o.optString("numeroCuotasMasVendido"), o.optString("precioCuotaMasVendido"),
                        o.optString("tengoProductos", "NO"), "SI", o.optString("urlPdf", "null"),
                        o.optString("tipo", "NORMAL"), o.optString("descripcion", "-"), o.optString("urlProduct", "null")));
            }
            ArrayList<DatosDetalleCampana> campanas = new ArrayList<DatosDetalleCampana>();
            lista = json.optJSONArray("campanas");
            for (int i = 0; lista != null && i < lista.length(); i++) {
                campanas.add(leerCampana(lista.getJSONObject(i)));
            }
            ArrayList<DatosConcesionario> concesionarios = new ArrayList<DatosConcesionario>();
            lista = json.optJSONArray("concesionarios");
            for (int i = 0; lista != null && i < lista.length(); i++) {
                JSONObject o = lista.getJSONObject(i);
                concesionarios.add(new DatosConcesionario(o.getInt("idConcesionario"), o.optString("nombreConcesionario")));
            }
            // The three tables are written only after all three arrays are parsed, so a bad entry
            // in any of them leaves all three unchanged.
            TablaModelosMarca tablaModelos = new TablaModelosMarca(contexto()).abrir();
            tablaModelos.insertarModelosMarca(modelos, idMarca);
            tablaModelos.cerrar();
            TablaCampanas tablaCampanas = new TablaCampanas(contexto()).abrir();
            tablaCampanas.insertarCampanas(campanas, idMarca);
            tablaCampanas.cerrar();
            TablaPuntosDeVenta tablaPuntos = new TablaPuntosDeVenta(contexto()).abrir();
            tablaPuntos.insertarPuntosDeVenta(concesionarios, idMarca);
            tablaPuntos.cerrar();
        } catch (JSONException e) {
            Log.e(TAG, "Productos no válidos: " + e.getMessage());
        }
        // Both lists are read back from the database even after a parse error, so the view shows
        // whatever was stored before.
        listadoModelos = (ArrayList<DatosModelosFinal>) obtenerModelos(idMarca, "SI");
        listadoCampanas = (ArrayList<DatosDetalleCampana>) obtenerCampanasMarca(idMarca);
        avisar(AppMediador.AVISO_MODELOS_MARCA_CARGADAS);
    }

    @Override
    public ArrayList<DatosModelosFinal> getListadoModelos() {
        return listadoModelos;
    }

    @Override
    public ArrayList<DatosDetalleCampana> getListadoCampanas() {
        return listadoCampanas;
    }

    @Override
    public Object obtenerModelos(int marcaSeleccionada, String advertising) {
        TablaModelosMarca tabla = new TablaModelosMarca(contexto()).abrir();
        Object modelos = tabla.obtenerModelosMarca(marcaSeleccionada, advertising);
        tabla.cerrar();
        return modelos;
    }

    @Override
    public Object getDetallesProductoBD(int id) {
        TablaModelosMarca tabla = new TablaModelosMarca(contexto()).abrir();
        Object modelo = tabla.obtenerModeloMarca(id);
        tabla.cerrar();
        return modelo;
    }

    @Override
    public Object obtenerCampanasMarca(int idMarca) {
        TablaCampanas tabla = new TablaCampanas(contexto()).abrir();
        Object campanas = tabla.obtenerCampanas(idMarca);
        tabla.cerrar();
        return campanas;
    }

    @Override
    public Object getDetalleCampanaBD(int id) {
        TablaCampanas tabla = new TablaCampanas(contexto()).abrir();
        Object campana = tabla.obtenerCampana(id);
        tabla.cerrar();
        return campana;
    }

    @Override
    public Object getPuntosDeVentaBD(int idConce) {
        TablaPuntosDeVenta tabla = new TablaPuntosDeVenta(contexto()).abrir();
        Object puntos = tabla.obtenerPuntosDeVenta(idConce);
        tabla.cerrar();
        return puntos;
    }

    /**
     * Las subcategorías se guardan con soyProducto igual al tengoProductos del padre, que es el
     * filtro con el que las vistas las vuelven a leer.
     */
    private ArrayList<DatosModelosFinal> cargarSubCategoria(Object dato, int idCategoria, String soyProducto) {
        // Same pattern as cargarListaModelos: a missing "categorias" key or an entry without "id"
        // skips the write, but the read-back and return still happen.
        try {
            ArrayList<DatosModelosFinal> categorias = new ArrayList<DatosModelosFinal>();
            JSONArray lista = ((JSONObject) dato).getJSONArray("categorias");
            for (int i = 0; i < lista.length(); i++) {
                JSONObject o = lista.getJSONObject(i);
                categorias.add(new DatosModelosFinal(o.getInt("id"), o.optString("modelo"), o.optString("imagen", "null"),
                        o.optString("tengoProductos", "NO"), soyProducto));
            }
            TablaModelosMarca tabla = new TablaModelosMarca(contexto()).abrir();
            tabla.insertarModelosMarca(categorias, idCategoria);
            tabla.cerrar();
        } catch (JSONException e) {
            Log.e(TAG, "Subcategorías no válidas: " + e.getMessage());
        }
        // Read back with the same soyProducto value used to store the rows, so only the rows just
        // written for this parent and flag come back.
        return (ArrayList<DatosModelosFinal>) obtenerModelos(idCategoria, soyProducto);
    }

    @Override
    public void cargarSubCategoriaUno(Object dato, int idCategoria) {
        // The text of AppMediador.tengoProductos is both the stored soyProducto and the read
        // filter, so obtenerSubCategoriaUnoBD finds these rows only while that value is unchanged.
        subCategoriaUno = cargarSubCategoria(dato, idCategoria, String.valueOf(AppMediador.tengoProductos));
        avisar(AppMediador.AVISO_SUBCATEGORIA_UNO_CARGADA);
    }

    @Override
    public void cargarSubCategoriaDos(Object dato, int idCategoria) {
        subCategoriaDos = cargarSubCategoria(dato, idCategoria, String.valueOf(AppMediador.tengoProductosSub));
        avisar(AppMediador.AVISO_SUBCATEGORIA_DOS_CARGADA);
    }

    @Override
    public Object getSubCategoriaUno() {
        return subCategoriaUno;
    }

    @Override
    public Object getSubCategoriaDos() {
        return subCategoriaDos;
    }

    @Override
    public Object obtenerSubCategoriaUnoBD(int idCategoria) {
        // Must pass the same value that cargarSubCategoriaUno stored with, or no rows match.
        return obtenerModelos(idCategoria, String.valueOf(AppMediador.tengoProductos));
    }

    @Override
    public Object obtenerSubCategoriaDosBD(int idSubCategoriaUno) {
        return obtenerModelos(idSubCategoriaUno, String.valueOf(AppMediador.tengoProductosSub));
    }

    @Override
    public void cargarDetallesModelo(Object modeloSeleccionado) {
        // Uses optInt and optString only, so this cannot throw JSONException; missing keys give 0
        // or an empty string, and imagen gives the text "null".
        JSONObject o = (JSONObject) modeloSeleccionado;
        detallesModelo = new DatosDetalleModelo(o.optInt("id"), o.optString("marca"), o.optString("modelo"),
                o.optString("imagen", "null"), o.optString("precioBase"), o.optString("tiempoCuotaBase"),
                o.optString("cuotaBase"), o.optString("modeloMasVendido"), o.optString("precioMasVendido"),
                o.optString("tiempoMasVendido"), o.optString("cuotaMasVendido"));
        avisar(AppMediador.AVISO_DETALLES_MODELO_CARGADOS);
    }

    @Override
    public DatosDetalleModelo getDetallesModelo() {
        return detallesModelo;
    }

    @Override
    public void cargarDetallesCampana(Object dato) {
        try {
            // On a parse error the previous campaign details stay, yet the notice is still sent,
            // so the view may show the last campaign loaded.
            detallesCampana = leerCampana((JSONObject) dato);
        } catch (JSONException e) {
            Log.e(TAG, "Campaña no válida: " + e.getMessage());
        }
        avisar(AppMediador.AVISO_DETALLES_CAMPANA_CARGADOS);
    }

    @Override
    public DatosDetalleCampana getDetallesCampana() {
        return detallesCampana;
    }

    // ************************************ ME GUSTA ************************************

    /**
     * Marca o desmarca; la tabla avisa con AVISO_ME_GUSTA_PROCESADO.
     */
    @Override
    public void tratarMeGusta(int idPersona, int idModelo) {
        // Toggles the like: an existing one is removed and a missing one is added, with the check
        // and the write on the same open table.
        TablaMeGustaModelos tabla = new TablaMeGustaModelos(contexto()).abrir();
        if (tabla.obtenerMeGustaEspecifico(idPersona, idModelo)) {
            tabla.eliminarMeGusta(idPersona, idModelo);
        } else {
            tabla.agregarMeGusta(idPersona, idModelo);
        }
        tabla.cerrar();
    }

    @Override
    public Object recuperarMeGusta(int idPersona) {
        TablaMeGustaModelos tabla = new TablaMeGustaModelos(contexto()).abrir();
        Object ids = tabla.obtenerMeGusta(idPersona);
        tabla.cerrar();
        return ids;
    }

    @Override
    public boolean recuperarMeGustaEspecifico(int idPersona, int idModelo) {
        TablaMeGustaModelos tabla = new TablaMeGustaModelos(contexto()).abrir();
        boolean meGusta = tabla.obtenerMeGustaEspecifico(idPersona, idModelo);
        tabla.cerrar();
        return meGusta;
    }

    @Override
    public String obtenerStringProductosMeGustan() {
        TablaMeGustaModelos tabla = new TablaMeGustaModelos(contexto()).abrir();
        // Unlike the other like methods, this takes no person argument and uses the session's user
        // id.
        String ids = tabla.obtenerStringProductosMeGusta(idUsuario);
        tabla.cerrar();
        return ids;
    }

    // ******************************** WEENGOS PENDIENTES ********************************

    @Override
    public void insertarIxsatraPendiente(Object ob) {
        TablaWeengosPendiente tabla = new TablaWeengosPendiente(contexto()).abrir();
        // Stored under the session user's id, which contarWeengosPendiente and
        // obtenerIxsatraPendiente filter by.
        tabla.insertarWeengosPendiente((DatosIxsatraPendiente) ob, idUsuario);
        tabla.cerrar();
    }

    @Override
    public int contarWeengosPendiente() {
        TablaWeengosPendiente tabla = new TablaWeengosPendiente(contexto()).abrir();
        int registros = tabla.contarRegistros(idUsuario);
        tabla.cerrar();
        return registros;
    }

    @Override
    public void obtenerIxsatraPendiente() {
        TablaWeengosPendiente tabla = new TablaWeengosPendiente(contexto()).abrir();
        weengosPendientes = (ArrayList<DatosIxsatraPendiente>) tabla.obtenerWeengosPendiente(idUsuario);
        tabla.cerrar();
    }

    @Override
    public Object getWeengosPendientes() {
        // Re-reads the table on every call, so the result reflects inserts and deletes made since
        // the last read.
        obtenerIxsatraPendiente();
        return weengosPendientes;
    }

    /**
     * La tabla avisa con AVISO_IXSATRA_PENDIENTE_ELIMINADO.
     */
    @Override
    public void eliminarIxsatraPendiente(int idW) {
        TablaWeengosPendiente tabla = new TablaWeengosPendiente(contexto()).abrir();
        tabla.eliminarIxsatraPendiente(idW);
        tabla.cerrar();
    }

    // ************************************ MIS WEENGOS ************************************

    private ArrayList<DatosMisWeengosFinal> leerWeengos(JSONObject json) throws JSONException {
        // "weengos" and each entry's "id" are required. estado fills two constructor slots, and
        // the text defaults "null", "-", "[]" and "false" replace missing optional keys.
        ArrayList<DatosMisWeengosFinal> weengos = new ArrayList<DatosMisWeengosFinal>();
        JSONArray lista = json.getJSONArray("weengos");
        for (int i = 0; i < lista.length(); i++) {
            JSONObject o = lista.getJSONObject(i);
            int estado = o.optInt("estado");
            weengos.add(new DatosMisWeengosFinal(o.getInt("id"), o.optString("nombre"), o.optString("modelo"), estado,
                    o.optString("idIxsatra"), o.optString("marca"), o.optString("imagenMarca", "null"),
                    o.optString("imagenModelo", "null"), estado, o.optString("fecha"), o.optString("nombreApellidos"),
                    o.optString("telefonoMovil"), o.optString("telefonoFijo", "null"), o.optString("correo"),
                    o.optString("concesionario"), o.optString("comentario", "-"), o.optString("comentarios", "[]"),
                    o.optInt("idModelo"), o.optString("soldImage", "null"), o.optString("newComments", "false")));
        }
        return weengos;
    }

    /**
     * Guarda los modelos del filtro y los weengos del usuario antes de avisar: la vista de detalle
     * los lee justo después de la llamada.
     */
    @Override
    public void cargarListadoModelosWeengos(Object object) {
        JSONObject json = (JSONObject) object;
        try {
            ArrayList<DatosModelosFinal> filtro = new ArrayList<DatosModelosFinal>();
            JSONArray lista = json.getJSONArray("modelos");
            for (int i = 0; i < lista.length(); i++) {
                JSONObject o = lista.getJSONObject(i);
                // Filter entries carry only id and name, with a Java null image.
                filtro.add(new DatosModelosFinal(o.getInt("id"), o.optString("modelo"), null, false));
            }
            ArrayList<DatosMisWeengosFinal> weengos = leerWeengos(json);
            // Both tables are written only after the models and the weengos have been parsed, so
            // one bad entry writes neither.
            TablaFiltroModelos tablaFiltro = new TablaFiltroModelos(contexto()).abrir();
            tablaFiltro.insertarFiltroModelos(filtro, idUsuario);
            tablaFiltro.cerrar();
            TablaMisWeengos tablaWeengos = new TablaMisWeengos(contexto()).abrir();
            tablaWeengos.insertarMisWeengos(weengos, idUsuario);
            tablaWeengos.cerrar();
        } catch (JSONException e) {
            Log.e(TAG, "Weengos no válidos: " + e.getMessage());
        }
        // Sent even after a parse error, so the detail view does not keep waiting; it then reads
        // whatever the tables held before.
        avisar(AppMediador.AVISO_LISTADO_MODELOS_CARGADOS);
    }

    @Override
    public ArrayList<DatosModelosFinal> getListadoModelosFiltro() {
        TablaFiltroModelos tabla = new TablaFiltroModelos(contexto()).abrir();
        ArrayList<DatosModelosFinal> filtro = (ArrayList<DatosModelosFinal>) tabla.obtenerFiltroModelos(idUsuario);
        tabla.cerrar();
        return filtro;
    }

    @Override
    public void cargarMisWeengos(Object dato) {
        try {
            // On a parse error misWeengos keeps its previous list, since the assignment runs only
            // when leerWeengos returns.
            misWeengos = leerWeengos((JSONObject) dato);
        } catch (JSONException e) {
            Log.e(TAG, "Weengos no válidos: " + e.getMessage());
        }
        avisar(AppMediador.AVISO_MIS_WEENGOS_CARGADOS);
    }

    @Override
    public ArrayList<DatosMisWeengosFinal> getDatosMisWeengos() {
        return misWeengos;
    }

    /**
     * opFiltro es el id del modelo (0 = todos) y cadenaBuscar el texto del cliente ("0" = sin
     * texto). La lista devuelta queda como lista actual: la vista la ordena y luego pide sus
     * elementos por posición.
     */
    @Override
    public ArrayList<DatosMisWeengosFinal> getMisWeengosFiltrado(int opFiltro, String cadenaBuscar) {
        TablaMisWeengos tabla = new TablaMisWeengos(contexto()).abrir();
        // Replaces the current list, so a later obtenerDetalleMensaje looks up positions in this
        // filtered result.
        misWeengos = (ArrayList<DatosMisWeengosFinal>) tabla.obtenerMisWeengos(idUsuario, opFiltro, cadenaBuscar);
        tabla.cerrar();
        return misWeengos;
    }

    /**
     * Elemento de la lista actual en esa posición, o null.
     */
    @Override
    public Object obtenerDetalleMensaje(int idNotificacionCampana) {
        // Reads the field once, so the bounds check and the get work on the same list even if
        // another thread replaces the field in between.
        ArrayList<DatosMisWeengosFinal> lista = misWeengos;
        // Example: with three items, positions 0 to 2 return an item, while 3 or -1 return null.
        if (idNotificacionCampana < 0 || idNotificacionCampana >= lista.size()) {
            return null;
        }
        return lista.get(idNotificacionCampana);
    }

    @Override
    public Object obtenerDetalleMensajeForId(int idNotificacionCampana) {
        // A linear search by id in the current list comes first; when no item matches, it falls
        // back to the stored row for the session user.
        ArrayList<DatosMisWeengosFinal> lista = misWeengos;
        for (int i = 0; i < lista.size(); i++) {
            if (lista.get(i).getId() == idNotificacionCampana) {
                return lista.get(i);
            }
        }
        return getIxsatraById(idNotificacionCampana);
    }

    @Override
    public void updateIxsatraViewed(int id) {
        TablaMisWeengos tabla = new TablaMisWeengos(contexto()).abrir();
        tabla.updateIxsatraViewed(id);
        tabla.cerrar();
    }

    @Override
    public DatosMisWeengosFinal getIxsatraById(int id) {
        TablaMisWeengos tabla = new TablaMisWeengos(contexto()).abrir();
        DatosMisWeengosFinal ixsatra = tabla.getIxsatraById(idUsuario, id);
        tabla.cerrar();
        return ixsatra;
    }

    /**
     * Guarda el texto JSON de todos los comentarios del weengo; devuelve las filas cambiadas.
     */
    @Override
    public long insertComment(int idW, String comment) {
        TablaMisWeengos tabla = new TablaMisWeengos(contexto()).abrir();
        // The table is updated first, then every cached item with that id gets the same text, so a
        // view reading the list sees the new comments. The int row count is returned widened to
        // long.
        int filas = tabla.updateComments(idW, comment);
        tabla.cerrar();
        ArrayList<DatosMisWeengosFinal> lista = misWeengos;
        for (int i = 0; i < lista.size(); i++) {
            if (lista.get(i).getId() == idW) {
                lista.get(i).setComentarios(comment);
            }
        }
        return filas;
    }

    @Override
    public void cargarDetallesIxsatra(Object object) {
        JSONObject o = (JSONObject) object;
        // Only opt getters are used, so no JSONException is possible; missing keys give empty
        // strings, 0 or the text "null".
        detallesIxsatra = new DatosDetalleIxsatra(o.optString("idIxsatra"), o.optString("marca"),
                o.optString("imagenMarca", "null"), o.optString("modelo"), o.optString("imagenModelo", "null"),
                o.optInt("estado"), o.optString("fecha"), o.optString("nombreApellidos"), o.optString("telefonoMovil"),
                o.optString("telefonoFijo", "null"), o.optString("correo"), o.optString("concesionario"));
        avisar(AppMediador.AVISO_DETALLES_IXSATRA_CARGADOS);
    }

    @Override
    public DatosDetalleIxsatra getDetallesIxsatra() {
        return detallesIxsatra;
    }

    // ************************************ RANKINGS ************************************

    /**
     * Sirve a los rankings GDA y de mi círculo, que esperan avisos distintos: se envían los dos.
     */
    @Override
    public void cargarFechaInicialRanking(Object dato) {
        try {
            // Without a "fechaInicial" key the previous value stays, which at first is the current
            // month.
            fechaInicialRanking = ((JSONObject) dato).getString("fechaInicial");
        } catch (JSONException e) {
            Log.e(TAG, "Fecha inicial no válida: " + e.getMessage());
        }
        avisar(AppMediador.AVISO_FECHAS_RANKING_GDA_CARGADAS);
        avisar(AppMediador.AVISO_FECHAS_MI_CIRCULO_CARGADAS);
    }

    @Override
    public String getFechaInicialRanking() {
        return fechaInicialRanking;
    }

    @Override
    public void cargarRanking(Object datos) {
        // A new list is created before parsing, so on an error it keeps the rows read so far.
        // Example: if the third entry lacks "id", the first two remain.
        ranking = new ArrayList<DatosRanking>();
        try {
            JSONArray lista = ((JSONObject) datos).getJSONArray("ranking");
            for (int i = 0; i < lista.length(); i++) {
                JSONObject o = lista.getJSONObject(i);
                ranking.add(new DatosRanking(o.getInt("id"), o.optString("nombre"), o.optString("empresa", "null"),
                        o.optInt("ventas"), o.optInt("variacion"), o.optString("imagen", "null")));
            }
        } catch (JSONException e) {
            Log.e(TAG, "Ranking no válido: " + e.getMessage());
        }
        avisar(AppMediador.AVISO_RANKING_GDA_CARGADO);
    }

    @Override
    public ArrayList<DatosRanking> getRanking() {
        return ranking;
    }

    @Override
    public void cargarRankingMiCirculo(Object object) {
        // Same partial-result rule as cargarRanking: entries before a bad one are kept.
        rankingMiCirculo = new ArrayList<DatosRankingMiCirculo>();
        try {
            JSONArray lista = ((JSONObject) object).getJSONArray("ranking");
            for (int i = 0; i < lista.length(); i++) {
                JSONObject o = lista.getJSONObject(i);
                rankingMiCirculo.add(new DatosRankingMiCirculo(o.getInt("id"), o.optString("nombre"),
                        o.optInt("ventas"), o.optInt("variacion"), o.optString("imagen", "null")));
            }
        } catch (JSONException e) {
            Log.e(TAG, "Ranking no válido: " + e.getMessage());
        }
        avisar(AppMediador.AVISO_RANKING_MI_CIRCULO_CARGADO);
    }

    @Override
    public ArrayList<DatosRankingMiCirculo> getRankingMiCirculo() {
        return rankingMiCirculo;
    }

    // ****************************** ESTADÍSTICAS Y MI CÍRCULO ******************************

    @Override
    public void cargarDatosMiembroGDA(Object dato) {
        JSONObject json = (JSONObject) dato;
        // ventasAnos is reset first, while datosMiembroGDA changes only if "usuario" parses; a
        // missing "usuario" also skips primerAno and the sales years.
        ventasAnos = new ArrayList<DatosVentasAnos>();
        try {
            datosMiembroGDA = leerUsuario(json.getJSONObject("usuario"), "");
            primerAnoEstadisticas = json.optInt("primerAno", primerAnoEstadisticas);
            JSONArray lista = json.getJSONArray("ventasAnos");
            for (int i = 0; i < lista.length(); i++) {
                // Each year's "ventas" array is copied into an int array of the same length, first
                // element first; a value that is not a number throws and stops the loop.
                JSONArray meses = lista.getJSONObject(i).getJSONArray("ventas");
                int[] ventas = new int[meses.length()];
                for (int m = 0; m < ventas.length; m++) {
                    ventas[m] = meses.getInt(m);
                }
                // Example: a year object whose "ventas" is [3,5] yields that year with int array
                // {3,5}.
                ventasAnos.add(new DatosVentasAnos(lista.getJSONObject(i).getInt("ano"), ventas));
            }
        } catch (JSONException e) {
            Log.e(TAG, "Estadísticas no válidas: " + e.getMessage());
        }
        avisar(AppMediador.AVISO_ESTADISTICAS_PERSONA_GDA_CARGADAS);
    }

    @Override
    public DatosUsuario getDatosMiembroGDA() {
        return datosMiembroGDA;
    }

    @Override
    public int getPrimerAnoEstadisticas() {
        return primerAnoEstadisticas;
    }

    @Override
    public ArrayList<DatosVentasAnos> getVentasAnos() {
        return ventasAnos;
    }

    /**
     * Miembros ordenados por nombre, con una fila índice (id -1) delante de cada inicial, como
     * las pinta AdaptadorMiCirculo.
     */
    @Override
    public void cargarDatosMiCirculo(Object dato) {
        JSONObject json = (JSONObject) dato;
        ArrayList<DatosMiCirculo> miembros = new ArrayList<DatosMiCirculo>();
        try {
            JSONArray lista = json.getJSONArray("miembros");
            for (int i = 0; i < lista.length(); i++) {
                JSONObject o = lista.getJSONObject(i);
                miembros.add(new DatosMiCirculo(o.getInt("id"), o.optString("nombre"), o.optString("foto", "null"),
                        o.optInt("weengos"), o.optInt("ventas"), o.optInt("posicionActual"), o.optInt("variacion"),
                        o.optInt("permiso")));
            }
        } catch (JSONException e) {
            Log.e(TAG, "Mi círculo no válido: " + e.getMessage());
        }
        // Read outside the try, so the permission is updated even when the member list fails to
        // parse.
        permisoAgregarMiCirculo = json.optInt("permiso");
        Collections.sort(miembros, new Comparator<DatosMiCirculo>() {
            @Override
            public int compare(DatosMiCirculo m1, DatosMiCirculo m2) {
                // Case-insensitive, so "alba" sorts before "Ana" and both come before "Bruno".
                return m1.getNombre().compareToIgnoreCase(m2.getNombre());
            }
        });
        ArrayList<DatosMiCirculo> conIndices = new ArrayList<DatosMiCirculo>();
        // Starting from null guarantees a header before the first member, because no initial, not
        // even an empty one, equals null.
        String letra = null;
        for (DatosMiCirculo miembro : miembros) {
            // Example: alba, Ana and Bruno give the rows A, alba, Ana, B, Bruno; a member with an
            // empty name gets a header with empty text.
            String inicial = miembro.getNombre().isEmpty() ? "" : miembro.getNombre().substring(0, 1).toUpperCase();
            if (!inicial.equals(letra)) {
                letra = inicial;
                // Header rows use id -1 and the image text "null", with the letter as their name.
                conIndices.add(new DatosMiCirculo(-1, letra, "null"));
            }
            conIndices.add(miembro);
        }
        // Assigned only after the list is fully built, so readers never see it half filled.
        datosMiCirculo = conIndices;
        avisar(AppMediador.AVISO_MI_CIRCULO_CARGADO);
    }

    @Override
    public ArrayList<DatosMiCirculo> getDatosMiCirculo() {
        return datosMiCirculo;
    }

    @Override
    public int getPermisoAgregarMiCirculo() {
        return permisoAgregarMiCirculo;
    }

    @Override
    public void cargarDatosMiembroCirculo(Object dato) {
        try {
            // On a parse error the previous member stays, yet the notice is still sent.
            datosMiembroCirculo = leerUsuario(((JSONObject) dato).getJSONObject("usuario"), "");
        } catch (JSONException e) {
            Log.e(TAG, "Miembro no válido: " + e.getMessage());
        }
        avisar(AppMediador.AVISO_DETALLES_PERSONA_CIRCULO_CARGADOS);
    }

    @Override
    public DatosUsuario getDatosMiembroCirculo() {
        return datosMiembroCirculo;
    }

    // ************************************ EMPRESAS ************************************

    /**
     * Avisa también si la respuesta no se entiende, para que la vista no se quede esperando.
     */
    @Override
    public void cargarEmpresas(Object dato) {
        // Both lists are reset before parsing, so a failed answer leaves them empty. The argument
        // is parsed from its text form, so a string or a JSONObject both work.
        datosEmpresas = new ArrayList<DatosEmpresa>();
        datosConcesionarios = new ArrayList<DatosConcesionario>();
        try {
            JSONObject json = new JSONObject(String.valueOf(dato));
            // Set right after the text parses; if it is not JSON at all, companyType keeps its
            // previous value.
            companyType = json.optString("tipo");
            JSONArray lista = json.getJSONArray("empresas");
            for (int i = 0; i < lista.length(); i++) {
                JSONObject o = lista.getJSONObject(i);
                // Each company's name comes from "razon_social", and "id" is required.
                // "concesionarios" below is optional, while "empresas" is required.
                datosEmpresas.add(new DatosEmpresa(o.getInt("id"), o.optString("razon_social")));
            }
            lista = json.optJSONArray("concesionarios");
            for (int i = 0; lista != null && i < lista.length(); i++) {
                JSONObject o = lista.getJSONObject(i);
                datosConcesionarios.add(new DatosConcesionario(o.getInt("idConcesionario"), o.optString("nombreConcesionario")));
            }
        } catch (JSONException e) {
            Log.e(TAG, "Empresas no válidas: " + e.getMessage());
        }
        avisar(AppMediador.AVISO_EMPRESAS_CARGADAS);
    }

    @Override
    public ArrayList<DatosEmpresa> getDatosEmpresas() {
        return datosEmpresas;
    }

    @Override
    public ArrayList<DatosConcesionario> getDatosConcesionarios() {
        return datosConcesionarios;
    }

    @Override
    public String getCompanyType() {
        return companyType;
    }
}
