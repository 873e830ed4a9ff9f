/*
 * Stores weengos for later sending in TablaWeengosPendiente, one for user 12 and one for user 13,
 * then counts and reads them per user. It checks the fields read back and that deleting by the
 * row's id removes only that user's weengo.
 */
package com.ixsatra.sf.ixsatra_android.modelo;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/**
 * A weengo sent without connection waits in tablaWeengosPendiente until it is sent.
 */
@RunWith(RobolectricTestRunner.class)
public class TablaWeengosPendienteTest {

    @Test
    @SuppressWarnings("unchecked")
    public void weengoPendienteSeGuardaCuentaYElimina() {
        TablaWeengosPendiente tabla = new TablaWeengosPendiente(RuntimeEnvironment.getApplication()).abrir();
        // The same insert for users 12 and 13 lets the count and the delete be checked per user.
        tabla.insertarWeengosPendiente(new DatosIxsatraPendiente("Juan Pérez", "600000000", "910000000",
                "juan@cliente.example", "3", "10", "Llamar por la tarde", "01/03/2016"), 12);
        tabla.insertarWeengosPendiente(new DatosIxsatraPendiente("Eva Ruiz", "611111111", "", "eva@cliente.example",
                "4", "30", "-", "02/03/2016"), 13);
        // Only user 12's weengo is counted, not user 13's.
        assertEquals(1, tabla.contarRegistros(12));

        // obtenerWeengosPendiente's result is cast to a list, which the unchecked warning
        // suppression covers.
        List<DatosIxsatraPendiente> pendientes = (List<DatosIxsatraPendiente>) tabla.obtenerWeengosPendiente(12);
        DatosIxsatraPendiente leido = pendientes.get(0);
        assertEquals("Juan Pérez", leido.getNombreCliente());
        assertEquals("3", leido.getIdConcesionario());
        assertEquals("10", leido.getIdModelo());
        assertEquals("Llamar por la tarde", leido.getComentario());
        assertEquals("01/03/2016", leido.getFecha());

        // The delete uses the id taken from the row read back, since the values given to the
        // constructor carry none.
        tabla.eliminarIxsatraPendiente(leido.getIdIxsatraPendiente());
        assertEquals(0, tabla.contarRegistros(12));
        // User 13's weengo is still there after user 12's is deleted.
        assertEquals(1, tabla.contarRegistros(13));
        tabla.cerrar();
    }
}
