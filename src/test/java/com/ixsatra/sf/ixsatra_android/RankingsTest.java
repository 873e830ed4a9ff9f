/*
 * Drives the ranking and statistics screens under Robolectric against a ServidorFalso seeded with
 * DATOS, then checks both the request paths the server recorded and the texts the screens show.
 * Each test logs in as Ana through Arnes, opens a screen with an idPersona extra, and waits in
 * cargada until its progress dialog is gone or an alert is up before it reads anything. List rows
 * are read by walking every TextView in a freshly built row. The chart is read by recording the
 * drawText calls of one draw. Recorded requests are picked out by a substring of their path.
 */
package com.ixsatra.sf.ixsatra_android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.ixsatra.sf.ixsatra_android.vista.VistaEstadisticasPersonaGDA;
import com.ixsatra.sf.ixsatra_android.vista.VistaRankingGDA;
import com.ixsatra.sf.ixsatra_android.vista.VistaRankingMiCirculo;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import servidor.Peticion;
import servidor.ServidorFalso;

/**
 * Rankings through the real screens against the backend stand-in: the GDA ranking (months from the first sale, name
 * search, a row opens the member's statistics and chart), the circle ranking, December in English, and the errors
 * (an expired token renewed or not, a failed ranking call, a member of another group).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RankingsTest {

    /** All time: Eva 7, Ana 3, Luis 2. December 2015: Luis 2, Ana 1, Eva 0 (November: nobody). Ana's circle: Luis. */
    private static final String DATOS = ("{'grupos': [{'nombre': 'ACME', 'empresas': [{'id': 1,"
            + "'razon_social': 'Norte'}, {'id': 2, 'razon_social': 'Sur'}]}, {'nombre': 'OTRO'}],"
            + "'usuarios': [{'id': 12, 'usuario': 'ana', 'password': 'ana123', 'grupo': 'ACME', 'idEmpresa': 1,"
            + "'nombre': 'Ana', 'apellido1': 'Gil', 'urlImagen': 'https://img.example/u/12.png', 'circulo': [13],"
            + "'ventasAnos': [{'ano': 2016, 'ventas': [1]},"
            + "{'ano': 2015, 'ventas': [0, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 1]}]},"
            + "{'id': 13, 'usuario': 'luis', 'grupo': 'ACME', 'idEmpresa': 2, 'nombre': 'Luis', 'apellido1': 'Paz',"
            + "'ventasAnos': [{'ano': 2015, 'ventas': [0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 2]}]},"
            + "{'id': 14, 'usuario': 'eva', 'grupo': 'ACME', 'idEmpresa': 1, 'nombre': 'Eva', 'apellido1': 'Sol',"
            + "'ventasAnos': [{'ano': 2016, 'ventas': [0, 7]}]},"
            + "{'id': 20, 'usuario': 'otro', 'grupo': 'OTRO', 'nombre': 'Otro'}],"
            + "'weengos': [{'id': 1, 'idUsuario': 12}, {'id': 2, 'idUsuario': 12}, {'id': 3, 'idUsuario': 14},"
            + "{'id': 4, 'idUsuario': 12}, {'id': 5, 'idUsuario': 12}]}").replace('\'', '"');
    /**
     * Each row reads as position, change mark, first name, surname, company and sales. The totals
     * add up the ventasAnos arrays in DATOS: Ana has 1 in 2016 plus 1 and 1 in 2015, which makes
     * 3, and Eva's 0 and 7 make 7.
     */
    private static final List<String> TODO = Arrays.asList("1 = Eva Sol Norte 7", "2 = Ana Gil Norte 3",
            "3 = Luis Paz Sur 2");
    /**
     * Only the 2015 December slots count here. Luis's 2 leads, Ana's 1 follows, and Eva, with no
     * 2015 sales, is last with 0. The second column holds the change mark each row shows for that
     * month.
     */
    private static final List<String> DICIEMBRE = Arrays.asList("1 +1 Luis Paz Sur 2", "2 -1 Ana Gil Norte 1",
            "3 = Eva Sol Norte 0");
    /** The spinners' place of December 2015 (after "all" and February to November). */
    private static final int DIC_2015 = 11;

    /**
     * Reassigned before every test, so each test's path checks read the server started for that
     * test.
     */
    private ServidorFalso servidor;

    @Before
    public void antes() throws Exception {
        // Seeds the server with DATOS. Every test logs in and opens screens against this data.
        servidor = Arnes.arrancar(DATOS);
    }

    /** Logs in as Ana through the login screen (the brands screen it starts is not opened). */
    private static void entrar() {
        Arnes.login("ana", "ana123", "ACME");
        Arnes.iniciada();
    }

    /** Opens a screen and waits until it has loaded (its progress dialog gone, or an alert up). */
    private static <T extends Activity> T abrir(Class<T> clase, int idPersona) {
        // Most tests pass 0. The statistics tests pass the member's id (13 or 20), and the screen
        // asks the server for that member.
        T pantalla = Arnes.abrir(clase, new Intent(RuntimeEnvironment.getApplication(), clase)
                .putExtra("idPersona", idPersona));
        cargada();
        return pantalla;
    }

    private static void cargada() {
        // Robolectric's getLatestDialog returns null until some dialog has been shown, so this
        // needs the screen to have shown its progress dialog first. The alert branch ends the wait
        // when a failed call leaves an alert up instead of clearing the dialog.
        Arnes.esperar(() -> !ShadowDialog.getLatestDialog().isShowing() || Arnes.alerta() != null);
    }

    /** Picks a month and waits for its ranking. */
    private void elegir(Activity pantalla, int spinner, int posicion) {
        // Counts the ranking calls before the change, so that only a new call ends the wait and
        // not one the screen made on opening.
        int antes = rutas("/ranking").size();
        // Como al tocarlo (Robolectric's setSelection(int) would call the listener once more itself)
        ((Spinner) pantalla.findViewById(spinner)).setSelection(posicion, false);
        Arnes.esperar(() -> rutas("/ranking").size() > antes);
        // A new request may arrive before its answer is shown, so the wait also covers the
        // progress dialog closing.
        cargada();
    }

    /** Types a name in the search field, taps Search and waits for the answer. */
    private static void buscar(Activity pantalla, int campo, int boton, String nombre) {
        EditText texto = pantalla.findViewById(campo);
        texto.setText(nombre);
        // Focus goes to the field before the tap, as it would with a real user who has just typed.
        texto.requestFocus();
        pantalla.findViewById(boton).performClick();
        cargada();
    }

    /** Each row's texts, joined by spaces. */
    private static List<String> filas(Activity pantalla, int lista) {
        ListView vista = pantalla.findViewById(lista);
        List<String> filas = new ArrayList<>();
        // getView with a null convertView builds each row afresh from the adapter, so rows outside
        // the visible area are read too, without any layout pass.
        for (int i = 0; i < vista.getAdapter().getCount(); i++) {
            // A fresh list is passed for each row, so texts never carry over from one row to the
            // next.
            filas.add(String.join(" ", textos(vista.getAdapter().getView(i, null, vista), new ArrayList<>())));
        }
        return filas;
    }

    private static List<String> textos(View vista, List<String> textos) {
        // The walk is depth first: a TextView's own text is added before its children's, and
        // siblings follow child order. This order is why a row reads as "1 = Eva Sol Norte 7".
        if (vista instanceof TextView) {
            textos.add(((TextView) vista).getText().toString());
        }
        // The instanceof check sits in the loop condition, so a view that is not a ViewGroup
        // simply adds no children.
        for (int i = 0; vista instanceof ViewGroup && i < ((ViewGroup) vista).getChildCount(); i++) {
            textos(((ViewGroup) vista).getChildAt(i), textos);
        }
        return textos;
    }

    private static String texto(Activity pantalla, int id) {
        return ((TextView) pantalla.findViewById(id)).getText().toString();
    }

    /** The texts the chart draws, in order: month labels, axis labels, then each line's values and its year. */
    private static String dibujado(View grafica) {
        List<String> textos = new ArrayList<>();
        // The bitmap takes the view's current size. Bitmap.createBitmap throws on a zero width or
        // height, so the chart must already be laid out.
        Bitmap imagen = Bitmap.createBitmap(grafica.getWidth(), grafica.getHeight(), Bitmap.Config.ARGB_8888);
        // Only the drawText(String, float, float, Paint) overload is overridden. Text drawn
        // through another overload would not be recorded, and shapes are drawn into the bitmap and
        // ignored.
        grafica.draw(new Canvas(imagen) {
            @Override
            public void drawText(String texto, float x, float y, Paint pincel) {
                textos.add(texto);
            }
        });
        return String.join(" ", textos);
    }

    /** The paths received that hold parte. */
    private List<String> rutas(String parte) {
        List<String> rutas = new ArrayList<>();
        for (Peticion p : servidor.peticiones()) {
            // Uses a substring match, so "/gs/" catches both the opening calls and the searches.
            if (p.ruta.contains(parte)) {
                rutas.add(p.ruta);
            }
        }
        return rutas;
    }

    @Test
    public void rankingGDAPorMesYNombre() {
        entrar();
        VistaRankingGDA gda = abrir(VistaRankingGDA.class, 0);
        // Opening the screen makes two /gs/ calls in this order: the first carries Ana's id 12 in
        // the user slot, the second carries 0. Both have 0 in the search slot.
        assertEquals(Arrays.asList("/api/v1/users/12/gs/0/d/a/ranking", "/api/v1/users/0/gs/0/d/a/ranking"),
                rutas("/gs/"));
        assertEquals(TODO, filas(gda, R.id.listaRankingGDA));
        Spinner meses = gda.findViewById(R.id.spinnerFechaRankingGDA);
        Calendar hoy = Calendar.getInstance();
        assertEquals(1 + (hoy.get(Calendar.YEAR) - 2015) * 12 + hoy.get(Calendar.MONTH), meses.getCount());
        // Position 1 is February 2015, the first month with a sale. Position 11 is December and
        // position 12 is January 2016, so the labels step one month per position.
        assertEquals(Arrays.asList("Todos", "FEB-2015", "DIC-2015", "ENE-2016"), Arrays.asList(
                meses.getItemAtPosition(0), meses.getItemAtPosition(1), meses.getItemAtPosition(DIC_2015),
                meses.getItemAtPosition(12)));

        elegir(gda, R.id.spinnerFechaRankingGDA, DIC_2015);
        assertEquals(DICIEMBRE, filas(gda, R.id.listaRankingGDA));
        buscar(gda, R.id.textoBuscarPersonaRankingGDA, R.id.botonBuscarPersonaRankingGDA, "ana gil");
        // A search puts the chosen month's label in the user slot and the typed text in the /gs/
        // slot. The space in "ana gil" is encoded as '+'.
        assertEquals("/api/v1/users/DIC-2015/gs/ana+gil/d/a/ranking", servidor.peticiones()
                .get(servidor.peticiones().size() - 1).ruta);
        // The search keeps the December month. Only Ana's row is left, renumbered as position 1,
        // with her December sales of 1.
        assertEquals(Arrays.asList("1 -1 Ana Gil Norte 1"), filas(gda, R.id.listaRankingGDA));
        View vacio = gda.findViewById(R.id.textViewRankingVacio);
        // The empty-ranking text stays hidden while a search returns rows. It appears only when a
        // search, here "nadie", matches nobody.
        assertEquals(View.GONE, vacio.getVisibility());
        buscar(gda, R.id.textoBuscarPersonaRankingGDA, R.id.botonBuscarPersonaRankingGDA, "nadie");
        assertEquals(View.VISIBLE, vacio.getVisibility());
    }

    /** A row opens that member's statistics: figures, ring, years from the first one and the chart by year. */
    @Test
    public void estadisticasDeUnaFila() {
        entrar();
        VistaRankingGDA gda = abrir(VistaRankingGDA.class, 0);
        ListView lista = gda.findViewById(R.id.listaRankingGDA);
        lista.performItemClick(lista.getAdapter().getView(1, null, lista), 1, lista.getAdapter().getItemId(1));
        VistaEstadisticasPersonaGDA estadisticas = Arnes.siguiente(VistaEstadisticasPersonaGDA.class);
        cargada();
        // The trailing space is part of how the screen builds the name.
        assertEquals("Ana Gil ", texto(estadisticas, R.id.nombreEstadisticas));
        // The values are weengos, sales, rank and change. Ana owns weengos 1, 2, 4 and 5 in DATOS,
        // which makes 4. She has 3 sales, and she ranks 2nd in the all-time order.
        assertEquals(Arrays.asList("4", "3", "2", "="), Arrays.asList(
                texto(estadisticas, R.id.textWeengosEstadisticas), texto(estadisticas, R.id.textVentasEstadisticas),
                texto(estadisticas, R.id.textRankingEstadisticas),
                texto(estadisticas, R.id.textCambioRankingEstadisticas)));
        // El anillo de la foto: 3 ventas de 4 weengos, tres cuartos en azul desde arriba a la derecha, el resto gris
        ImageView foto = estadisticas.findViewById(R.id.fotoEstadisticas);
        // The photo is replaced by the 130-pixel ringed bitmap only after loading, so the test
        // waits for that width instead of reading the first drawable.
        Arnes.esperar(() -> foto.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) foto.getDrawable()).getBitmap().getWidth() == 130);
        Bitmap anillo = ((BitmapDrawable) foto.getDrawable()).getBitmap();
        // The point (125, 65), at the middle of the right edge, must fall in the blue arc for 3
        // sales out of 4. The point (22, 22), toward the top left, must fall in the remaining gray
        // quarter.
        assertEquals(Color.parseColor("#a0c6ea"), anillo.getPixel(125, 65));
        assertEquals(Color.parseColor("#868685"), anillo.getPixel(22, 22));
        Spinner anos = estadisticas.findViewById(R.id.spinnerEstadisticasFiltrar);
        assertEquals(Arrays.asList("Todos", "2015", "2016"), Arrays.asList(anos.getItemAtPosition(0),
                anos.getItemAtPosition(1), anos.getItemAtPosition(2)));
        assertEquals(Calendar.getInstance().get(Calendar.YEAR) - 2015 + 2, anos.getCount());
        View grafica = estadisticas.findViewById(R.id.layoutGraficaEstadisticas);
        String todos = dibujado(grafica);
        // The twelve month labels are drawn first, before the axis labels and the lines.
        assertTrue(todos, todos.startsWith("ENE FEB MAR ABR MAY JUN JUL AGO SEP OCT NOV DIC "));
        // Each year's line draws all twelve values and then the year. Ana's 2016 array holds only
        // January's 1, and the rest shows as zeros.
        assertTrue(todos, todos.endsWith(" 0 1 0 0 0 0 0 0 0 0 0 1 2015 1 0 0 0 0 0 0 0 0 0 0 0 2016"));
        // Position 2 is 2016. The chart redraws with that single line, and the wait ends once no
        // 2015 label is drawn.
        anos.setSelection(2, false);
        Arnes.esperar(() -> !dibujado(grafica).contains("2015"));
        assertTrue(dibujado(grafica).endsWith(" 1 0 0 0 0 0 0 0 0 0 0 0 2016"));
    }

    @Test
    public void rankingDeMiCirculo() {
        entrar();
        VistaRankingMiCirculo circulo = abrir(VistaRankingMiCirculo.class, 0);
        // The circle screen also makes two calls on opening, with 1 and then 0 in the user slot
        // and 0 in the /mis/ slot.
        assertEquals(Arrays.asList("/api/v1/users/1/mis/0/circulo/ranking", "/api/v1/users/0/mis/0/circulo/ranking"),
                rutas("/mis/"));
        // The circle ranking holds Ana and Luis, the only member in her circulo. The label
        // "Ventas" takes the company's place in each row.
        assertEquals(Arrays.asList("1 = Ana Gil Ventas 3", "2 = Luis Paz Ventas 2"),
                filas(circulo, R.id.listaRankingMiCirculo));
        Spinner meses = circulo.findViewById(R.id.spinnerFechaRankingMiCirculo);
        assertEquals("FEB-2015", meses.getItemAtPosition(1));
        elegir(circulo, R.id.spinnerFechaRankingMiCirculo, DIC_2015);
        assertEquals(Arrays.asList("1 +1 Luis Paz Ventas 2", "2 -1 Ana Gil Ventas 1"),
                filas(circulo, R.id.listaRankingMiCirculo));
        // Luis is in Ana's circle, so the search keeps his December row.
        buscar(circulo, R.id.textoBuscarPersonaRankingMiCirculo, R.id.botonBuscarPersonaRankingMiCirculo, "Luis");
        assertEquals(Arrays.asList("1 +1 Luis Paz Ventas 2"), filas(circulo, R.id.listaRankingMiCirculo));
        // Eva sold more than anyone, but she is outside Ana's circle, so the search finds nobody
        // and the empty text shows.
        buscar(circulo, R.id.textoBuscarPersonaRankingMiCirculo, R.id.botonBuscarPersonaRankingMiCirculo, "Eva");
        assertEquals(View.VISIBLE, circulo.findViewById(R.id.textViewRankingVacio).getVisibility());
    }

    /** English labels December "DEC": both screens ask for that month (not the whole ranking), their searches too. */
    @Test
    public void diciembreEnIngles() {
        // The language is stored before login, so every screen opened afterwards builds English
        // month labels and row texts.
        Arnes.preferencias().edit().putString(AppMediador.IDIOMA_SELECCIONADO_POR_USUARIO, "English").commit();
        entrar();
        VistaRankingGDA gda = abrir(VistaRankingGDA.class, 0);
        Spinner meses = gda.findViewById(R.id.spinnerFechaRankingGDA);
        // The same position 11 now reads "DEC", so the month is found by position and not by
        // label.
        assertEquals("DEC-2015", meses.getItemAtPosition(DIC_2015));
        elegir(gda, R.id.spinnerFechaRankingGDA, DIC_2015);
        assertEquals(DICIEMBRE, filas(gda, R.id.listaRankingGDA));
        VistaRankingMiCirculo circulo = abrir(VistaRankingMiCirculo.class, 0);
        elegir(circulo, R.id.spinnerFechaRankingMiCirculo, DIC_2015);
        assertEquals(Arrays.asList("1 +1 Luis Paz Sales 2", "2 -1 Ana Gil Sales 1"),
                filas(circulo, R.id.listaRankingMiCirculo));
        buscar(gda, R.id.textoBuscarPersonaRankingGDA, R.id.botonBuscarPersonaRankingGDA, "Luis");
        buscar(circulo, R.id.textoBuscarPersonaRankingMiCirculo, R.id.botonBuscarPersonaRankingMiCirculo, "Luis");
        // Two month rankings and two searches, one of each per screen, all carry "DIC-2015" in the
        // user slot, which makes 4. If any call fell back to the whole ranking, this count would
        // drop.
        assertEquals(4, rutas("/users/DIC-2015/").size());
    }

    /** A 401 on the first call of each screen renews the token and asks again; on the circle's month ranking too,
     * which then loads its dates and whole ranking again. */
    @Test
    public void tokenCaducadoSeRenueva() {
        entrar();
        // Each expiry comes right before the call to be tested, so exactly one call per screen
        // meets the 401.
        servidor.estado().caducarTokens();
        assertEquals(TODO, filas(abrir(VistaRankingGDA.class, 0), R.id.listaRankingGDA));
        servidor.estado().caducarTokens();
        assertEquals("Luis Paz ", texto(abrir(VistaEstadisticasPersonaGDA.class, 13), R.id.nombreEstadisticas));
        servidor.estado().caducarTokens();
        VistaRankingMiCirculo circulo = abrir(VistaRankingMiCirculo.class, 0);
        assertEquals(2, filas(circulo, R.id.listaRankingMiCirculo).size());
        servidor.estado().caducarTokens();
        // This expiry hits the circle's month ranking. The rows must still be December's after the
        // renewal.
        elegir(circulo, R.id.spinnerFechaRankingMiCirculo, DIC_2015);
        assertEquals(Arrays.asList("1 +1 Luis Paz Ventas 2", "2 -1 Ana Gil Ventas 1"),
                filas(circulo, R.id.listaRankingMiCirculo));
        // No text is left from an error, so none of the renewals surfaced an alert.
        assertEquals(Arrays.asList(), Arnes.textos(null));
        int renovaciones = 0;
        for (Peticion p : servidor.peticiones()) {
            // Each renewal is a request whose grant_type parameter is refresh_token. Four expiries
            // must give exactly 4.
            renovaciones += "refresh_token".equals(p.parametros().get("grant_type")) ? 1 : 0;
        }
        assertEquals(4, renovaciones);
    }

    /** Failed calls show the alert of each screen, whose OK closes it. */
    @Test
    public void erroresMuestranAlerta() throws Exception {
        entrar();
        VistaRankingGDA gda = abrir(VistaRankingGDA.class, 0);
        VistaRankingMiCirculo circulo = abrir(VistaRankingMiCirculo.class, 0);
        // The same title is expected for failed searches and for a rejected renewal on both
        // ranking screens.
        String sinRed = gda.getString(R.string.titulo_alerta_cacheo_ixsatra);
        // Las búsquedas no renuevan un token caducado
        servidor.estado().caducarTokens();
        // After the expiry, the search itself fails instead of renewing the token. Accepting the
        // alert then finishes the screen.
        buscar(gda, R.id.textoBuscarPersonaRankingGDA, R.id.botonBuscarPersonaRankingGDA, "ana");
        assertEquals(sinRed, Arnes.aceptarAlerta());
        assertTrue(gda.isFinishing());
        buscar(circulo, R.id.textoBuscarPersonaRankingMiCirculo, R.id.botonBuscarPersonaRankingMiCirculo, "ana");
        assertEquals(sinRed, Arnes.aceptarAlerta());
        // Un miembro de otro grupo
        VistaEstadisticasPersonaGDA otro = abrir(VistaEstadisticasPersonaGDA.class, 20);
        assertEquals(otro.getString(R.string.texto_error_volley_no_responde), Arnes.aceptarAlerta());
        assertTrue(otro.isFinishing());
        // La renovación rechazada
        servidor.estado().datos().put("cliente", new JSONObject().put("id", "otro").put("secreto", "otro"));
        servidor.estado().caducarTokens();
        abrir(VistaRankingGDA.class, 0);
        assertEquals(sinRed, Arnes.cerrarAlerta());
        abrir(VistaRankingMiCirculo.class, 0);
        assertEquals(sinRed, Arnes.cerrarAlerta());
        abrir(VistaEstadisticasPersonaGDA.class, 13);
        // The title is only read, not dismissed, as this is the last check.
        assertEquals(otro.getString(R.string.texto_error_volley_no_responde), Arnes.tituloAlerta());
    }
}
