// Stand-in for the app's backend, own profile area: the token's user's profile (names, e-mail, birthday, company) and
// the companies of the user's group. The profile PATCH and the password change store what they get (a password needs
// six letters or digits, one a digit; the company must be one of the group's), and the removal (baja) of the user's own
// id deletes the account; another id is left to the next route of that path (the circle's). The photo upload is the
// circle's route, which takes the user's own id too.
package servidor;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Map;

final class Perfil {

    private static final String FECHA = "yyyy-MM-dd'T'HH:mm:ss";

    private Perfil() {
    }

    static void registrar(Rutas rutas, Estado estado) {
        rutas.conToken("GET", "/api/v1/profile", peticion -> Respuesta.json(200, perfil(peticion.usuario(), estado)));
        rutas.conToken("GET", "/api/v1/empresas",
                peticion -> Respuesta.json(200, new JSONArray(estado.empresas(peticion.usuario().optString("grupo")))));
        rutas.conToken("PATCH", "/api/v1/profile", peticion -> cambiar(peticion, estado));
        rutas.conToken("POST", "/api/v1/users/passwords/cambiar", peticion -> {
            Map<String, String> formulario = peticion.parametros();
            String password = formulario.get("password");
            if (!valida(password) || !password.equals(formulario.get("password2"))) {
                return Respuesta.error(400, "invalid_request", "Invalid password");
            }
            peticion.usuario().put("password", password);
            return Respuesta.json(200, new JSONObject().put("success", true));
        });
        rutas.conToken("GET", "/api/v1/users/(\\d+)/baja", peticion -> {
            JSONObject usuario = peticion.usuario();
            if (usuario.optInt("id") != Integer.parseInt(peticion.parte(1))) {
                return null;
            }
            JSONArray usuarios = estado.lista("usuarios");
            for (int i = usuarios.length() - 1; i >= 0; i--) {
                if (usuarios.optJSONObject(i) == usuario) {
                    usuarios.remove(i);
                }
            }
            return Respuesta.json(200, new JSONObject().put("success", true));
        });
    }

    /** The profile answer: {"usuario": {names, email}, "empresa": {"id", "razon_social"}, "birthday", "points"}. */
    private static JSONObject perfil(JSONObject usuario, Estado estado) throws Exception {
        JSONObject empresa = new JSONObject().put("id", usuario.optInt("idEmpresa")).put("razon_social", "");
        for (JSONObject e : estado.empresas(usuario.optString("grupo"))) {
            if (e.optInt("id") == usuario.optInt("idEmpresa")) {
                empresa = e;
            }
        }
        String nacimiento = usuario.optString("birthdate");
        return new JSONObject().put("usuario", new JSONObject().put("nombre", usuario.optString("nombre"))
                        .put("apellido1", usuario.optString("apellido1")).put("apellido2", usuario.optString("apellido2"))
                        .put("email", usuario.optString("email")))
                .put("empresa", empresa).put("points", usuario.optInt("points"))
                .put("birthday", nacimiento.isEmpty() ? JSONObject.NULL : nacimiento);
    }

    /** The PATCH: {"usuario": {nombre, apellido1, apellido2, email, plainPassword}, "empresa": id, "birthday": dd/MM/yyyy}. */
    private static Respuesta cambiar(Peticion peticion, Estado estado) throws Exception {
        JSONObject cambios = new JSONObject(peticion.texto());
        JSONObject usuario = peticion.usuario();
        JSONObject campos = cambios.optJSONObject("usuario");
        campos = campos == null ? new JSONObject() : campos;
        String password = campos.optString("plainPassword", null);
        if (password != null && !valida(password)) {
            return Respuesta.error(400, "invalid_request", "Invalid password");
        }
        if (cambios.has("empresa") && estado.empresas(usuario.optString("grupo")).stream()
                .noneMatch(e -> e.optInt("id") == cambios.optInt("empresa"))) {
            return Respuesta.error(400, "invalid_request", "Unknown company");
        }
        String birthday = null;
        if (cambios.has("birthday")) {
            SimpleDateFormat dia = new SimpleDateFormat("dd/MM/yyyy");
            dia.setLenient(false);
            try {
                birthday = new SimpleDateFormat(FECHA).format(dia.parse(cambios.getString("birthday")));
            } catch (ParseException e) {
                return Respuesta.error(400, "invalid_request", "Invalid birthday");
            }
        }
        for (String campo : Arrays.asList("nombre", "apellido1", "apellido2", "email")) {
            if (campos.has(campo)) {
                usuario.put(campo, campos.getString(campo));
            }
        }
        if (password != null) {
            usuario.put("password", password);
        }
        if (cambios.has("empresa")) {
            usuario.put("idEmpresa", cambios.getInt("empresa"));
        }
        if (birthday != null) {
            usuario.put("birthdate", birthday);
        }
        return Respuesta.json(200, perfil(usuario, estado));
    }

    /** At least six characters, letters or digits only, one of them a digit (the app's own rule). */
    private static boolean valida(String password) {
        return password != null && password.matches("\\p{Alnum}{6,}") && password.matches(".*\\d.*");
    }
}
