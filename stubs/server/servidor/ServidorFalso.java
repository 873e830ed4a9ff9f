// Stand-in for the app's backend, which can't be had: a small server that does the backend's work on the data file it
// is started on. ServidorFalso.arrancar(datos) loads the data, starts the network once per JVM (see Red) and makes
// this instance the one that answers. Each area's endpoints live in their own class, registered below.
package servidor;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class ServidorFalso {

    private static volatile ServidorFalso actual;

    private final Estado estado;
    private final Rutas rutas;
    private final List<Peticion> peticiones = Collections.synchronizedList(new ArrayList<>());

    private ServidorFalso(JSONObject datos) {
        estado = new Estado(datos);
        rutas = new Rutas(estado);
        // Las áreas del servidor; Imagenes va la última porque responde a cualquier ruta de imagen
        Tokens.registrar(rutas, estado);
        Marcas.registrar(rutas, estado);
        Categorias.registrar(rutas, estado);
        Cobertura.registrar(rutas, estado);
        Perfil.registrar(rutas, estado);
        Circulo.registrar(rutas, estado);
        Acceso.registrar(rutas, estado);
        Productos.registrar(rutas, estado);
        Weengos.registrar(rutas, estado);
        Rankings.registrar(rutas, estado);
        Imagenes.registrar(rutas, estado);
    }

    /** Starts the stand-in on a data file (see the README) and points the JVM's network at it. */
    public static ServidorFalso arrancar(Path datos) throws Exception {
        return arrancar(new String(Files.readAllBytes(datos), StandardCharsets.UTF_8));
    }

    /** The same, on data given as a JSON text. */
    public static ServidorFalso arrancar(String datos) throws Exception {
        ServidorFalso servidor = new ServidorFalso(new JSONObject(datos));
        Red.preparar();
        actual = servidor;
        return servidor;
    }

    static ServidorFalso actual() {
        return actual;
    }

    /** The shared state: the data (with what was stored since) and the tokens. */
    public Estado estado() {
        return estado;
    }

    /** The requests received so far, in order. */
    public List<Peticion> peticiones() {
        synchronized (peticiones) {
            return new ArrayList<>(peticiones);
        }
    }

    Respuesta atender(Peticion peticion) {
        peticiones.add(peticion);
        try {
            synchronized (estado) {
                return rutas.atender(peticion);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return Respuesta.error(500, "server_error", String.valueOf(e));
        }
    }
}
