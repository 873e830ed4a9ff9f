/*
 * Logs in through Arnes against a ServidorFalso built from DATOS and drives the carousel with
 * synthetic touch events. It reads back page names, the lit indicator dot, alerts and the request
 * routes the server recorded. paginas, deslizar and tocar are package-level so InicioSesionTest
 * and MenuOpcionesTest can reuse them, and MenuOpcionesTest also reuses DATOS. Several tests
 * change the server's state after login: a user's brands, a block flag, the categories or expired
 * tokens. They then reopen a screen and check how it reacts to the changed answer.
 */
package com.ixsatra.sf.ixsatra_android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.ixsatra.sf.ixsatra_android.vista.VistaMarcas;
import com.ixsatra.sf.ixsatra_android.vista.VistaModelosMarca;
import com.ixsatra.sf.ixsatra_android.vista.VistaSubCategoriaDos;
import com.ixsatra.sf.ixsatra_android.vista.VistaSubCategoriaUno;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import servidor.Peticion;
import servidor.ServidorFalso;

/**
 * The brands carousel and its sub-category levels through the real screens against the backend stand-in: order, swipe
 * and dots, what a tap opens, the cached paint before the answer, and the alerts of an empty, failed or locked answer.
 */
@RunWith(RobolectricTestRunner.class)
public class MarcasTest {

    /**
     * ana's marcas [2, 1, 3] fix the order Dos, Uno, Tres. luis has no brands. rota's list holds a
     * non-numeric entry, which the tests expect to end in the no-response alert. categorias is
     * keyed by parent id: brand 2 (tengoProductos NO) leads to 20 and 21, and 21 (NO) leads to 30.
     */
    static final String DATOS = ("{'demo': 'demo', 'grupos': [{'nombre': 'ACME'}, {'nombre': 'DEMO'}], 'usuarios': ["
            + "{'id': 12, 'usuario': 'ana', 'password': 'a', 'grupo': 'ACME', 'nombre': 'Ana', 'marcas': [2, 1, 3]},"
            + "{'id': 13, 'usuario': 'luis', 'password': 'l', 'grupo': 'ACME', 'marcas': []},"
            + "{'id': 14, 'usuario': 'rota', 'password': 'r', 'grupo': 'ACME', 'marcas': ['x']},"
            + "{'id': 1, 'usuario': 'demo', 'grupo': 'DEMO', 'nombre': 'Demo', 'marcas': [2]}],"
            + "'marcas': [{'id': 1, 'marca': 'Uno', 'imagen': 'http://img.example/1.png', 'tengoProductos': 'SI'},"
            + "{'id': 2, 'marca': 'Dos', 'imagen': 'http://img.example/2.png', 'tengoProductos': 'NO'},"
            + "{'id': 3, 'marca': 'Tres', 'imagen': 'http://img.example/3.png', 'tengoProductos': 'SI'}],"
            + "'categorias': {'2': [{'id': 20, 'modelo': 'Veinte', 'imagen': 'http://img.example/20.png', "
            + "'tengoProductos': 'SI'}, {'id': 21, 'modelo': 'Veintiuno', 'imagen': 'http://img.example/21.png', "
            + "'tengoProductos': 'NO'}], '21': [{'id': 30, 'modelo': 'Treinta', 'imagen': 'http://img.example/30.png', "
            + "'tengoProductos': 'NO'}]}}").replace('\'', '"');

    /**
     * Reassigned by unaRenovacionDelTokenRechazadaCierraLaSesion when it starts a new server.
     */
    private ServidorFalso servidor;

    @Before
    public void antes() throws Exception {
        servidor = Arnes.arrancar(DATOS);
    }

    /** The names on the carousel's pages (brands or sub-categories), once there are some. */
    static List<String> paginas(Activity pantalla) {
        ViewFlipper paginas = pantalla.findViewById(R.id.viewFlipperMarcas);
        // The pages are filled only after the asynchronous answer, so reading at once could return
        // an empty list.
        Arnes.esperar(() -> paginas.getChildCount() > 0);
        List<String> nombres = new ArrayList<>();
        for (int i = 0; i < paginas.getChildCount(); i++) {
            nombres.add(((TextView) paginas.getChildAt(i).findViewById(R.id.textoMarcaMarcas)).getText().toString());
        }
        return nombres;
    }

    /** A finger on the carousel from x = desde to x = hasta (the same x: a tap). */
    static void deslizar(Activity pantalla, float desde, float hasta) {
        View paginas = pantalla.findViewById(R.id.viewFlipperMarcas);
        // Both events share time 0 and y = 10, so only x differs. Going from 300 to 100 moves left
        // and shows the next page, 100 to 300 shows the previous one, and an equal x reads as a
        // tap.
        paginas.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, desde, 10, 0));
        paginas.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, hasta, 10, 0));
    }

    /** Taps the page shown and opens the screen it starts, which must be of class abre. */
    static <T extends Activity> T tocar(Activity pantalla, Class<T> abre) {
        deslizar(pantalla, 100, 100);
        return Arnes.siguiente(abre);
    }

    /** Taps the page shown, which must start the products screen; returns the id handed to it. */
    private static int productos(Activity pantalla) {
        deslizar(pantalla, 100, 100);
        // Only the intent that was started is checked. The id comes from AppMediador.idFromPSC,
        // the static field the tapped screen sets for the products screen.
        assertEquals(VistaModelosMarca.class.getName(), Arnes.iniciada().getComponent().getClassName());
        return AppMediador.idFromPSC;
    }

    /** The page shown and the lit dot. */
    private static String mostrada(Activity pantalla) {
        ViewFlipper paginas = pantalla.findViewById(R.id.viewFlipperMarcas);
        ViewGroup puntos = pantalla.findViewById(R.id.linearLayoutHorizontalFlipperMarcas);
        StringBuilder lucen = new StringBuilder();
        for (int i = 0; i < puntos.getChildCount(); i++) {
            // Robolectric's shadow reports the resource each dot was built from.
            // ic_indicador_actual_marcas counts as lit, so "Dos ●○○" means the first page with the
            // first dot lit.
            int dibujo = shadowOf(((ImageView) puntos.getChildAt(i)).getDrawable()).getCreatedFromResId();
            lucen.append(dibujo == R.drawable.ic_indicador_actual_marcas ? "●" : "○");
        }
        TextView nombre = paginas.getCurrentView().findViewById(R.id.textoMarcaMarcas);
        return nombre.getText() + " " + lucen;
    }

    /** The title and message of the alert that shows next; its button is pressed. */
    private static String alerta() {
        // The message may be empty. In that case the result is only the title text that
        // aceptarAlerta returns; otherwise it is title, " / ", message.
        Arnes.esperar(() -> Arnes.alerta() != null);
        CharSequence mensaje = shadowOf(Arnes.alerta()).getMessage();
        return Arnes.aceptarAlerta() + (TextUtils.isEmpty(mensaje) ? "" : " / " + mensaje);
    }

    /**
     * Host plus path of each recorded request whose path contains parte, in request order. The
     * tests use it to see which host answered and to count calls.
     */
    private List<String> rutas(String parte) {
        List<String> rutas = new ArrayList<>();
        for (Peticion peticion : servidor.peticiones()) {
            if (peticion.ruta.contains(parte)) {
                rutas.add(peticion.host + peticion.ruta);
            }
        }
        return rutas;
    }

    @Test
    public void elCarruselPasaLasMarcasConSusPuntosYBackPreguntaAntesDeSalir() {
        VistaMarcas marcas = Arnes.sesion("ana", "a", "ACME");
        assertEquals(Arrays.asList("Dos", "Uno", "Tres"), paginas(marcas));
        assertEquals("Dos ●○○", mostrada(marcas));
        // Three left swipes from Dos pass through Uno and Tres and wrap back to Dos. A right swipe
        // from Dos then wraps back to Tres with the third dot lit.
        deslizar(marcas, 300, 100);
        assertEquals("Uno ○●○", mostrada(marcas));
        deslizar(marcas, 300, 100);
        deslizar(marcas, 300, 100);
        assertEquals("Dos ●○○", mostrada(marcas));
        deslizar(marcas, 100, 300);
        assertEquals("Tres ○○●", mostrada(marcas));
        // Back asks for confirmation first; accepting the alert finishes the screen.
        marcas.onBackPressed();
        assertEquals(marcas.getString(R.string.title_alert_exit_app), alerta());
        assertTrue(marcas.isFinishing());
    }

    @Test
    public void unaMarcaConProductosLosAbreYOtraSusSubcategoriasHastaLosProductos() {
        VistaMarcas marcas = Arnes.sesion("ana", "a", "ACME");
        // Uno has tengoProductos SI, so tapping it opens products with id 1. Swiping back to Dos
        // (NO) makes the next tap open sub-category level one.
        deslizar(marcas, 300, 100);
        assertEquals(1, productos(marcas));
        deslizar(marcas, 100, 300);
        VistaSubCategoriaUno uno = tocar(marcas, VistaSubCategoriaUno.class);
        assertEquals(Arrays.asList("Veinte", "Veintiuno"), paginas(uno));
        assertEquals(20, productos(uno));
        // Veintiuno has no products, so its tap opens level two instead of the products.
        deslizar(uno, 300, 100);
        VistaSubCategoriaDos dos = tocar(uno, VistaSubCategoriaDos.class);
        assertEquals(Arrays.asList("Treinta"), paginas(dos));
        assertEquals(30, productos(dos));
        // The two levels call different hosts, each with its parent id (2, then 21) in the path.
        assertEquals(Arrays.asList("api.servicios.example/api/v1/cars/2/sub/categoria/obtiene",
                "api.example/api/v1/cars/21/sub/categoria/obtiene"), rutas("/sub/categoria/"));
    }

    @Test
    public void lasMarcasGuardadasSePintanAntesDeLaRespuesta() throws Exception {
        Arnes.sesion("ana", "a", "ACME");
        // After login the server changes ana's brands to [3, 1]. Reopening first paints the saved
        // Dos, Uno, Tres without a new /marcas/ request at that point, then repaints as Uno, Tres
        // once the answer arrives.
        servidor.estado().usuario("ana").put("marcas", new JSONArray("[3, 1]"));
        int pedidas = rutas("/marcas/").size();
        VistaMarcas marcas = Arnes.abrir(VistaMarcas.class);
        assertEquals(Arrays.asList("Dos", "Uno", "Tres"), paginas(marcas));
        assertEquals(pedidas, rutas("/marcas/").size());
        Arnes.esperar(() -> paginas(marcas).equals(Arrays.asList("Uno", "Tres")));
    }

    @Test
    public void sinMarcasConFalloDelServidorOConLaCuentaBloqueadaSaleSuAlerta() throws Exception {
        // An empty brand list gives a title-plus-message alert. rota's list gives the no-response
        // alert and the screen finishes.
        VistaMarcas marcas = Arnes.sesion("luis", "l", "ACME");
        assertEquals(marcas.getString(R.string.texto_aviso) + " / " + marcas.getString(R.string.texto_no_hay_categorias),
                alerta());
        marcas = Arnes.sesion("rota", "r", "ACME");
        assertEquals(marcas.getString(R.string.texto_error_volley_no_responde), alerta());
        assertTrue(marcas.isFinishing());
        Arnes.sesion("ana", "a", "ACME");
        // Blocking ana on the server after login makes the reopened brands screen show the blocked
        // alert and kill the process, as ShadowProcess records. It also writes an empty token and
        // clears SIEMPRE_LOGEADO.
        servidor.estado().usuario("ana").put("bloqueado", true);
        marcas = Arnes.abrir(VistaMarcas.class);
        assertEquals(marcas.getString(R.string.texto_error_usuario_bloqueado), alerta());
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
        // The null default tells a missing key apart from the empty string that was written.
        assertEquals("", Arnes.preferencias().getString(AppMediador.TOKEN_LOGIN_ON, null));
        assertFalse(Arnes.preferencias().getBoolean(AppMediador.SIEMPRE_LOGEADO, true));
    }

    @Test
    public void unaRenovacionDelTokenRechazadaCierraLaSesion() throws Exception {
        Arnes.sesion("ana", "a", "ACME");
        assertTrue(Arnes.preferencias().getBoolean(AppMediador.SIEMPRE_LOGEADO, false));
        // The refresh through /oauth/v2/token is rejected by the new server. The screen then
        // answers with the same blocked alert and clears the session the same way.
        servidor = ServidorFalso.arrancar(DATOS); // a new stand-in knows neither token of the session
        VistaMarcas marcas = Arnes.abrir(VistaMarcas.class);
        assertEquals(marcas.getString(R.string.texto_error_usuario_bloqueado), alerta());
        assertFalse(rutas("/oauth/v2/token").isEmpty());
        assertEquals("", Arnes.preferencias().getString(AppMediador.TOKEN_LOGIN_ON, null));
        assertFalse(Arnes.preferencias().getBoolean(AppMediador.SIEMPRE_LOGEADO, true));
    }

    @Test
    public void lasSubcategoriasRefrescanElTokenYAvisanSiFaltanOEstanVacias() throws Exception {
        VistaMarcas marcas = Arnes.sesion("ana", "a", "ACME");
        // Tokens expire before the tap on Dos, yet level one still loads, which shows that this
        // call refreshes too.
        servidor.estado().caducarTokens();
        VistaSubCategoriaUno uno = tocar(marcas, VistaSubCategoriaUno.class);
        assertEquals(Arrays.asList("Veinte", "Veintiuno"), paginas(uno));
        // With categorias emptied, parent 21 has no entry, so level two gets the no-response alert
        // and finishes.
        servidor.estado().datos().put("categorias", new JSONObject());
        deslizar(uno, 300, 100);
        VistaSubCategoriaDos dos = tocar(uno, VistaSubCategoriaDos.class);
        assertEquals(dos.getString(R.string.texto_error_volley_no_responde), alerta());
        assertTrue(dos.isFinishing());
        // Level one first paints the pages saved from its earlier answer. The now-empty answer
        // then brings the no-data alert and closes the screen.
        uno = Arnes.abrir(VistaSubCategoriaUno.class);
        assertEquals(Arrays.asList("Veinte", "Veintiuno"), paginas(uno));
        assertEquals(uno.getString(R.string.titulo_alerta_sin_datos_cacheados_vacio) + " / "
                + uno.getString(R.string.texto_no_hay_productos), alerta());
        assertTrue(uno.isFinishing());
    }

    @Test
    public void enLaDemoVolverDeLaSubcategoriaRepintaLasMarcasYElMenuEsDelDemo() {
        Arnes.login(null, null, null);
        // Built from the intent the demo login started, so the test can step the brands screen's
        // lifecycle by hand.
        ActivityController<VistaMarcas> pantalla = Robolectric.buildActivity(VistaMarcas.class, Arnes.iniciada()).setup();
        VistaMarcas marcas = pantalla.get();
        assertEquals(Arrays.asList("Dos"), paginas(marcas));
        VistaSubCategoriaUno uno = tocar(marcas, VistaSubCategoriaUno.class);
        // Pause and stop, as when level one covers the brands screen.
        pantalla.pause().stop();
        paginas(uno);
        ListView menu = uno.findViewById(R.id.menuLateral);
        // Row 0 of the side menu is a header whose name field shows the demo user's nombre.
        View cabecera = menu.getAdapter().getView(0, null, menu);
        assertEquals("Demo", ((TextView) cabecera.findViewById(R.id.textNombreMenuLateral)).getText().toString().trim());
        uno.onBackPressed();
        // Counts the brands calls before the return, to check below that coming back from a
        // sub-category repaints without asking again.
        int pedidas = rutas("/marcas/").size();
        pantalla.restart().resume();
        assertEquals(Arrays.asList("Dos"), paginas(marcas));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(pedidas, rutas("/marcas/").size());
        // A later full pause, stop, restart and resume, not coming back from a sub-category, makes
        // exactly one more brands request.
        pantalla.pause().stop().restart().resume();
        assertEquals(Arrays.asList("Dos"), paginas(marcas));
        assertEquals(pedidas + 1, rutas("/marcas/").size());
    }
}
