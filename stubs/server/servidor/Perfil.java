// Stand-in for the app's backend, own profile area: the token's user's profile (names, e-mail, birthday, company) and
// the companies of the user's group. The profile PATCH and the password change store what they get (a password needs
// six letters or digits, one a digit; the company must be one of the group's), the photo upload keeps the picture and
// gives the user a new image URL that answers it, and the removal (baja) deletes the account. Uploads and removals of
// another user's id are left to the next route of that path (the circle's).
package servidor;

import org.json.JSONArray;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Base64;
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
        rutas.conToken("POST", "/api/v1/users/(\\d+)/foto/miembro", peticion -> {
            JSONObject usuario = peticion.usuario();
            if (usuario.optInt("id") != Integer.parseInt(peticion.parte(1))) {
                return null;
            }
            byte[] foto = foto(peticion);
            if (foto == null) {
                return Respuesta.error(400, "invalid_request", "No photo");
            }
            usuario.put("foto", Base64.getEncoder().encodeToString(foto));
            usuario.put("urlImagen", "https://img.example/fotos/" + usuario.optInt("id") + "-" + System.nanoTime() + ".png");
            return Respuesta.json(200, new JSONObject().put("urlImagen", usuario.getString("urlImagen")));
        });
        rutas.publica("GET", "/fotos/(\\d+)-\\d+\\.png", peticion -> {
            JSONObject usuario = estado.buscar("usuarios", "id", peticion.parte(1)).stream().findFirst().orElse(null);
            return usuario == null || !usuario.has("foto") ? Respuesta.error(404, "not_found", "No photo")
                    : new Respuesta(200, "image/png", Base64.getDecoder().decode(usuario.getString("foto")));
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

    /** The bytes of the multipart body's first file part, or null. */
    private static byte[] foto(Peticion peticion) {
        String cuerpo = new String(peticion.cuerpo, StandardCharsets.ISO_8859_1);
        int inicio = cuerpo.indexOf("filename=");
        inicio = inicio < 0 ? -1 : cuerpo.indexOf("\r\n\r\n", inicio);
        int fin = cuerpo.lastIndexOf("\r\n--");
        return inicio < 0 || fin <= inicio ? null : Arrays.copyOfRange(peticion.cuerpo, inicio + 4, fin);
    }
}
