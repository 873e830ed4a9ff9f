/*
 * Robolectric tests for coverage sampling, each starting a fake server whose config reply carries
 * a server id of 7 and resetting the database helper's singleton before and after the test. Each
 * test drives receivers and services directly with built intents, then checks the result through
 * stored samples, requests recorded by the fake server, scheduled alarms and wake locks. Helpers
 * fake the battery level with a sticky broadcast, build a fresh sampling service to see whether it
 * stops itself, and read back every stored sample.
 */
package com.ixsatra.sf.ixsatra_android.coberturaapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.PowerManager;
import android.telephony.TelephonyManager;

import com.ixsatra.sf.ixsatra_android.Arnes;
import com.ixsatra.sf.ixsatra_android.coberturaapi.DataBase.MySQLiteHelper;
import com.ixsatra.sf.ixsatra_android.coberturaapi.DataBase.SampleData;
import com.ixsatra.sf.ixsatra_android.coberturaapi.DataBase.SampleDataSource;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.CellSignalStrengthGsmBuilder;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.SignalStrengthBuilder;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.List;

import servidor.ServidorFalso;

/**
 * Coverage sampling: a sample is taken only on mobile data with Wi-Fi off and enough battery, stored samples are
 * uploaded when Wi-Fi comes on (and kept when the upload fails), and the alarm is set again after a restart.
 */
@RunWith(RobolectricTestRunner.class)
public class CoberturaTest {

    private Application app;
    private ServidorFalso servidor;

    @Before
    public void preparar() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // The 7 in this reply is what the first test expects back as each sample's speed server
        // id.
        servidor = ServidorFalso.arrancar("{\"cobertura\": {\"idServidor\": 7, \"bytesPrueba\": 65536}}");
    }

    /** MySQLiteHelper keeps the first context it gets (one application per process), but each test has a new one. */
    @Before
    @After
    public void olvidarBaseDeDatos() throws Exception {
        // Clearing the static field makes the next open build a helper on this test's application;
        // without it a later test would reuse a database bound to an earlier context.
        Field unico = MySQLiteHelper.class.getDeclaredField("mInstance");
        unico.setAccessible(true);
        unico.set(null, null);
    }

    @Test
    public void muestraSoloConDatosMovilesSinWifiYConBateriaYSiLaPruebaDeVelocidadFunciona() throws Exception {
        // Battery is high but Wi-Fi has not been turned off yet, so Wi-Fi alone is enough to make
        // the service stop.
        bateria(80);
        assertTrue(seDetiene());
        app.getSystemService(WifiManager.class).setWifiEnabled(false);
        // With Wi-Fi off, a 20 percent battery still makes the service stop.
        bateria(20);
        assertTrue(seDetiene());
        bateria(80);
        ConnectivityManager conexiones = app.getSystemService(ConnectivityManager.class);
        // The default active network is kept so it can be restored after the Wi-Fi case below.
        NetworkInfo movil = conexiones.getActiveNetworkInfo();
        shadowOf(conexiones).setActiveNetworkInfo(wifi());
        assertTrue(seDetiene());
        shadowOf(conexiones).setActiveNetworkInfo(movil);
        // Only with mobile data, Wi-Fi off and 80 percent battery does the service keep running;
        // no sample exists until a signal reading arrives.
        assertFalse(seDetiene());
        assertEquals(0, muestras().size());

        // Setting the signal strength is what triggers the sample that the next lines find.
        shadowOf(app.getSystemService(TelephonyManager.class)).setNetworkType(TelephonyManager.NETWORK_TYPE_NR);
        shadowOf(app.getSystemService(TelephonyManager.class)).setSignalStrength(SignalStrengthBuilder.newBuilder()
                .setCellSignalStrengths(Collections.singletonList(CellSignalStrengthGsmBuilder.newBuilder().setRssi(-75).build()))
                .build());
        List<SampleData> muestras = muestras();
        assertEquals(1, muestras.size());
        assertEquals("NR", muestras.get(0).getNetworkType());
        // The expected 19 matches the GSM relation (rssi + 113) / 2, here (-75 + 113) / 2 = 19.
        assertEquals(19f, muestras.get(0).getSignalStrength(), 0f);
        assertTrue(muestras.get(0).getSpeedTestResult() > 0);
        assertEquals(7, muestras.get(0).getSpeedServerId());
        // The speed test makes exactly these two GET requests to the fake server, in this order.
        assertEquals("[GET speedtest.example/speedtest.php?mode=1, GET speedtest.example/speedtest.php?mode=8]",
                servidor.peticiones().toString());

        // A speed test that cannot run stores no sample.
        assertFalse(seDetiene());
        // With the network cut, the new -60 reading cannot finish a speed test, so the count stays
        // at 1 after the network returns.
        Arnes.sinRed();
        shadowOf(app.getSystemService(TelephonyManager.class)).setSignalStrength(SignalStrengthBuilder.newBuilder()
                .setCellSignalStrengths(Collections.singletonList(CellSignalStrengthGsmBuilder.newBuilder().setRssi(-60).build()))
                .build());
        Arnes.conRed();
        assertEquals(1, muestras().size());
    }

    @Test
    public void lasMuestrasSeSubenConWifiYSoloSeBorranLasEnviadas() throws Exception {
        SampleDataSource fuente = new SampleDataSource(app);
        fuente.open();
        // Twenty samples whose speed results run from 900 to 919, so each one can be told apart
        // after the upload.
        for (int i = 0; i < 20; i++) {
            fuente.createSampleData(-3.5f, 40.25f, 12, "Operador", "LTE", 900 + i, "Modelo", "Marca", "Placa", "Android",
                    "15", 7, "sample_app");
        }
        fuente.close();
        new BroadCastWifiService().onReceive(app, new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION));
        assertEquals(sendDataService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        // The Wi-Fi network is marked connected before the send service runs.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi());
        sendDataService envio = Robolectric.buildService(sendDataService.class).create().get();

        // The samples server can't be reached
        Arnes.sinRed();
        // Called directly with a null intent; with the server unreachable, all 20 samples must
        // stay stored.
        envio.onHandleIntent(null);
        Arnes.conRed();
        assertEquals(20, muestras().size());

        envio.onHandleIntent(null);
        // After a working upload, 19 samples reach the server and are deleted, and only the one
        // with 919, the last created, is left.
        assertEquals(1, muestras().size());
        assertEquals(919, muestras().get(0).getSpeedTestResult());
        assertEquals(19, servidor.estado().lista("muestras").length());
        JSONObject enviada = servidor.estado().lista("muestras").getJSONObject(0);
        // The first sample sent is the first one created, with its fields under these JSON keys.
        assertEquals(900, enviada.getInt("speedTestResult"));
        assertEquals("LTE", enviada.getString("networkType"));
        assertEquals(40.25, enviada.getDouble("latitude"), 0);
        assertEquals("application/json", servidor.peticiones().get(0).cabecera("Content-Type"));
    }

    @Test
    public void trasReiniciarSeVuelveAPonerLaAlarmaQueArrancaElMuestreo() {
        // After boot, an alarm repeating every two hours is scheduled and the boot receiver stays
        // enabled.
        new StartAlarmBoot().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
        ShadowAlarmManager.ScheduledAlarm alarma = shadowOf(app.getSystemService(AlarmManager.class)).getNextScheduledAlarm();
        assertEquals(Constants.TWO_HOURS, alarma.interval);
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                app.getPackageManager().getComponentEnabledSetting(new ComponentName(app, StartAlarmBoot.class)));

        // The pending intent's saved intent is replayed into the alarm receiver, standing in for
        // the alarm firing.
        Intent tic = shadowOf(alarma.operation).getSavedIntent();
        new AlarmReceiver().onReceive(app, tic);
        Intent arranque = shadowOf(app).getNextStartedService();
        assertEquals(CoberturAPI.class.getName(), arranque.getComponent().getClassName());
        // With Wi-Fi on the service stops at once; when it ends, the alarm's wake lock is let go
        PowerManager.WakeLock bloqueo = ShadowPowerManager.getLatestWakeLock();
        // The alarm receiver holds a wake lock until the sampling service ends.
        assertTrue(bloqueo.isHeld());
        bateria(80);
        // Battery is high, so only Wi-Fi stops the service; destroy ends its lifecycle, and after
        // it the lock is no longer held.
        Robolectric.buildService(CoberturAPI.class, arranque).create().startCommand(0, 1).destroy();
        assertFalse(bloqueo.isHeld());
    }

    private void bateria(int nivel) {
        // The scale of 100 makes the level a percentage, so 80 reads as 80 percent.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, nivel)
                .putExtra(BatteryManager.EXTRA_SCALE, 100));
    }

    private boolean seDetiene() {
        // Each call builds and creates a new service and reports whether it called stopSelf during
        // creation.
        return shadowOf(Robolectric.buildService(CoberturAPI.class).create().get()).isStoppedBySelf();
    }

    private static NetworkInfo wifi() {
        return ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
                NetworkInfo.State.CONNECTED);
    }

    private List<SampleData> muestras() {
        // A new source is opened and closed on every call, so each read reflects what the code
        // under test has stored by then.
        SampleDataSource fuente = new SampleDataSource(app);
        fuente.open();
        List<SampleData> muestras = fuente.getAllSamples();
        fuente.close();
        return muestras;
    }
}
