// Stand-in for the app's backend, "my circle" area: the token user's circle (the data's users' "circulo" ids), new
// members (stored as users of the creator's group and company, with "alta" = the creator's id, and put in the
// creator's circle), uploaded photos (kept in Base64 under the user's "foto", served at
// https://img.example/miembros/{id}.png) and removals from the circle. A user may add members when the data gives him
// "permiso" 1; he may remove, and give a photo to, the members he added ("alta"); a photo may also be his own.
package servidor;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Locale;

final class Circulo {

    private static final String URL_FOTOS = "https://img.example/miembros/";

    private Circulo() {
    }

    static void registrar(Rutas rutas, Estado estado) {
        // {0 o un nombre}: 0 da todo el círculo; un nombre, los miembros cuyo nombre completo lo contiene
        rutas.conToken("GET", "/api/v1/users/([^/]+)/circulo/mi", peticion -> {
            JSONObject usuario = peticion.usuario();
            String busqueda = peticion.parte(1).replace('+', ' ').toLowerCase(Locale.ROOT);
            JSONArray miembros = new JSONArray();
            for (JSONObject miembro : miembros(usuario, estado)) {
                JSONObject perfil = estado.perfil(miembro);
                String nombre = (perfil.getString("nombre") + " " + perfil.getString("apellido1") + " "
                        + perfil.getString("apellido2")).trim();
                if (busqueda.equals("0") || nombre.toLowerCase(Locale.ROOT).contains(busqueda)) {
                    miembros.put(new JSONObject().put("id", miembro.getInt("id")).put("nombre", nombre)
                            .put("foto", perfil.getString("urlImagen")).put("weengos", perfil.getInt("weengos"))
                            .put("ventas", perfil.getInt("totalVentas"))
                            .put("posicionActual", perfil.getInt("posicionActual"))
                            .put("variacion", perfil.getInt("variacion"))
                            .put("permiso", suyo(usuario, miembro) ? 1 : 0));
                }
            }
            return Respuesta.json(200, new JSONObject().put("permiso", usuario.optInt("permiso")).put("miembros", miembros));
        });
        // Formulario: json = {nombre, apellido1, apellido2, usuario, email, password, password2}; responde {"id"}
        rutas.conToken("POST", "/api/v1/users/miembros/nuevo", peticion -> {
            JSONObject usuario = peticion.usuario();
            if (usuario.optInt("permiso") != 1) {
                return Respuesta.error(403, "access_denied", "The user may not add members to his circle");
            }
            String json = peticion.parametros().get("json");
            JSONObject nuevo = json == null ? null : new JSONObject(json);
            if (nuevo == null || nuevo.optString("usuario").isEmpty()
                    || !nuevo.optString("password").equals(nuevo.optString("password2"))) {
                return Respuesta.error(400, "invalid_request", "Missing user name or passwords that differ");
            }
            if (estado.usuario(nuevo.getString("usuario")) != null) {
                return Respuesta.error(400, "usuario repetido", "The user name is taken");
            }
            if (!estado.buscar("usuarios", "email", nuevo.optString("email")).isEmpty()) {
                return Respuesta.error(400, "email repetido", "The e-mail is taken");
            }
            int id = 0;
            JSONArray usuarios = estado.lista("usuarios");
            for (int i = 0; i < usuarios.length(); i++) {
                id = Math.max(id, usuarios.getJSONObject(i).optInt("id"));
            }
            id++;
            usuarios.put(new JSONObject().put("id", id).put("usuario", nuevo.getString("usuario"))
                    .put("password", nuevo.getString("password")).put("grupo", usuario.optString("grupo"))
                    .put("idEmpresa", usuario.optInt("idEmpresa")).put("permiso", 0)
                    .put("nombre", nuevo.optString("nombre")).put("apellido1", nuevo.optString("apellido1"))
                    .put("apellido2", nuevo.optString("apellido2")).put("email", nuevo.optString("email"))
                    .put("urlImagen", "null").put("alta", usuario.getInt("id")).put("circulo", new JSONArray()));
            circulo(usuario).put(id);
            return Respuesta.json(201, new JSONObject().put("id", id));
        });
        // multipart/form-data con la imagen en la parte "foto"
        rutas.conToken("POST", "/api/v1/users/(\\d+)/foto/miembro", peticion -> {
            JSONObject miembro = usuario(estado, peticion.parte(1));
            if (miembro == null) {
                return Respuesta.error(404, "not_found", "Unknown user");
            }
            if (miembro != peticion.usuario() && !suyo(peticion.usuario(), miembro)) {
                return Respuesta.error(403, "access_denied", "Not a member this user added");
            }
            byte[] foto = peticion.archivo("foto");
            if (foto == null || foto.length == 0) {
                return Respuesta.error(400, "invalid_request", "No file in part \"foto\"");
            }
            miembro.put("foto", Base64.getEncoder().encodeToString(foto))
                    .put("urlImagen", URL_FOTOS + miembro.getInt("id") + ".png");
            return Respuesta.json(200, new JSONObject().put("success", true).put("urlImagen", miembro.get("urlImagen")));
        });
        rutas.conToken("GET", "/api/v1/users/(\\d+)/baja", peticion -> {
            JSONArray circulo = circulo(peticion.usuario());
            for (int i = 0; i < circulo.length(); i++) {
                if (String.valueOf(circulo.optInt(i)).equals(peticion.parte(1))) {
                    if (!suyo(peticion.usuario(), usuario(estado, peticion.parte(1)))) {
                        return Respuesta.error(403, "access_denied", "Not a member this user added");
                    }
                    circulo.remove(i);
                    return Respuesta.json(200, new JSONObject().put("success", true));
                }
            }
            return Respuesta.error(404, "not_found", "Not in the user's circle");
        });
        rutas.publica("GET", "/miembros/(\\d+)\\.png", peticion -> {
            JSONObject miembro = usuario(estado, peticion.parte(1));
            return miembro == null || !miembro.has("foto") ? Respuesta.error(404, "not_found", "No photo")
                    : new Respuesta(200, "image/png", Base64.getDecoder().decode(miembro.getString("foto")));
        });
    }

    /** The users of the user's circle, in its order (ids of no user are left out). */
    private static List<JSONObject> miembros(JSONObject usuario, Estado estado) throws JSONException {
        List<JSONObject> miembros = new ArrayList<>();
        JSONArray ids = circulo(usuario);
        for (int i = 0; i < ids.length(); i++) {
            miembros.addAll(estado.buscar("usuarios", "id", ids.optInt(i)));
        }
        return miembros;
    }

    private static JSONArray circulo(JSONObject usuario) throws JSONException {
        if (usuario.optJSONArray("circulo") == null) {
            usuario.put("circulo", new JSONArray());
        }
        return usuario.getJSONArray("circulo");
    }

    private static JSONObject usuario(Estado estado, String id) {
        List<JSONObject> usuarios = estado.buscar("usuarios", "id", id);
        return usuarios.isEmpty() ? null : usuarios.get(0);
    }

    /** Whether the user added this member. */
    private static boolean suyo(JSONObject usuario, JSONObject miembro) {
        return miembro != null && miembro.has("alta") && miembro.optInt("alta") == usuario.optInt("id");
    }
}
