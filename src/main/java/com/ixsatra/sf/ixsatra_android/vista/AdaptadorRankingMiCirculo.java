/*
 * Binds each entry of the ranking list to a row of item_ranking_circulo1. Each row shows its
 * 1-based position, a coloured ring, arrow and text for how far the person moved, the name, the
 * sales count and a round photo. Photos come through the Volley ImageLoader shared by AppMediador.
 * The pending request is kept in the photo ImageView's tag and cancelled when the row is recycled.
 * A missing or failed photo is replaced by the bundled default picture, which is clipped to a
 * circle with a white ring in the same way as a downloaded photo.
 */
package com.ixsatra.sf.ixsatra_android.vista;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.media.ThumbnailUtils;
import android.util.Log;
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
import com.ixsatra.sf.ixsatra_android.modelo.DatosRankingMiCirculo;

import java.util.ArrayList;

public class AdaptadorRankingMiCirculo extends BaseAdapter {

    private Context contexto;
    /**
     * Held by reference, not copied, so getCount and getView read the caller's current list, and
     * row order is rank order.
     */
    private ArrayList<DatosRankingMiCirculo> datosRankingMiCirculo;
    /**
     * Both typefaces are built once per adapter from the application's assets and applied to every
     * row in getView.
     */
    private Typeface fuenteRegular = Typeface.createFromAsset(
            AppMediador.getInstance().getApplicationContext().getAssets(),
            AppMediador.FUENTE_REGULAR);
    private Typeface fuenteBold = Typeface.createFromAsset(
            AppMediador.getInstance().getApplicationContext().getAssets(),
            AppMediador.FUENTE_BOLD);

    public AdaptadorRankingMiCirculo(Context contexto, ArrayList<DatosRankingMiCirculo> datosRankingMiCirculo) {
        this.contexto = contexto;
        this.datosRankingMiCirculo = datosRankingMiCirculo;
    }

    @Override
    public int getCount() {
        return this.datosRankingMiCirculo.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        // Row ids are the entries' own ids, so they stay tied to the person rather than to the
        // position.
        return this.datosRankingMiCirculo.get(position).getId();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        View v = convertView;

        if (v == null) {

            // Si la vista es nula, la iniciamos.
            LayoutInflater inflador = (LayoutInflater) this.contexto
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            v = inflador.inflate(R.layout.item_ranking_circulo1, null);
        }

        // Posición en el ranking de esta persona.
        TextView posicionRanking = (TextView) v.findViewById(R.id.posicionRankingPersonasMiCirculo);
        // The rank shown is the list index plus one: index 0 shows "1" and index 4 shows "5".
        posicionRanking.setText(Integer.toString(position + 1));

        // Numero de puestos que ha variado esta persona en el ranking.
        TextView numeroCambioRanking = (TextView) v.findViewById(R.id.numeroCambioRankingMiCirculo);
        TextView textView4 = (TextView) v.findViewById(R.id.textView4);

        // ImageView con la flecha hacia arriba, o hacia abajo.
        ImageView flechaSubeBaja = (ImageView) v.findViewById(R.id.flechaCambioRankingMiCirculo);

        // Cambiamos el anillo del ranking.
        ImageView imagenCirculoExterno = (ImageView) v.findViewById(R.id.circuloExternoRankingMiCirculo);

        // Each of the three branches sets the ring, the arrow visibility and the text colour,
        // because a recycled row keeps whatever the previous person left. A variation of 3 gives a
        // green ring, an up arrow and "+3". A variation of -2 gives red, a down arrow and "-2",
        // whose minus sign comes from Integer.toString. A variation of 0 gives grey, "=" and a
        // hidden arrow.
        if (this.datosRankingMiCirculo.get(position).getVariacion() > 0) {

            imagenCirculoExterno.setImageResource(R.drawable.circulo_verde_ranking);

            // Mostramos la flecha de subida.
            flechaSubeBaja.setVisibility(View.VISIBLE);
            flechaSubeBaja.setImageResource(R.drawable.flecha_sube_ranking);

            // The plus sign is added by hand because Integer.toString only writes a sign for
            // negative values.
            numeroCambioRanking.setText("+" + Integer.toString(this.datosRankingMiCirculo.get(position).getVariacion()));
            numeroCambioRanking.setTextColor(Color.parseColor("#63b12c"));
        }

        else if (this.datosRankingMiCirculo.get(position).getVariacion() < 0) {

            imagenCirculoExterno.setImageResource(R.drawable.circulo_rojo_ranking);

            // Mostramos la flecha de bajada.
            flechaSubeBaja.setVisibility(View.VISIBLE);
            flechaSubeBaja.setImageResource(R.drawable.flecha_baja_ranking);

            numeroCambioRanking.setText(Integer.toString(this.datosRankingMiCirculo.get(position).getVariacion()));
            numeroCambioRanking.setTextColor(Color.parseColor("#dc412d"));
        }

        else {

            imagenCirculoExterno.setImageResource(R.drawable.circulo_gris_ranking);

            numeroCambioRanking.setText("=");
            numeroCambioRanking.setTextColor(Color.parseColor("#d9dada"));
            // INVISIBLE rather than GONE keeps the arrow's space, so the row layout does not shift
            // for people whose rank did not change.
            flechaSubeBaja.setVisibility(View.INVISIBLE);
        }

        // Nombre de la persona.
        TextView nombrePersona = (TextView) v.findViewById(R.id.nombrePersonaRankingMiCirculo);
        nombrePersona.setText(this.datosRankingMiCirculo.get(position).getNombre());

        // Número de ventas de la persona.
        TextView ventas = (TextView) v.findViewById(R.id.ventasPersonaRankingMiCirculo);
        ventas.setText(Integer.toString(this.datosRankingMiCirculo.get(position).getVentas()));

        // Foto de la persona.
        final ImageView foto = (ImageView) v.findViewById(R.id.fotoPersonaRankingMiCirculo);
        final String urlFoto = this.datosRankingMiCirculo.get(position).getImagen();
        // The loader comes from the AppMediador singleton, so every row shares the same instance.
        ImageLoader imageLoader = AppMediador.getInstance().getImageLoader();

        // Cancel any photo load still pending for the person previously shown in this row.
        Object peticionAnterior = foto.getTag();
        if (peticionAnterior instanceof ImageLoader.ImageContainer) {
            ((ImageLoader.ImageContainer) peticionAnterior).cancelRequest();
        }

        // The literal text "null" marks a person without a photo. The bundled default picture is
        // then rounded locally and no network request is made.
        if (urlFoto.equals("null")) {

            foto.setImageResource(R.drawable.foto_perfil_defento);

            foto.buildDrawingCache();
            Bitmap bmap = BitmapFactory.decodeResource(contexto.getResources(), R.drawable.foto_perfil_defento);

            // The round picture is built in a separate ARGB_8888 bitmap so the corners outside the
            // circle can be transparent.
            Bitmap redonda = Bitmap.createBitmap(bmap.getWidth(), bmap.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(redonda);

            final Paint paint = new Paint();
            final Rect rect = new Rect(0, 0, bmap.getWidth(), bmap.getHeight());

            paint.setFlags(Paint.ANTI_ALIAS_FLAG);
            paint.setAntiAlias(true);

            // Clears the new bitmap to fully transparent before the mask circle is drawn.
            canvas.drawARGB(0, 0, 0, 0);
            // The circle, drawn with the plain paint, acts as a mask: it is centred on the middle
            // of the image and its radius is half the width.
            canvas.drawCircle(bmap.getWidth() / 2, bmap.getHeight() / 2, bmap.getWidth() / 2, paint);

            // With SRC_IN the picture is drawn only where the mask circle already has pixels, so
            // everything outside the circle stays transparent.
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
            canvas.drawBitmap(bmap, rect, rect, paint);

            Paint arcoExteriorInterno = new Paint();
            arcoExteriorInterno.setColor(Color.WHITE);
            arcoExteriorInterno.setFlags(Paint.ANTI_ALIAS_FLAG);
            // The white ring's stroke is one fifteenth of the width, using integer division; for a
            // 130-pixel photo that is 8 pixels.
            arcoExteriorInterno.setStrokeWidth(bmap.getWidth() / 15);
            arcoExteriorInterno.setStyle(Paint.Style.STROKE);

            RectF ovalInterno = new RectF();
            // The ring's oval is inset by about 3 percent on each side. For 130 pixels it runs
            // from 4 (130/31 in integers) to 125.84, and since the 8-pixel stroke is centred on
            // that edge, the ring reaches from 0 to 129.84 and stays inside the bitmap.
            ovalInterno.set(bmap.getWidth() / 31, bmap.getHeight() / 31, bmap.getWidth() * 0.968F, bmap.getHeight() * 0.968F);

            // Starting at -90 degrees and sweeping 360 draws a full circle from the top, with no
            // lines to the centre.
            canvas.drawArc(ovalInterno, -90f, 360f, false, arcoExteriorInterno);

            foto.setImageBitmap(redonda);
        }

        else {

            // The listener keeps a reference to this row's ImageView; the request is kept in the
            // view's tag so it is cancelled when the row is recycled before the load finishes.
            ImageLoader.ImageContainer peticion = imageLoader.get(urlFoto, new ImageLoader.ImageListener() {

                @Override
                public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {

                    // On a cache miss Volley first calls this immediately with a null bitmap. That
                    // call reaches the else branch, which clears the picture the recycled row
                    // still showed until the download arrives.
                    if (response.getBitmap() != null) {

                        Bitmap cuadrada = response.getBitmap();

                        // Convertir la foto en redonda.
                        cuadrada = ThumbnailUtils.extractThumbnail(cuadrada, 130, 130);

                        Bitmap redonda = Bitmap.createBitmap(cuadrada.getWidth(), cuadrada.getHeight(), Bitmap.Config.ARGB_8888);
                        Canvas canvas = new Canvas(redonda);

                        final Paint paint = new Paint();
                        final Rect rect = new Rect(0, 0, cuadrada.getWidth(), cuadrada.getHeight());

                        paint.setFlags(Paint.ANTI_ALIAS_FLAG);
                        paint.setAntiAlias(true);

                        canvas.drawARGB(0, 0, 0, 0);
                        canvas.drawCircle(cuadrada.getWidth() / 2, cuadrada.getHeight() / 2, cuadrada.getWidth() / 2, paint);

                        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
                        canvas.drawBitmap(cuadrada, rect, rect, paint);

                        Paint arcoExteriorInterno = new Paint();
                        arcoExteriorInterno.setColor(Color.WHITE);
                        arcoExteriorInterno.setFlags(Paint.ANTI_ALIAS_FLAG);
                        arcoExteriorInterno.setStrokeWidth(cuadrada.getWidth() / 15);
                        arcoExteriorInterno.setStyle(Paint.Style.STROKE);

                        RectF ovalInterno = new RectF();
                        ovalInterno.set(cuadrada.getWidth() / 31, cuadrada.getHeight() / 31, cuadrada.getWidth() * 0.968F, cuadrada.getHeight() * 0.968F);

                        canvas.drawArc(ovalInterno, -90f, 360f, false, arcoExteriorInterno);

                        foto.setImageBitmap(redonda);
                    }

                    else {
                        foto.setImageBitmap(response.getBitmap());
                    }
                }

                @Override
                public void onErrorResponse(VolleyError error) {

                    // A failed load logs the message and falls back to the same rounded default
                    // picture used for a person with no photo.
                    Log.e("imagen", "Image Load Error: " + error.getMessage());

                    foto.setImageResource(R.drawable.foto_perfil_defento);

                    foto.buildDrawingCache();
                    Bitmap bmap = BitmapFactory.decodeResource(contexto.getResources(), R.drawable.foto_perfil_defento);

                    Bitmap redonda = Bitmap.createBitmap(bmap.getWidth(), bmap.getHeight(), Bitmap.Config.ARGB_8888);
                    Canvas canvas = new Canvas(redonda);

                    final Paint paint = new Paint();
                    final Rect rect = new Rect(0, 0, bmap.getWidth(), bmap.getHeight());

                    paint.setFlags(Paint.ANTI_ALIAS_FLAG);
                    paint.setAntiAlias(true);

                    canvas.drawARGB(0, 0, 0, 0);
                    canvas.drawCircle(bmap.getWidth() / 2, bmap.getHeight() / 2, bmap.getWidth() / 2, paint);

                    paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
                    canvas.drawBitmap(bmap, rect, rect, paint);

                    Paint arcoExteriorInterno = new Paint();
                    arcoExteriorInterno.setColor(Color.WHITE);
                    arcoExteriorInterno.setFlags(Paint.ANTI_ALIAS_FLAG);
                    arcoExteriorInterno.setStrokeWidth(bmap.getWidth() / 15);
                    arcoExteriorInterno.setStyle(Paint.Style.STROKE);

                    RectF ovalInterno = new RectF();
                    ovalInterno.set(bmap.getWidth() / 31, bmap.getHeight() / 31, bmap.getWidth() * 0.968F, bmap.getHeight() * 0.968F);

                    canvas.drawArc(ovalInterno, -90f, 360f, false, arcoExteriorInterno);

                    foto.setImageBitmap(redonda);
                }
            });
            // Storing the container lets the next getView on this row cancel it through the tag
            // check above.
            foto.setTag(peticion);
        }

        // Fonts are set on every bind; textView4 only gets a font here, and this code never sets
        // its text.
        posicionRanking.setTypeface(this.fuenteBold);
        numeroCambioRanking.setTypeface(this.fuenteRegular);
        textView4.setTypeface(this.fuenteBold);
        nombrePersona.setTypeface(this.fuenteBold);
        ventas.setTypeface(this.fuenteBold);

        return v;
    }
}
