/*
 * Opens every screen that has a side menu within one logged-in session and clicks menu rows 2 to 8
 * on each. It compares the activity each click starts with DESTINOS, then checks that the
 * preferences show the session closed. Static AppMediador fields and the Modelo singleton are
 * preset before the loop so each screen has a brand, category, product and model to show. The
 * remaining tests go through VistaOpciones, Preferencias and a bare VistaPersonasMiCirculo,
 * reading results back from a brands screen opened afresh with Arnes.abrir.
 */
package com.ixsatra.sf.ixsatra_android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.preference.ListPreference;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.ixsatra.sf.ixsatra_android.modelo.Modelo;
import com.ixsatra.sf.ixsatra_android.vista.AdaptadorMenuLateral;
import com.ixsatra.sf.ixsatra_android.vista.Preferencias;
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
import com.ixsatra.sf.ixsatra_android.vista.VistaSubCategoriaDos;
import com.ixsatra.sf.ixsatra_android.vista.VistaSubCategoriaUno;
import com.ixsatra.sf.ixsatra_android.vista.VistaUsuarioNoRegistrado;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The side menu of every screen that has one, Options and Preferencias through the real screens: each menu row opens
 * the screen its presenter sends it to (its own row only closes the menu) and the last ends the session on the login
 * screen; Options switches the language and reorders the brands by dragging them; Preferencias lists the brands.
 */
@RunWith(RobolectricTestRunner.class)
public class MenuOpcionesTest {

    /** Rows 2 to 8: profile, my circle, GDA ranking, my circle's ranking, my weengos, options, logout. */
    private static final List<Class<?>> DESTINOS = Arrays.asList(VistaDetalleMiPerfil.class,
            VistaPersonasMiCirculo.class, VistaRankingGDA.class, VistaRankingMiCirculo.class,
            VistaMensajesEnviados.class, VistaOpciones.class, VistaUsuarioNoRegistrado.class);

    /**
     * replaceFirst matches only the opening brace of DATOS, so weengos becomes one more top-level
     * key. replace would also insert it into every nested object.
     */
    @Before
    public void antes() throws Exception {
        // with one weengo of ana's for the weengo detail screen
        Arnes.arrancar(MarcasTest.DATOS.replaceFirst("\\{", "{\"weengos\": [{\"id\": 100, \"idUsuario\": 12}], "));
    }

    /** The side menu's list of a screen. */
    static ListView menu(View vista) {
        // A depth-first search for the first ListView whose adapter is an AdaptadorMenuLateral. It
        // returns null when the tree has none.
        if (vista instanceof ListView && ((ListView) vista).getAdapter() instanceof AdaptadorMenuLateral) {
            return (ListView) vista;
        }
        // The instanceof check in the loop condition stops at once on views that are not groups.
        for (int i = 0; vista instanceof ViewGroup && i < ((ViewGroup) vista).getChildCount(); i++) {
            ListView menu = menu(((ViewGroup) vista).getChildAt(i));
            if (menu != null) {
                return menu;
            }
        }
        return null;
    }

    /** The screens rows 2 to 8 of a screen's menu start (null: none). */
    private static List<String> destinos(Activity pantalla) {
        ListView menu = menu(pantalla.getWindow().getDecorView());
        List<String> destinos = new ArrayList<>();
        // The started list is cleared before each click. getNextStartedActivity then returns what
        // this click started, or null for the screen's own row.
        for (int fila = 2; fila <= 8; fila++) {
            shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
            // A null view, with position and id both set to the row number.
            menu.performItemClick(null, fila, fila);
            Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            // The short class name keeps a leading dot, for example ".vista.VistaOpciones".
            destinos.add(intent == null ? null : intent.getComponent().getShortClassName());
        }
        return destinos;
    }

    @Test
    public void cadaFilaDelMenuLlevaASuPantallaYLaUltimaCierraLaSesion() throws Exception {
        VistaMarcas marcas = Arnes.sesion("ana", "a", "ACME");
        // What the screens that open the others hand on to them (a brand, a category, a product)
        AppMediador.foto = AppMediador.fotoSub = AppMediador.fotoFromPSC = AppMediador.logo = AppMediador.urlFotoProducto
                = AppMediador.urlLogoW = AppMediador.urlFotoProductoW = "http://img.example/1.png";
        AppMediador.tengoProductos = AppMediador.tengoProductosSub = "NO";
        AppMediador.idCategoria = 2;
        AppMediador.idFromPSC = AppMediador.idMarca = AppMediador.idMarcaW = 1;
        AppMediador.idModelo = AppMediador.idModeloW = 10;
        // Loads a one-model list whose id 10 matches idModelo and idModeloW above.
        Modelo.getInstance().cargarListaModelos(new JSONObject("{\"modelos\": [{\"id\": 10, \"modelo\": \"Diez\"}]}"), 1);
        List<Class<? extends Activity>> pantallas = Arrays.asList(VistaMarcas.class, VistaSubCategoriaUno.class,
                VistaSubCategoriaDos.class, VistaModelosMarca.class, VistaDetallesModelo.class,
                VistaEnvioDatosCliente.class, VistaMensajesEnviados.class, VistaDetalleMensaje.class,
                VistaPersonasMiCirculo.class, VistaDetallePersonaMiCirculo.class, VistaRankingGDA.class,
                VistaEstadisticasPersonaGDA.class, VistaRankingMiCirculo.class, VistaDetalleMiPerfil.class);
        for (Class<? extends Activity> clase : pantallas) {
            // Restored on every pass because the previous screen's logout row cleared them. The
            // checks at the end then prove this screen's logout cleared them again.
            Arnes.preferencias().edit().putBoolean(AppMediador.SIEMPRE_LOGEADO, true)
                    .putString(AppMediador.TOKEN_LOGIN_ON, "?").commit();
            // The intent extras are for the detail screens: person 13 is luis, and weengo 100 is
            // ana's weengo added in antes.
            Activity pantalla = clase == VistaMarcas.class ? marcas : Arnes.abrir(clase, new Intent(marcas, clase)
                    .putExtra("idPersona", 13).putExtra("nombrePersona", "Luis").putExtra("fotoPersona", AppMediador.foto)
                    .putExtra("idIxsatra", 100));
            List<String> esperados = new ArrayList<>();
            for (Class<?> destino : DESTINOS) {
                // Removing the package prefix gives the same form as getShortClassName, for
                // example ".vista.VistaDetalleMiPerfil". The screen's own row expects null.
                esperados.add(destino == clase ? null : destino.getName().replace("com.ixsatra.sf.ixsatra_android", ""));
            }
            assertEquals(clase.getSimpleName(), esperados, destinos(pantalla));
            // Row 8, the last clicked, is the logout and finishes the screen.
            assertTrue(clase.getSimpleName(), pantalla.isFinishing());
            assertFalse(Arnes.preferencias().getBoolean(AppMediador.SIEMPRE_LOGEADO, true));
            assertEquals("", Arnes.preferencias().getString(AppMediador.TOKEN_LOGIN_ON, null));
        }
    }

    /** Logout from a screen opened without the brands screen behind it (as a notice opens one); the pause that
     * follows writes no session back. */
    @Test
    public void cerrarLaSesionSinLasMarcasDetrasLaDejaCerrada() {
        VistaUsuarioNoRegistrado login = Arnes.login("ana", "a", "ACME");
        Arnes.esperar(login::isFinishing);
        // Cleared so the intent checked afterwards is one this test's click started.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        // Built without an intent and with no brands screen behind it.
        ActivityController<VistaPersonasMiCirculo> circulo = Robolectric.buildActivity(VistaPersonasMiCirculo.class).setup();
        menu(circulo.get().getWindow().getDecorView()).performItemClick(null, 8, 8);
        // The pause comes after the logout, and the checks below show it restores neither the flag
        // nor the token.
        circulo.pause();
        assertEquals(VistaUsuarioNoRegistrado.class.getName(), Arnes.iniciada().getComponent().getClassName());
        assertFalse(Arnes.preferencias().getBoolean(AppMediador.SIEMPRE_LOGEADO, true));
        assertEquals("", Arnes.preferencias().getString(AppMediador.TOKEN_LOGIN_ON, null));
    }

    @Test
    public void elIdiomaElegidoCambiaLaApp() {
        VistaMarcas marcas = Arnes.sesion("ana", "a", "ACME");
        // Row 7 is Options.
        menu(marcas.getWindow().getDecorView()).performItemClick(null, 7, 7);
        VistaOpciones opciones = Arnes.siguiente(VistaOpciones.class);
        Spinner idioma = opciones.findViewById(R.id.spinnerIdioma);
        assertEquals("Español", idioma.getSelectedItem());
        // Index 1 switches to English, and a freshly opened brands screen then reads "Categories".
        // Index 0 brings back Spanish.
        idioma.setSelection(1);
        assertEquals("Categories", titulo());
        idioma.setSelection(0);
        assertEquals("Categorías", titulo());
    }

    /** The title of the brands screen opened anew. */
    private static String titulo() {
        // Runs the work the spinner selection posted to the main looper before the brands screen
        // is opened.
        shadowOf(Looper.getMainLooper()).idle();
        TextView titulo = Arnes.abrir(VistaMarcas.class).findViewById(R.id.imageView);
        return titulo.getText().toString();
    }

    @Test
    public void arrastrarUnaMarcaCambiaSuOrdenEnLasMarcas() {
        Arnes.sesion("ana", "a", "ACME");
        VistaOpciones opciones = Arnes.abrir(VistaOpciones.class);
        ListView lista = opciones.findViewById(R.id.listView);
        // subList(1, 4) skips the screen's first text, which is not a brand name, and takes the
        // three brand rows.
        assertEquals(Arrays.asList("Dos", "Uno", "Tres"), Arnes.textos(opciones).subList(1, 4));
        View asa = lista.getChildAt(0).findViewById(R.id.imageViewDrag);
        Rect zona = new Rect();
        // The handle's rectangle is moved into the list's coordinates so the touch lands on the
        // drag handle of row 0, Dos.
        asa.getDrawingRect(zona);
        lista.offsetDescendantRectToMyCoords(asa, zona);
        View destino = lista.getChildAt(2);
        // y is the vertical centre of row 2, Tres. Dragging Dos there turns Dos, Uno, Tres into
        // Uno, Tres, Dos.
        float y = (destino.getTop() + destino.getBottom()) / 2f;
        lista.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, zona.centerX(), zona.centerY(), 0));
        lista.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, zona.centerX(), y, 0));
        lista.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, zona.centerX(), y, 0));
        assertEquals(Arrays.asList("Uno", "Tres", "Dos"), Arnes.textos(opciones).subList(1, 4));
        VistaMarcas marcas = Arnes.abrir(VistaMarcas.class);
        assertEquals(Arrays.asList("Uno", "Tres", "Dos"), MarcasTest.paginas(marcas));
        ViewGroup paginas = marcas.findViewById(R.id.viewFlipperMarcas);
        // The first paint comes from the saved order. Waiting for a new first child means the
        // server's answer has repainted, and the order must still hold after it.
        View cacheada = paginas.getChildAt(0);
        Arnes.esperar(() -> paginas.getChildAt(0) != cacheada);
        assertEquals(Arrays.asList("Uno", "Tres", "Dos"), MarcasTest.paginas(marcas));
    }

    @Test
    public void preferenciasListaLasMarcas() {
        Arnes.sesion("ana", "a", "ACME");
        Preferencias preferencias = Arnes.abrir(Preferencias.class);
        ListPreference marca = (ListPreference) preferencias.findPreference("ixsatraEmpiezaEnSeleccionado");
        // The entries follow ana's brand order, and the title shows the first one.
        assertEquals(Arrays.asList("Dos", "Uno", "Tres"), Arrays.asList(marca.getEntries()));
        assertEquals("Dos", marca.getTitle());
    }
}
