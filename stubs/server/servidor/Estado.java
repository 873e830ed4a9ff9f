// Stand-in for the app's backend: the state its areas share. It holds the data file (users, groups, brands, ...; the
// areas store what they receive in it) and the issued tokens, checks a request's token, and builds the user block the
// app shows (profile fields, weengos, sales, ranking position).
package servidor;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public final class Estado {

    /** The demo session's access token (Modelo.loginDemo): it never expires and stands for the data's "demo" user. */
    public static final String TOKEN_DEMO = "soyDemoDeIxsatra";

    private static final class Sesion {
        final JSONObject usuario;
        long caduca;

        Sesion(JSONObject usuario, long caduca) {
            this.usuario = usuario;
            this.caduca = caduca;
        }
    }

    private final JSONObject datos;
    private final Map<String, Sesion> accesos = new HashMap<>();
    private final Map<String, JSONObject> refrescos = new HashMap<>();

    Estado(JSONObject datos) {
        this.datos = datos;
        JSONObject demo = usuario(datos.optString("demo"));
        if (demo != null) {
            accesos.put(TOKEN_DEMO, new Sesion(demo, Long.MAX_VALUE));
        }
    }

    /** The data file as loaded, with what the areas stored since. */
    public JSONObject datos() {
        return datos;
    }

    /** The data's array under clave (created empty when absent, so areas can add to it). */
    public synchronized JSONArray lista(String clave) {
        JSONArray lista = datos.optJSONArray(clave);
        if (lista == null) {
            lista = new JSONArray();
            try {
                datos.put(clave, lista);
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }
        return lista;
    }

    /** The elements of lista(clave) whose campo equals valor. */
    public List<JSONObject> buscar(String clave, String campo, Object valor) {
        List<JSONObject> encontrados = new ArrayList<>();
        JSONArray lista = lista(clave);
        for (int i = 0; i < lista.length(); i++) {
            JSONObject elemento = lista.optJSONObject(i);
            if (elemento != null && String.valueOf(valor).equals(elemento.optString(campo))) {
                encontrados.add(elemento);
            }
        }
        return encontrados;
    }

    /** The user with this user name, or null. */
    public JSONObject usuario(String nombre) {
        List<JSONObject> usuarios = buscar("usuarios", "usuario", nombre);
        return usuarios.isEmpty() ? null : usuarios.get(0);
    }

    JSONObject grupo(String nombre) {
        List<JSONObject> grupos = buscar("grupos", "nombre", nombre);
        return grupos.isEmpty() ? null : grupos.get(0);
    }

    /** Makes every access token issued so far expired (not the demo's), as time would. */
    public synchronized void caducarTokens() {
        for (Map.Entry<String, Sesion> sesion : accesos.entrySet()) {
            if (!sesion.getKey().equals(TOKEN_DEMO)) {
                sesion.getValue().caduca = 0;
            }
        }
    }

    /** New tokens for the user, in the token endpoint's answer shape. */
    synchronized JSONObject nuevosTokens(JSONObject usuario) throws JSONException {
        String acceso = UUID.randomUUID().toString().replace("-", "");
        String refresco = UUID.randomUUID().toString().replace("-", "");
        int duracion = datos.optInt("duracionToken", 3600);
        accesos.put(acceso, new Sesion(usuario, System.currentTimeMillis() + duracion * 1000L));
        refrescos.put(refresco, usuario);
        return new JSONObject().put("access_token", acceso).put("expires_in", duracion).put("token_type", "bearer")
                .put("scope", JSONObject.NULL).put("refresh_token", refresco).put("idUsuario", usuario.optInt("id"));
    }

    /** New tokens for a refresh token, which is used up; null when it is unknown. */
    synchronized JSONObject refrescar(String refresco) throws JSONException {
        JSONObject usuario = refrescos.remove(refresco);
        return usuario == null ? null : nuevosTokens(usuario);
    }

    /** Null when the request's bearer token is good (and sets its user), else the 401 answer. */
    synchronized Respuesta autorizar(Peticion peticion) {
        String cabecera = peticion.cabecera("Authorization");
        Sesion sesion = cabecera == null || !cabecera.startsWith("Bearer ") ? null
                : accesos.get(cabecera.substring("Bearer ".length()).trim());
        if (sesion == null) {
            return Respuesta.error(401, "invalid_grant", "The access token provided is invalid.");
        }
        if (sesion.caduca < System.currentTimeMillis()) {
            return Respuesta.error(401, "invalid_grant", "The access token provided has expired.");
        }
        if (sesion.usuario.optBoolean("bloqueado")) {
            return Respuesta.error(401, "access_denied", "user account is locked");
        }
        peticion.usuario = sesion.usuario;
        return null;
    }

    /** The user block the app stores and shows (brands answer, later the profile): data fields and counts. */
    JSONObject perfil(JSONObject usuario) throws JSONException {
        Calendar hoy = Calendar.getInstance();
        int esteMes = hoy.get(Calendar.YEAR) * 12 + hoy.get(Calendar.MONTH);
        int posicion = posicion(usuario, Integer.MAX_VALUE);
        String empresa = "";
        for (JSONObject e : empresas(usuario.optString("grupo"))) {
            if (e.optInt("id") == usuario.optInt("idEmpresa")) {
                empresa = e.optString("razon_social");
            }
        }
        return new JSONObject().put("idUser", usuario.optInt("id")).put("nombre", usuario.optString("nombre"))
                .put("apellido1", usuario.optString("apellido1")).put("apellido2", usuario.optString("apellido2"))
                .put("empresa", empresa).put("urlImagen", usuario.optString("urlImagen", "null"))
                .put("weengos", buscar("weengos", "idUsuario", usuario.optInt("id")).size())
                .put("points", usuario.optInt("points")).put("posicionActual", posicion)
                .put("totalVentas", ventas(usuario, Integer.MAX_VALUE))
                .put("variacion", posicion(usuario, esteMes) - posicion)
                .put("email", usuario.optString("email")).put("birthdate", usuario.optString("birthdate"));
    }

    /** The companies of a group. */
    List<JSONObject> empresas(String grupo) {
        List<JSONObject> empresas = new ArrayList<>();
        JSONObject g = grupo(grupo);
        JSONArray lista = g == null ? null : g.optJSONArray("empresas");
        for (int i = 0; lista != null && i < lista.length(); i++) {
            empresas.add(lista.optJSONObject(i));
        }
        return empresas;
    }

    /** The user's sales in the months before hasta (a month counts as year * 12 + month, January = 0). */
    int ventas(JSONObject usuario, int hasta) {
        int total = 0;
        JSONArray anos = usuario.optJSONArray("ventasAnos");
        for (int i = 0; anos != null && i < anos.length(); i++) {
            JSONObject ano = anos.optJSONObject(i);
            JSONArray meses = ano.optJSONArray("ventas");
            for (int mes = 0; meses != null && mes < meses.length(); mes++) {
                if (ano.optInt("ano") * 12 + mes < hasta) {
                    total += meses.optInt(mes);
                }
            }
        }
        return total;
    }

    /** The user's place in the group by sales before hasta: 1 + those with more (on a tie, the lower id first). */
    int posicion(JSONObject usuario, int hasta) {
        int mias = ventas(usuario, hasta);
        int posicion = 1;
        for (JSONObject otro : buscar("usuarios", "grupo", usuario.optString("grupo"))) {
            int suyas = ventas(otro, hasta);
            if (otro != usuario && (suyas > mias || suyas == mias && otro.optInt("id") < usuario.optInt("id"))) {
                posicion++;
            }
        }
        return posicion;
    }
}
