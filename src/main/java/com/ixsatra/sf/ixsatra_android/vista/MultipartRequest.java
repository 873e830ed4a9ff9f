/*
 * Builds a Volley POST whose body is a multipart/form-data form with at most one file part, named
 * "foto", and hands the response body to the listener as text. getBodyContentType and getBody must
 * agree on the class-wide boundary. getBody reads the whole file into memory when Volley asks for
 * the body. Volley calls parseNetworkResponse on its worker side to decode the bytes, then
 * deliverResponse passes that string to the listener on the main thread.
 */
package com.ixsatra.sf.ixsatra_android.vista;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**
 * Petición POST multipart/form-data que sube un fichero (la foto) en la parte "foto" y entrega al
 * listener el cuerpo de la respuesta. Las miniaturas que guarda la app son PNG. Sin fichero se
 * envía el formulario vacío.
 * Quien necesite cabeceras (Authorization) sobrescribe getHeaders.
 */
public class MultipartRequest extends Request<String> {

    /**
     * Fixed once, when the class loads, so every instance shares it; the header value and the body
     * delimiters both read it.
     */
    private static final String FRONTERA = "----IxsatraFrontera" + System.currentTimeMillis();
    private final Response.Listener<String> listener;
    private final File fichero;

    public MultipartRequest(String url, Response.ErrorListener errorListener,
                            Response.Listener<String> listener, File file) {
        super(Method.POST, url, errorListener);
        this.listener = listener;
        this.fichero = file;
    }

    @Override
    public String getBodyContentType() {
        return "multipart/form-data; boundary=" + FRONTERA;
    }

    @Override
    public byte[] getBody() {
        ByteArrayOutputStream cuerpo = new ByteArrayOutputStream();
        try {
            if (fichero != null) {
                // The part header declares image/png whatever the file holds, and takes the file
                // name as it stands for filename.
                cuerpo.write(("--" + FRONTERA + "\r\n"
                        + "Content-Disposition: form-data; name=\"foto\"; filename=\"" + fichero.getName() + "\"\r\n"
                        + "Content-Type: image/png\r\n\r\n").getBytes(StandardCharsets.UTF_8));
                FileInputStream entrada = new FileInputStream(fichero);
                byte[] buffer = new byte[8192];
                // The file is copied in 8 KiB chunks until read returns -1, so it ends up fully
                // buffered in the body.
                for (int leidos; (leidos = entrada.read(buffer)) != -1; ) {
                    cuerpo.write(buffer, 0, leidos);
                }
                entrada.close();
                cuerpo.write("\r\n".getBytes(StandardCharsets.UTF_8));
            }
            // The closing delimiter ends in "--"; with no file, the body is only this line.
            cuerpo.write(("--" + FRONTERA + "--\r\n").getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            // Read errors become an unchecked exception, because getBody cannot throw IOException.
            throw new IllegalStateException("No se pudo leer " + fichero, e);
        }
        return cuerpo.toByteArray();
    }

    @Override
    protected Response<String> parseNetworkResponse(NetworkResponse response) {
        // The body is always decoded as UTF-8, whatever charset the response declares; the cache
        // entry comes from the response headers.
        return Response.success(new String(response.data, StandardCharsets.UTF_8),
                HttpHeaderParser.parseCacheHeaders(response));
    }

    @Override
    protected void deliverResponse(String response) {
        listener.onResponse(response);
    }
}
