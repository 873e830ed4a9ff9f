/*
 * Drives the login screen, the remember-password fragment and the access-request form under
 * Robolectric, then checks what the user is shown and what the test server recorded. Each test
 * gets a server built from DATOS, clicks real views and waits with Arnes.esperar for toasts,
 * alerts or spinner contents, because results arrive asynchronously. Helpers wrap the repeated
 * steps and return the toast text or alert title, which the tests compare with string resources.
 */
package com.ixsatra.sf.ixsatra_android;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.util.Base64;
import android.widget.EditText;
import android.widget.Spinner;

import com.ixsatra.sf.ixsatra_android.vista.VistaSolicitarAcceso;
import com.ixsatra.sf.ixsatra_android.vista.VistaUsuarioNoRegistrado;
import com.ixsatra.sf.ixsatra_android.vista.fragments.RememberPasswordFragment;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Files;
import java.util.List;

import servidor.Peticion;
import servidor.ServidorFalso;

/**
 * Remember password and request access, through the login screen, RememberPasswordFragment and VistaSolicitarAcceso
 * against the backend stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class AccesoTest {

    /**
     * One group, ACME, with companies 1 and 2, and one known user. The tests rely on ana's e-mail
     * as the existing address and on "Acme Sur" being the second company.
     */
    private static final String DATOS = """
            {"grupos": [{"nombre": "ACME", "empresas": [{"id": 1, "razon_social": "Acme Norte"},
                                                         {"id": 2, "razon_social": "Acme Sur"}]}],
             "usuarios": [{"id": 12, "usuario": "ana", "grupo": "ACME", "email": "ana@acme.example"}]}
            """;

    private ServidorFalso servidor;

    @Before
    public void antes() throws Exception {
        servidor = Arnes.arrancar(DATOS);
    }

    private List<Peticion> peticiones(String ruta) {
        List<Peticion> peticiones = servidor.peticiones();
        // Only requests whose route matches exactly are kept, so the tests can check whether a
        // route was called at all.
        peticiones.removeIf(p -> !p.ruta.equals(ruta));
        return peticiones;
    }

    /** The login screen with the remember-password fragment opened by its button. */
    private static VistaUsuarioNoRegistrado abrirRecordar() {
        VistaUsuarioNoRegistrado login = Arnes.abrir(VistaUsuarioNoRegistrado.class);
        login.findViewById(R.id.buttonRememberPassword).performClick();
        Arnes.esperar(() -> login.getSupportFragmentManager()
                .findFragmentByTag(RememberPasswordFragment.class.getName()) != null);
        return login;
    }

    /** Sends the e-mail from the fragment and returns the message it ends with. */
    private static String recordar(Activity login, String correo) {
        // The count is taken first so that the wait ends on a new toast, even when its text
        // matches an earlier one.
        int antes = ShadowToast.shownToastCount();
        ((EditText) login.findViewById(R.id.emailRememberPassword)).setText(correo);
        login.findViewById(R.id.botonEnviarRememberPassword).performClick();
        Arnes.esperar(() -> ShadowToast.shownToastCount() > antes);
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void recordarPasswordEnviaElCorreoYSeCierra() throws Exception {
        VistaUsuarioNoRegistrado login = abrirRecordar();

        // A valid, known address makes the fragment show the sent message and pop itself, leaving
        // an empty back stack.
        assertEquals(login.getString(R.string.texto_recordar_password_enviado), recordar(login, "ana@acme.example"));
        Arnes.esperar(() -> login.getSupportFragmentManager().getBackStackEntryCount() == 0);
        JSONObject pedido = servidor.estado().lista("restablecimientos").getJSONObject(0);
        assertEquals("ana@acme.example", pedido.getString("email"));
        // Besides the e-mail, the recorded reset carries a non-empty locale.
        assertFalse(pedido.getString("locale").isEmpty());
    }

    @Test
    public void recordarPasswordRechazaCorreoMalDesconocidoYSinRed() throws Exception {
        VistaUsuarioNoRegistrado login = abrirRecordar();

        // "ana@acme" fails the fragment's format check, so no request is sent to the reset route.
        assertEquals(login.getString(R.string.alerta_titulo_enviar_datos_correo_mal), recordar(login, "ana@acme"));
        assertTrue(peticiones("/api/resets/password").isEmpty());
        // An unknown address gives the generic error toast, because the result is neither OK nor a
        // connection error.
        assertEquals(login.getString(R.string.texto_recordar_password_error), recordar(login, "nadie@acme.example"));
        Arnes.sinRed();
        assertEquals(login.getString(R.string.texto_recordar_password_sin_conexion),
                recordar(login, "ana@acme.example"));
        // None of the three attempts left a reset on the server. The fragment pops itself only on
        // OK, so it is still on the back stack.
        assertEquals(0, servidor.estado().lista("restablecimientos").length());
        assertEquals(1, login.getSupportFragmentManager().getBackStackEntryCount());
    }

    /** Presses "Request access" with the group typed and returns the alert's title. */
    private static String pedirEmpresas(VistaUsuarioNoRegistrado login, String grupo) {
        escribir(login, R.id.editTextGrupoEmpresarialLogin, grupo);
        login.findViewById(R.id.botonSolicitarAcceso).performClick();
        return Arnes.cerrarAlerta();
    }

    @Test
    public void empresasDelLoginSinGrupoGrupoDesconocidoYSinRed() throws Exception {
        VistaUsuarioNoRegistrado login = Arnes.abrir(VistaUsuarioNoRegistrado.class);

        // An empty group is rejected with an alert before any companies request is made.
        assertEquals(login.getString(R.string.alerta_usuario_no_registrado_introduce_grupo_empresarial),
                pedirEmpresas(login, ""));
        assertTrue(peticiones("/api/alta/altas/empresas").isEmpty());
        assertEquals(login.getString(R.string.text_no_pudo_cargar_empresas), pedirEmpresas(login, "NADA"));
        Arnes.sinRed();
        assertEquals(login.getString(R.string.texto_error_volley_no_responde), pedirEmpresas(login, "ACME"));
        // None of the three cases opens another screen.
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    private static void escribir(Activity vista, int id, String texto) {
        ((EditText) vista.findViewById(id)).setText(texto);
    }

    /** Waits for the group's companies in the form's spinner. */
    private static VistaSolicitarAcceso conEmpresas(VistaSolicitarAcceso form) {
        Spinner empresas = form.findViewById(R.id.spinnerEmpresasSolicitarAcceso);
        // Waits until ACME's two companies fill the spinner. Position 1 is "Acme Sur", which has
        // id 2.
        Arnes.esperar(() -> empresas.getCount() == 2);
        assertEquals("Acme Sur", empresas.getItemAtPosition(1));
        return form;
    }

    /** Submits the form and returns the alert's title. */
    private static String solicitar(VistaSolicitarAcceso form) {
        form.findViewById(R.id.botonSolicitarSolicitarAcceso).performClick();
        Arnes.esperar(() -> Arnes.alerta() != null);
        return Arnes.tituloAlerta();
    }

    @Test
    public void solicitarAccesoConFotoDesdeElLogin() throws Exception {
        VistaUsuarioNoRegistrado login = Arnes.abrir(VistaUsuarioNoRegistrado.class);
        escribir(login, R.id.editTextGrupoEmpresarialLogin, "ACME");
        login.findViewById(R.id.botonSolicitarAcceso).performClick();
        VistaSolicitarAcceso form = conEmpresas(Arnes.siguiente(VistaSolicitarAcceso.class));
        assertEquals("ACME", peticiones("/api/alta/altas/empresas").get(1).parametros().get("matriz"));

        escribir(form, R.id.nombreSolicitarAcceso, "Eva");
        escribir(form, R.id.apellido1SolicitarAcceso, "Luna");
        escribir(form, R.id.correoSolicitarAcceso, "eva@acme.example");
        ((Spinner) form.findViewById(R.id.spinnerEmpresasSolicitarAcceso)).setSelection(1);
        form.findViewById(R.id.fechaNacimientoSolicitarAcceso).performClick();
        DatePickerDialog fecha = (DatePickerDialog) ShadowAlertDialog.getLatestDialog();
        // The DatePicker month is zero-based, so (1990, 2, 5) is 5 March. That is why the recorded
        // birthday reads 05/03/1990.
        fecha.updateDate(1990, 2, 5);
        fecha.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Arnes.esperar(() -> !fecha.isShowing());
        Arnes.elegirFoto(form, form.findViewById(R.id.fotoSolicitarAcceso), Color.BLUE);

        assertEquals(form.getString(R.string.titulo_solicitar_alta_finalizada), solicitar(form));
        JSONObject alta = servidor.estado().lista("altas").getJSONObject(0);
        assertEquals("Eva Luna  05/03/1990 eva@acme.example 2", String.join(" ", alta.getString("nombre"),
                alta.getString("apellido1"), alta.getString("apellido2"), alta.getString("birthday"),
                alta.getString("email"), alta.getString("idEmpresa")));
        // The photo arrives Base64-encoded inside the request and must decode to exactly the bytes
        // of the chosen file.
        assertArrayEquals(Files.readAllBytes(form.getFotoSeleccionada().toPath()),
                Base64.decode(alta.getString("foto"), Base64.DEFAULT));
        Arnes.aceptarAlerta();
        Arnes.esperar(form::isFinishing);
    }

    @Test
    public void solicitarAccesoSinFotoRevisaElFormularioYUnCorreoRepetido() throws Exception {
        // The form is opened directly, with the group passed in the "empresa" extra, instead of
        // through the login screen.
        VistaSolicitarAcceso form = conEmpresas(Arnes.abrir(VistaSolicitarAcceso.class,
                new Intent(AppMediador.getInstance(), VistaSolicitarAcceso.class).putExtra("empresa", "ACME")));

        escribir(form, R.id.nombreSolicitarAcceso, "Eva");
        escribir(form, R.id.apellido1SolicitarAcceso, "Luna");
        // The birthdate is typed straight into its field, without the date picker.
        escribir(form, R.id.fechaNacimientoSolicitarAcceso, "05/03/1990");
        escribir(form, R.id.correoSolicitarAcceso, "eva@acme");
        // "eva@acme" fails validation, so the form shows its own alert and never calls the alta
        // route.
        assertEquals(form.getString(R.string.alerta_titulo_solicitar_acceso), solicitar(form));
        assertTrue(peticiones("/api/alta/altas/alta").isEmpty());
        Arnes.alerta().dismiss();
        escribir(form, R.id.correoSolicitarAcceso, "ana@acme.example");
        // ana's address already exists in DATOS, so the server's refusal shows the repeated-e-mail
        // alert.
        assertEquals(form.getString(R.string.error_email_repetido), solicitar(form));
        Arnes.alerta().dismiss();
        escribir(form, R.id.correoSolicitarAcceso, "eva@acme.example");
        assertEquals(form.getString(R.string.titulo_solicitar_alta_finalizada), solicitar(form));
        JSONObject alta = servidor.estado().lista("altas").getJSONObject(0);
        // The successful request is the first alta stored, with id 1. Its company is 1 because the
        // spinner stayed on position 0, "Acme Norte".
        assertEquals(1, alta.getInt("id"));
        assertEquals("1", alta.getString("idEmpresa"));
        assertFalse(alta.has("foto"));
        // Without a photo, the alta has no foto field and no upload is made to the photo route of
        // alta 1.
        assertTrue(peticiones("/api/alta/altas/1/foto/alta").isEmpty());
    }
}
