/*
 * Hands GCM intents to the GCM receiver, then runs the intent service it starts by hand by calling
 * onHandleIntent. The posted notification and toasts are read through Robolectric's shadows. A
 * ServidorFalso built from InicioSesionTest.DATOS lets the splash and a real login run. The tests
 * check the registration id in the brands route, the notification's text, the activities its
 * pending intent starts, and the Notificaciones screen's share buttons.
 */
package com.ixsatra.sf.ixsatra_android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.google.android.gcm.GCMBroadcastReceiver;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.ixsatra.sf.ixsatra_android.vista.Notificaciones;
import com.ixsatra.sf.ixsatra_android.vista.VistaDetalleMensaje;
import com.ixsatra.sf.ixsatra_android.vista.VistaMarcas;
import com.ixsatra.sf.ixsatra_android.vista.VistaUsuarioNoRegistrado;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.Map;

import servidor.Peticion;
import servidor.ServidorFalso;

/**
 * Push messages: the splash's GCM registration and its id in the brands request, a push or a deleted-messages notice
 * handed by the manifest's GCM receiver to GCMIntentService, the notification it posts (and the splash's toast)
 * and what tapping it opens, and the notifications screen.
 */
@RunWith(RobolectricTestRunner.class)
public class NotificacionesTest {

    /**
     * The action given to every pushed intent below.
     */
    private static final String RECIBIR = "com.google.android.c2dm.intent.RECEIVE";
    private final Application app = RuntimeEnvironment.getApplication();
    private ServidorFalso servidor;

    @Before
    public void antes() throws Exception {
        servidor = Arnes.arrancar(InicioSesionTest.DATOS);
    }

    /** Hands the GCM intent to the receiver, runs the service it starts; returns the notification shown, or null. */
    private Notification push(Intent gcm) {
        // The receiver only starts the service. The shadow hands back that start intent, and the
        // service then handles it synchronously.
        new GCMBroadcastReceiver().onReceive(app, gcm);
        Intent servicio = shadowOf(app).getNextStartedService();
        Robolectric.buildService(GCMIntentService.class, servicio).create().get().onHandleIntent(servicio);
        NotificationManager gestor = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Notification id 0. A test with no message text expects null here.
        return shadowOf(gestor).getNotification(0);
    }

    /** Taps the notification; returns the activities it starts, by class. */
    private Map<String, Intent> tocar(Notification aviso) throws Exception {
        // Sending the pending intent starts the activities. The loop drains all of them into a map
        // keyed by class name, where a later start of the same class would replace an earlier one.
        aviso.contentIntent.send();
        Map<String, Intent> iniciadas = new HashMap<>();
        for (Intent i; (i = shadowOf(app).getNextStartedActivity()) != null; ) {
            iniciadas.put(i.getComponent().getClassName(), i);
        }
        return iniciadas;
    }

    @Test
    public void elInicioRegistraElMovilYLasMarcasPidenConSuId() throws Exception {
        Arnes.lanzador();
        Arnes.siguiente(VistaUsuarioNoRegistrado.class);
        String id = Arnes.preferencias().getString(AppMediador.ID_GCM, "");
        // The id the splash saved must match what registering with SENDER_ID returns.
        assertEquals(GoogleCloudMessaging.getInstance(app).register(CommonUtilities.SENDER_ID), id);
        Arnes.sesion("ana", "ana123", "ACME");
        boolean pedidas = false;
        for (Peticion peticion : servidor.peticiones()) {
            // The brands route embeds the GCM id between marcas/ and /obtiene.
            pedidas |= peticion.ruta.equals("/api/v1/cars/android/marcas/" + id + "/obtiene");
        }
        assertTrue(pedidas);
    }

    @Test
    public void unPushAvisaYAlTocarloAbreLasMarcasYSuWeengo() throws Exception {
        Arnes.lanzador();
        // The splash is launched first so the "New Message" toast can show. The second push's
        // notification is the one tapped; it opens the brands and the weengo detail, with
        // ixsatra_id "8" passed as the int 8.
        Notification aviso = push(new Intent(RECIBIR).putExtra("message", "Nuevo weengo").putExtra("ixsatra_id", "7"));
        Arnes.esperar(() -> "New Message: Nuevo weengo".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("Nuevo weengo", aviso.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        aviso = push(new Intent(RECIBIR).putExtra("message", "Cita con Lucia a las 17h").putExtra("ixsatra_id", "8"));
        Arnes.esperar(() -> "New Message: Cita con Lucia a las 17h".equals(ShadowToast.getTextOfLatestToast()));
        Map<String, Intent> iniciadas = tocar(aviso);
        assertEquals(2, iniciadas.size());
        assertNotNull(iniciadas.get(VistaMarcas.class.getName()));
        assertEquals(8, iniciadas.get(VistaDetalleMensaje.class.getName()).getIntExtra("idIxsatra", -1));
    }

    @Test
    public void unAvisoDeBorradosYUnPushSinIdAbrenElWeengoCeroYUnPushSinTextoNo() throws Exception {
        // An id without a message posts no notification. Both a deleted-messages notice and a
        // message without ixsatra_id open the detail with idIxsatra 0.
        assertEquals(null, push(new Intent(RECIBIR).putExtra("ixsatra_id", "7")));
        Notification aviso = push(new Intent(RECIBIR).putExtra("message_type", "deleted_messages"));
        assertEquals("Mensaje borrado", aviso.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(0, tocar(aviso).get(VistaDetalleMensaje.class.getName()).getIntExtra("idIxsatra", -1));
        aviso = push(new Intent(RECIBIR).putExtra("message", "Sin weengo"));
        assertEquals(0, tocar(aviso).get(VistaDetalleMensaje.class.getName()).getIntExtra("idIxsatra", -1));
    }

    @Test
    public void notificacionesMuestraElUltimoPushYLoComparte() throws Exception {
        // No login is needed; the screen shows the last pushed text.
        push(new Intent(RECIBIR).putExtra("message", "Oferta nueva").putExtra("ixsatra_id", "3"));
        Notificaciones pantalla = Arnes.abrir(Notificaciones.class);
        assertTrue(Arnes.textos(pantalla).contains("Oferta nueva"));
        // The WhatsApp button starts ACTION_SEND restricted to the com.whatsapp package. The mail
        // button starts an explicit component in the Gmail package, and the screen stays open
        // after both.
        pantalla.findViewById(R.id.botonWhatsAppNotificaciones).performClick();
        Intent whatsapp = Arnes.iniciada();
        assertEquals(Intent.ACTION_SEND, whatsapp.getAction());
        assertEquals("com.whatsapp", whatsapp.getPackage());
        assertEquals("Oferta nueva", whatsapp.getStringExtra(Intent.EXTRA_TEXT));
        pantalla.findViewById(R.id.botonCorreoNotificaciones).performClick();
        Intent correo = Arnes.iniciada();
        assertEquals("com.google.android.gm", correo.getComponent().getPackageName());
        assertEquals("Oferta nueva", correo.getStringExtra(Intent.EXTRA_TEXT));
        assertFalse(pantalla.isFinishing());
    }
}
