/*
 * Drives the launcher, login form and brands screens under Robolectric against a ServidorFalso
 * seeded from DATOS. Each test checks where a path ends: the next screen, the alert text, the
 * saved preferences or the requests the server recorded. Every test starts from the server that
 * Arnes.arrancar returns in arrancar, and some tests change that server's state partway through.
 * Brand pages are read back through MarcasTest.paginas, and NotificacionesTest reuses DATOS.
 */
package com.ixsatra.sf.ixsatra_android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;


import com.ixsatra.sf.ixsatra_android.vista.VistaMarcas;
import com.ixsatra.sf.ixsatra_android.vista.VistaSplashInicial;
import com.ixsatra.sf.ixsatra_android.vista.VistaUsuarioNoRegistrado;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import servidor.Peticion;
import servidor.ServidorFalso;

/**
 * The start and the login through the real screens against the backend stand-in: splash, login form, demo,
 * remembered login, the refusals the login screen knows and the token refresh on the brands call.
 */
@RunWith(RobolectricTestRunner.class)
public class InicioSesionTest {

    /**
     * The JSON is written with single quotes and turned into double quotes by replace, so no value
     * may hold an apostrophe. ana's marcas [2, 1] make her carousel read Dos, Uno in that order,
     * not by id. marta is blocked, the CERRADO group is blocked, and the demo user has only brand
     * 3. versionMinima 1.0 is the value one test raises to 9.0.
     */
    static final String DATOS = ("{'versionMinima': '1.0', 'demo': 'demo', 'grupos': [{'nombre': 'ACME', 'empresas': "
            + "[{'id': 1, 'razon_social': 'Acme Norte'}]}, {'nombre': 'DEMO'}, {'nombre': 'CERRADO', 'bloqueado': true}],"
            + "'usuarios': [{'id': 12, 'usuario': 'ana', 'password': 'ana123', 'grupo': 'ACME', 'idEmpresa': 1, "
            + "'nombre': 'Ana', 'marcas': [2, 1]}, {'id': 14, 'usuario': 'marta', 'password': 'm', 'grupo': 'ACME', "
            + "'bloqueado': true}, {'id': 1, 'usuario': 'demo', 'grupo': 'DEMO', 'marcas': [3]}],"
            + "'marcas': [{'id': 1, 'marca': 'Uno', 'imagen': 'http://img.example/1.png', 'tengoProductos': 'SI'},"
            + "{'id': 2, 'marca': 'Dos', 'imagen': 'http://img.example/2.png', 'tengoProductos': 'NO'},"
            + "{'id': 3, 'marca': 'Tres', 'imagen': 'http://img.example/3.png', 'tengoProductos': 'SI'}]}")
            .replace('\'', '"');

    /**
     * Kept so a test can read the recorded requests and change the server's state partway through.
     */
    private ServidorFalso servidor;

    @Before
    public void arrancar() throws Exception {
        servidor = Arnes.arrancar(DATOS);
    }

    @Test
    public void elInicioLlevaAlLogin() throws Exception {
        VistaSplashInicial inicio = (VistaSplashInicial) Arnes.lanzador();
        Arnes.siguiente(VistaUsuarioNoRegistrado.class);
        // The splash finishes once it hands off to the login screen.
        assertTrue(inicio.isFinishing());
    }

    @Test
    public void unLoginBuenoLlegaALasMarcasDelUsuario() {
        // A good login also sets SIEMPRE_LOGEADO, the flag that
        // unLoginRecordadoVaDelInicioALasMarcas presets by hand.
        assertEquals(Arrays.asList("Dos", "Uno"), MarcasTest.paginas(Arnes.sesion("ana", "ana123", "ACME")));
        assertTrue(Arnes.preferencias().getBoolean(AppMediador.SIEMPRE_LOGEADO, false));
    }

    @Test
    public void losRechazosDelServidorDanSuAlerta() throws Exception {
        // The cases are a wrong password, the blocked user marta, the unknown group NINGUNO and
        // the blocked group CERRADO. Each alert is closed before the next attempt.
        VistaUsuarioNoRegistrado login = Arnes.login("ana", "mala", "ACME");
        assertEquals(login.getString(R.string.alerta_usuario_no_registrado_falla_login), Arnes.cerrarAlerta());
        login = Arnes.login("marta", "m", "ACME");
        assertEquals(login.getString(R.string.texto_error_usuario_bloqueado), Arnes.cerrarAlerta());
        login = Arnes.login("ana", "ana123", "NINGUNO");
        assertEquals(login.getString(R.string.titulo_alerta_empresa_no_encontrada), Arnes.cerrarAlerta());
        login = Arnes.login("ana", "ana123", "CERRADO");
        assertEquals(login.getString(R.string.titulo_alerta_subscripcion), Arnes.cerrarAlerta());
        // Raising versionMinima to 9.0 makes even valid credentials end in the update alert. The
        // returned server is not kept because no requests are read afterwards.
        ServidorFalso.arrancar(DATOS.replace("\"1.0\"", "\"9.0\""));
        login = Arnes.login("ana", "ana123", "ACME");
        assertEquals(login.getString(R.string.titulo_alerta_actualizar_app), Arnes.cerrarAlerta());
    }

    @Test
    public void losCamposVaciosDanSuAlerta() {
        // The fields are checked in the order user, password, group, and the first empty one picks
        // the alert.
        VistaUsuarioNoRegistrado login = Arnes.login("", "", "");
        assertEquals(login.getString(R.string.alerta_usuario_no_registrado_user), Arnes.cerrarAlerta());
        login = Arnes.login("ana", "", "");
        assertEquals(login.getString(R.string.alerta_usuario_no_registrado_pass), Arnes.cerrarAlerta());
        login = Arnes.login("ana", "ana123", "");
        assertEquals(login.getString(R.string.alerta_usuario_no_registrado_introduce_grupo_empresarial),
                Arnes.cerrarAlerta());
        // Empty fields are refused before any request, so the server records nothing.
        assertTrue(servidor.peticiones().isEmpty());
    }

    @Test
    public void laDemoLlegaALasMarcasEnModoDemo() {
        // With null in all three fields, the assertions show the demo path: case soyDemo and only
        // Tres, from the demo user's marcas [3].
        Arnes.login(null, null, null);
        VistaMarcas marcas = Arnes.siguiente(VistaMarcas.class);
        assertEquals("soyDemo", marcas.getCasoVista());
        assertEquals(Arrays.asList("Tres"), MarcasTest.paginas(marcas));
        assertTrue(Arnes.preferencias().getBoolean(AppMediador.SOY_USER_DEMO, false));
    }

    @Test
    public void unLoginRecordadoVaDelInicioALasMarcas() throws Exception {
        // These are the keys a remembered session reads at launch. commit writes them
        // synchronously, so the splash sees them and goes straight to the brands.
        Arnes.preferencias().edit().putBoolean(AppMediador.SIEMPRE_LOGEADO, true)
                .putString(AppMediador.USUARIO_IXSATRA, "ana").putString(AppMediador.PASSWORD_IXSATRA, "ana123")
                .putString(AppMediador.GRUPO_IXSATRA, "ACME").commit();
        VistaSplashInicial inicio = (VistaSplashInicial) Arnes.lanzador();
        assertEquals(Arrays.asList("Dos", "Uno"), MarcasTest.paginas(Arnes.siguiente(VistaMarcas.class)));
        assertTrue(inicio.isFinishing());
    }

    @Test
    public void unTokenCaducadoSeRefrescaYLleganLasMarcas() {
        VistaUsuarioNoRegistrado login = Arnes.login("ana", "ana123", "ACME");
        // Waits for the login round trip to finish, so the expiry below hits the brands request
        // and not the login.
        Arnes.esperar(login::isFinishing);
        // Every token issued so far is now expired, so the brands call must refresh before it
        // succeeds.
        servidor.estado().caducarTokens();
        assertEquals(Arrays.asList("Dos", "Uno"), MarcasTest.paginas(Arnes.siguiente(VistaMarcas.class)));
        boolean refrescado = false;
        // Any request carrying grant_type refresh_token proves the refresh. Because of |=, one
        // match is enough.
        for (Peticion peticion : servidor.peticiones()) {
            refrescado |= "refresh_token".equals(peticion.parametros().get("grant_type"));
        }
        assertTrue(refrescado);
    }
}
