/*
 * Drives the product screens through Arnes and the helpers of ProductosTest. Each test starts the
 * harness with ProductosTest.DATOS, logs in as "ana" or enters the demo, opens the first brand's
 * products and taps a product picture to open its VistaDetallesModelo. It then checks the texts
 * shown for each product type, the PDF download, which share buttons are enabled and the intents
 * they start, and the weengéalo form. One test adds WhatsApp and the Facebook app's activity,
 * intent filter and version provider so that both buttons become usable.
 */
package com.ixsatra.sf.ixsatra_android.vista;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.widget.Spinner;
import android.widget.TextView;

import com.ixsatra.sf.ixsatra_android.Arnes;
import com.ixsatra.sf.ixsatra_android.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowPackageManager;

import java.util.Arrays;
import java.util.List;

/**
 * A product's detail for each type, its PDF, the share buttons (WhatsApp, e-mail, the real Facebook SDK, Twitter,
 * Google+), the demo session without sharing and "weengéalo", through the real screens against the backend stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class DetalleProductoTest {

    @Before
    public void antes() throws Exception {
        // Uses the same data as ProductosTest, so the products, prices and dealers asserted here
        // come from there.
        Arnes.arrancar(ProductosTest.DATOS);
    }

    /** Logs in (null: the demo) and opens the first brand's products. */
    private static VistaModelosMarca productos(String usuario) {
        // Logs in with the given user and opens brand 0; nombres is called for the list of
        // products, and its return value is not used here.
        VistaModelosMarca productos = ProductosTest.abrirMarca(ProductosTest.marcas(usuario), 0);
        ProductosTest.nombres(productos);
        return productos;
    }

    /** Taps the picture of product i and opens its detail. */
    private static VistaDetallesModelo detalle(VistaModelosMarca productos, int i) {
        // Tapping the product picture starts the detail screen, and Arnes.siguiente returns it as
        // a VistaDetallesModelo.
        ProductosTest.fila(productos, i).findViewById(R.id.imagenFondoModelo).performClick();
        return Arnes.siguiente(VistaDetallesModelo.class);
    }

    /** The texts of the given views, null for those not shown. */
    private static List<String> textos(VistaDetallesModelo vista, int... ids) {
        String[] textos = new String[ids.length];
        for (int i = 0; i < ids.length; i++) {
            View v = vista.findViewById(ids[i]);
            // A view that is not shown gives null, so hidden fields can be asserted as null in the
            // expected list.
            textos[i] = v.isShown() ? ((TextView) v).getText().toString() : null;
        }
        return Arrays.asList(textos);
    }

    @Test
    public void cadaTipoDeProductoMuestraLoSuyo() {
        VistaModelosMarca productos = productos("ana");
        VistaDetallesModelo normal = detalle(productos, 0);
        // The first product shows the standard and best-selling prices with their installment
        // counts and amounts, and hides the description and extra info.
        assertEquals(Arrays.asList("Modelo X", "Marca A", "19.900 €", "60", "299 €", "X 1.6", "21.500 €", "48", "329 €", null,
                null), textos(normal, R.id.nombreModeloDetalles, R.id.marcaModeloDetalles, R.id.precioEstandar,
                R.id.numeroCuotasEstandar, R.id.precioCuotaEstandar, R.id.nombreMasVendido, R.id.precioMasVendido,
                R.id.numeroCuotasMasVendido, R.id.precioCuotaMasVendido, R.id.textViewDescripcion, R.id.textViewInfoExtra));
        normal.findViewById(R.id.buttonPdfProduct).performClick();
        // The PDF button queues one download, whose title joins the app prefix with the product
        // name.
        assertEquals("Ixsatra_IXSATRA_Modelo X_x.pdf", shadowOf(ProductosTest.descarga(1)).getTitle().toString());

        VistaDetallesModelo simple = detalle(productos, 1);
        // The second product shows no price, but shows its description and extra text, and hides
        // the PDF block.
        assertEquals(Arrays.asList("Modelo S", null, "Un modelo sencillo", "Solo gasolina"), textos(simple,
                R.id.nombreModeloDetalles, R.id.precioEstandar, R.id.textViewDescripcion, R.id.textViewInfoExtra));
        assertFalse(simple.findViewById(R.id.layoutPdfProducto).isShown());

        // The third product is shown as a web page loaded from its own address.
        WebView web = detalle(productos, 2).findViewById(R.id.wvDetailProduct);
        assertTrue(web.isShown());
        assertEquals("https://img.example/p/12.html", shadowOf(web).getLastLoadedUrl());
    }

    /** Presses a share button and returns the intent it starts. */
    private static Intent compartir(VistaDetallesModelo vista, int boton) {
        // The button is asserted enabled first, so a disabled button fails here instead of
        // silently starting nothing.
        assertTrue(vista.findViewById(boton).isEnabled());
        vista.findViewById(boton).performClick();
        // Arnes.iniciada returns the intent the click started.
        return Arnes.iniciada();
    }

    @Test
    public void seCompartePorCorreoTwitterYGooglePlusPeroSinLasAppsNiPorWhatsAppNiPorFacebook() {
        VistaDetallesModelo vista = detalle(productos("ana"), 0);
        // The expected share text is built from the string resources. Mail sends it as is, Twitter
        // sends it with "." added and URL-encoded, and Google+ sends it with the product image
        // address appended.
        String texto = "Marca A: Modelo X.\n" + vista.getString(R.string.texto_desde) + ": 19.900 €.\n60 "
                + vista.getString(R.string.texto_cuotas) + " - 299 €.\n\n" + vista.getString(R.string.texto_mas_vendido)
                + ": X 1.6.\n21.500 €.\n48 " + vista.getString(R.string.texto_cuotas) + " - 329 €.\n\n "
                + vista.getString(R.string.info_por_ixsatra);
        Intent correo = compartir(vista, R.id.botonCorreoDetallesModelo);
        assertEquals(Intent.ACTION_SENDTO, correo.getAction());
        assertEquals("mailto", correo.getData().getScheme());
        assertEquals("IXSATRA. Marca A: Modelo X", correo.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals(texto, correo.getStringExtra(Intent.EXTRA_TEXT));
        Intent twitter = compartir(vista, R.id.botonTwitterDetallesModelo);
        assertEquals(Uri.parse("https://twitter.com/intent/tweet?text=" + Uri.encode(texto + ".")), twitter.getData());
        Intent google = compartir(vista, R.id.botonGooglePlusDetallesModelo);
        assertEquals(Intent.ACTION_SEND, google.getAction());
        assertEquals(texto + " https://img.example/m/10.png", google.getStringExtra(Intent.EXTRA_TEXT));

        // Without WhatsApp installed its button is disabled. Without the Facebook app the Facebook
        // button shows an alert with the share title instead of an intent.
        assertFalse(vista.findViewById(R.id.botonWhatsAppNotificaciones).isEnabled());
        vista.findViewById(R.id.botonFacebookDetallesModelo).performClick();
        assertEquals(vista.getString(R.string.titulo_alerta_compartir_facebook), Arnes.tituloAlerta());
    }

    @Test
    public void conLasAppsSeCompartePorWhatsAppYFacebook() {
        ShadowPackageManager paquetes = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        // Registering the package name is enough for the screen to enable the WhatsApp button.
        paquetes.addPackage("com.whatsapp");
        // Facebook: its platform activity and its versions provider, on a debug emulator (the SDK then skips the
        // app's signature check)
        ShadowBuild.setBrand("generic");
        // Marks the app debuggable; together with the "generic" brand set just above this is the
        // debug-emulator case the comment describes.
        RuntimeEnvironment.getApplication().getApplicationInfo().flags |= ApplicationInfo.FLAG_DEBUGGABLE;
        ComponentName plataforma = new ComponentName("com.facebook.katana", "com.facebook.katana.Plataforma");
        paquetes.addActivityIfNotPresent(plataforma);
        IntentFilter filtro = new IntentFilter("com.facebook.platform.PLATFORM_ACTIVITY");
        filtro.addCategory(Intent.CATEGORY_DEFAULT);
        // The Facebook activity answers the platform action in the default category, so an intent
        // for that action resolves to it.
        paquetes.addIntentFilterForActivity(plataforma, filtro);
        // The fake provider is registered under the Facebook app's provider authority, so the
        // SDK's version query reaches it.
        ShadowContentResolver.registerProviderInternal("com.facebook.katana.provider.PlatformProvider", new Versiones());

        // The second product has no prices, so its share text is just the name line and the info
        // line.
        VistaDetallesModelo vista = detalle(productos("ana"), 1);
        String texto = "Marca A: Modelo S.\n\n " + vista.getString(R.string.info_por_ixsatra);
        Intent whatsapp = compartir(vista, R.id.botonWhatsAppNotificaciones);
        assertEquals("com.whatsapp", whatsapp.getPackage());
        assertEquals(texto, whatsapp.getStringExtra(Intent.EXTRA_TEXT));
        Intent facebook = compartir(vista, R.id.botonFacebookDetallesModelo);
        assertEquals("com.facebook.platform.PLATFORM_ACTIVITY", facebook.getAction());
        assertEquals("com.facebook.katana", facebook.getPackage());
    }

    /** The Facebook app's provider of the protocol versions it supports. */
    public static class Versiones extends ContentProvider {
        @Override
        public boolean onCreate() {
            // Returning true reports the provider as created.
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] columnas, String seleccion, String[] argumentos, String orden) {
            // Every query gets the same two-row "version" cursor, whatever the URI, selection or
            // order given.
            MatrixCursor versiones = new MatrixCursor(new String[]{"version"});
            versiones.addRow(new Object[]{20130618});
            versiones.addRow(new Object[]{20141218});
            return versiones;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues valores) {
            return null;
        }

        @Override
        public int delete(Uri uri, String seleccion, String[] argumentos) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues valores, String seleccion, String[] argumentos) {
            return 0;
        }
    }

    @Test
    public void laDemoNoComparte() {
        // A null user opens the demo session.
        VistaDetallesModelo vista = detalle(productos(null), 0);
        for (int boton : new int[]{R.id.botonCorreoDetallesModelo, R.id.botonFacebookDetallesModelo,
                R.id.botonTwitterDetallesModelo, R.id.botonGooglePlusDetallesModelo}) {
            // In the demo the mail, Facebook, Twitter and Google+ buttons are all disabled.
            assertFalse(vista.findViewById(boton).isEnabled());
        }
    }

    @Test
    public void weengealoAbreElFormularioDelProductoConLosConcesionariosDeLaMarca() {
        VistaDetallesModelo vista = detalle(productos("ana"), 0);
        // Weengéalo opens the send form, which must show the product as "Marca A - Modelo X" and
        // list the brand's dealers "Centro" and "Norte" in its spinner.
        vista.findViewById(R.id.botonWeengealoDetallesModelo).performClick();
        VistaEnvioDatosCliente envio = Arnes.siguiente(VistaEnvioDatosCliente.class);
        assertTrue(Arnes.textos(envio).contains("Marca A - Modelo X"));
        Spinner concesionarios = envio.findViewById(R.id.spinnerConcesionarioDeseadoEnviarDatos);
        assertEquals(Arrays.asList("Centro", "Norte"), Arrays.asList(concesionarios.getAdapter().getItem(0),
                concesionarios.getAdapter().getItem(1)));
    }
}
