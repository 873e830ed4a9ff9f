// Stand-in for the app's backend, weengos area: the client data a user sends for a product (stored as a new weengo of
// that user, or answered "ixsatra already sent" when the user already sent that client for that product), the user's
// weengos with the models to filter them by, the read mark and the comments of each weengo.
package servidor;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

final class Weengos {

    private Weengos() {
    }

    static void registrar(Rutas rutas, Estado estado) {
        rutas.conToken("POST", "/api/v1/cars/ixsatra", peticion -> enviar(peticion, estado));
        rutas.conToken("GET", "/api/v1/weengos", peticion ->
                Respuesta.json(200, new JSONObject().put("weengos", new JSONArray(delUsuario(peticion, estado)))));
        rutas.conToken("GET", "/api/v1/users/0/weengos/0/mis", peticion -> {
            List<JSONObject> weengos = delUsuario(peticion, estado);
            JSONArray modelos = new JSONArray();
            Set<Integer> vistos = new HashSet<>();
            for (JSONObject w : weengos) {
                if (vistos.add(w.optInt("idModelo"))) {
                    modelos.put(new JSONObject().put("id", w.optInt("idModelo")).put("modelo", w.optString("modelo")));
                }
            }
            return Respuesta.json(200, new JSONObject().put("modelos", modelos).put("weengos", new JSONArray(weengos)));
        });
        rutas.conToken("PATCH", "/api/v1/weengos/(\\d+)", peticion -> {
            JSONObject weengo = weengo(peticion, estado);
            return weengo == null ? noEsSuyo() : Respuesta.json(200, weengo.put("newComments", "false"));
        });
        rutas.conToken("POST", "/api/v1/weengos/(\\d+)/comments", peticion -> {
            JSONObject weengo = weengo(peticion, estado);
            if (weengo == null) {
                return noEsSuyo();
            }
            JSONArray comentarios = weengo.optJSONArray("comentarios");
            comentarios = comentarios != null ? comentarios : new JSONArray(weengo.optString("comentarios", "[]"));
            JSONObject comentario = new JSONObject().put("id", siguienteId(comentarios))
                    .put("created_at", new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.ENGLISH).format(new Date()))
                    .put("message", new JSONObject(peticion.texto()).getString("message")).put("type", "NEW");
            weengo.put("comentarios", comentarios.put(comentario));
            return Respuesta.json(200, comentario);
        });
    }

    /** A new weengo of the token's user for the form's client and product, or the one already sent for both. */
    private static Respuesta enviar(Peticion peticion, Estado estado) throws JSONException {
        Map<String, String> form = peticion.parametros();
        JSONObject usuario = peticion.usuario();
        for (JSONObject w : delUsuario(peticion, estado)) {
            if (w.optString("telefonoMovil").equals(form.get("telefonoMovil"))
                    && w.optString("idModelo").equals(form.get("modelo"))) {
                return Respuesta.json(200, new JSONObject().put("identifier", w.optString("idIxsatra"))
                        .put("message", "ixsatra already sent"));
            }
        }
        // El producto está en la lista de una marca o de una categoría; la marca es la raíz de esa categoría
        JSONObject modelos = estado.datos().optJSONObject("modelos");
        JSONObject producto = null;
        String lista = null;
        for (Iterator<String> claves = modelos == null ? null : modelos.keys(); claves != null && claves.hasNext(); ) {
            String clave = claves.next();
            JSONArray productos = modelos.getJSONArray(clave);
            for (int i = 0; i < productos.length(); i++) {
                if (productos.getJSONObject(i).optString("id").equals(form.get("modelo"))) {
                    producto = productos.getJSONObject(i);
                    lista = clave;
                }
            }
        }
        if (producto == null) {
            return Respuesta.error(400, "invalid_request", "Unknown product " + form.get("modelo"));
        }
        String idMarca = raiz(lista, estado.datos().optJSONObject("categorias"));
        List<JSONObject> marcas = estado.buscar("marcas", "id", idMarca);
        JSONObject marca = marcas.isEmpty() ? new JSONObject() : marcas.get(0);
        JSONObject puntos = estado.datos().optJSONObject("concesionarios");
        JSONArray concesionarios = puntos == null ? null : puntos.optJSONArray(lista);
        String concesionario = "";
        for (int i = 0; concesionarios != null && i < concesionarios.length(); i++) {
            if (concesionarios.getJSONObject(i).optString("idConcesionario").equals(form.get("concesionario"))) {
                concesionario = concesionarios.getJSONObject(i).optString("nombreConcesionario");
            }
        }
        JSONArray todos = estado.lista("weengos");
        int id = siguienteId(todos);
        String identificador = String.format(Locale.ROOT, "IX-%06d", id);
        todos.put(new JSONObject().put("id", id).put("idUsuario", usuario.optInt("id"))
                .put("idIxsatra", identificador).put("nombre", form.get("nombreCliente"))
                .put("nombreApellidos", form.get("nombreCliente")).put("modelo", producto.optString("modelo"))
                .put("idModelo", producto.optInt("id")).put("marca", marca.optString("marca"))
                .put("imagenMarca", marca.optString("imagen", "null")).put("imagenModelo", producto.optString("imagen"))
                .put("estado", 2).put("fecha", form.get("fechaCreacion")).put("telefonoMovil", form.get("telefonoMovil"))
                .put("telefonoFijo", form.get("telefonoFijo")).put("correo", form.get("emailCliente"))
                .put("concesionario", concesionario).put("comentario", form.get("observaciones"))
                .put("comentarios", new JSONArray()).put("soldImage", "null").put("newComments", "false"));
        return Respuesta.json(200, new JSONObject().put("identifier", identificador));
    }

    /** The brand id above a product list's id: the list's own id, or that of the category that holds it, upwards. */
    private static String raiz(String id, JSONObject categorias) {
        for (Iterator<String> claves = categorias == null ? null : categorias.keys(); claves != null && claves.hasNext(); ) {
            String padre = claves.next();
            JSONArray hijas = categorias.optJSONArray(padre);
            for (int i = 0; hijas != null && i < hijas.length(); i++) {
                if (hijas.optJSONObject(i).optString("id").equals(id)) {
                    return raiz(padre, categorias);
                }
            }
        }
        return id;
    }

    /** One more than the highest "id" of the list's objects. */
    private static int siguienteId(JSONArray lista) throws JSONException {
        int id = 0;
        for (int i = 0; i < lista.length(); i++) {
            id = Math.max(id, lista.getJSONObject(i).optInt("id"));
        }
        return id + 1;
    }

    private static List<JSONObject> delUsuario(Peticion peticion, Estado estado) {
        return estado.buscar("weengos", "idUsuario", peticion.usuario().optInt("id"));
    }

    /** The token user's weengo with the path's id, or null. */
    private static JSONObject weengo(Peticion peticion, Estado estado) {
        for (JSONObject w : delUsuario(peticion, estado)) {
            if (w.optString("id").equals(peticion.parte(1))) {
                return w;
            }
        }
        return null;
    }

    private static Respuesta noEsSuyo() {
        return Respuesta.error(404, "not_found", "No such weengo of this user");
    }
}
