/*
 * Adapts brand models to rows that show a name, a background image loaded through Volley, a
 * loading spinner and a like button. idModelos holds the ids the current user likes. The
 * no-argument recargarVista refetches idModelos from the model, the other overload swaps the model
 * list, and both ask the brand-models view held by AppMediador to repaint. Images are cached in
 * LruBitmapCache under the last segment of their URL, and clicks on a row go to the brand-models
 * presenter.
 */
package com.ixsatra.sf.ixsatra_android.vista;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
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

public class AdaptadorListaModelos extends BaseAdapter {

    private Typeface fuenteBold = Typeface.createFromAsset(AppMediador.getInstance().getApplicationContext().getAssets(),AppMediador.FUENTE_BOLD);

    private Context contexto;
    private ArrayList<DatosModelosFinal> datos;
    /**
     * Ids of models liked by the current user, compared against each row's model id in getView.
     */
    private ArrayList<Integer> idModelos;

    public AdaptadorListaModelos(Context contexto,ArrayList<DatosModelosFinal> datos,ArrayList<Integer> idModelos){
        this.contexto = contexto;
        this.datos = datos;
        this.idModelos = idModelos;
    }

    public void recargarVista(){

        // The result of recuperarMeGusta is cast to ArrayList, so it must return one. The current
        // user id also comes from the model.
        idModelos = (ArrayList<Integer>) AppMediador.getInstance().getModelo().recuperarMeGusta(AppMediador.getInstance().getModelo().getIdUsuario());
        AppMediador.getInstance().getVistaModelosMarca().repintarLista();
    }

    public void recargarVista(ArrayList<DatosModelosFinal> nuevosDatos){

        datos = nuevosDatos;
        AppMediador.getInstance().getVistaModelosMarca().repintarLista();
    }

    @Override
    public int getCount() {
        return datos.size();
    }

    @Override
    public Object getItem(int position) {
        return datos.get(position);
    }

    @Override
    public long getItemId(int position) {
        return datos.get(position).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View v = convertView;
        if(v==null){
            LayoutInflater layoutInflater = (LayoutInflater) contexto.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = layoutInflater.inflate(R.layout.item_modelos_marca, null);
        }

        TextView nombeModelo = (TextView) v.findViewById(R.id.nombreModelo);
        nombeModelo.setTypeface(fuenteBold);
        final ImageView imagenFondo = (ImageView) v.findViewById(R.id.imagenFondoModelo);
        final ImageView boton = (ImageView) v.findViewById(R.id.botonMeGustaModelo);
        final ImageView imagenCorazonRojo = (ImageView) v.findViewById(R.id.imagenCorazonRojoModeloMarca);
        // Hidden on every call, because nothing in this method shows it and the row may be
        // recycled.
        imagenCorazonRojo.setVisibility(View.INVISIBLE);
        final ImageView imagenSpinnerModelo = (ImageView) v.findViewById(R.id.imagenSpinnerModelo);

        // Linear scan for the row's id: each miss sets the plain background, and a hit sets the
        // "on" background and sets i to the size to stop. Example: with idModelos [3, 7] and row
        // id 7, i=0 sets plain, then i=1 sets on and ends the loop. An empty list goes straight to
        // the plain background.
        if(idModelos.size() > 0){
            for(int i = 0; i < idModelos.size(); i++){

                if(idModelos.get(i).intValue() ==  datos.get(position).getId()){

                    boton.setBackgroundDrawable(AppMediador.getInstance().getResources().getDrawable(R.drawable.boton_megusta_modelos_on));
                    i = idModelos.size();
                }else{
                    boton.setBackgroundDrawable(AppMediador.getInstance().getResources().getDrawable(R.drawable.boton_megusta_modelos));
                }
            }

        }else{
            boton.setBackgroundDrawable(AppMediador.getInstance().getResources().getDrawable(R.drawable.boton_megusta_modelos));
        }

        nombeModelo.setText(datos.get(position).getModelo());

        //Mostramos la imagen de descarga
        imagenSpinnerModelo.setImageDrawable(AppMediador.getInstance().getResources().getDrawable(R.drawable.spinner_ixsatra_loading));

        final String url = datos.get(position).getImagen();
        // The onResponse check compares against this tag.
        imagenFondo.setTag(url);
        ImageLoader imageLoader = AppMediador.getInstance().getImageLoader();

        if(url != null){

            // The cache key is the text after the last '/', so a URL ending in /img/a1.jpg gives
            // a1.jpg. A URL with no '/' gives -1 + 1 = 0 and so the whole URL. Two URLs ending in
            // the same file name share one cache entry.
            final String identificadorFotoBD = url.substring(url.lastIndexOf("/") + 1);
            if(LruBitmapCache.getInstance().getBitmap(identificadorFotoBD) == null){
                // Volley's ImageLoader may call onResponse immediately with a container whose
                // bitmap is still null, and again when the download finishes.
                imageLoader.get(url, new ImageLoader.ImageListener() {
                    @Override
                    public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                        if (response != null) {
                            final Bitmap picture = response.getBitmap();
                            LruBitmapCache.getInstance().putBitmap(identificadorFotoBD, picture);
                            // If the row is recycled before the load finishes, the view now
                            // shows another item and the image is not written to it.
                            if (url.equals(imagenFondo.getTag())) {
                                imagenFondo.setImageBitmap(picture);
                                // The null check keeps the spinner showing during the immediate
                                // empty callback.
                                if (picture != null) {
                                    imagenSpinnerModelo.setImageDrawable(AppMediador.getInstance().getResources().getDrawable(R.drawable.not_pushed_button_main_menu));
                                }
                            }
                        }
                    }

                    // Errors are ignored, so a failed load leaves the spinner showing.
                    @Override
                    public void onErrorResponse(VolleyError error) {

                    }
                });
            }else{

                imagenFondo.setImageBitmap(LruBitmapCache.getInstance().getBitmap(identificadorFotoBD));
                // A cache hit replaces the loading spinner immediately. The network path replaces
                // it once the image arrives.
                imagenSpinnerModelo.setImageDrawable(AppMediador.getInstance().getResources().getDrawable(R.drawable.not_pushed_button_main_menu));
            }

        }

        imagenFondo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // datos is read at click time, so after recargarVista the captured position
                // indexes the newest list.
                AppMediador.getInstance().getPresentadorModelosMarca().mostrarDetallesModelo(datos.get(position).getId(),datos.get(position).getImagen());
            }
        });

        boton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The presenter handles the like. This adapter reflects it only through idModelos
                // the next time getView runs.
                AppMediador.getInstance().getPresentadorModelosMarca().tratarMeGusta(datos.get(position).getId());
            }
        });

        return v;
    }
}
