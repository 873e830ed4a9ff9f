/*
 * Tests Modelo's rules through the app's AppMediador singleton and a real SQLite database. Each
 * test resets Modelo's static singleton by reflection and registers a receiver for the notice
 * actions it expects. It feeds JSON written with single quotes, then idles the main looper so
 * queued broadcasts arrive before the asserts. The checks cover brand order across loads, products
 * and subcategories read back from the database, sent weengos, ranking dates, token parsing,
 * session restore on creation and logout clearing everything.
 */
package com.ixsatra.sf.ixsatra_android.modelo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;

import com.ixsatra.sf.ixsatra_android.AppMediador;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Modelo's rules, through the app's own AppMediador and a real SQLite database: what each load stores, in which
 * order, and which notice it sends.
 */
@RunWith(RobolectricTestRunner.class)
public class ModeloTest {

    private Modelo modelo;
    /**
     * Collects the action of each broadcast received, in arrival order; JUnit builds a new test
     * instance per test, so it starts empty each time.
     */
    private final List<String> avisos = new ArrayList<>();

    /** A fresh Modelo each time: the singleton outlives a test inside Robolectric's sandbox. */
    @Before
    public void nuevoModelo() throws Exception {
        // Clearing the static field "instancia" makes getInstance build a new Modelo instead of
        // returning one left by an earlier test.
        Field instancia = Modelo.class.getDeclaredField("instancia");
        instancia.setAccessible(true);
        instancia.set(null, null);
        modelo = Modelo.getInstance();
        // The mediator is pointed at the new Modelo so app code reaching it through the mediator
        // uses the same object the test checks.
        AppMediador.getInstance().setModelo(modelo);
    }

    private SharedPreferences prefs() {
        // The "ixsatra_pref" file holds the user name, user id, token and stay-logged-in keys read
        // and written below.
        return AppMediador.getInstance().getSharedPreferences("ixsatra_pref", Context.MODE_PRIVATE);
    }

    private void escuchar(String... acciones) {
        // One receiver is registered for all the given actions and records each intent's action.
        AppMediador.getInstance().registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                avisos.add(intent.getAction());
            }
        }, acciones);
    }

    private static JSONObject json(String texto) throws JSONException {
        // Every single quote becomes a double quote before parsing, so test JSON is easy to write
        // but its texts cannot contain an apostrophe.
        return new JSONObject(texto.replace('\'', '"'));
    }

    private static JSONObject marcas(int... ids) throws JSONException {
        StringBuilder lista = new StringBuilder();
        for (int id : ids) {
            // For marcas(1, 2) this appends {'id':1,'marca':'M1',...} and then ",{'id':2,...}",
            // the comma going only before the second and later brands.
            lista.append(lista.length() > 0 ? "," : "").append("{'id':").append(id).append(",'marca':'M").append(id)
                    .append("','imagen':'http://img.example/b/").append(id).append(".png','tengoProductos':'SI'}");
        }
        // Every brand list arrives under user id 12, which the first test reads back from the
        // preferences and from the stored user data.
        return json("{'usuario':{'idUser':12,'nombre':'Ana','apellido1':'Gil'},'marcas':[" + lista + "]}");
    }

    private static List<Integer> ids(List<DatosMarcas> marcas) {
        List<Integer> ids = new ArrayList<>();
        for (DatosMarcas marca : marcas) ids.add(marca.getId());
        return ids;
    }

    @Test
    public void lasMarcasConservanElOrdenDelUsuarioYSeAnuncian() throws Exception {
        // "ana" is the stored user name, and obtenerDatosUsuario("ana") later returns the user
        // saved with the brands.
        prefs().edit().putString(AppMediador.USUARIO_IXSATRA, "ana").commit();
        escuchar(AppMediador.AVISO_MARCAS_CARGADAS);
        // The first load stores brands 1, 2, 3. They are reversed to 3, 2, 1 and saved as the
        // user's order, and a second load that adds brand 4 must keep 3, 2, 1 and put 4 last.
        modelo.cargarListaMarcas(marcas(1, 2, 3), null);
        ArrayList<DatosMarcas> lista = modelo.getListadoMarcas();
        Collections.reverse(lista);
        modelo.cambiarOrdenMarcas(lista);
        modelo.cargarListaMarcas(marcas(1, 2, 3, 4), null);
        // Delivers the broadcasts queued by both loads before they are counted.
        shadowOf(Looper.getMainLooper()).idle();

        // The second load refills the same ArrayList the model handed out earlier, rather than
        // returning a new one.
        assertSame(lista, modelo.getListadoMarcas());
        assertEquals(Arrays.asList(3, 2, 1, 4), ids(lista));
        // Each brand load sends one notice, so two loads give two.
        assertEquals(2, avisos.size());
        // The user id from the JSON is kept in the preferences as the string "12".
        assertEquals("12", prefs().getString(AppMediador.ID_USUARIO_ON, ""));
        assertEquals(12, ((DatosUsuario) modelo.obtenerDatosUsuario("ana")).getIdUser());
    }

    @Test
    public void productosYSubcategoriasSeLeenDeLaBaseDeDatos() throws Exception {
        escuchar(AppMediador.AVISO_MODELOS_MARCA_CARGADAS);
        // One call stores the products, campaigns and dealers of brand 1. Each is then read back
        // from the database by its own id or by the brand id.
        modelo.cargarListaModelos(json("{'modelos':[{'id':10,'modelo':'X','imagen':'http://img.example/m/10.png','tipo':'SIMPLE'}],"
                + "'campanas':[{'id':5,'titulo':'T','imagen':'http://img.example/c/5.png','fechaFin':'2099-12-31 23:59'}],"
                + "'concesionarios':[{'idConcesionario':3,'nombreConcesionario':'Centro'}]}"), 1);
        // The subcategory load runs with tengoProductos set to "NO", and its category 2 is read
        // back below with obtenerModelos(2, "NO").
        AppMediador.tengoProductos = "NO";
        modelo.cargarSubCategoriaUno(json("{'categorias':[{'id':70,'modelo':'SUV','imagen':'http://img.example/s/70.png',"
                + "'tengoProductos':'SI','soyProducto':'SI'}]}"), 2);
        shadowOf(Looper.getMainLooper()).idle();

        // Only the products notice arrives, so the subcategory load sends none.
        assertEquals(Collections.singletonList(AppMediador.AVISO_MODELOS_MARCA_CARGADAS), avisos);
        assertEquals(10, ((ArrayList<DatosModelosFinal>) modelo.obtenerModelos(1, "SI")).get(0).getId());
        assertEquals("SIMPLE", ((DatosModelosFinal) modelo.getDetallesProductoBD(10)).getTipo());
        assertEquals("T", ((DatosDetalleCampana) modelo.getDetalleCampanaBD(5)).getTitulo());
        assertEquals(3, ((ArrayList<DatosConcesionario>) modelo.getPuntosDeVentaBD(1)).get(0).getIdConcesionario());
        assertEquals(70, ((ArrayList<DatosModelosFinal>) modelo.obtenerModelos(2, "NO")).get(0).getId());
    }

    @Test
    public void misWeengosSeLeenNadaMasCargarYLaListaFiltradaEsLaQueSeIndexa() throws Exception {
        // No looper idle and no receiver here: the weengo must be readable by id right after the
        // load returns.
        modelo.cargarListadoModelosWeengos(json("{'modelos':[{'id':10,'modelo':'X'}],'weengos':["
                + "{'id':100,'idModelo':10,'nombreApellidos':'Juan'},{'id':101,'idModelo':10,'nombreApellidos':'Eva'}]}"));

        assertEquals("Juan", modelo.getIxsatraById(100).getNombreApellidos());
        // Model 0 and text "0" ask for the unfiltered list. Reversing it and then reading detail 0
        // returns its new first element, so the model indexes that very list instance.
        ArrayList<DatosMisWeengosFinal> lista = modelo.getMisWeengosFiltrado(0, "0");
        Collections.reverse(lista);
        assertSame(lista.get(0), modelo.obtenerDetalleMensaje(0));
    }

    @Test
    public void laFechaInicialDelRankingAvisaALasDosPantallas() throws Exception {
        escuchar(AppMediador.AVISO_FECHAS_RANKING_GDA_CARGADAS, AppMediador.AVISO_FECHAS_MI_CIRCULO_CARGADAS);
        // A single ranking date load must send both the ranking notice and the circle notice.
        modelo.cargarFechaInicialRanking(json("{'fechaInicial':'03/2016','ranking':[]}"));
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(avisos.contains(AppMediador.AVISO_FECHAS_RANKING_GDA_CARGADAS));
        assertTrue(avisos.contains(AppMediador.AVISO_FECHAS_MI_CIRCULO_CARGADAS));
        assertEquals("03/2016", modelo.getFechaInicialRanking());
    }

    @Test
    public void unaRespuestaDeTokenMalFormadaDaFalse() {
        // An HTML page and an error JSON both give false and leave the access token empty.
        assertFalse(modelo.login("<html>Error</html>"));
        assertFalse(modelo.login("{\"error\":\"invalid_grant\"}"));
        assertEquals("", modelo.getAccess_token());

        assertTrue(modelo.login("{\"access_token\":\"a\",\"refresh_token\":\"r\"}"));
        // A refresh that carries only access_token keeps the earlier refresh token "r" and saves
        // the new token "b" to the preferences.
        assertTrue(modelo.refreshToken("{\"access_token\":\"b\"}"));
        assertEquals("r", modelo.getRefresh_token());
        assertEquals("b", prefs().getString(AppMediador.TOKEN_LOGIN_ON, ""));
    }

    @Test
    public void laSesionSeRecuperaAlCrearseYTratarSalirNoDejaNinguna() throws Exception {
        // The session is written to the preferences first, and nuevoModelo is called again so the
        // new Modelo reads it when it is built.
        prefs().edit().putString(AppMediador.TOKEN_LOGIN_ON, "t").putString(AppMediador.ID_USUARIO_ON, "12")
                .putString(AppMediador.USUARIO_IXSATRA, "ana").putBoolean(AppMediador.SIEMPRE_LOGEADO, true).commit();
        nuevoModelo();
        assertEquals("t", modelo.getAccess_token());
        assertEquals(12, modelo.getIdUsuario());
        // A brand list is loaded so logout has stored user data and brands to clear.
        modelo.cargarListaMarcas(marcas(1), null);

        modelo.tratarSalir();

        assertEquals("", modelo.getAccess_token());
        // Logout writes an empty token rather than removing the key, since the read with default
        // null still returns "".
        assertEquals("", prefs().getString(AppMediador.TOKEN_LOGIN_ON, null));
        assertFalse(prefs().getBoolean(AppMediador.SIEMPRE_LOGEADO, true));
        assertNull(modelo.obtenerDatosUsuario("ana"));
        assertTrue(modelo.getListadoMarcas().isEmpty());
    }
}
