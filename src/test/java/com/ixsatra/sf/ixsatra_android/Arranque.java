package com.ixsatra.sf.ixsatra_android;

import android.app.Activity;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ViewFlipper;

import com.ixsatra.sf.ixsatra_android.vista.VistaMarcas;
import com.ixsatra.sf.ixsatra_android.vista.VistaUsuarioNoRegistrado;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * The start (README): the stand-in on the sample data (or -Ddatos=file), then the app from its launcher: the splash,
 * the login screen filled with -Dusuario, -Dpassword and -Dgrupo (default: the sample user ana), Enter, and the brands
 * screen. Prints what each screen shows and saves its picture under target/pantallas. Not a *Test: run it with
 * mvn -B test -Dtest=Arranque.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class Arranque {

    @Test
    public void arrancar() throws Exception {
        // A relative path resolves against the working directory Maven runs the test in.
        String datos = System.getProperty("datos", "stubs/datos-ejemplo.json");
        Arnes.arrancar(new String(Files.readAllBytes(Paths.get(datos)), StandardCharsets.UTF_8));
        mostrar(Arnes.lanzador(), "1-inicio");
        VistaUsuarioNoRegistrado login = Arnes.siguiente(VistaUsuarioNoRegistrado.class);
        ((EditText) login.findViewById(R.id.textoUserNoRegistrado)).setText(System.getProperty("usuario", "ana"));
        ((EditText) login.findViewById(R.id.textoPasswordNoRegistrado)).setText(System.getProperty("password", "ana123"));
        ((EditText) login.findViewById(R.id.editTextGrupoEmpresarialLogin)).setText(System.getProperty("grupo", "ACME"));
        mostrar(login, "2-login");
        login.findViewById(R.id.botonEntrar).performClick();
        // The login screen finishing is taken as a sign that the login went through.
        Arnes.esperar(() -> Arnes.alerta() != null || login.isFinishing());
        if (Arnes.alerta() != null) {
            mostrar(login, "3-alerta");
            // The refused screen's picture is saved before the test fails.
            throw new AssertionError("Login refused: " + Arnes.tituloAlerta());
        }
        VistaMarcas marcas = Arnes.siguiente(VistaMarcas.class);
        ViewFlipper paginas = marcas.findViewById(R.id.viewFlipperMarcas);
        Arnes.esperar(() -> paginas.getChildCount() > 0 || Arnes.alerta() != null);
        // The logo of the first brand page loads after the page itself. The picture waits until
        // the logo has a non-empty drawable.
        ImageView logo = paginas.getCurrentView().findViewById(R.id.imagenMarcaMarcas);
        Arnes.esperar(() -> logo.getDrawable() != null && logo.getDrawable().getIntrinsicWidth() > 0);
        mostrar(marcas, "3-marcas");
    }

    private static void mostrar(Activity pantalla, String nombre) throws Exception {
        System.out.println("== " + nombre + " (" + pantalla.getClass().getSimpleName() + ")");
        for (String texto : Arnes.textos(pantalla)) {
            System.out.println("   " + texto);
        }
        System.out.println("   -> " + Arnes.foto(pantalla, nombre));
    }
}
