package com.ixsatra.sf.ixsatra_android.vista;

import android.graphics.Bitmap;
import android.util.LruCache;

import com.android.volley.toolbox.ImageLoader;

/**
 * Caché en memoria de las imágenes, compartida por el ImageLoader de Volley y por las vistas, que
 * guardan cada imagen bajo el nombre de su fichero. Ocupa como mucho un octavo de la memoria de la
 * aplicación.
 */
public class LruBitmapCache extends LruCache<String, Bitmap> implements ImageLoader.ImageCache {

    private static LruBitmapCache instancia;

    private LruBitmapCache(int tamanoKb) {
        super(tamanoKb);
    }

    public static synchronized LruBitmapCache getInstance() {
        if (instancia == null) {
            // Limit in KB: a 64 MB heap gives 65536 KB, an eighth of which is 8192 KB.
            instancia = new LruBitmapCache((int) (Runtime.getRuntime().maxMemory() / 1024 / 8));
        }
        return instancia;
    }

    @Override
    protected int sizeOf(String clave, Bitmap bitmap) {
        // Sizes must be in KB like the limit; integer division counts a bitmap under 1 KB as zero.
        return bitmap.getByteCount() / 1024;
    }

    @Override
    public Bitmap getBitmap(String url) {
        return get(url);
    }

    @Override
    public void putBitmap(String url, Bitmap bitmap) {
        // La primera llamada de ImageLoader trae siempre un bitmap null: no hay nada que guardar.
        if (bitmap != null) {
            put(url, bitmap);
        }
    }
}
