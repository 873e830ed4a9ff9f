// Stand-in for the app's backend: one request the stand-in received (kept in ServidorFalso.peticiones()).
package servidor;

import com.sun.net.httpserver.Headers;

import org.json.JSONObject;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;

public final class Peticion {

    public final String metodo;
    public final String host;
    /** The decoded path, without host and query. */
    public final String ruta;
    public final String consulta;
    public final byte[] cuerpo;
    private final Headers cabeceras;
    Matcher partes;
    JSONObject usuario;

    Peticion(String metodo, String host, String ruta, String consulta, Headers cabeceras, byte[] cuerpo) {
        this.metodo = metodo;
        this.host = host;
        this.ruta = ruta;
        this.consulta = consulta;
        this.cabeceras = cabeceras;
        this.cuerpo = cuerpo;
    }

    public String cabecera(String nombre) {
        return cabeceras.getFirst(nombre);
    }

    public String texto() {
        return new String(cuerpo, StandardCharsets.UTF_8);
    }

    /** The query's parameters, then those of a form-encoded body. */
    public Map<String, String> parametros() {
        Map<String, String> valores = new LinkedHashMap<>();
        leer(consulta, valores);
        String tipo = cabecera("Content-Type");
        if (tipo != null && tipo.startsWith("application/x-www-form-urlencoded")) {
            leer(texto(), valores);
        }
        return valores;
    }

    private static void leer(String texto, Map<String, String> valores) {
        if (texto == null || texto.isEmpty()) {
            return;
        }
        for (String par : texto.split("&")) {
            String[] partes = par.split("=", 2);
            valores.put(URLDecoder.decode(partes[0], StandardCharsets.UTF_8),
                    partes.length > 1 ? URLDecoder.decode(partes[1], StandardCharsets.UTF_8) : "");
        }
    }

    /** The route pattern's group i (1 = the first). */
    public String parte(int i) {
        return partes.group(i);
    }

    /** The bytes of the multipart/form-data body's part of that name (an uploaded file), or null. */
    public byte[] archivo(String nombre) {
        String tipo = String.valueOf(cabecera("Content-Type"));
        String frontera = "\r\n--" + tipo.replaceFirst("^.*boundary=\"?([^\";]+)\"?.*$", "$1");
        // ISO-8859-1: un carácter por byte, así que los índices del texto son los del cuerpo
        String texto = new String(cuerpo, StandardCharsets.ISO_8859_1);
        int cabecera = texto.indexOf("name=\"" + nombre + "\"");
        int inicio = cabecera < 0 ? -1 : texto.indexOf("\r\n\r\n", cabecera);
        int fin = inicio < 0 ? -1 : texto.indexOf(frontera, inicio + 4);
        return fin < 0 ? null : Arrays.copyOfRange(cuerpo, inicio + 4, fin);
    }

    /** The data file's user of the request's token (routes that need one). */
    public JSONObject usuario() {
        return usuario;
    }

    @Override
    public String toString() {
        return metodo + " " + host + ruta + (consulta == null ? "" : "?" + consulta);
    }
}
