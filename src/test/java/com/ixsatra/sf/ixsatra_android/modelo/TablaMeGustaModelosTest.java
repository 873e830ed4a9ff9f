/*
 * Stores likes per user and product in TablaMeGustaModelos and checks that adding and removing
 * them toggles each one. It also checks that the liked ids of one user come back as a bracketed
 * list, with another user's likes kept apart.
 */
package com.ixsatra.sf.ixsatra_android.modelo;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * A like on a product toggles per user, and the liked ids go to the server as "[3,7]".
 */
@RunWith(RobolectricTestRunner.class)
public class TablaMeGustaModelosTest {

    @Test
    public void meGustaSeAlternaYDaSusIds() {
        TablaMeGustaModelos tabla = new TablaMeGustaModelos(RuntimeEnvironment.getApplication()).abrir();
        // With no likes stored, the list string is "[]".
        assertEquals("[]", tabla.obtenerStringProductosMeGusta(12));
        tabla.agregarMeGusta(12, 3);
        tabla.agregarMeGusta(12, 7);
        // User 13's like must not appear in user 12's list.
        tabla.agregarMeGusta(13, 9);
        assertEquals("[3,7]", tabla.obtenerStringProductosMeGusta(12));

        tabla.eliminarMeGusta(12, 3);
        // After removal the like for product 3 reads false, while product 7 stays liked and alone
        // in the list.
        assertEquals(false, tabla.obtenerMeGustaEspecifico(12, 3));
        assertEquals(true, tabla.obtenerMeGustaEspecifico(12, 7));
        assertEquals("[7]", tabla.obtenerStringProductosMeGusta(12));
        tabla.cerrar();
    }
}
