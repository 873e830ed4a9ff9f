/*
 * Robolectric tests that go through login, the brands flipper, a brand's product list and a
 * campaign's detail against the fake server started from DATOS. The static helpers chain together.
 * marcas logs in and returns the brands ViewFlipper, and abrirMarca swipes and taps it, then
 * captures the product screen. nombres, fila and campanas read that screen through its adapter and
 * its carousel. Tests assert on the recorded requests (rutas drops image fetches), on alerts,
 * toasts and started intents, and on the system DownloadManager through its shadow (descarga). A
 * fresh server is started before every test, so no state carries over.
 */
package com.ixsatra.sf.ixsatra_android.vista;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.ixsatra.sf.ixsatra_android.Arnes;
import com.ixsatra.sf.ixsatra_android.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import servidor.Peticion;
import servidor.ServidorFalso;

/**
 * A brand's products with its campaign carousel, the like, a campaign's detail and its PDF, through the real screens
 * against the backend stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class ProductosTest {

    /**
     * Single quotes are replaced by double quotes at the end, so no value here may contain an
     * apostrophe. Brand 1 has three models of types NORMAL, SIMPLE and WEBVIEW and three
     * campaigns. Campaign 7 ended in 2001 and is the one the carousel must leave out. Brand 2 has
     * no entry under 'modelos', which the empty-brand test relies on.
     */
    static final String DATOS = ("{'demo': 'demo', 'grupos': [{'nombre': 'ACME'}, {'nombre': 'DEMO'}],"
            + "'usuarios': [{'id': 12, 'usuario': 'ana', 'password': 'a', 'grupo': 'ACME', 'marcas': [1, 2]},"
            + "{'id': 1, 'usuario': 'demo', 'grupo': 'DEMO', 'marcas': [1]}],"
            + "'marcas': [{'id': 1, 'marca': 'Marca A', 'imagen': 'https://img.example/b/1.png', 'tengoProductos': 'SI'},"
            + "{'id': 2, 'marca': 'Marca B', 'imagen': 'https://img.example/b/2.png', 'tengoProductos': 'SI'}],"
            + "'modelos': {'1': [{'id': 10, 'modelo': 'Modelo X', 'imagen': 'https://img.example/m/10.png',"
            + "'precioBase': '19.900 €', 'numeroCuotasBase': '60', 'precioCuotaBase': '299 €', 'nombreMasVendido': 'X 1.6',"
            + "'precioMasVendido': '21.500 €', 'numeroCuotasMasVendido': '48', 'precioCuotaMasVendido': '329 €',"
            + "'infoExtra': '-', 'urlPdf': 'https://img.example/pdf/x.pdf', 'tipo': 'NORMAL', 'descripcion': '-', 'urlProduct': 'null'},"
            + "{'id': 11, 'modelo': 'Modelo S', 'imagen': 'https://img.example/m/11.png', 'infoExtra': 'Solo gasolina',"
            + "'urlPdf': 'null', 'tipo': 'SIMPLE', 'descripcion': 'Un modelo sencillo', 'urlProduct': 'null'},"
            + "{'id': 12, 'modelo': 'Modelo W', 'imagen': 'https://img.example/m/12.png', 'infoExtra': '-',"
            + "'urlPdf': 'null', 'tipo': 'WEBVIEW', 'descripcion': '-', 'urlProduct': 'https://img.example/p/12.html'}]},"
            + "'campanas': {'1': [{'id': 5, 'titulo': 'Primavera', 'subtitulo': 'Solo en mayo', 'contenido': 'Descuento',"
            + "'condiciones': 'Hasta fin de existencias', 'imagen': 'https://img.example/c/5.png',"
            + "'documento': 'https://img.example/pdf/c5.pdf', 'fechaFin': '2099-12-31 23:59'},"
            + "{'id': 6, 'titulo': 'Verano', 'subtitulo': 'Julio', 'contenido': 'Regalo', 'condiciones': 'Ninguna',"
            + "'imagen': 'https://img.example/c/6.png', 'documento': 'null', 'fechaFin': '2099-12-31 23:59'},"
            + "{'id': 7, 'titulo': 'Pasada', 'imagen': 'https://img.example/c/7.png', 'fechaFin': '2001-01-01 00:00'}]},"
            + "'concesionarios': {'1': [{'idConcesionario': 3, 'nombreConcesionario': 'Centro'},"
            + "{'idConcesionario': 4, 'nombreConcesionario': 'Norte'}]}}").replace('\'', '"');

    private ServidorFalso servidor;

    @Before
    public void antes() throws Exception {
        servidor = Arnes.arrancar(DATOS);
    }

    /** Touches a view: down at x, up at hasta (the same x is a tap, 200 px less a swipe to the next). */
    static void tocar(View vista, float x, float hasta) {
        // Both events share timestamp t and y = 10, so only the x coordinates differ. (300, 100)
        // moves 200 px left, a swipe to the next item, while (100, 300) at the campaign test moves
        // back to the previous one.
        long t = SystemClock.uptimeMillis();
        vista.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 10, 0));
        vista.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, hasta, 10, 0));
    }

    /** Logs in through the login screen (no user: the demo) and returns the brands screen's pages once painted. */
    static ViewFlipper marcas(String usuario) {
        // The password is always "a", which is ana's fixture password, and the group is always
        // ACME.
        return Arnes.sesion(usuario, "a", "ACME").findViewById(R.id.viewFlipperMarcas);
    }

    /** Taps the brand at position marca of the brands screen. */
    static VistaModelosMarca abrirMarca(ViewFlipper marcas, int marca) {
        // Each swipe advances one brand, then a tap at x = 100 opens the brand shown. For example,
        // abrirMarca(marcas, 1) swipes once and opens "Marca B".
        for (int i = 0; i < marca; i++) {
            tocar(marcas, 300, 100);
        }
        tocar(marcas, 100, 100);
        return Arnes.siguiente(VistaModelosMarca.class);
    }

    /** The product names the list shows, once it has some. */
    static List<String> nombres(VistaModelosMarca vista) {
        ListView lista = vista.findViewById(R.id.listaModelosMarca);
        // Only the adapter is awaited. Rows are built through fila, so the ListView does not need
        // to have laid them out.
        Arnes.esperar(() -> lista.getAdapter() != null);
        List<String> nombres = new ArrayList<>();
        for (int i = 0; i < lista.getAdapter().getCount(); i++) {
            nombres.add(((TextView) fila(vista, i).findViewById(R.id.nombreModelo)).getText().toString());
        }
        return nombres;
    }

    /** Row i of the product list, as its adapter draws it now. */
    static View fila(VistaModelosMarca vista, int i) {
        ListView lista = vista.findViewById(R.id.listaModelosMarca);
        // Passing a null convertView builds a fresh row on each call, so repeated calls see the
        // adapter's current state, such as a like that was just toggled.
        return lista.getAdapter().getView(i, null, lista);
    }

    /** The campaign titles of the carousel. */
    static List<String> campanas(VistaModelosMarca vista) {
        ViewFlipper flipper = vista.findViewById(R.id.viewFlipperModelosCampana);
        List<String> titulos = new ArrayList<>();
        for (int i = 0; i < flipper.getChildCount(); i++) {
            // Children are read in index order, so the list follows the carousel's order.
            titulos.add(((TextView) flipper.getChildAt(i).findViewById(R.id.tituloCampanaModelosMarcas)).getText().toString());
        }
        return titulos;
    }

    private static String rutas(ServidorFalso servidor) {
        // Image fetches ending in .png are dropped, leaving the API calls in the order they were
        // made, as "METHOD path" joined by ", ".
        return servidor.peticiones().stream().filter(p -> !p.ruta.endsWith(".png")).map(p -> p.metodo + " " + p.ruta)
                .collect(Collectors.joining(", "));
    }

    private static boolean meGusta(View fila) {
        // The row counts as liked when its button background was created from the "on" drawable
        // resource.
        return shadowOf(fila.findViewById(R.id.botonMeGustaModelo).getBackground()).getCreatedFromResId()
                == R.drawable.boton_megusta_modelos_on;
    }

    @Test
    public void losProductosDeLaMarcaLleganConSusCampanas() {
        VistaModelosMarca vista = abrirMarca(marcas("ana"), 0);
        assertEquals(Arrays.asList("Modelo X", "Modelo S", "Modelo W"), nombres(vista));
        assertEquals(Arrays.asList("Primavera", "Verano"), campanas(vista));
        assertEquals("Marca A", ((TextView) vista.findViewById(R.id.tituloMarcaModelos)).getText().toString());
        // The first products request carries brand id 1 in its path, the catalogue host and a
        // bearer token.
        Peticion peticion = servidor.peticiones().stream().filter(p -> p.ruta.endsWith("/modelos/obtiene")).findFirst().get();
        assertEquals("/api/v1/cars/1/modelos/obtiene", peticion.ruta);
        assertEquals("services.catalogo-coches.example", peticion.host);
        assertTrue(peticion.cabecera("Authorization").startsWith("Bearer "));
    }

    @Test
    public void sinRedSeVenLosProductosGuardadosYSinEllosUnaAlerta() throws Exception {
        ViewFlipper marcas = marcas("ana");
        // The network is cut only after login has painted the brands, so this first opening has
        // nothing cached and ends in the no-data alert.
        Arnes.sinRed();
        VistaModelosMarca vista = abrirMarca(marcas, 0);
        assertEquals(vista.getString(R.string.titulo_alerta_sin_datos_cacheados), Arnes.aceptarAlerta());
        Arnes.esperar(vista::isFinishing);
        Arnes.conRed();
        // Opening the screen again with the network on, and waiting for its names, fills what the
        // offline opening below then shows.
        nombres(Arnes.abrir(VistaModelosMarca.class));
        Arnes.sinRed();
        VistaModelosMarca guardada = Arnes.abrir(VistaModelosMarca.class);
        assertEquals(Arrays.asList("Modelo X", "Modelo S", "Modelo W"), nombres(guardada));
        assertEquals(Arrays.asList("Primavera", "Verano"), campanas(guardada));
        // The toast is posted asynchronously, so the test waits for it before comparing its text.
        Arnes.esperar(() -> ShadowToast.getLatestToast() != null);
        assertEquals(guardada.getString(R.string.texto_mensaje_toast_datos_locales), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void unaMarcaSinProductosAvisaYCierra() {
        // Index 1 is "Marca B", which has no models, so the empty-data alert appears and the
        // screen closes.
        VistaModelosMarca vista = abrirMarca(marcas("ana"), 1);
        assertEquals(vista.getString(R.string.titulo_alerta_sin_datos_cacheados_vacio), Arnes.aceptarAlerta());
        Arnes.esperar(vista::isFinishing);
    }

    @Test
    public void unTokenCaducadoSeRenuevaYSinRenovarloAvisa() throws Exception {
        ViewFlipper marcas = marcas("ana");
        // The tokens expire before the brand is opened, yet the list still arrives with all three
        // products.
        servidor.estado().caducarTokens();
        assertEquals(3, nombres(abrirMarca(marcas, 0)).size());
        // Volley itself sends the request twice before it reports the 401
        assertEquals("GET /api/v1/cars/1/modelos/obtiene, GET /api/v1/cars/1/modelos/obtiene, POST /oauth/v2/token, "
                + "GET /api/v1/cars/1/modelos/obtiene", rutas(servidor).substring(rutas(servidor).indexOf("GET /api/v1/cars/1/")));
        // The last POST is the refresh, and it sends grant_type refresh_token.
        assertEquals("refresh_token", servidor.peticiones().stream().filter(p -> p.metodo.equals("POST"))
                .reduce((a, b) -> b).get().parametros().get("grant_type"));

        // A second server is started from the same data with ServidorFalso.arrancar instead of
        // Arnes. Opening the product screen then ends in the no-response alert, and the screen
        // closes.
        servidor = ServidorFalso.arrancar(DATOS);
        VistaModelosMarca vista = Arnes.abrir(VistaModelosMarca.class);
        assertEquals(vista.getString(R.string.texto_error_volley_no_responde), Arnes.aceptarAlerta());
        Arnes.esperar(vista::isFinishing);
    }

    @Test
    public void unMeGustaCambiaYSeGuarda() {
        VistaModelosMarca vista = abrirMarca(marcas("ana"), 0);
        nombres(vista);
        // Row 1, "Modelo S", starts unliked, and the click turns it on asynchronously.
        assertFalse(meGusta(fila(vista, 1)));
        fila(vista, 1).findViewById(R.id.botonMeGustaModelo).performClick();
        Arnes.esperar(() -> meGusta(fila(vista, 1)));
        vista.finish();

        // A new product screen shows row 1 still liked and row 0 not, so the like is kept per
        // product. Clicking again turns it off.
        VistaModelosMarca otra = Arnes.abrir(VistaModelosMarca.class);
        nombres(otra);
        assertTrue(meGusta(fila(otra, 1)));
        assertFalse(meGusta(fila(otra, 0)));
        fila(otra, 1).findViewById(R.id.botonMeGustaModelo).performClick();
        Arnes.esperar(() -> !meGusta(fila(otra, 1)));
    }

    /** The PDF request the app enqueued last with the system's DownloadManager (null: none), after waiting for it. */
    static DownloadManager.Request descarga(int cuantas) {
        DownloadManager descargas = RuntimeEnvironment.getApplication().getSystemService(DownloadManager.class);
        // The test waits until exactly cuantas requests are queued. If a second request were
        // queued, the count would stay at 2 and this condition would never hold.
        Arnes.esperar(() -> shadowOf(descargas).getRequestCount() == cuantas);
        // The last request is at index cuantas - 1, so descarga(1) returns the only one.
        return cuantas == 0 ? null : shadowOf(descargas).getRequest(cuantas - 1);
    }

    @Test
    public void unaCampanaMuestraSuDetalleYSuPdfSeDescargaYSeAbre() throws Exception {
        VistaModelosMarca vista = abrirMarca(marcas("ana"), 0);
        nombres(vista);
        ViewFlipper carrusel = vista.findViewById(R.id.viewFlipperModelosCampana);
        // One swipe moves to the second campaign, "Verano", and the tap opens its detail.
        tocar(carrusel, 300, 100);
        tocar(carrusel, 100, 100);
        VistaDestalleCampana verano = Arnes.siguiente(VistaDestalleCampana.class);
        // Texts 1 to 4 are title, subtitle, content and conditions. The button is hidden because
        // Verano's documento is 'null'.
        assertEquals(Arrays.asList("Verano", "Julio", "Regalo", "Ninguna"), Arnes.textos(verano).subList(1, 5));
        assertFalse(verano.findViewById(R.id.botonAtrasCampana).isShown());

        // A swipe back with x rising returns to "Primavera", whose document is c5.pdf.
        tocar(carrusel, 100, 300);
        tocar(carrusel, 100, 100);
        VistaDestalleCampana primavera = Arnes.siguiente(VistaDestalleCampana.class);
        assertEquals(Arrays.asList("Primavera", "Solo en mayo", "Descuento", "Hasta fin de existencias"),
                Arnes.textos(primavera).subList(1, 5));
        primavera.findViewById(R.id.botonAtrasCampana).performClick();
        // Pressing the button queued one download whose title joins "Ixsatra_", the campaign title
        // and the file name: "Ixsatra_Primavera_c5.pdf".
        ShadowDownloadManager.ShadowRequest pedida = shadowOf(descarga(1));
        assertEquals("https://img.example/pdf/c5.pdf", pedida.getUri().toString());
        assertEquals("Ixsatra_Primavera_c5.pdf", pedida.getTitle().toString());
        File pdf = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS),
                "Ixsatra_Primavera_c5.pdf");
        assertEquals(Uri.fromFile(pdf), pedida.getDestination());
        // The download-complete broadcast makes the app start a viewer for the saved file, with
        // action VIEW and type application/pdf.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        Intent visor = Arnes.iniciada();
        assertEquals(Intent.ACTION_VIEW, visor.getAction());
        assertEquals(Uri.fromFile(pdf), visor.getData());
        assertEquals("application/pdf", visor.getType());

        // Ya descargado se abre sin descargarlo otra vez; sin red y sin descargar, un aviso
        assertTrue(pdf.createNewFile());
        // Because the file already exists, pressing the button opens it again directly.
        primavera.findViewById(R.id.botonAtrasCampana).performClick();
        assertEquals(Uri.fromFile(pdf), Arnes.iniciada().getData());
        assertTrue(pdf.delete());
        // A null active network means offline. With the file deleted, the button only shows the
        // toast.
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        primavera.findViewById(R.id.botonAtrasCampana).performClick();
        assertEquals(primavera.getString(R.string.texto_necesita_internet_para_descarga_pdf), ShadowToast.getTextOfLatestToast());
        // The count must still be 1, so neither later press queued a second download.
        descarga(1);
    }
}
