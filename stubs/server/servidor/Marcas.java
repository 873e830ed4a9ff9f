// Stand-in for the app's backend, brands area: the brands of the token's user, in that user's order, with the user
// block (profile fields and counts) the app stores at login.
package servidor;

import org.json.JSONArray;
import org.json.JSONObject;

final class Marcas {

    private Marcas() {
    }

    static void registrar(Rutas rutas, Estado estado) {
        rutas.conToken("GET", "/api/v1/cars/android/marcas/([^/]+)/obtiene", peticion -> {
            JSONObject usuario = peticion.usuario();
            JSONArray orden = usuario.optJSONArray("marcas");
            JSONArray marcas = orden == null ? estado.lista("marcas") : new JSONArray();
            for (int i = 0; orden != null && i < orden.length(); i++) {
                for (JSONObject marca : estado.buscar("marcas", "id", orden.getInt(i))) {
                    marcas.put(marca);
                }
            }
            return Respuesta.json(200, new JSONObject().put("usuario", estado.perfil(usuario)).put("marcas", marcas));
        });
    }
}
