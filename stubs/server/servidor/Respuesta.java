// Stand-in for the app's backend: one answer (status, content type, body).
package servidor;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;

final class Respuesta {

    final int estado;
    final String tipo;
    final byte[] cuerpo;

    Respuesta(int estado, String tipo, byte[] cuerpo) {
        this.estado = estado;
        this.tipo = tipo;
        this.cuerpo = cuerpo;
    }

    /** A JSONObject or JSONArray, in UTF-8 (Volley reads the charset from the Content-Type). */
    static Respuesta json(int estado, Object json) {
        return new Respuesta(estado, "application/json; charset=utf-8", json.toString().getBytes(StandardCharsets.UTF_8));
    }

    /** The OAuth2 error shape: {"error": ..., "error_description": ...}. */
    static Respuesta error(int estado, String error, String descripcion) {
        try {
            return json(estado, new JSONObject().put("error", error).put("error_description", descripcion));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
