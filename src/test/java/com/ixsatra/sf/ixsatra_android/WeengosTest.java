/*
 * Drives the weengo screens under Robolectric against a ServidorFalso seeded with DATOS, and
 * checks what the screens show, the requests the server recorded and the weengos it stored.
 * formulario loads brand 1's products into the Modelo singleton, sets the AppMediador static
 * fields, opens VistaDetallesModelo and taps "weengéalo" to get the form's intent. The sending
 * tests then fill and submit that form through enviar. The list tests reach VistaMensajesEnviados
 * through item 6 of the brands screen's side menu and read its rows through freshly built adapter
 * views. Connection loss comes from Arnes.sinRed and conRed, and token expiry from caducarTokens.
 */
package com.ixsatra.sf.ixsatra_android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.ixsatra.sf.ixsatra_android.modelo.DatosUsuario;
import com.ixsatra.sf.ixsatra_android.modelo.IModelo;
import com.ixsatra.sf.ixsatra_android.modelo.Modelo;
import com.ixsatra.sf.ixsatra_android.vista.VistaDetalleMensaje;
import com.ixsatra.sf.ixsatra_android.vista.VistaDetallesModelo;
import com.ixsatra.sf.ixsatra_android.vista.VistaEnvioDatosCliente;
import com.ixsatra.sf.ixsatra_android.vista.VistaMarcas;
import com.ixsatra.sf.ixsatra_android.vista.VistaMensajesEnviados;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import servidor.Peticion;
import servidor.ServidorFalso;

/**
 * Weengos: the client data form of a product ("weengéalo") with its checks, the send that stores a new weengo of the
 * user and shares its activation link, the weengo kept without connection and sent when the brands are shown, the
 * list of my weengos with its filters, and a weengo's detail (read mark, comments, sold picture).
 */
@RunWith(RobolectricTestRunner.class)
public class WeengosTest {

    /**
     * Ana owns weengos 100 and 101 and Luis owns 102, so Ana's lists show only two rows. Only 100
     * has a comment and newComments set, only 101 has a sold picture, and brand 1 has two dealers,
     * Centro and Norte.
     */
    private static final String DATOS = """
            {"grupos": [{"nombre": "ACME", "empresas": [{"id": 1, "razon_social": "Acme Motor"}]}],
             "usuarios": [{"id": 12, "usuario": "ana", "password": "ana123", "grupo": "ACME", "idEmpresa": 1,
                           "nombre": "Ana", "apellido1": "Gil", "urlImagen": "null"},
                          {"id": 13, "usuario": "luis", "password": "luis123", "grupo": "ACME", "idEmpresa": 1}],
             "marcas": [{"id": 1, "marca": "Marca A", "imagen": "https://img.example/b/1.png", "tengoProductos": "SI"}],
             "modelos": {"1": [{"id": 10, "modelo": "Modelo X", "imagen": "https://img.example/m/10.png",
                                "tipo": "SIMPLE", "descripcion": "-", "infoExtra": "-", "urlPdf": "null"},
                               {"id": 30, "modelo": "Modelo Z", "imagen": "https://img.example/m/30.png",
                                "tipo": "SIMPLE", "descripcion": "-", "infoExtra": "-", "urlPdf": "null"}]},
             "concesionarios": {"1": [{"idConcesionario": 3, "nombreConcesionario": "Centro"},
                                      {"idConcesionario": 4, "nombreConcesionario": "Norte"}]},
             "weengos": [
               {"id": 100, "idUsuario": 12, "idIxsatra": "IX-000100", "nombre": "Juan Pérez",
                "nombreApellidos": "Juan Pérez", "modelo": "Modelo X", "idModelo": 10, "estado": 2,
                "telefonoMovil": "+34600111222", "telefonoFijo": "null", "concesionario": "Centro", "newComments": "true",
                "comentarios": [{"id": 1, "created_at": "2016-03-01T10:00:00+0100", "message": "Llamado", "type": "NEW"}]},
               {"id": 101, "idUsuario": 12, "idIxsatra": "IX-000101", "nombre": "Eva Ruiz", "nombreApellidos": "Eva Ruiz",
                "modelo": "Modelo Z", "idModelo": 30, "estado": 1, "telefonoMovil": "+34611000000",
                "soldImage": "https://img.example/v/101.png"},
               {"id": 102, "idUsuario": 13, "idIxsatra": "IX-000102", "nombre": "Otro", "nombreApellidos": "Otro",
                "modelo": "Modelo X", "idModelo": 10, "estado": 2, "telefonoMovil": "+34699000000"}]}""";

    /**
     * Reassigned before every test by antes.
     */
    private ServidorFalso servidor;

    @Before
    public void antes() throws Exception {
        // Seeds the server with DATOS.
        servidor = Arnes.arrancar(DATOS);
    }

    @Test
    public void enviaLosDatosDelClienteYCompartirElEnlace() throws Exception {
        entrar();
        ActivityController<VistaEnvioDatosCliente> controlador = formulario();
        VistaEnvioDatosCliente form = controlador.get();
        // Dealer position 1 is "Norte", the second dealer of brand 1, as loaded by formulario.
        Spinner concesionarios = form.findViewById(R.id.spinnerConcesionarioDeseadoEnviarDatos);
        assertEquals("Norte", concesionarios.getItemAtPosition(1));
        concesionarios.setSelection(1);
        enviar(form, "Rosa Díaz", "+34", "622333444", "+34", "910000000", "rosa@cliente.example");
        // A successful send shows an alert titled with the app's name. Waiting for that title
        // keeps the test from reading the server before the answer arrives.
        Arnes.esperar(() -> form.getString(R.string.app_name).equals(Arnes.tituloAlerta()));

        Peticion envio = peticiones("/api/v1/cars/ixsatra").get(0);
        assertEquals("services.app.example", envio.host);
        // The mobile number is sent as prefix plus number joined together: "+34" and "622333444"
        // give "+34622333444".
        assertEquals("+34622333444", envio.parametros().get("telefonoMovil"));
        // The server stores the new weengo under Ana's id 12, with the chosen dealer and the
        // product opened in formulario.
        JSONObject weengo = servidor.estado().buscar("weengos", "telefonoMovil", "+34622333444").get(0);
        assertEquals(12, weengo.getInt("idUsuario"));
        assertEquals("Norte", weengo.getString("concesionario"));
        assertEquals("Modelo X", weengo.getString("modelo"));
        // Ana had 2 weengos in DATOS, so the new one makes 3 in the user data the app keeps.
        assertEquals(3, misWeengos());

        Arnes.aceptarAlerta();
        Intent sms = Arnes.iniciada();
        // The SMS is addressed to the number without its prefix.
        assertEquals("smsto:622333444", sms.getDataString());
        // The message ends with the activation path of the idIxsatra the server gave the new
        // weengo.
        assertTrue(sms.getStringExtra("sms_body").endsWith("activate/" + weengo.getString("idIxsatra")));
        // Pausing and resuming, as on coming back from the SMS app, makes the form show its
        // waiting notice. Accepting it finishes both the form and the product screen.
        controlador.pause().resume();
        assertEquals(form.getString(R.string.weengear_lopd_waiting), Arnes.aceptarAlerta());
        Arnes.esperar(form::isFinishing);
        assertTrue(((VistaDetallesModelo) AppMediador.getInstance().getVistaDetallesModelo()).isFinishing());
    }

    @Test
    public void elFormularioAvisaDeLosDatosQueFaltan() throws Exception {
        entrar();
        VistaEnvioDatosCliente form = formulario().get();
        // Each call checks one field and shows that check's alert at once. Here the prefix "34a"
        // contains a letter.
        assertEquals(form.getString(R.string.alert_invalid_prefix_text),
                enviar(form, "Juan Pérez", "34a", "600111222", "", "", ""));
        // A landline number without its prefix has its own alert.
        assertEquals(form.getString(R.string.alert_invalid_prefix_home_text),
                enviar(form, "Juan Pérez", "+34", "600111222", "", "910000000", ""));
        // A one-letter name counts as an empty field.
        assertEquals(form.getString(R.string.alerta_titulo_enviar_datos_campos_vacios),
                enviar(form, "J", "+34", "600111222", "", "", ""));
        // So does a mobile number made of letters.
        assertEquals(form.getString(R.string.alerta_titulo_enviar_datos_campos_vacios),
                enviar(form, "Juan Pérez", "+34", "abc", "", "", ""));
        // "juan@cliente", with no dot after the @, fails the e-mail check.
        assertEquals(form.getString(R.string.alerta_titulo_enviar_datos_correo_mal),
                enviar(form, "Juan Pérez", "+34", "600111222", "", "", "juan@cliente"));
        // After failed checks the button stays enabled, so the user can correct the fields and
        // send again.
        assertTrue(form.findViewById(R.id.botonEnviarDatosCliente).isEnabled());
        assertTrue(peticiones("/api/v1/cars/ixsatra").isEmpty());
    }

    @Test
    public void unClienteYaEnviadoConElTokenCaducado() throws Exception {
        entrar();
        VistaEnvioDatosCliente form = formulario().get();
        servidor.estado().caducarTokens();
        // Juan's number already belongs to weengo 100, so the server must not add another weengo.
        enviar(form, "Juan Pérez", "+34", "600111222", "", "", "");
        Arnes.esperar(() -> form.getString(R.string.app_name).equals(Arnes.tituloAlerta()));
        // The refused send is repeated once after the renewal, which makes two requests to the
        // same path.
        assertEquals(2, peticiones("/api/v1/cars/ixsatra").size());
        // Index 1 is the renewal. Index 0 is the earlier request on the same token path.
        assertEquals("refresh_token", peticiones("/oauth/v2/token").get(1).parametros().get("grant_type"));
        // The server still holds 3 weengos and Ana still has 2, so sending an existing client adds
        // nothing.
        assertEquals(3, servidor.estado().lista("weengos").length());
        assertEquals(2, misWeengos());

        // The neutral button shares the link instead of texting it.
        Arnes.alerta().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        Intent compartir = Arnes.iniciada();
        assertEquals(Intent.ACTION_SEND, compartir.getAction());
        // The shared link is the existing weengo's, IX-000100, not a new one.
        assertTrue(compartir.getStringExtra(Intent.EXTRA_TEXT).endsWith("activate/IX-000100"));
    }

    @Test
    public void sinConexionSeGuardaYSeEnviaAlVerLasMarcasUnaVezAunqueSeGuardeDosVeces() throws Exception {
        entrar();
        IModelo modelo = AppMediador.getInstance().getModelo();
        // The same client is sent twice without connection, to show that two stored copies still
        // reach the server as a single weengo.
        for (int vez = 0; vez < 2; vez++) {
            VistaEnvioDatosCliente form = formulario().get();
            Arnes.sinRed();
            enviar(form, "Rosa Díaz", "+34", "622333444", "", "", "");
            Arnes.esperar(() -> Arnes.alerta() != null);
            AlertDialog primera = Arnes.alerta();
            assertEquals(form.getString(R.string.mensaje_alerta_cacheo_ixsatra), Arnes.tituloAlerta());
            // The first item of the offline alert leads to a second alert. Item 1 of that second
            // alert closes the form.
            shadowOf(primera).clickOnItem(0);
            Arnes.esperar(() -> Arnes.alerta() != null && Arnes.alerta() != primera);
            shadowOf(Arnes.alerta()).clickOnItem(1);
            assertTrue(form.isFinishing());
            // The connection comes back only after both copies are kept, so nothing can be sent
            // early.
            Arnes.conRed();
        }
        // Both copies wait locally while the server still holds its 3 weengos.
        assertEquals(2, modelo.contarWeengosPendiente());
        assertEquals(3, servidor.estado().lista("weengos").length());

        // Showing the brands screen is what sends the pending weengos.
        Arnes.abrir(VistaMarcas.class);
        Arnes.esperar(() -> modelo.contarWeengosPendiente() == 0);
        List<Peticion> envios = peticiones("/api/v1/cars/ixsatra");
        // Both stored copies go out as requests, and the second carries the client's name.
        assertEquals(2, envios.size());
        assertEquals("services.backend.example", envios.get(0).host);
        assertEquals("Rosa Díaz", envios.get(1).parametros().get("nombreCliente"));
        // The server ends with 4 weengos, one more than in DATOS, so the repeated copy adds none.
        assertEquals(4, servidor.estado().lista("weengos").length());
    }

    @Test
    public void misWeengosSeFiltranPorModeloYNombre() throws Exception {
        VistaMensajesEnviados lista = misWeengosDesdeElMenu(entrar());
        // The list makes two requests whose paths hold "weengos", in this order: /api/v1/weengos
        // first, then the user's list.
        assertEquals(List.of("/api/v1/weengos", "/api/v1/users/0/weengos/0/mis"),
                servidor.peticiones().stream().map(p -> p.ruta).filter(r -> r.contains("weengos")).toList());
        // Luis's weengo 102 is left out, and Ana's two rows come in this order.
        assertEquals(List.of("Eva Ruiz", "Juan Pérez"), filas(lista));
        Spinner modelos = lista.findViewById(R.id.spinnerModelosMisWeengos);
        // The filter spinner has 3 entries, and position 2 selects "Modelo Z".
        assertEquals(3, modelos.getCount());
        modelos.setSelection(2);
        // Filtering can finish after setSelection returns, so the test waits for the row count to
        // change.
        Arnes.esperar(() -> filas(lista).size() == 1);
        assertEquals("Modelo Z", modelos.getSelectedItem());
        assertEquals(List.of("Eva Ruiz"), filas(lista));
        modelos.setSelection(0);
        Arnes.esperar(() -> filas(lista).size() == 2);
        // Position 0 brings back both rows. The search then keeps only the names that match.
        assertEquals(List.of("Juan Pérez"), buscar(lista, "juan"));
        buscar(lista, "nadie");
        // A search that matches nobody shows an alert titled titulo_alerta_mis_weengos.
        assertEquals(lista.getString(R.string.titulo_alerta_mis_weengos), Arnes.tituloAlerta());
    }

    @Test
    public void conElTokenCaducadoSeRenuevaYSeRepiteLaPeticionRechazada() throws Exception {
        VistaMarcas marcas = entrar();
        servidor.estado().caducarTokens();
        VistaMensajesEnviados lista = misWeengosDesdeElMenu(marcas);
        // Volley sends a refused request twice, then the refresh; the list is asked for again with the new token
        assertEquals(List.of("/api/v1/weengos", "/api/v1/weengos", "/oauth/v2/token", "/api/v1/weengos",
                "/api/v1/users/0/weengos/0/mis"), servidor.peticiones().stream().map(p -> p.ruta)
                .filter(r -> r.contains("weengos") || r.contains("token")).skip(1).toList());
        assertEquals(List.of("Eva Ruiz", "Juan Pérez"), filas(lista));
    }

    @Test
    public void sinConexionSeVeLoGuardado() throws Exception {
        VistaMarcas marcas = entrar();
        ListView menu = marcas.findViewById(R.id.menuLateral);
        Arnes.sinRed();
        // Position 6 of the side menu opens the weengos list. Without connection and with nothing
        // kept yet, the list shows its no-cached-data alert.
        menu.performItemClick(null, 6, 6);
        VistaMensajesEnviados lista = Arnes.siguiente(VistaMensajesEnviados.class);
        assertEquals(lista.getString(R.string.titulo_alerta_sin_datos_cacheados), Arnes.cerrarAlerta());
        Arnes.conRed();
        // One visit with connection fills the local copy that the next offline visit shows.
        misWeengosDesdeElMenu(marcas);
        Arnes.sinRed();
        lista = misWeengosDesdeElMenu(marcas);
        assertEquals(List.of("Eva Ruiz", "Juan Pérez"), filas(lista));
        Arnes.esperar(() -> ShadowToast.getTextOfLatestToast() != null);
        // Rows taken from the local copy come with a toast saying the data is local.
        assertEquals(lista.getString(R.string.texto_mensaje_toast_datos_locales), ShadowToast.getTextOfLatestToast());

        ((ListView) lista.findViewById(R.id.listaMisWeengos)).performItemClick(null, 1, 100);
        VistaDetalleMensaje detalle = Arnes.siguiente(VistaDetalleMensaje.class);
        // The detail shows the fields kept locally. Then its own request fails and it shows the
        // no-response alert.
        assertTrue(Arnes.textos(detalle).containsAll(List.of("Modelo X", "IX-000100", "Juan Pérez", "+34600111222")));
        assertEquals(detalle.getString(R.string.texto_error_volley_no_responde), Arnes.cerrarAlerta());
    }

    @Test
    public void abrirUnoConComentariosNuevosLoMarcaLeidoYSeRefresca() throws Exception {
        VistaMensajesEnviados lista = misWeengosDesdeElMenu(entrar());
        JSONObject juan = servidor.estado().buscar("weengos", "id", 100).get(0);
        // The second comment is added on the server after the list has loaded, so it can only
        // appear if the detail asks again.
        juan.getJSONArray("comentarios").put(new JSONObject().put("id", 2).put("message", "Pasará el lunes")
                .put("created_at", "2016-03-02T09:00:00+0100").put("type", "NEW"));
        ListView filas = lista.findViewById(R.id.listaMisWeengos);
        filas.performItemClick(null, 1, 100);
        // the tap's PATCH is served before the detail screen, started after it, asks for the list (as on a device)
        Arnes.esperar(() -> "false".equals(juan.optString("newComments")));
        VistaDetalleMensaje detalle = Arnes.siguiente(VistaDetalleMensaje.class);
        Arnes.esperar(() -> comentarios(detalle).size() == 2);
        assertEquals(List.of("Llamado", "Pasará el lunes"), comentarios(detalle));
        assertTrue(Arnes.textos(detalle).containsAll(List.of("Juan Pérez", "+34600111222", "-", "Centro")));
        // The list request at index 1 is the detail's own request, made after the tap.
        assertEquals("services.sample.example", peticiones("/api/v1/users/0/weengos/0/mis").get(1).host);

        assertEquals("false", AppMediador.getInstance().getModelo().getIxsatraById(100).getNewComments());
        assertEquals("PATCH", peticiones("/api/v1/weengos/100").get(0).metodo);
        // A freshly built row for weengo 100 now hides its new-comments mark.
        assertEquals(View.INVISIBLE, filas.getAdapter().getView(1, null, filas).findViewById(R.id.tvNewComments).getVisibility());
    }

    @Test
    public void comentarEnUnWeengoAbiertoDesdeUnAvisoYOtroAvisoLoCambia() throws Exception {
        entrar();
        // Opens the detail as a notice would, with only the idIxsatra extra and without going
        // through the list.
        ActivityController<VistaDetalleMensaje> aviso = Robolectric.buildActivity(VistaDetalleMensaje.class,
                new Intent(RuntimeEnvironment.getApplication(), VistaDetalleMensaje.class).putExtra("idIxsatra", 100)).setup();
        VistaDetalleMensaje detalle = aviso.get();
        Arnes.esperar(() -> comentarios(detalle).size() == 1);
        detalle.findViewById(R.id.newCommentButton).performClick();
        AlertDialog dialogo = Arnes.alerta();
        ((EditText) shadowOf(dialogo).getView()).setText("Cita el lunes");
        dialogo.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Arnes.esperar(() -> comentarios(detalle).size() == 2);
        assertEquals("Cita el lunes", comentarios(detalle).get(1));

        Peticion envio = peticiones("/api/v1/weengos/100/comments").get(0);
        assertEquals("services.backend.example", envio.host);
        // The new comment goes in the request body as JSON, in its "message" field.
        assertEquals("Cita el lunes", new JSONObject(envio.texto()).getString("message"));
        assertEquals(2, servidor.estado().buscar("weengos", "id", 100).get(0).getJSONArray("comentarios").length());
        // The comment is kept both on the server and in the app's local copy of the weengo.
        assertTrue(AppMediador.getInstance().getModelo().getIxsatraById(100).getComentarios().contains("Cita el lunes"));

        // A notice for another weengo, tapped with this screen open, shows that weengo
        aviso.newIntent(new Intent(RuntimeEnvironment.getApplication(), VistaDetalleMensaje.class).putExtra("idIxsatra", 101));
        TextView nombre = detalle.findViewById(R.id.textoNombreApellidosDetalleIxsatra);
        Arnes.esperar(() -> nombre.getText().toString().equals("Eva Ruiz"));
    }

    @Test
    public void mantenerPulsadaLaFotoDeVentaLaGuarda() throws Exception {
        // Row 0 is Eva Ruiz's weengo 101, the only one with a sold picture.
        VistaMensajesEnviados lista = misWeengosDesdeElMenu(entrar());
        ((ListView) lista.findViewById(R.id.listaMisWeengos)).performItemClick(null, 0, 101);
        VistaDetalleMensaje detalle = Arnes.siguiente(VistaDetalleMensaje.class);
        Arnes.esperar(() -> detalle.findViewById(R.id.llPictureSold).getVisibility() == View.VISIBLE);
        detalle.findViewById(R.id.ivPictureSold).performLongClick();
        assertEquals(detalle.getString(R.string.text_actions), Arnes.tituloAlerta());
        // Item 0 of the long-press actions saves the picture.
        shadowOf(Arnes.alerta()).clickOnItem(0);
        Arnes.esperar(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(detalle.getString(R.string.text_picture_sold_downloaded), ShadowToast.getTextOfLatestToast());
        // Saving inserts one entry into the media store, read here from the first recorded insert.
        ContentValues guardada = shadowOf(detalle.getContentResolver()).getInsertStatements().get(0).getContentValues();
        assertEquals("101.png", guardada.getAsString(MediaStore.Images.Media.DISPLAY_NAME));
    }

    /** The texts of the detail's comments, as their rows show them. */
    private static List<String> comentarios(VistaDetalleMensaje detalle) {
        // Reads the comments through the same adapter-row helper used for the weengos list.
        return filas(detalle.findViewById(R.id.listaComentarios), R.id.textMensage);
    }

    /**
     * Types the text, taps Search and returns the rows left afterwards.
     */
    private static List<String> buscar(VistaMensajesEnviados lista, String texto) {
        EditText buscar = lista.findViewById(R.id.textoBuscarMisWeengos);
        buscar.setText(texto);
        buscar.requestFocus();
        lista.findViewById(R.id.botonBuscarMisWeengos).performClick();
        return filas(lista);
    }

    /** The client names of the list's rows, top first. */
    private static List<String> filas(VistaMensajesEnviados vista) {
        return filas(vista.findViewById(R.id.listaMisWeengos), R.id.textListaNombreMensajesEnviados);
    }

    /** The text of the view texto in each row of the list, as the adapter makes them. */
    private static List<String> filas(ListView lista, int texto) {
        List<String> textos = new ArrayList<>();
        // A list with no adapter yet reads as empty, not as an error, so waits can poll it before
        // the list loads.
        for (int i = 0; lista.getAdapter() != null && i < lista.getAdapter().getCount(); i++) {
            // getView with a null convertView builds a fresh row, so rows outside the visible area
            // are read too.
            View fila = lista.getAdapter().getView(i, null, lista);
            textos.add(((TextView) fila.findViewById(texto)).getText().toString());
        }
        return textos;
    }

    /** Sends the form with these fields; the text of the alert it shows at once (a check's), or null. */
    private static String enviar(VistaEnvioDatosCliente form, String nombre, String prefijo, String movil,
                                 String prefijoFijo, String fijo, String correo) {
        ((EditText) form.findViewById(R.id.nombreApellidosEnviarDatos)).setText(nombre);
        ((EditText) form.findViewById(R.id.ladaMovilEnviarDatos)).setText(prefijo);
        ((EditText) form.findViewById(R.id.telefonoMovilEnviarDatos)).setText(movil);
        ((EditText) form.findViewById(R.id.ladaFijoEnviarDatos)).setText(prefijoFijo);
        ((EditText) form.findViewById(R.id.telefonoFijoEnviarDatos)).setText(fijo);
        ((EditText) form.findViewById(R.id.correoElectronicoEnviarDatos)).setText(correo);
        form.findViewById(R.id.botonEnviarDatosCliente).performClick();
        AlertDialog alerta = Arnes.alerta();
        // Returns the alert's message, or its title when the message is empty, or null when no
        // alert is up. The form's check alerts differ in one or the other.
        return alerta == null ? null : String.valueOf(shadowOf(alerta).getMessage().length() > 0
                ? shadowOf(alerta).getMessage() : shadowOf(alerta).getTitle());
    }

    /** The requests the stand-in received on this path, in order. */
    private List<Peticion> peticiones(String ruta) {
        List<Peticion> peticiones = new ArrayList<>();
        for (Peticion p : servidor.peticiones()) {
            // Paths must match exactly, so "/api/v1/weengos" does not also catch
            // "/api/v1/weengos/100".
            if (p.ruta.equals(ruta)) {
                peticiones.add(p);
            }
        }
        return peticiones;
    }

    /** The user's weengo count as the side menu shows it. */
    private static int misWeengos() {
        // The count comes from the user data stored under "ana", which the send updates.
        return ((DatosUsuario) AppMediador.getInstance().getModelo().obtenerDatosUsuario("ana")).getWeengos();
    }

    /** Logs in as ana on the login screen; the brands screen it opens, once painted (the user's data came with it). */
    private static VistaMarcas entrar() {
        // Every test starts from this brands screen, and tests that use the side menu keep it.
        return Arnes.sesion("ana", "ana123", "ACME");
    }

    /** Taps "my weengos" in the brands screen's side menu; the list it opens, once it has rows. */
    private static VistaMensajesEnviados misWeengosDesdeElMenu(VistaMarcas marcas) {
        ((ListView) marcas.findViewById(R.id.menuLateral)).performItemClick(null, 6, 6);
        VistaMensajesEnviados lista = Arnes.siguiente(VistaMensajesEnviados.class);
        Arnes.esperar(() -> !filas(lista).isEmpty());
        return lista;
    }

    /** The products of brand 1 with its dealers in the app as their answer leaves them (Modelo.cargarListaModelos),
     * product 10 opened as the products screen opens it, and "weengéalo" tapped: the form it starts. */
    private static ActivityController<VistaEnvioDatosCliente> formulario() throws Exception {
        // Both arrays come from DATOS, so the form offers the same products and dealers as the
        // server data.
        JSONObject datos = new JSONObject(DATOS);
        Modelo.getInstance().cargarListaModelos(new JSONObject()
                .put("modelos", datos.getJSONObject("modelos").getJSONArray("1"))
                .put("concesionarios", datos.getJSONObject("concesionarios").getJSONArray("1")), 1);
        // These static fields are what the product screen reads when it opens. They must be set
        // before it is opened.
        AppMediador.idModelo = 10;
        AppMediador.idMarca = 1;
        AppMediador.nombreMarca = "Marca A";
        AppMediador.logo = "https://img.example/b/1.png";
        AppMediador.urlFotoProducto = "https://img.example/m/10.png";
        // Tapping "weengéalo" only starts an intent. The form is built from that intent below.
        Arnes.abrir(VistaDetallesModelo.class).findViewById(R.id.botonWeengealoDetallesModelo).performClick();
        Intent intent = Arnes.iniciada();
        // Fails the test early if the tap led to a screen other than the form.
        assertEquals(VistaEnvioDatosCliente.class.getName(), intent.getComponent().getClassName());
        // setup takes the form through its creation and resume, so its views and dealer spinner
        // are ready when it is returned.
        return Robolectric.buildActivity(VistaEnvioDatosCliente.class, intent).setup();
    }
}
