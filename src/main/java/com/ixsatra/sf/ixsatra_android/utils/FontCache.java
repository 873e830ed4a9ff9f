package com.ixsatra.sf.ixsatra_android.utils;

import android.content.Context;
import android.graphics.Typeface;

import java.util.HashMap;

/**
 * Guarda cada fuente de assets la primera vez que se pide, para no volver a cargarla.
 */
public class FontCache {

    private static final HashMap<String, Typeface> fuentes = new HashMap<String, Typeface>();

    /**
     * Devuelve la fuente del fichero de assets dado, o null si no se puede cargar.
     */
    public static synchronized Typeface getTypeface(String nombreFuente, Context context) {
        Typeface fuente = fuentes.get(nombreFuente);
        if (fuente == null) {
            try {
                fuente = Typeface.createFromAsset(context.getAssets(), nombreFuente);
            } catch (RuntimeException e) {
                // A failed load is not cached, so every later call for the same name tries the
                // asset again and returns null again while it keeps failing.
                return null;
            }
            fuentes.put(nombreFuente, fuente);
        }
        return fuente;
    }
}
