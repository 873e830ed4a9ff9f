/*
 * Robolectric tests that drive the profile screen as a user would and check the results in the
 * fake backend, the local model and the shared preferences. Before each test, antes starts the
 * fake server from DATOS and logs in as ana. It then opens side-menu item 2, captures the
 * VistaDetalleMiPerfil that starts, and waits until that screen has loaded. Each test fills fields
 * or presses buttons, and then uses esperarAlerta to close the alert that follows and check its
 * title. It then inspects servidor.estado(), local(), Arnes.preferencias() or the recorded
 * requests through ultima. The servidor and perfil fields are replaced for every test, so no test
 * depends on another.
 */
package com.ixsatra.sf.ixsatra_android.vista;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.Process;
import android.widget.ListView;

import com.ixsatra.sf.ixsatra_android.AppMediador;
import com.ixsatra.sf.ixsatra_android.Arnes;
import com.ixsatra.sf.ixsatra_android.R;
import com.ixsatra.sf.ixsatra_android.modelo.DatosUsuario;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;

import java.nio.file.Files;
import java.text.DateFormat;
import java.util.Base64;
import java.util.GregorianCalendar;
import java.util.List;

import servidor.Peticion;
import servidor.ServidorFalso;

/**
 * My profile, opened from the brands screen's side menu after a login: the user's data, photo and companies; changing
 * fields, the password (with or without a new photo) and deleting one's own account, with their refusals.
 */
@RunWith(RobolectricTestRunner.class)
public class PerfilTest {

    /**
     * ana has idEmpresa 2, so the company spinner starts on "Acme Sur", and her birthdate is at
     * midnight, the form the save test expects back. The password "ana123" contains digits, and
     * the refusal tests check that it is still there afterwards.
     */
    private static final String DATOS = """
            {"grupos": [{"nombre": "ACME", "empresas": [{"id": 1, "razon_social": "Acme Norte"},
                                                       {"id": 2, "razon_social": "Acme Sur"}]}],
             "usuarios": [{"id": 12, "usuario": "ana", "password": "ana123", "grupo": "ACME", "idEmpresa": 2,
                           "nombre": "Ana", "apellido1": "Gil", "apellido2": "Ruiz", "email": "ana@acme.example",
                           "urlImagen": "https://img.example/u/12.png", "birthdate": "1990-01-15T00:00:00"}],
             "marcas": [{"id": 1, "marca": "Marca A", "imagen": "https://img.example/b/1.png", "tengoProductos": "SI"}]}
            """;

    private ServidorFalso servidor;
    private VistaDetalleMiPerfil perfil;

    @Before
    public void antes() throws Exception {
        // The returned server is kept because the tests read its state and its recorded requests.
        servidor = Arnes.arrancar(DATOS);
        ListView menu = Arnes.sesion("ana", "ana123", "ACME").findViewById(R.id.menuLateral);
        // performItemClick on position 2 needs at least three rows, so the test waits until the
        // adapter has them.
        Arnes.esperar(() -> menu.getAdapter() != null && menu.getAdapter().getCount() > 2);
        // Side-menu item 2 starts the profile activity, which the next line captures.
        menu.performItemClick(null, 2, 2);
        perfil = Arnes.siguiente(VistaDetalleMiPerfil.class);
        // Both conditions must hold, so tests start only once the company spinner has its adapter
        // and no dialog is still showing.
        Arnes.esperar(() -> perfil.empresaDetallePerfil.getAdapter() != null && !ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void muestraElPerfilConSuFotoYLasEmpresasDelGrupo() {
        // The expected date uses the device's default MEDIUM format, so it matches whatever locale
        // the test runs in. GregorianCalendar months are zero-based, so (1990, 0, 15) is the
        // fixture's 1990-01-15.
        String nacimiento = DateFormat.getDateInstance(DateFormat.MEDIUM).format(new GregorianCalendar(1990, 0, 15).getTime());
        assertTrue(Arnes.textos(perfil).containsAll(List.of("Ana", "Gil", "Ruiz", "ana@acme.example", nacimiento)));
        assertEquals(2, perfil.empresaDetallePerfil.getCount());
        // idEmpresa 2 in the fixture selects "Acme Sur", the second of the two companies.
        assertEquals("Acme Sur", perfil.getEmpresa());
        Peticion empresas = ultima("GET", "/api/v1/empresas");
        // The header must be longer than "Bearer ", so an empty token after the prefix fails.
        assertTrue(empresas.cabecera("Authorization").length() > "Bearer ".length());
        // The photo of the user's data, as the round 130-pixel thumbnail the presenter paints.
        Arnes.esperar(() -> perfil.fotoPerfil.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) perfil.fotoPerfil.getDrawable()).getBitmap().getWidth() == 130);
    }

    @Test
    public void guardaLosCambiosEnElServidorYEnElUsuarioLocal() throws Exception {
        perfil.nombreDetalleMiPerfil.setText("Anabel");
        perfil.emailDetallePerfil.setText("anabel@acme.example");
        // Position 0 is "Acme Norte", id 1, which the server later stores as idEmpresa 1.
        perfil.empresaDetallePerfil.setSelection(0);
        perfil.fechaNacimientoDetallePerfil.performClick();
        DatePickerDialog fecha = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePickerDialog months are zero-based, so (1991, 1, 20) is 20 February and is stored as
        // 1991-02-20T00:00:00.
        fecha.updateDate(1991, 1, 20);
        fecha.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper lets the date listener write the chosen date into the form before
        // the send button is pressed.
        shadowOf(Looper.getMainLooper()).idle();
        perfil.botonEnviarNuevosDatosPerfil.performClick();
        esperarAlerta(R.string.alerta_detalle_perfil_actualizado);

        JSONObject ana = servidor.estado().usuario("ana");
        // The fields are joined into one string so that a failure shows them all. The unchanged
        // apellido1 "Gil" proves that fields left alone are kept.
        assertEquals("Anabel anabel@acme.example 1 1991-02-20T00:00:00 Gil", ana.getString("nombre") + " "
                + ana.getString("email") + " " + ana.getInt("idEmpresa") + " " + ana.getString("birthdate") + " "
                + ana.getString("apellido1"));
        // The local user updates after the alert, so the test waits for the name before it checks
        // the company.
        Arnes.esperar(() -> "Anabel".equals(local().getNombre()));
        assertEquals("Acme Norte", local().getEmpresa());
    }

    @Test
    public void cambiosRechazadosOSinCambiosDanSuAlerta() throws Exception {
        // An untouched form gives the "no changes" alert.
        perfil.botonEnviarNuevosDatosPerfil.performClick();
        esperarAlerta(R.string.alerta_detalle_perfil_sin_cambios);
        // "ana@" is refused as a malformed email.
        perfil.emailDetallePerfil.setText("ana@");
        perfil.botonEnviarNuevosDatosPerfil.performClick();
        esperarAlerta(R.string.alerta_titulo_enviar_datos_correo_mal);
        perfil.emailDetallePerfil.setText("ana@acme.example");
        // The two passwords differ, which gives a different alert. The PATCH check below proves
        // that none of these three attempts reached the server.
        perfil.pass.setText("nueva7");
        perfil.passRepetida.setText("nueva8");
        perfil.botonEnviarNuevosDatosPerfil.performClick();
        esperarAlerta(R.string.alerta_mensaje_crear_nuevo_en_circulo);
        assertNull(ultima("PATCH", "/api/v1/profile"));

        // The server refuses a password without a digit: the whole change is refused and shown as such.
        perfil.nombreDetalleMiPerfil.setText("Anabel");
        perfil.pass.setText("nuevas");
        perfil.passRepetida.setText("nuevas");
        perfil.botonEnviarNuevosDatosPerfil.performClick();
        esperarAlerta(R.string.alerta_detalle_perfil_no_actualizado);
        // Because the whole change is refused, the name and the password both keep their fixture
        // values.
        assertEquals("Ana ana123", servidor.estado().usuario("ana").getString("nombre") + " "
                + servidor.estado().usuario("ana").getString("password"));
        // The local model also keeps the old name.
        assertEquals("Ana", local().getNombre());
    }

    @Test
    public void cambiaLaContrasenaSinFotoYConFoto() throws Exception {
        // contrasena uses botonAceptar, not botonEnviarNuevosDatosPerfil, so this goes through the
        // password path.
        contrasena("nueva7", "nueva7");
        esperarAlerta(R.string.alerta_detalle_perfil_password_cambiada);
        assertEquals("nueva7", servidor.estado().usuario("ana").getString("password"));
        // The preference is read with a default of "", so a missing key fails just like a wrong
        // value.
        assertEquals("nueva7", Arnes.preferencias().getString(AppMediador.PASSWORD_IXSATRA, ""));

        // After a photo is picked, getFotoSeleccionada points at a non-empty file.
        Arnes.elegirFoto(perfil, perfil.fotoPerfil, 0xFF1565C0);
        assertTrue(perfil.getFotoSeleccionada().length() > 0);
        contrasena("otra88", "otra88");
        // With a photo selected, the same password button ends in the "updated" alert instead of
        // "password changed".
        esperarAlerta(R.string.alerta_detalle_perfil_actualizado);
        JSONObject ana = servidor.estado().usuario("ana");
        assertEquals("otra88", ana.getString("password"));
        // The server replaced urlImagen, and its "foto" field holds exactly the selected file's
        // bytes, base64-encoded.
        assertNotEquals("https://img.example/u/12.png", ana.getString("urlImagen"));
        assertArrayEquals(Files.readAllBytes(perfil.getFotoSeleccionada().toPath()),
                Base64.getDecoder().decode(ana.getString("foto")));
    }

    @Test
    public void contrasenaVaciaDistintaDebilORechazadaDanSuAlerta() throws Exception {
        // Empty passwords count as no changes.
        contrasena("", "");
        esperarAlerta(R.string.alerta_detalle_perfil_sin_cambios);
        contrasena("nueva7", "nueva8");
        esperarAlerta(R.string.alerta_detalle_perfil_no_actualizado);
        // After the mismatch both password fields are cleared, so their joined text is empty.
        assertEquals("", perfil.getPassword() + perfil.getPasswordRepetida());
        contrasena("nuevas", "nuevas");
        esperarAlerta(R.string.alerta_detalle_perfil_no_actualizado);
        // None of the three attempts above sent the password-change request, so they were all
        // refused before reaching the server.
        assertNull(ultima("POST", "/api/v1/users/passwords/cambiar"));

        // With expired tokens, a valid pair gives the password error alert and the server keeps
        // ana123.
        servidor.estado().caducarTokens();
        contrasena("nueva7", "nueva7");
        esperarAlerta(R.string.alerta_detalle_perfil_error_password);
        assertEquals("ana123", servidor.estado().usuario("ana").getString("password"));
    }

    @Test
    public void darseDeBajaBorraLaCuentaYTerminaLaSesion() throws Exception {
        perfil.botonDarDeBaja.performClick();
        // Confirming the dialog finishes the screen, deletes ana on the server and kills the
        // process. It also empties both the model's access token and the TOKEN_LOGIN_ON
        // preference.
        Arnes.aceptarAlerta();
        Arnes.esperar(perfil::isFinishing);
        assertNull(servidor.estado().usuario("ana"));
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
        assertEquals("", AppMediador.getInstance().getModelo().getAccess_token());
        // The default is null, so the key must be present and empty for this to pass.
        assertEquals("", Arnes.preferencias().getString(AppMediador.TOKEN_LOGIN_ON, null));
    }

    @Test
    public void bajaCanceladaORechazada() throws Exception {
        perfil.botonDarDeBaja.performClick();
        // Cancelling the confirmation sends no request to /baja.
        Arnes.alerta().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertNull(ultima("GET", "/baja"));
        // With expired tokens, accepting gives the error alert, and the screen, the process and
        // the account all survive.
        servidor.estado().caducarTokens();
        perfil.botonDarDeBaja.performClick();
        Arnes.aceptarAlerta();
        esperarAlerta(R.string.alerta_detalle_perfil_error_dar_de_baja);
        assertFalse(perfil.isFinishing() || ShadowProcess.wasKilled(Process.myPid()));
        assertTrue(servidor.estado().usuario("ana") != null);
    }

    private void contrasena(String password, String repetida) {
        perfil.pass.setText(password);
        perfil.passRepetida.setText(repetida);
        perfil.botonAceptar.performClick();
    }

    private void esperarAlerta(int titulo) {
        // The text that Arnes.cerrarAlerta returns must equal the string resource titulo read
        // through the profile activity.
        assertEquals(perfil.getString(titulo), Arnes.cerrarAlerta());
    }

    private DatosUsuario local() {
        // This reads ana's stored user from the app's model, which the save test expects to follow
        // the server after a successful change.
        return (DatosUsuario) AppMediador.getInstance().getModelo().obtenerDatosUsuario("ana");
    }

    /** The latest request of that method whose path ends so, or null. */
    private Peticion ultima(String metodo, String ruta) {
        // It stays null when nothing matches, which the assertNull checks rely on.
        Peticion ultima = null;
        for (Peticion p : servidor.peticiones()) {
            // The path is matched by its ending, so the host and any prefix are ignored. A later
            // match overwrites an earlier one, so the last request wins.
            if (p.metodo.equals(metodo) && p.ruta.endsWith(ruta)) {
                ultima = p;
            }
        }
        return ultima;
    }
}
