// Stand-in for the app's backend, products area: a brand's (or a category's) products, its campaigns and its dealers,
// from the data's "modelos", "campanas" and "concesionarios" (objects keyed by that id); an id with none has empty lists.
package servidor;

import org.json.JSONArray;
import org.json.JSONObject;

final class Productos {

    private Productos() {
    }

    static void registrar(Rutas rutas, Estado estado) {
        rutas.conToken("GET", "/api/v1/cars/(\\d+)/modelos/obtiene", peticion -> {
            JSONObject respuesta = new JSONObject();
            for (String clave : new String[]{"modelos", "campanas", "concesionarios"}) {
                JSONObject porId = estado.datos().optJSONObject(clave);
                JSONArray lista = porId == null ? null : porId.optJSONArray(peticion.parte(1));
                respuesta.put(clave, lista == null ? new JSONArray() : lista);
            }
            return Respuesta.json(200, respuesta);
        });
    }
}
