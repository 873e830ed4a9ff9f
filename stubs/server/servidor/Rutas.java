// Stand-in for the app's backend: the registry of its endpoints. Each area's class (Tokens, Marcas, ...) registers
// its routes here; a route matches the method and the whole path (a regular expression) on every host, since the app
// calls the same API under many host names.
package servidor;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class Rutas {

    interface Accion {
        Respuesta atender(Peticion peticion) throws Exception;
    }

    private static final class Ruta {
        final String metodo;
        final Pattern patron;
        final boolean conToken;
        final Accion accion;

        Ruta(String metodo, String patron, boolean conToken, Accion accion) {
            this.metodo = metodo;
            this.patron = Pattern.compile(patron);
            this.conToken = conToken;
            this.accion = accion;
        }
    }

    private final List<Ruta> rutas = new ArrayList<>();
    private final Estado estado;

    Rutas(Estado estado) {
        this.estado = estado;
    }

    /** A route anyone may call. */
    void publica(String metodo, String patron, Accion accion) {
        rutas.add(new Ruta(metodo, patron, false, accion));
    }

    /** A route that needs "Authorization: Bearer <token>"; the action finds the token's user in peticion.usuario(). */
    void conToken(String metodo, String patron, Accion accion) {
        rutas.add(new Ruta(metodo, patron, true, accion));
    }

    /** The first route that matches, in the order they were registered; an action that answers null leaves the
     * request to the next route that matches. */
    Respuesta atender(Peticion peticion) throws Exception {
        for (Ruta ruta : rutas) {
            Matcher partes = ruta.patron.matcher(peticion.ruta);
            if (ruta.metodo.equals(peticion.metodo) && partes.matches()) {
                peticion.partes = partes;
                Respuesta rechazo = ruta.conToken ? estado.autorizar(peticion) : null;
                Respuesta respuesta = rechazo != null ? rechazo : ruta.accion.atender(peticion);
                if (respuesta != null) {
                    return respuesta;
                }
            }
        }
        return Respuesta.error(404, "not_found", "No route for " + peticion.metodo + " " + peticion.ruta);
    }
}
