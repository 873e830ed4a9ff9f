/*
 * Fills each item_modelos_marca row with a model's name and background image, with the like button
 * and red heart hidden. The bitmap is taken from the shared LruBitmapCache, keyed by the file name
 * at the end of the URL, or else fetched through Volley's ImageLoader and then cached. The
 * ImageView's tag holds the full URL, so a response for a model the row no longer shows is not
 * displayed. A tap either opens that model's products or moves to the next category level,
 * depending on the entry's products flag.
 */
package com.ixsatra.sf.ixsatra_android.vista;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.ixsatra.sf.ixsatra_android.AppMediador;
import com.ixsatra.sf.ixsatra_android.R;
import com.ixsatra.sf.ixsatra_android.modelo.DatosModelosFinal;

import java.util.ArrayList;

public class AdaptadorSubCategoriaUno extends BaseAdapter {

    private Context contexto;
    private ArrayList<DatosModelosFinal> datos;

    public AdaptadorSubCategoriaUno(Context contexto, ArrayList<DatosModelosFinal> datos) {
        this.contexto = contexto;
        this.datos = datos;
    }

    @Override
    public int getCount() {
        return this.datos.size();
    }

    @Override
    public Object getItem(int position) {
        return this.datos.get(position);
    }

    @Override
    public long getItemId(int position) {
        return this.datos.get(position).getId();
    }

    /**
     * Redrawing is delegated to the sub-category-one view held by AppMediador.
     */
    public void refrescarInfo() {

        AppMediador.getInstance().getVistaSubCategoriaUno().repintarLista();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        View v = convertView;

        if (v == null) {

            // Si la vista es nula, la iniciamos.
            LayoutInflater inflador = (LayoutInflater) this.contexto
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            v = inflador.inflate(R.layout.item_modelos_marca, null);
        }

        TextView nombre = (TextView) v.findViewById(R.id.nombreModelo);
        final ImageView imagenFondo = (ImageView) v.findViewById(R.id.imagenFondoModelo);
        ImageView boton = (ImageView) v.findViewById(R.id.botonMeGustaModelo);
        ImageView imagenCorazonRojo = (ImageView) v.findViewById(R.id.imagenCorazonRojoModeloMarca);

        boton.setVisibility(View.GONE);
        imagenCorazonRojo.setVisibility(View.GONE);

        nombre.setText(this.datos.get(position).getModelo());

        final String url = this.datos.get(position).getImagen();
        // Tagging with the full URL marks which model the row currently shows; the listener below
        // compares against it.
        imagenFondo.setTag(url);

        ImageLoader imageLoader = AppMediador.getInstance().getImageLoader();

        // La caché se indexa por el nombre del fichero de la imagen.
        final String identificadorFotoBD = url.substring(url.lastIndexOf("/") + 1);

        // A cached bitmap is shown at once with no request; otherwise the loader is asked. Either
        // way the cache key is the file name, so "img/modelos/a4.png" is stored as "a4.png".
        if (LruBitmapCache.getInstance().getBitmap(identificadorFotoBD) == null) {

            imageLoader.get(url, new ImageLoader.ImageListener() {

                @Override
                public void onResponse(ImageLoader.ImageContainer response, boolean b) {

                    if (response != null) {

                        Bitmap picture = response.getBitmap();
                        LruBitmapCache.getInstance().putBitmap(identificadorFotoBD, picture);
                        // A response that arrives after the row was recycled for another URL is
                        // cached but not shown.
                        if (url.equals(imagenFondo.getTag())) {
                            imagenFondo.setImageBitmap(picture);
                        }
                    }
                }

                // Errors leave the image view unchanged.
                @Override
                public void onErrorResponse(VolleyError error) { }
            });
        }

        else {
            imagenFondo.setImageBitmap(LruBitmapCache.getInstance().getBitmap(identificadorFotoBD));
        }

        imagenFondo.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Only the exact, case-sensitive text "SI" opens the products view; any other
                // value goes to the next category level, which also receives that value.
                if (datos.get(position).getTengoProductos().equals("SI"))

                    AppMediador.getInstance().getPresentadorSubCategoriaUno()
                            .lanzarVistaProductos(datos.get(position).getId(), datos.get(position).getModelo(), datos.get(position).getImagen());

                else
                    AppMediador.getInstance().getPresentadorSubCategoriaUno()
                            .lanzarSiguienteCategoria(
                                    datos.get(position).getId(), datos.get(position)
                                            .getModelo(), datos.get(position).getImagen(),
                                    datos.get(position).getTengoProductos());
            }
        });

        return v;
    }
}
