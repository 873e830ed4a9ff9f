// Stand-in for the app's backend, access area (no token): the password reset requests of known e-mails (kept under
// "restablecimientos"), a group's companies, the access requests (kept under "altas" with the id they are answered
// with; an e-mail that a user or an earlier request has is refused with a 500) and their photo (base64 under "foto").
package servidor;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Base64;
import java.util.List;

final class Acceso {

    private Acceso() {
    }

    static void registrar(Rutas rutas, Estado estado) {
        rutas.publica("POST", "/api/resets/password", peticion -> {
            JSONObject pedido = new JSONObject(new JSONObject(peticion.texto()).getString("json"));
            String email = pedido.optString("email");
            if (estado.buscar("usuarios", "email", email).isEmpty()) {
                return Respuesta.error(404, "not_found", "No user has the e-mail " + email);
            }
            estado.lista("restablecimientos").put(pedido);
            return Respuesta.json(200, new JSONObject().put("email", email));
        });
        rutas.publica("POST", "/api/alta/altas/empresas", peticion -> {
            String matriz = peticion.parametros().get("matriz");
            if (estado.grupo(matriz) == null) {
                return Respuesta.error(404, "not_found", "Organization not found");
            }
            return Respuesta.json(200, new JSONObject().put("empresas", new JSONArray(estado.empresas(matriz))));
        });
        rutas.publica("POST", "/api/alta/altas/alta", peticion -> {
            JSONObject alta = new JSONObject(peticion.parametros().get("json"));
            String email = alta.optString("email");
            if (!estado.buscar("usuarios", "email", email).isEmpty()
                    || !estado.buscar("altas", "email", email).isEmpty()) {
                return Respuesta.error(500, "server_error", "The e-mail " + email + " is already registered");
            }
            JSONArray altas = estado.lista("altas");
            alta.put("id", altas.length() + 1);
            altas.put(alta);
            return Respuesta.json(201, new JSONObject().put("id", alta.getInt("id")));
        });
        rutas.publica("POST", "/api/alta/altas/(\\d+)/foto/alta", peticion -> {
            List<JSONObject> altas = estado.buscar("altas", "id", peticion.parte(1));
            byte[] foto = peticion.archivo("foto");
            if (altas.isEmpty() || foto == null) {
                return Respuesta.error(altas.isEmpty() ? 404 : 400, "invalid_request", "No request or no photo");
            }
            altas.get(0).put("foto", Base64.getEncoder().encodeToString(foto));
            return Respuesta.json(200, new JSONObject().put("id", altas.get(0).getInt("id")));
        });
    }
}
