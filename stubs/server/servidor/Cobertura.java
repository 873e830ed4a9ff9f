// Stand-in for the app's backend, coverage area (coberturaapi): the speed test (mode=1 answers a payload of the data's
// "bytesPrueba" bytes, mode=8 the speed server's id "idServidor" as plain text) and the samples the app uploads, stored
// under "muestras".
package servidor;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;

final class Cobertura {

    private Cobertura() {
    }

    static void registrar(Rutas rutas, Estado estado) {
        rutas.publica("GET", "/speedtest\\.php", peticion -> {
            JSONObject cobertura = estado.datos().optJSONObject("cobertura");
            cobertura = cobertura == null ? new JSONObject() : cobertura;
            String modo = peticion.parametros().get("mode");
            if ("1".equals(modo)) {
                return new Respuesta(200, "application/octet-stream", new byte[cobertura.optInt("bytesPrueba", 262144)]);
            }
            if ("8".equals(modo)) {
                byte[] id = String.valueOf(cobertura.optInt("idServidor", 1)).getBytes(StandardCharsets.UTF_8);
                return new Respuesta(200, "text/plain; charset=utf-8", id);
            }
            return Respuesta.error(400, "invalid_request", "Unknown mode " + modo);
        });
        rutas.publica("POST", "/new_sample", peticion -> {
            estado.lista("muestras").put(new JSONObject(peticion.texto()));
            return Respuesta.json(201, new JSONObject().put("success", true));
        });
    }
}
