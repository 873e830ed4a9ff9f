// Stand-in for the app's backend, tokens area: the OAuth2 token endpoint on every host. The password grant checks
// the app version, the group and the user against the data file.
package servidor;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;

final class Tokens {

    private Tokens() {
    }

    static void registrar(Rutas rutas, Estado estado) {
        Rutas.Accion conceder = peticion -> conceder(peticion.parametros(), estado);
        rutas.publica("POST", "/oauth/v2/token", conceder);
    }

    private static Respuesta conceder(Map<String, String> formulario, Estado estado) throws JSONException {
        JSONObject cliente = estado.datos().optJSONObject("cliente");
        if (cliente != null && !(cliente.optString("id").equals(formulario.get("client_id"))
                && cliente.optString("secreto").equals(formulario.get("client_secret")))) {
            return Respuesta.error(400, "invalid_client", "The client credentials are invalid");
        }
        String concesion = formulario.get("grant_type");
        if ("refresh_token".equals(concesion)) {
            JSONObject tokens = estado.refrescar(formulario.get("refresh_token"));
            return tokens == null ? Respuesta.error(401, "invalid_grant", "Invalid refresh token")
                    : Respuesta.json(200, tokens);
        }
        if (!"password".equals(concesion)) {
            return Respuesta.error(400, "unsupported_grant_type", "Invalid grant_type parameter or parameter missing");
        }
        if (menor(formulario.get("appVersion"), estado.datos().optString("versionMinima", "0"))) {
            return Respuesta.error(401, "invalid_grant", "Low Version");
        }
        JSONObject grupo = estado.grupo(formulario.get("empresa"));
        if (grupo == null) {
            return Respuesta.error(401, "invalid_grant", "Organization not found");
        }
        if (grupo.optBoolean("bloqueado")) {
            return Respuesta.error(401, "invalid_grant", "Organization is locked");
        }
        JSONObject usuario = estado.usuario(formulario.get("username"));
        if (usuario == null || !usuario.optString("password").equals(formulario.get("password"))
                || !usuario.optString("grupo").equals(grupo.optString("nombre"))) {
            return Respuesta.error(400, "invalid_grant", "Invalid username and password combination");
        }
        if (usuario.optBoolean("bloqueado")) {
            return Respuesta.error(401, "invalid_grant", "user account is locked");
        }
        return Respuesta.json(200, estado.nuevosTokens(usuario));
    }

    /** Whether version a (e.g. "1.2") is below b, number by number; a missing version is below any. */
    static boolean menor(String a, String b) {
        String[] mia = (a == null ? "" : a).split("\\.");
        String[] minima = b.split("\\.");
        for (int i = 0; i < Math.max(mia.length, minima.length); i++) {
            int x = i < mia.length ? numero(mia[i]) : 0;
            int y = i < minima.length ? numero(minima[i]) : 0;
            if (x != y) {
                return x < y;
            }
        }
        return false;
    }

    /** The leading digits of a version part ("3-beta" is 3); none is 0. */
    private static int numero(String parte) {
        String cifras = parte.replaceFirst("^(\\d*).*$", "$1");
        return cifras.isEmpty() ? 0 : Integer.parseInt(cifras);
    }
}
