package com.ixsatra.sf.ixsatra_android.modelo;

import static org.junit.Assert.assertEquals;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * The user's brand order (VistaOpciones) survives every new brand list from the server.
 */
@RunWith(RobolectricTestRunner.class)
public class TablaOrdenMarcasTest {

    /**
     * Builds one brand per id in the order given, each named "Marca <id>", so the names asserted
     * map back to the ids.
     */
    private static ArrayList<DatosMarcas> marcas(int... ids) {
        ArrayList<DatosMarcas> lista = new ArrayList<>();
        for (int id : ids) lista.add(new DatosMarcas(id, "Marca " + id, "http://img.example/b/" + id + ".png", "SI"));
        return lista;
    }

    /** Stores a brand list as the brands load does and returns the brand names in the user's order. */
    private static ArrayList<String> cargar(int idUsuario, ArrayList<DatosMarcas> lista) {
        TablaMarcas tablaMarcas = new TablaMarcas(RuntimeEnvironment.getApplication()).abrir();
        TablaOrdenMarcas tablaOrden = new TablaOrdenMarcas(RuntimeEnvironment.getApplication()).abrir();
        // The brand table is filled before the order table, as the brands load does, so every
        // stored brand has a row to be ordered.
        tablaMarcas.insertarInformacion(lista, idUsuario);
        tablaOrden.insertarOrdenMarcas(idUsuario, lista);
        ArrayList<Integer> ids = new ArrayList<>();
        // obtenerOrdenMarcas fills ids with the user's order, and obtenerMarcasOrdenadas returns
        // the brands in that order.
        tablaOrden.obtenerOrdenMarcas(idUsuario, ids);
        ArrayList<String> nombres = new ArrayList<>();
        for (Object m : (ArrayList<?>) tablaMarcas.obtenerMarcasOrdenadas(idUsuario, ids)) nombres.add(((DatosMarcas) m).getMarca());
        tablaOrden.cerrar();
        tablaMarcas.cerrar();
        return nombres;
    }

    private static void reordenar(int idUsuario, ArrayList<DatosMarcas> lista) {
        TablaOrdenMarcas tablaOrden = new TablaOrdenMarcas(RuntimeEnvironment.getApplication()).abrir();
        tablaOrden.cambiarOrdenMarcas(idUsuario, lista);
        tablaOrden.cerrar();
    }

    @Test
    public void ordenDelUsuarioSeMantieneConNuevasMarcas() {
        // A user's first load keeps the list's own order.
        assertEquals(Arrays.asList("Marca 1", "Marca 2", "Marca 3"), cargar(7, marcas(1, 2, 3)));
        reordenar(7, marcas(3, 1, 2));
        // The same server list 1, 2, 3 no longer overrides the user's order 3, 1, 2.
        assertEquals(Arrays.asList("Marca 3", "Marca 1", "Marca 2"), cargar(7, marcas(1, 2, 3)));
        // Marca 3 is gone and Marca 4 is new: the rest keep the user's order, the new one goes last.
        assertEquals(Arrays.asList("Marca 1", "Marca 2", "Marca 4"), cargar(7, marcas(4, 2, 1)));
        // Two brands gone at once leave a gap in the order; a brand added later still goes last.
        cargar(10, marcas(1, 2, 3, 4));
        // Brands 1 and 2 drop out here, leaving 3, 4, 5 in the user's order before 6 arrives.
        cargar(10, marcas(3, 4, 5));
        assertEquals(Arrays.asList("Marca 3", "Marca 4", "Marca 5", "Marca 6"), cargar(10, marcas(3, 4, 5, 6)));
    }

    @Test
    public void cadaUsuarioTieneSuOrden() {
        cargar(8, marcas(1, 2));
        reordenar(8, marcas(2, 1));
        // User 9 gets the list's order, so user 8's reordering stays with user 8.
        assertEquals(Arrays.asList("Marca 1", "Marca 2"), cargar(9, marcas(1, 2)));
        assertEquals(Arrays.asList("Marca 2", "Marca 1"), cargar(8, marcas(1, 2)));
    }
}
