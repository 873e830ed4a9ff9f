/*
 * Stores three sent weengos for user 7 before each test and reads them back through
 * obtenerMisWeengos with a model id (0 for all) and a client-name text ("0" for none). The tests
 * check each filter alone and both together, that another user sees nothing, and that a new load
 * for the user replaces the old list.
 */
package com.ixsatra.sf.ixsatra_android.modelo;

import static org.junit.Assert.assertEquals;


import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * The sent weengos list filtered by model (0 = all) and by client name ("0" = no text).
 */
@RunWith(RobolectricTestRunner.class)
public class TablaMisWeengosTest {

    private TablaMisWeengos tabla;

    @Before
    public void abrir() {
        // Two weengos are for model 10 and one for model 11, and two client names contain "Juan"
        // so the name filter can match more than one.
        tabla = new TablaMisWeengos(RuntimeEnvironment.getApplication()).abrir();
        ArrayList<DatosMisWeengosFinal> lista = new ArrayList<>();
        lista.add(weengo(100, 10, "Juan Pérez"));
        lista.add(weengo(101, 10, "Ana Gil"));
        lista.add(weengo(102, 11, "Juana Ruiz"));
        tabla.insertarMisWeengos(lista, 7);
    }

    @After
    public void cerrar() {
        tabla.cerrar();
    }

    private static DatosMisWeengosFinal weengo(int id, int idModelo, String nombreApellidos) {
        // Only the third-from-last text is the client name. "Fila id" goes into another field, so
        // a search for "Fila" shows the filter reads only the name.
        return new DatosMisWeengosFinal(id, "Fila " + id, "Modelo " + idModelo, 2, "IX-" + id, "Marca", "http://img.example/b.png",
                "http://img.example/m.png", 2, "01/03/2016", nombreApellidos, "+34600000000", "null", "cli@x.example",
                "Dealer", "-", "[]", idModelo, "null", "false");
    }

    private ArrayList<Integer> ids(int idUsuario, int idModelo, String filtro) {
        ArrayList<Integer> ids = new ArrayList<>();
        // obtenerMisWeengos returns a plain Object, so it is cast to a list and each element to
        // DatosMisWeengosFinal.
        for (Object w : (ArrayList<?>) tabla.obtenerMisWeengos(idUsuario, idModelo, filtro)) ids.add(((DatosMisWeengosFinal) w).getId());
        return ids;
    }

    @Test
    public void filtraPorModeloYPorNombreDelCliente() {
        // Matching ignores case: "JUAN" finds "Juan Pérez" and "Juana Ruiz", and model 10 with
        // "juan" leaves only 100. "Fila" matches nothing, and user 8 has no rows.
        assertEquals(Arrays.asList(100, 101, 102), ids(7, 0, "0"));
        assertEquals(Arrays.asList(100, 101), ids(7, 10, "0"));
        assertEquals(Arrays.asList(100, 102), ids(7, 0, "JUAN"));
        assertEquals(Arrays.asList(100), ids(7, 10, "juan"));
        assertEquals(Arrays.asList(), ids(7, 0, "Fila"));
        assertEquals(Arrays.asList(), ids(8, 0, "0"));
    }

    @Test
    public void nuevaCargaSustituyeLaLista() {
        // A second load for user 7 with only weengo 103 leaves just that one.
        tabla.insertarMisWeengos(new ArrayList<>(Arrays.asList(weengo(103, 11, "Luis Paz"))), 7);
        assertEquals(Arrays.asList(103), ids(7, 0, "0"));
        // getIxsatraById takes the user id first and the weengo id second.
        assertEquals("Luis Paz", tabla.getIxsatraById(7, 103).getNombreApellidos());
    }
}
