/*
 * Checks that SampleDataSource stores a coverage sample and deletes it, and that the "nosodb"
 * counter follows it. One sample is built from a Location and a map of device values. It is read
 * back field by field and then deleted twice. After each step the test reads the "nosodb" counter
 * from the "library_references" preferences to check it. The harness start in setup always runs
 * before the data source is built, and open comes before the first write while close comes last.
 */
package com.ixsatra.sf.ixsatra_android.coberturaapi.DataBase;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.location.Location;

import com.ixsatra.sf.ixsatra_android.Arnes;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;

/**
 * Coverage samples are stored with their measurements and deleted, and the "nosodb" counter follows them.
 */
@RunWith(RobolectricTestRunner.class)
public class SampleDataSourceTest {

    /** MySQLiteHelper keeps the first context it is given: a first start for this test's. */
    @Before
    public void antes() throws Exception {
        // Runs before each test, so the data source below is always created after the harness has
        // started with an empty JSON object.
        Arnes.arrancar("{}");
    }

    @Test
    public void muestrasSeGuardanYSeBorran() {
        Context contexto = RuntimeEnvironment.getApplication();
        SampleDataSource fuente = new SampleDataSource(contexto);
        // The source is opened before any insert or read and closed only at the end of the test.
        fuente.open();
        Location sitio = new Location("gps");
        // 40.5 and -3.25 have exact float forms, so the zero-delta float comparisons on the
        // latitude and longitude hold.
        sitio.setLatitude(40.5);
        sitio.setLongitude(-3.25);
        HashMap<String, String> dispositivo = new HashMap<>();
        // Device values are passed as strings: "-85" is read back below as the float -85 and "LTE"
        // as the network type.
        dispositivo.put("signalStrength", "-85");
        dispositivo.put("carrier", "Operador");
        dispositivo.put("networkType", "LTE");
        dispositivo.put("appID", "ixsatra");
        // 1500 and 4 come back as the speed test result and the speed server id, as asserted after
        // the read.
        fuente.createASampleDataFromResults(sitio, dispositivo, 1500, 4);

        assertEquals(1, fuente.getAllSamples().size());
        SampleData muestra = fuente.getAllSamples().get(0);
        assertEquals(40.5f, muestra.getLatitude(), 0f);
        assertEquals(-3.25f, muestra.getLongitude(), 0f);
        assertEquals(-85f, muestra.getSignalStrength(), 0f);
        assertEquals("LTE", muestra.getNetworkType());
        assertEquals(1500, muestra.getSpeedTestResult());
        assertEquals(4, muestra.getSpeedServerId());
        // One stored sample leaves the counter at 1.
        assertEquals(1, contador(contexto));

        fuente.deleteSampleData(muestra);
        assertEquals(0, fuente.getAllSamples().size());
        // Deleting the only sample empties the table and brings the counter back to 0.
        assertEquals(0, contador(contexto));
        // A second delete of a sample already removed must leave the counter at 0, not below it.
        fuente.deleteSampleData(muestra);
        assertEquals(0, contador(contexto));
        fuente.close();
    }

    private static int contador(Context contexto) {
        // Reads with default 0, so a counter never written also counts as 0.
        return contexto.getSharedPreferences("library_references", Context.MODE_PRIVATE).getInt("nosodb", 0);
    }
}
