// Stand-in for the app's backend, sub-categories area: the children of a brand or a category (levels 1 and 2 of the
// carousel), from the data's "categorias" keyed by the parent's id. A known parent without an entry has none; an id
// that is neither a brand nor a category is not found.
package servidor;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Iterator;

final class Categorias {

    private Categorias() {
    }

    static void registrar(Rutas rutas, Estado estado) {
        rutas.conToken("GET", "/api/v1/cars/(\\d+)/sub/categoria/obtiene", peticion -> {
            String id = peticion.parte(1);
            JSONObject categorias = estado.datos().optJSONObject("categorias");
            categorias = categorias == null ? new JSONObject() : categorias;
            JSONArray hijas = categorias.optJSONArray(id);
            if (hijas == null && !existe(estado, categorias, id)) {
                return Respuesta.error(404, "not_found", "Category " + id + " not found");
            }
            return Respuesta.json(200, new JSONObject().put("categorias", hijas == null ? new JSONArray() : hijas));
        });
    }

    /** Whether id is a brand's or a listed category's. */
    private static boolean existe(Estado estado, JSONObject categorias, String id) {
        if (!estado.buscar("marcas", "id", id).isEmpty()) {
            return true;
        }
        for (Iterator<String> padres = categorias.keys(); padres.hasNext(); ) {
            JSONArray hijas = categorias.optJSONArray(padres.next());
            for (int i = 0; hijas != null && i < hijas.length(); i++) {
                if (id.equals(hijas.optJSONObject(i).optString("id"))) {
                    return true;
                }
            }
        }
        return false;
    }
}
