/*
 * Fills each row of item_modelos_marca with a model's name and background image, hiding the like
 * button and the red heart. Images are looked up first in the shared LruBitmapCache under the last
 * path segment of their URL, and are requested from Volley's ImageLoader only on a miss. The
 * ImageView tag holds that same key, so a late response is shown only if the row still belongs to
 * that model. Tapping the image asks the sub-category-two presenter to open that model's products.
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

public class AdaptadorSubCategoriaDos extends BaseAdapter {

    private Context contexto;
    private ArrayList<DatosModelosFinal> datos;

    public AdaptadorSubCategoriaDos(Context contexto,
                                    ArrayList<DatosModelosFinal> datos) {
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
     * Redrawing is delegated to the sub-category-two view held by AppMediador.
     */
    public void refrescarInfo() {

        AppMediador.getInstance().getVistaSubCategoriaDos().repintarLista();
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

        // Hidden on every bind, so a recycled row never shows these icons.
        boton.setVisibility(View.GONE);
        imagenCorazonRojo.setVisibility(View.GONE);

        nombre.setText(this.datos.get(position).getModelo());

        String url = this.datos.get(position).getImagen();

        ImageLoader imageLoader = AppMediador.getInstance().getImageLoader();

        // La caché se indexa por el nombre del fichero de la imagen.
        final String identificadorFotoBD = url.substring(url.lastIndexOf("/") + 1);
        imagenFondo.setTag(identificadorFotoBD);

        if (LruBitmapCache.getInstance().getBitmap(identificadorFotoBD) == null) {

            imageLoader.get(url, new ImageLoader.ImageListener() {

                @Override
                public void onResponse(ImageLoader.ImageContainer response, boolean b) {

                    if (response != null) {

                        Bitmap picture = response.getBitmap();
                        LruBitmapCache.getInstance().putBitmap(identificadorFotoBD, picture);
                        // If the row was reused for another model, its tag now holds another file
                        // name and this bitmap is only cached, not shown.
                        if (identificadorFotoBD.equals(imagenFondo.getTag())) {
                            imagenFondo.setImageBitmap(picture);
                        }
                    }
                }

                // On error the image view is left as it was.
                @Override
                public void onErrorResponse(VolleyError error) {
                }
            });
        }

        else {

            imagenFondo.setImageBitmap(LruBitmapCache.getInstance().getBitmap(identificadorFotoBD));
        }

        imagenFondo.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Reads the entry at click time through the captured position and passes its id,
                // model name and image URL.
                AppMediador.getInstance().getPresentadorSubCategoriaDos()
                        .lanzarVistaProductos(datos.get(position).getId(), datos.get(position).getModelo(), datos.get(position).getImagen());
            }
        });

        return v;
    }
}
