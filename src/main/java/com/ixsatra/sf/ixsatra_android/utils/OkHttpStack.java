package com.ixsatra.sf.ixsatra_android.utils;

import com.android.volley.toolbox.HurlStack;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.OkUrlFactory;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Pila HTTP de Volley sobre OkHttp. HurlStack hace la petición; aquí sólo se abren las conexiones
 * con OkHttp. Para un estado 4xx/5xx getInputStream lanza una excepción y HurlStack lee entonces
 * getErrorStream, de modo que el cuerpo del error llega a VolleyError.networkResponse.data (el
 * login lee así los 401).
 */
public class OkHttpStack extends HurlStack {

    private final OkUrlFactory factoria;

    public OkHttpStack() {
        // One client per stack, so every connection this stack opens shares its pool and settings.
        factoria = new OkUrlFactory(new OkHttpClient());
    }

    @Override
    protected HttpURLConnection createConnection(URL url) throws IOException {
        HttpURLConnection conexion = factoria.open(url);
        // Apply the process-wide HttpURLConnection redirect default to each OkHttp connection.
        conexion.setInstanceFollowRedirects(HttpURLConnection.getFollowRedirects());
        return conexion;
    }
}
