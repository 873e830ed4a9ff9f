/*
 * Exercises TablaCampanas on a database opened before each test and closed after it. Campaigns are
 * inserted for a category id. obtenerCampanas lists the titles of one category and hides those
 * whose end date has passed, and obtenerCampana reads a single campaign by its id. The tests check
 * the expiry filter, the detail of an expired campaign and that a new load replaces only the given
 * category.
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
 * A brand's campaigns list hides the expired ones; the stored campaign is still read for its detail.
 */
@RunWith(RobolectricTestRunner.class)
public class TablaCampanasTest {

    private TablaCampanas tabla;

    @Before
    public void abrir() {
        // abrir returns the table itself, so the open call can be chained onto the constructor.
        tabla = new TablaCampanas(RuntimeEnvironment.getApplication()).abrir();
    }

    @After
    public void cerrar() {
        tabla.cerrar();
    }

    private static DatosDetalleCampana campana(int id, String fechaFin) {
        // The document is passed as the text "null" and must come back as that same string, not as
        // a null value.
        return new DatosDetalleCampana(id, "Titulo " + id, "Sub", "Contenido", "http://img.example/c/" + id + ".png",
                "null", "Condiciones " + id, fechaFin);
    }

    private ArrayList<String> titulos(int idCategoria) {
        ArrayList<String> titulos = new ArrayList<>();
        // obtenerCampanas returns a plain Object, so it is cast to a list and each element to
        // DatosDetalleCampana.
        for (Object c : (ArrayList<?>) tabla.obtenerCampanas(idCategoria)) titulos.add(((DatosDetalleCampana) c).getTitulo());
        return titulos;
    }

    @Test
    public void campanasCaducadasNoSeListan() {
        // Campaign 1 ended in 2000 and campaign 2 ends in 2099, so only "Titulo 2" is listed under
        // category 5 and category 6 has none.
        tabla.insertarCampanas(new ArrayList<>(Arrays.asList(campana(1, "2000-01-01 00:00"), campana(2, "2099-12-31 23:59"))), 5);
        assertEquals(Arrays.asList("Titulo 2"), titulos(5));
        assertEquals(Arrays.asList(), titulos(6));

        // The expired campaign is still stored and readable by its id with all its fields.
        DatosDetalleCampana detalle = (DatosDetalleCampana) tabla.obtenerCampana(1);
        assertEquals("Condiciones 1", detalle.getCondiciones());
        assertEquals("null", detalle.getDocumento());
        assertEquals("http://img.example/c/1.png", detalle.getImagen());
    }

    @Test
    public void nuevaCargaSustituyeLasDeLaCategoria() {
        tabla.insertarCampanas(new ArrayList<>(Arrays.asList(campana(1, "2099-12-31 23:59"))), 5);
        tabla.insertarCampanas(new ArrayList<>(Arrays.asList(campana(1, "2099-12-31 23:59"))), 6);
        // A third load for category 5 with only campaign 3 drops campaign 1 from that category.
        tabla.insertarCampanas(new ArrayList<>(Arrays.asList(campana(3, "2099-12-31 23:59"))), 5);
        assertEquals(Arrays.asList("Titulo 3"), titulos(5));
        // The same campaign in another category stays there.
        assertEquals(Arrays.asList("Titulo 1"), titulos(6));
    }
}
