package com.ixsatra.sf.ixsatra_android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.support.v4.content.LocalBroadcastManager;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.android.volley.RequestQueue;
import com.ixsatra.sf.ixsatra_android.coberturaapi.DataBase.MySQLiteHelper;
import com.ixsatra.sf.ixsatra_android.modelo.Modelo;
import com.ixsatra.sf.ixsatra_android.vista.LruBitmapCache;
import com.ixsatra.sf.ixsatra_android.vista.VistaMarcas;
import com.ixsatra.sf.ixsatra_android.vista.VistaUsuarioNoRegistrado;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ProxySelector;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import servidor.ServidorFalso;

/**
 * Shared harness of the job tests: the app as a first start against the backend stand-in, its screens followed as the
 * app opens them, and the main looper idled while Volley answers (it delivers there; requests run on its threads).
 */
public final class Arnes {

    /** Real time a wait may take. */
    private static final long ESPERA_MS = 15000;
    /** Looper time each step of a wait moves on (delays such as the splash's 3500 ms pass in 35 steps). */
    private static final long PASO_MS = 100;
    /**
     * Captured once when the class loads, before any test changes it, so every arrancar() gives
     * back the same starting locale.
     */
    private static final Locale IDIOMA_INICIAL = Locale.getDefault();
    /** Singletons that keep the previous test's context or data, set back to null. */
    private static final Object[][] UNICOS = {{Modelo.class, "instancia"}, {LruBitmapCache.class, "instancia"},
            {MySQLiteHelper.class, "mInstance"}, {com.google.android.gms.gcm.GoogleCloudMessaging.class, "instancia"},
            {LocalBroadcastManager.class, "mInstance"}};
    /** AppMediador's static fields as the class left them (screens hand things on through them). */
    private static Map<Field, Object> estaticos;
    /**
     * The AppMediador seen by the previous arrancar(). Its queue is stopped only when a test gets
     * a different instance.
     */
    private static AppMediador anterior;
    /** sinRed()'s proxy, and the one it replaced. */
    private static ProxySelector roto;
    private static ProxySelector conectada;

    private Arnes() {
    }

    /** Sets the app back to a first start (preferences, Modelo, singletons, AppMediador's statics, locale) and starts
     * the stand-in on the given data (JSON, as stubs/datos-ejemplo.json). Call it first in each test (@Before). */
    public static ServidorFalso arrancar(String datos) throws Exception {
        // If the instance carries over, its queue is the one this test will use, so it is left
        // running.
        if (anterior != null && anterior != AppMediador.getInstance()) {
            Field cola = AppMediador.class.getDeclaredField("mRequestQueue");
            cola.setAccessible(true);
            RequestQueue vieja = (RequestQueue) cola.get(anterior);
            if (vieja != null) {
                // answers still on their way would reach this test's screens
                vieja.cancelAll(peticion -> true);
                // stop() comes after cancelAll so the old queue's dispatcher threads end as well.
                vieja.stop();
            }
        }
        anterior = AppMediador.getInstance();
        // Each listed static is cleared. A name that no longer exists makes getDeclaredField throw
        // NoSuchFieldException, which fails every test.
        for (Object[] unico : UNICOS) {
            Field campo = ((Class<?>) unico[0]).getDeclaredField((String) unico[1]);
            campo.setAccessible(true);
            campo.set(null, null);
        }
        // The snapshot is taken on the first call only, and every later call writes these same
        // values back. Values a test leaves behind never reach the next test.
        if (estaticos == null) {
            estaticos = new HashMap<>();
            for (Field campo : AppMediador.class.getDeclaredFields()) {
                int m = campo.getModifiers();
                // Final fields can't be set, and "singleton" is left as it stands, so neither goes
                // into the snapshot.
                if (Modifier.isStatic(m) && !Modifier.isFinal(m) && !campo.getName().equals("singleton")) {
                    campo.setAccessible(true);
                    estaticos.put(campo, campo.get(null));
                }
            }
        }
        for (Map.Entry<Field, Object> campo : estaticos.entrySet()) {
            campo.getKey().set(null, campo.getValue());
        }
        // FileProvider keeps the roots (the previous test's folders) of each authority
        Field raices = FileProvider.class.getDeclaredField("sCache");
        raices.setAccessible(true);
        ((Map<?, ?>) raices.get(null)).clear();
        // commit() writes synchronously, so the file is already empty when the first screen reads
        // it.
        preferencias().edit().clear().commit();
        Locale.setDefault(IDIOMA_INICIAL);
        // The server starts last, on an app that has already been reset.
        return ServidorFalso.arrancar(datos);
    }

    /** The app's preferences file "ixsatra_pref". */
    public static SharedPreferences preferencias() {
        // Mode 0 is MODE_PRIVATE.
        return RuntimeEnvironment.getApplication().getSharedPreferences("ixsatra_pref", 0);
    }

    /** Opens a screen directly (created, started, resumed, visible). */
    public static <T extends Activity> T abrir(Class<T> clase) {
        return abrir(clase, new Intent(RuntimeEnvironment.getApplication(), clase));
    }

    /** Opens the activity of the app's launcher intent, as the device's launcher does. */
    public static Activity lanzador() throws ClassNotFoundException {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // getLaunchIntentForPackage gives null when no activity is declared as launcher. The
        // NullPointerException here then fails the test.
        return abrir(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent);
    }

    /** Opens a screen with the given intent (extras, action). */
    public static <T extends Activity> T abrir(Class<T> clase, Intent intent) {
        // setup() runs create, start, postCreate, resume and visible. idle() then runs what those
        // steps posted to the main looper.
        T actividad = Robolectric.buildActivity(clase, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return actividad;
    }

    /** Waits for the next activity intent the app starts (a screen of its own or another app's) and returns it. */
    public static Intent iniciada() {
        Application app = RuntimeEnvironment.getApplication();
        Intent[] intent = new Intent[1];
        // getNextStartedActivity removes the intent it returns. Each call therefore gives the next
        // one, and every intent is seen only once.
        esperar(() -> (intent[0] = shadowOf(app).getNextStartedActivity()) != null);
        return intent[0];
    }

    /** Waits for the next activity the app starts, checks it is of the given class and opens it with its intent. */
    public static <T extends Activity> T siguiente(Class<T> clase) {
        Intent intent = iniciada();
        // The comparison is on class names, so an intent for another screen or app fails here
        // before anything opens.
        assertEquals(clase.getName(), intent.getComponent().getClassName());
        return abrir(clase, intent);
    }

    /** Opens the login screen, fills user, password and group, and taps Enter (user null: Demo); returns the login
     * screen. A login before is not remembered (else the screen would log in again by itself on opening). */
    public static VistaUsuarioNoRegistrado login(String usuario, String password, String grupo) {
        preferencias().edit().remove(AppMediador.SIEMPRE_LOGEADO).commit();
        VistaUsuarioNoRegistrado login = abrir(VistaUsuarioNoRegistrado.class);
        ((EditText) login.findViewById(R.id.textoUserNoRegistrado)).setText(usuario);
        ((EditText) login.findViewById(R.id.textoPasswordNoRegistrado)).setText(password);
        ((EditText) login.findViewById(R.id.editTextGrupoEmpresarialLogin)).setText(grupo);
        // A null user taps Demo. The fields are still set, because setText(null) leaves them
        // empty.
        login.findViewById(usuario == null ? R.id.buttonDemo : R.id.botonEntrar).performClick();
        return login;
    }

    /** Logs in through the login screen and returns the brands screen once its brands are painted (or an alert shows). */
    public static VistaMarcas sesion(String usuario, String password, String grupo) {
        login(usuario, password, grupo);
        VistaMarcas marcas = siguiente(VistaMarcas.class);
        ViewFlipper paginas = marcas.findViewById(R.id.viewFlipperMarcas);
        // Either outcome ends the wait. A refused or failed load returns at once instead of after
        // 15 s.
        esperar(() -> paginas.getChildCount() > 0 || alerta() != null);
        return marcas;
    }

    /** Idles the main looper, moving its clock on, until the condition holds; fails after 15 s of real time. */
    public static void esperar(BooleanSupplier condicion) {
        // The limit is wall-clock time, while the looper's clock moves 100 ms per step. A wait can
        // therefore cover much more looper time than 15 s.
        long limite = System.currentTimeMillis() + ESPERA_MS;
        while (!condicion.getAsBoolean()) {
            if (System.currentTimeMillis() > limite) {
                // textos(null) collects only the dialogs' texts, so the failure shows what was
                // open.
                fail("Se agotó la espera; pantallas: " + textos(null));
            }
            // Each step runs the tasks due within the next 100 ms of looper time, including
            // answers Volley posted from its threads.
            shadowOf(Looper.getMainLooper()).idleFor(PASO_MS, TimeUnit.MILLISECONDS);
            try {
                // The short real sleep gives Volley's network threads time to work. If the thread
                // is interrupted, the flag is set again rather than lost.
                Thread.sleep(5);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    /** The latest alert dialog still showing (progress dialogs aside), or null. */
    public static AlertDialog alerta() {
        List<Dialog> dialogos = ShadowDialog.getShownDialogs();
        // The search runs from the end, so the most recently shown dialog wins.
        for (int i = dialogos.size() - 1; i >= 0; i--) {
            Dialog d = dialogos.get(i);
            // ProgressDialog extends AlertDialog, so it has to be excluded explicitly.
            if (d instanceof AlertDialog && !(d instanceof ProgressDialog) && d.isShowing()) {
                return (AlertDialog) d;
            }
        }
        return null;
    }

    /** The title of alerta(), or null when none is showing. */
    public static String tituloAlerta() {
        AlertDialog alerta = alerta();
        // String.valueOf turns a null title into "null".
        return alerta == null ? null : String.valueOf(shadowOf(alerta).getTitle());
    }

    /** Waits for an alert, dismisses it (no button tapped) and returns its title. */
    public static String cerrarAlerta() {
        esperar(() -> alerta() != null);
        String titulo = tituloAlerta();
        alerta().dismiss();
        return titulo;
    }

    /** Waits for an alert, taps its OK (the positive button, else the only one) and returns its title. */
    public static String aceptarAlerta() {
        esperar(() -> alerta() != null);
        String titulo = tituloAlerta();
        View boton = alerta().getButton(AlertDialog.BUTTON_POSITIVE);
        (boton.getVisibility() == View.VISIBLE ? boton : alerta().getButton(AlertDialog.BUTTON_NEGATIVE)).performClick();
        // Runs what the click posted, such as the dismissal and the screen's reaction to it.
        shadowOf(Looper.getMainLooper()).idle();
        return titulo;
    }

    /** Cuts the network until conRed() or the stand-in's next start: the JVM's proxy answers each connection with a
     * line that is not HTTP, and OkHttp gives up at once (Volley: NoConnectionError). A closed port or no proxy would
     * not do: OkHttp then tries the host directly, and the test would wait on the machine's DNS. */
    public static void sinRed() throws IOException {
        if (roto == null) {
            // Port 0 takes any free port, and the socket listens on loopback only. It is never
            // closed, so one proxy serves every later sinRed().
            ServerSocket escucha = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
            // ProxySelector.of returns this single address for every URI.
            roto = ProxySelector.of((InetSocketAddress) escucha.getLocalSocketAddress());
            // Daemon threads don't keep the JVM alive once the tests end.
            ExecutorService hilos = Executors.newCachedThreadPool(tarea -> {
                Thread hilo = new Thread(tarea, "sin-red");
                hilo.setDaemon(true);
                return hilo;
            });
            hilos.execute(() -> {
                while (true) {
                    try {
                        Socket conexion = escucha.accept();
                        // Each connection gets its own thread, because contestar blocks until the
                        // app closes the connection.
                        hilos.execute(() -> contestar(conexion));
                    } catch (IOException e) {
                        // accept fails once the socket is closed, and the loop ends there.
                        return;
                    }
                }
            });
        }
        // Only a selector other than roto is recorded. A second sinRed() therefore doesn't make
        // conRed() put roto back.
        if (ProxySelector.getDefault() != roto) {
            conectada = ProxySelector.getDefault();
        }
        ProxySelector.setDefault(roto);
    }

    /** Gives back the network sinRed() cut. */
    public static void conRed() {
        ProxySelector.setDefault(conectada);
    }

    /** sinRed()'s answer; the connection stays open until the app closes it (closing first could reset it). */
    private static void contestar(Socket conexion) {
        try (Socket c = conexion) {
            c.getOutputStream().write("-\r\n".getBytes(StandardCharsets.US_ASCII));
            // Reads and discards until the app closes its side.
            c.getInputStream().transferTo(OutputStream.nullOutputStream());
        } catch (IOException e) {
            // La app cerró
        }
    }

    /** Picks a photo as the user does: taps the photo view, then "gallery" (a picture of this machine) and answers the
     * crop the screen asks for with a 200-pixel square of that colour, written where the screen awaits it. */
    public static void elegirFoto(Activity pantalla, View foto, int color) throws IOException {
        // 200 x 200 pixels in ARGB_8888, filled with one colour.
        Bitmap imagen = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        imagen.eraseColor(color);
        foto.performClick();
        // Item 1 of the list the photo view opens is taken to be the gallery entry.
        shadowOf(alerta()).clickOnItem(1);
        ShadowActivity sombra = shadowOf(pantalla);
        Intent galeria = sombra.getNextStartedActivityForResult().intent;
        File elegida = png(imagen, new File(pantalla.getCacheDir(), "galeria.png"));
        // The gallery answers with a file: Uri of the picture just written.
        sombra.receiveResult(galeria, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(elegida)));
        Intent recorte = sombra.getNextStartedActivityForResult().intent;
        assertEquals("com.android.camera.action.CROP", recorte.getAction());
        Uri salida = recorte.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // Only the last segment of the crop's output Uri is used. The file goes into the app's
        // external Pictures folder under that name.
        png(imagen, new File(pantalla.getExternalFilesDir(Environment.DIRECTORY_PICTURES), salida.getLastPathSegment()));
        // No data is returned. The screen reads the file written above.
        sombra.receiveResult(recorte, Activity.RESULT_OK, null);
    }

    /** The texts of the visible TextViews (buttons and fields too) of a screen, in layout order; null: the dialogs. */
    public static List<String> textos(Activity actividad) {
        // Idling first applies pending layout and text changes.
        shadowOf(Looper.getMainLooper()).idle();
        List<String> textos = new ArrayList<>();
        if (actividad != null) {
            textos(actividad.getWindow().getDecorView(), textos);
        }
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing()) {
                textos(d.getWindow().getDecorView(), textos);
            }
        }
        return textos;
    }

    private static void textos(View vista, List<String> textos) {
        // isShown() is false if this view or any ancestor isn't visible, so hidden subtrees are
        // skipped whole.
        if (!vista.isShown()) {
            return;
        }
        if (vista instanceof TextView && ((TextView) vista).getText().length() > 0) {
            TextView texto = (TextView) vista;
            // Password text is replaced character by character with bullets. "." doesn't match
            // line terminators, so those stay.
            textos.add(texto.getTransformationMethod() instanceof PasswordTransformationMethod
                    ? texto.getText().toString().replaceAll(".", "•") : texto.getText().toString());
        }
        for (int i = 0; vista instanceof ViewGroup && i < ((ViewGroup) vista).getChildCount(); i++) {
            textos(((ViewGroup) vista).getChildAt(i), textos);
        }
    }

    /** Saves a picture of the screen as target/pantallas/nombre.png; the test class needs @GraphicsMode(NATIVE). */
    public static File foto(Activity actividad, String nombre) throws Exception {
        shadowOf(Looper.getMainLooper()).idle();
        View raiz = actividad.getWindow().getDecorView();
        // The decor view must already be laid out. A width or height of 0 makes createBitmap throw
        // IllegalArgumentException.
        Bitmap imagen = Bitmap.createBitmap(raiz.getWidth(), raiz.getHeight(), Bitmap.Config.ARGB_8888);
        raiz.draw(new Canvas(imagen));
        return png(imagen, new File("target/pantallas", nombre + ".png"));
    }

    private static File png(Bitmap imagen, File fichero) throws IOException {
        // The result of mkdirs is ignored. A folder that couldn't be created shows up as the
        // FileOutputStream's exception.
        fichero.getParentFile().mkdirs();
        try (OutputStream salida = new FileOutputStream(fichero)) {
            // PNG is lossless, so the quality value of 100 has no effect.
            imagen.compress(Bitmap.CompressFormat.PNG, 100, salida);
        }
        return fichero;
    }
}
