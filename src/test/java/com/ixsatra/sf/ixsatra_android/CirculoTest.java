package com.ixsatra.sf.ixsatra_android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ixsatra.sf.ixsatra_android.vista.VistaCreandoNuevoEnCirculo;
import com.ixsatra.sf.ixsatra_android.vista.VistaDetallePersonaMiCirculo;
import com.ixsatra.sf.ixsatra_android.vista.VistaPersonasMiCirculo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import servidor.Peticion;
import servidor.ServidorFalso;

/**
 * "Mi círculo" through the real screens against the backend stand-in: the list with its letters, the search, a
 * member's detail and removal, and a new member (form checks, server refusals, with and without a photo).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CirculoTest {

    /**
     * Single quotes are turned into double ones afterwards, so the JSON needs no escaping. Ana's
     * circle is listed as 15, 13, 14, out of name order, so the list test also proves the screen
     * sorts. Luis has permiso 0 and only Ana in his circle, which the no-permission test relies
     * on.
     */
    private static final String DATOS = ("{'grupos': [{'nombre': 'ACME', 'empresas': [{'id': 1, 'razon_social': 'Acme'}]}],"
            + "'usuarios': [{'id': 12, 'usuario': 'ana', 'password': 'ana123', 'grupo': 'ACME', 'idEmpresa': 1,"
            + "'permiso': 1, 'nombre': 'Ana', 'apellido1': 'Gil', 'circulo': [15, 13, 14]},"
            + "{'id': 13, 'usuario': 'luis', 'password': 'luis123', 'grupo': 'ACME', 'permiso': 0, 'nombre': 'Luis',"
            + "'apellido1': 'Paz', 'email': 'luis@acme.example', 'alta': 12, 'circulo': [12],"
            + "'ventasAnos': [{'ano': 2016, 'ventas': [2, 3]}]},"
            + "{'id': 14, 'usuario': 'lucia', 'grupo': 'ACME', 'nombre': 'Lucía', 'apellido1': 'Mar', 'alta': 12},"
            + "{'id': 15, 'usuario': 'berta', 'grupo': 'ACME', 'nombre': 'Berta', 'apellido1': 'Ríos'}]}")
            .replace('\'', '"');

    /**
     * Set anew by each antes(); tests read its state and request log and lock its state to hold
     * back answers.
     */
    private ServidorFalso servidor;
    /**
     * Controller rather than bare activity, so volver() can run the screen through pause, stop,
     * restart and resume.
     */
    private ActivityController<VistaPersonasMiCirculo> lista;

    @Before
    public void antes() throws Exception {
        // Must run first so each test starts from a first start with fresh data and no session
        // left by the last test.
        servidor = Arnes.arrancar(DATOS);
    }

    /** Logs in and opens "Mi círculo" (as the side menu does), then waits for its list. */
    private VistaPersonasMiCirculo entrar(String usuario, String password) {
        Arnes.login(usuario, password, "ACME");
        // Takes the screen intent the login starts off the queue without opening it, so later
        // siguiente() calls see the intents that come after it.
        Arnes.iniciada();
        lista = Robolectric.buildActivity(VistaPersonasMiCirculo.class).setup();
        // Passing null makes any adapter at all count as loaded.
        return cargada(null);
    }

    /** Waits until the list gets an adapter other than antes (or an alert shows). */
    private VistaPersonasMiCirculo cargada(ListAdapter antes) {
        ListView vista = lista.get().findViewById(R.id.listaMiCirculo);
        // Compared by identity: a screen that kept the same adapter object would end the wait only
        // on an alert, or fail after 15 s.
        Arnes.esperar(() -> vista.getAdapter() != antes || Arnes.alerta() != null);
        return lista.get();
    }

    /** Back on the list after another screen: it restarts and asks for the circle again. */
    private VistaPersonasMiCirculo volver() {
        // Kept before the restart so cargada() waits for the adapter the reload sets, not the one
        // already there.
        ListAdapter antes = ((ListView) lista.get().findViewById(R.id.listaMiCirculo)).getAdapter();
        lista.pause().stop().restart().resume();
        return cargada(antes);
    }

    /** The rows' texts: letters and names. */
    private List<String> filas() {
        ListView vista = lista.get().findViewById(R.id.listaMiCirculo);
        List<String> filas = new ArrayList<>();
        for (int i = 0; i < vista.getAdapter().getCount(); i++) {
            // Rows whose item id is -1 are letter headers, read from the index view; the others
            // are read from the name view. Ana's circle gives "B", "Berta Ríos", "L", "Lucía Mar",
            // "Luis Paz".
            filas.add(((TextView) fila(i).findViewById(vista.getAdapter().getItemId(i) == -1
                    ? R.id.textoIndiceMiCirculo : R.id.nombrePersonaMiCirculo)).getText().toString());
        }
        return filas;
    }

    private View fila(int i) {
        ListView vista = lista.get().findViewById(R.id.listaMiCirculo);
        // A null convertView makes the adapter build a fresh row, so any position can be read
        // whether or not the ListView has laid it out.
        return vista.getAdapter().getView(i, null, vista);
    }

    /** Taps the row of that name and opens the detail screen it starts. */
    private VistaDetallePersonaMiCirculo detalle(String nombre) {
        ListView vista = lista.get().findViewById(R.id.listaMiCirculo);
        // The position comes from the same texts filas() returns, so headers count as rows just as
        // the adapter counts them.
        int i = filas().indexOf(nombre);
        vista.performItemClick(null, i, vista.getAdapter().getItemId(i));
        return Arnes.siguiente(VistaDetallePersonaMiCirculo.class);
    }

    private void buscar(String texto) {
        EditText campo = lista.get().findViewById(R.id.textoBuscarPersonaMiCirculo);
        campo.requestFocus();
        campo.setText(texto);
        lista.get().findViewById(R.id.botonBuscarPersonaMiCirculo).performClick();
    }

    private List<String> rutas(String metodo) {
        List<String> rutas = new ArrayList<>();
        for (Peticion p : servidor.peticiones()) {
            // Only user routes of that method are kept, so requests under other paths do not
            // change the counts the tests check.
            if (p.metodo.equals(metodo) && p.ruta.startsWith("/api/v1/users/")) {
                rutas.add(p.ruta);
            }
        }
        return rutas;
    }

    /** Waits for an alert, checks its title, and taps its OK. */
    private static void aceptar(String titulo) {
        assertEquals(titulo, Arnes.aceptarAlerta());
    }

    private static boolean visible(Activity pantalla, int id) {
        View vista = pantalla.findViewById(id);
        // Hidden and disabled both count as not usable, so a button shown greyed out fails the
        // check too.
        return vista.getVisibility() == View.VISIBLE && vista.isEnabled();
    }

    /** The new-member screen from the list's add button, with the form filled (name, surname, user, e-mail, passwords). */
    private VistaCreandoNuevoEnCirculo nuevo(String... valores) {
        lista.get().findViewById(R.id.botonAgergaPersonaCirculo).performClick();
        VistaCreandoNuevoEnCirculo nuevo = Arnes.siguiente(VistaCreandoNuevoEnCirculo.class);
        rellenar(nuevo, valores);
        return nuevo;
    }

    /** Taps "create" and accepts the alert it gives, which must have that title. */
    private static void crear(Activity nuevo, String titulo) {
        nuevo.findViewById(R.id.botonCrearNuevoEnCirculo).performClick();
        aceptar(titulo);
    }

    private static void rellenar(Activity nuevo, String... valores) {
        // Order matches the values nuevo() and rellenar() are given; fewer than six values throws.
        int[] campos = {R.id.nombreNuevoEnCirculo, R.id.apellido1NuevoEnCirculo, R.id.usuarioNuevoEnCirculo,
                R.id.correoNuevoEnCirculo, R.id.passNuevoEnCirculo, R.id.passRepetidaNuevoEnCirculo};
        for (int i = 0; i < campos.length; i++) {
            ((EditText) nuevo.findViewById(campos[i])).setText(valores[i]);
        }
    }

    @Test
    public void laListaVaPorOrdenConSusLetrasYGuardaLaSesion() {
        entrar("ana", "ana123");
        assertEquals(Arrays.asList("B", "Berta Ríos", "L", "Lucía Mar", "Luis Paz"), filas());
        assertTrue(visible(lista.get(), R.id.botonAgergaPersonaCirculo));
        // Pausing the screen is what the test expects to store the flag that the session was kept.
        lista.pause();
        assertTrue(Arnes.preferencias().getBoolean(AppMediador.AVISO_LOGIN_ON, false));
    }

    @Test
    public void conElTokenCaducadoLaListaLlegaTrasRefrescarlo() {
        entrar("ana", "ana123");
        // Expiring the tokens makes the reload in volver() meet a refused token; the five rows
        // (two letters, three names) show it went through after a refresh.
        servidor.estado().caducarTokens();
        volver();
        assertEquals(5, filas().size());
    }

    @Test
    public void sinSesionValidaLaListaAvisaYSeCierra() {
        entrar("ana", "ana123");
        servidor.estado().caducarTokens();
        // With an unknown refresh token the refresh is refused too, so the screen gives "Sin
        // conexión" and closes.
        AppMediador.getInstance().getModelo().setRefresh_token("desconocido");
        volver();
        aceptar("Sin conexión");
        assertTrue(lista.get().isFinishing());
    }

    @Test
    public void laBusquedaFiltraLaListaCargadaSinPreguntar() {
        entrar("ana", "ana123");
        buscar("Lu");
        assertEquals(Arrays.asList("Lucía Mar", "Luis Paz"), filas());
        // One GET only, the first load with 0 in its path; the search went to no server.
        assertEquals(Arrays.asList("/api/v1/users/0/circulo/mi"), rutas("GET"));
    }

    @Test
    public void sinListaCargadaLaBusquedaPreguntaAlServidor() {
        Arnes.login("ana", "ana123", "ACME");
        Arnes.iniciada();
        // Mientras el test tiene el estado del servidor, este no responde: la búsqueda sale antes de llegar la lista
        synchronized (servidor.estado()) {
            lista = Robolectric.buildActivity(VistaPersonasMiCirculo.class).setup();
            buscar("Lu");
            // Counted while the lock holds the answers back: the first load and the search with
            // "Lu" in its path.
            Arnes.esperar(() -> rutas("GET").size() == 2);
        }
        assertTrue(rutas("GET").contains("/api/v1/users/Lu/circulo/mi"));
        // After the lock is released, waits for the list so no answer is left pending at the end
        // of the test.
        cargada(null);
    }

    @Test
    public void unMiembroSeVeYSeDaDeBaja() {
        entrar("ana", "ana123");
        VistaDetallePersonaMiCirculo detalle = detalle("Luis Paz");
        List<String> textos = Arnes.textos(detalle);
        // containsAll ignores order and extra texts; on failure the message lists everything the
        // detail showed.
        assertTrue(textos.toString(), textos.containsAll(Arrays.asList("Luis Paz", "0", "5", "1", "=")));
        detalle.findViewById(R.id.botonDarDeBajaPersonaMiCirculo).performClick();
        // Two alerts come in turn: the confirmation first, then the result once the server has
        // answered.
        aceptar("¿Dar de baja a esta persona de tu círculo?");
        aceptar("Usuario dado de baja");
        assertTrue(detalle.isFinishing());
        volver();
        assertEquals(Arrays.asList("B", "Berta Ríos", "L", "Lucía Mar"), filas());
    }

    @Test
    public void unaBajaFallidaAvisaYElMiembroSigue() throws Exception {
        entrar("ana", "ana123");
        VistaDetallePersonaMiCirculo detalle = detalle("Lucía Mar");
        detalle.findViewById(R.id.botonDarDeBajaPersonaMiCirculo).performClick();
        // Tokens expire between the tap and the confirmation, so the removal request is the one
        // refused; the detail stays open and Ana's circle keeps all 3 members.
        servidor.estado().caducarTokens();
        aceptar("¿Dar de baja a esta persona de tu círculo?");
        aceptar("No se ha podido completar la baja.");
        assertFalse(detalle.isFinishing());
        assertEquals(3, servidor.estado().usuario("ana").getJSONArray("circulo").length());
    }

    @Test
    public void sinPermisoNoSeAgregaNiSeDaDeBaja() {
        entrar("luis", "luis123");
        assertEquals(Arrays.asList("A", "Ana Gil"), filas());
        assertFalse(visible(lista.get(), R.id.botonAgergaPersonaCirculo));
        // Both the add button on the list and the removal button on the detail must be hidden or
        // disabled for a user without permission.
        assertFalse(visible(detalle("Ana Gil"), R.id.botonDarDeBajaPersonaMiCirculo));
    }

    @Test
    public void unMiembroNuevoSeCreaYSaleEnLaLista() throws Exception {
        entrar("ana", "ana123");
        VistaCreandoNuevoEnCirculo nuevo = nuevo("Nuria", "Sol", "nuria", "nuria@acme.example", "nuria1", "nuria1");
        crear(nuevo, "Solicitud enviada");
        assertTrue(nuevo.isFinishing());
        volver();
        assertEquals(Arrays.asList("B", "Berta Ríos", "L", "Lucía Mar", "Luis Paz", "N", "Nuria Sol"), filas());
        assertEquals("nuria1", servidor.estado().usuario("nuria").getString("password"));
    }

    @Test
    public void elFormularioYElServidorAvisanDeLoQueNoVale() {
        entrar("ana", "ana123");
        VistaCreandoNuevoEnCirculo nuevo = nuevo("Nuria", "Sol", "nuria", "nuria@acme", "nuria1", "nuria1");
        // "nuria@acme" has no domain ending, and the form refuses it before sending anything.
        crear(nuevo, "Revisa los datos del nuevo miembro");
        rellenar(nuevo, "Nuria", "Sol", "nuria", "nuria@acme.example", "nuria1", "nuria2");
        nuevo.findViewById(R.id.botonCrearNuevoEnCirculo).performClick();
        // The message is read before aceptar() taps OK, which closes the alert.
        assertEquals("Las contraseñas no coinciden.", String.valueOf(shadowOf(Arnes.alerta()).getMessage()));
        aceptar("Revisa los datos del nuevo miembro");
        // After mismatched passwords the screen empties the password field.
        assertEquals("", ((EditText) nuevo.findViewById(R.id.passNuevoEnCirculo)).getText().toString());
        rellenar(nuevo, "Nuria", "Sol", "nuria", "nuria@acme.example", "nuriaa", "nuriaa");
        crear(nuevo, "Revisa los datos del nuevo miembro");
        // None of the three form refusals so far sent a POST; the two below get past the form and
        // are refused by the server.
        assertTrue(rutas("POST").isEmpty());
        rellenar(nuevo, "Nuria", "Sol", "luis", "nuria@acme.example", "nuria1", "nuria1");
        crear(nuevo, "Ese nombre de usuario ya existe");
        rellenar(nuevo, "Nuria", "Sol", "nuria", "luis@acme.example", "nuria1", "nuria1");
        crear(nuevo, "Ese correo electrónico ya está registrado");
        // Neither refusal by the server left a user named nuria behind.
        assertEquals(null, servidor.estado().usuario("nuria"));
        nuevo.findViewById(R.id.botonAtrasNuevoEnCirculo).performClick();
        assertTrue(nuevo.isFinishing());
    }

    @Test
    public void conFotoLaSubeYLaListaLaMuestra() throws Exception {
        entrar("ana", "ana123");
        VistaCreandoNuevoEnCirculo nuevo = nuevo("Nuria", "Sol", "nuria", "nuria@acme.example", "nuria1", "nuria1");
        Arnes.elegirFoto(nuevo, nuevo.findViewById(R.id.fotoAddNuevoEnCirculo), Color.RED);
        crear(nuevo, "Solicitud enviada");
        // The photo goes in a second POST after the member is created, addressed by the new
        // member's id 16.
        assertEquals(Arrays.asList("/api/v1/users/miembros/nuevo", "/api/v1/users/16/foto/miembro"), rutas("POST"));
        volver();
        ImageView foto = fila(filas().indexOf("Nuria Sol")).findViewById(R.id.fotoPersonaMiCirculo);
        // The photo loads asynchronously, so the test waits until a pixel inside the row's image
        // matches the red square that was uploaded.
        Arnes.esperar(() -> foto.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) foto.getDrawable())
                .getBitmap() != null && ((BitmapDrawable) foto.getDrawable()).getBitmap().getPixel(60, 60) == Color.RED);
    }
}
