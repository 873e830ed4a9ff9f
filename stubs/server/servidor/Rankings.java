// Stand-in for the app's backend, rankings area: the GDA ranking (the token user's group) and the "my circle" ranking
// (the token user and the users of its "circulo"), of all time or of one month, by the sales in users' "ventasAnos",
// optionally by name. Both paths also answer the screens' dates calls (a number in the date slot), so each answer
// carries the first month with a sale ("fechaInicial") and the ranking. And a member's statistics: the user block
// (weengos, sales, place) and the sales per month of each year.
package servidor;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

final class Rankings {

    /** The months as the app sends them (Spanish), and the English labels its searches send as shown. */
    private static final List<String> MESES = Arrays.asList("ENE", "FEB", "MAR", "ABR", "MAY", "JUN", "JUL", "AGO",
            "SEP", "OCT", "NOV", "DIC");
    private static final List<String> MONTHS = Arrays.asList("JAN", "FEB", "MAR", "APR", "MAY", "JUN", "JUL", "AUG",
            "SEP", "OCT", "NOV", "DEC");

    private Rankings() {
    }

    static void registrar(Rutas rutas, Estado estado) {
        rutas.conToken("GET", "/api/v1/users/([^/]+)/gs/([^/]+)/d/a/ranking", peticion -> ranking(estado, peticion,
                estado.buscar("usuarios", "grupo", peticion.usuario().optString("grupo"))));
        rutas.conToken("GET", "/api/v1/users/([^/]+)/mis/([^/]+)/circulo/ranking", peticion -> {
            List<JSONObject> circulo = new ArrayList<>();
            circulo.add(peticion.usuario());
            JSONArray ids = peticion.usuario().optJSONArray("circulo");
            for (int i = 0; ids != null && i < ids.length(); i++) {
                circulo.addAll(estado.buscar("usuarios", "id", ids.get(i)));
            }
            return ranking(estado, peticion, circulo);
        });
        rutas.conToken("GET", "/api/v1/users/(\\d+)/estadisticas", peticion -> {
            for (JSONObject u : estado.buscar("usuarios", "id", peticion.parte(1))) {
                if (u.optString("grupo").equals(peticion.usuario().optString("grupo"))) {
                    return Respuesta.json(200, estadisticas(estado, u));
                }
            }
            return Respuesta.error(404, "not_found", "No member " + peticion.parte(1) + " in the user's group");
        });
    }

    /** The users ranked by their sales of the date slot's month (a number: of all time), filtered by the name slot. */
    private static Respuesta ranking(Estado estado, Peticion peticion, List<JSONObject> usuarios) throws JSONException {
        String fecha = peticion.parte(1);
        int mes = fecha.matches("\\d+") ? -1 : mes(fecha);
        if (mes == -2) {
            return Respuesta.error(400, "invalid_request", "Unknown date " + fecha);
        }
        Calendar hoy = Calendar.getInstance();
        int esteMes = hoy.get(Calendar.YEAR) * 12 + hoy.get(Calendar.MONTH);
        // Places now and at the end of the period before (all time: before this month; a month: the month before)
        int desde = Math.max(mes, 0);
        int hasta = mes < 0 ? Integer.MAX_VALUE : mes + 1;
        List<JSONObject> ahora = ordenar(estado, usuarios, desde, hasta);
        List<JSONObject> antes = ordenar(estado, usuarios, mes < 0 ? 0 : mes - 1, mes < 0 ? esteMes : mes);
        String nombre = peticion.parte(2).equals("0") ? "" : peticion.parte(2).replace('+', ' ');
        JSONArray filas = new JSONArray();
        int primerMes = esteMes;
        for (JSONObject u : ahora) {
            primerMes = Math.min(primerMes, primerMes(u));
            if (nombreCompleto(u).toLowerCase(Locale.ROOT).contains(nombre.toLowerCase(Locale.ROOT))) {
                String empresa = "null";
                for (JSONObject e : estado.empresas(u.optString("grupo"))) {
                    empresa = e.optInt("id") == u.optInt("idEmpresa") ? e.optString("razon_social") : empresa;
                }
                filas.put(new JSONObject().put("id", u.optInt("id")).put("nombre", nombreCompleto(u))
                        .put("empresa", empresa).put("ventas", ventas(estado, u, desde, hasta))
                        .put("variacion", antes.indexOf(u) - ahora.indexOf(u))
                        .put("imagen", u.optString("urlImagen", "null")));
            }
        }
        String fechaInicial = String.format(Locale.ROOT, "%02d/%04d", primerMes % 12 + 1, primerMes / 12);
        return Respuesta.json(200, new JSONObject().put("fechaInicial", fechaInicial).put("ranking", filas));
    }

    /** A label such as "ENE-2016" or "DEC-2016" as year * 12 + month (January = 0); -2 when it is none. */
    private static int mes(String etiqueta) {
        String[] partes = etiqueta.toUpperCase(Locale.ROOT).split("-");
        int mes = partes.length != 2 || !partes[1].matches("\\d{4}") ? -1
                : Math.max(MESES.indexOf(partes[0]), MONTHS.indexOf(partes[0]));
        return mes < 0 ? -2 : Integer.parseInt(partes[1]) * 12 + mes;
    }

    /** Sales in the months from desde up to (not including) hasta. */
    private static int ventas(Estado estado, JSONObject usuario, int desde, int hasta) {
        return estado.ventas(usuario, hasta) - estado.ventas(usuario, desde);
    }

    /** The users by their sales in the period, most first; on a tie, the lower id first. */
    private static List<JSONObject> ordenar(Estado estado, List<JSONObject> usuarios, int desde, int hasta) {
        List<JSONObject> orden = new ArrayList<>(usuarios);
        orden.sort(Comparator.comparingInt((JSONObject u) -> -ventas(estado, u, desde, hasta))
                .thenComparingInt(u -> u.optInt("id")));
        return orden;
    }

    private static String nombreCompleto(JSONObject u) {
        return (u.optString("nombre") + " " + u.optString("apellido1") + " " + u.optString("apellido2")).trim();
    }

    /** The user's first month with a sale (year * 12 + month), or a month after any. */
    private static int primerMes(JSONObject u) {
        int primero = Integer.MAX_VALUE;
        JSONArray anos = u.optJSONArray("ventasAnos");
        for (int i = 0; anos != null && i < anos.length(); i++) {
            JSONArray meses = anos.optJSONObject(i).optJSONArray("ventas");
            for (int mes = 0; meses != null && mes < meses.length(); mes++) {
                if (meses.optInt(mes) > 0) {
                    primero = Math.min(primero, anos.optJSONObject(i).optInt("ano") * 12 + mes);
                }
            }
        }
        return primero;
    }

    /** The member's user block, the first year of its sales and its sales per month of each year, oldest first. */
    private static JSONObject estadisticas(Estado estado, JSONObject u) throws JSONException {
        List<JSONObject> anos = new ArrayList<>();
        JSONArray datos = u.optJSONArray("ventasAnos");
        for (int i = 0; datos != null && i < datos.length(); i++) {
            anos.add(datos.getJSONObject(i));
        }
        anos.sort(Comparator.comparingInt(a -> a.optInt("ano")));
        JSONArray ventasAnos = new JSONArray();
        for (JSONObject ano : anos) {
            JSONArray meses = new JSONArray();
            for (int mes = 0; mes < 12; mes++) {
                meses.put(ano.optJSONArray("ventas") == null ? 0 : ano.optJSONArray("ventas").optInt(mes));
            }
            ventasAnos.put(new JSONObject().put("ano", ano.optInt("ano")).put("ventas", meses));
        }
        int primerAno = anos.isEmpty() ? Calendar.getInstance().get(Calendar.YEAR) : anos.get(0).optInt("ano");
        return new JSONObject().put("usuario", estado.perfil(u)).put("primerAno", primerAno)
                .put("ventasAnos", ventasAnos);
    }
}
