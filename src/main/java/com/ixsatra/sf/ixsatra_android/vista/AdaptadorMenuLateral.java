package com.ixsatra.sf.ixsatra_android.vista;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.media.ThumbnailUtils;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.ixsatra.sf.ixsatra_android.AppMediador;
import com.ixsatra.sf.ixsatra_android.R;
import com.ixsatra.sf.ixsatra_android.modelo.DatosUsuario;

import java.util.Locale;

/**
 * Side-menu adapter with a fixed layout: position 0 shows the user name, position 1 the user
 * statistics and photo, and positions 2 to 8 the menu rows taken from textosMenu and iconosMenu.
 */
public class AdaptadorMenuLateral extends BaseAdapter {

    /*
        ATRIBUTOS
     */

    private final int USER_NAME_TYPE = 0;

    private final int USER_DETAILS_TYPE = 1;

    private final int ROW_TYPE = 2;

    private Activity contexto;

    private String[] textosMenu;

    private TypedArray iconosMenu;

    private DatosUsuario datosUsuario;


    /*
        CONSTRUCTOR
     */

    /**
     * Constructor.
     * @param contexto El contexto del adaptador.
     * @param textosMenu El menú.
     * @param iconosMenu Los iconos del menú.
     * @param datosUsuario Los datos del usuario.
     */
    public AdaptadorMenuLateral(Activity contexto, String[] textosMenu, TypedArray iconosMenu, DatosUsuario datosUsuario) {

        this.contexto = contexto;
        this.textosMenu = textosMenu;
        this.iconosMenu = iconosMenu;
        this.datosUsuario = datosUsuario;

    }


    /*
        MÉTODOS SOBREESCRITOS
     */

    /**
     * Método de la clase padre.
     */
    @Override
    public int getCount() {

        // The count is fixed at 9, so textosMenu and iconosMenu must hold at least 7 entries each,
        // because row i reads index i - 2.
        return 9;

    }


    /**
     * Método de la clase padre.
     */
    @Override
    public Object getItem(int position) {

        return position;

    }


    /**
     * Método de la clase padre.
     */
    @Override
    public boolean isEnabled(int position) {

        // El segundo item del listview no se puede pulsar.
        return position != 1 && super.isEnabled(position);

    }


    /**
     * Método de la clase padre.
     */
    @Override
    public long getItemId(int position) {

        return position;

    }


    /**
     * Método de la clase padre.
     * Hay tres tipos de celda: nombre de usuario, datos de usuario y fila del menú.
     */
    @Override
    public int getViewTypeCount() {

        return 3;

    }


    /**
     * Método de la clase padre.
     * Comprueba el tipo en función de la posición de la celda dentro de la lista.
     */
    @Override
    public int getItemViewType(int position) {

        int tipoVista;

        if (position == 0) {

            tipoVista = this.USER_NAME_TYPE;

        }
        else if (position == 1){

            tipoVista = this.USER_DETAILS_TYPE;

        }
        else {

            tipoVista = this.ROW_TYPE;

        }

        return tipoVista;

    }


    /**
     * Método de la clase padre.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // Obtenemos el tipo de celda.
        int tipo = getItemViewType(position);

        // Se crea un inflador.
        final LayoutInflater inflater = (LayoutInflater) contexto.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        switch (tipo) {

            case USER_NAME_TYPE:

                // A recycled view is only reused when its tag holds this type's holder. Otherwise
                // the view is inflated again, so views from other row types never reach the cast
                // below.
                if (convertView == null || !(convertView.getTag() instanceof UserNameViewHolder)) {

                    convertView = inflater.inflate(R.layout.item_menu_lateral_nombre, parent, false);

                    convertView.setTag(new UserNameViewHolder(convertView));

                }

                UserNameViewHolder userNameViewHolder = (UserNameViewHolder) convertView.getTag();

                // With null user data the views keep whatever text they already had, which may be
                // left over from a recycled view.
                if (this.datosUsuario != null) {

                    // Se modifica el textview
                    userNameViewHolder.nameTextView.setText(this.datosUsuario.getNombre() + " " + this.datosUsuario.getApellido1());
                    userNameViewHolder.companyTextView.setText(this.datosUsuario.getEmpresa());

                }

                break;

            case USER_DETAILS_TYPE:

                if (convertView == null || !(convertView.getTag() instanceof UserDataViewHolder)) {

                    convertView = inflater.inflate(R.layout.item_menu_lateral_datos, parent, false);

                    convertView.setTag(new UserDataViewHolder(convertView));

                }

                final UserDataViewHolder userDataViewHolder = (UserDataViewHolder) convertView.getTag();

                if (this.datosUsuario != null) {

                    // Se modifican los textviews
                    userDataViewHolder.weengosTextview.setText(String.format(Locale.getDefault(), "%d", this.datosUsuario.getWeengos()));

                    userDataViewHolder.pointsTextView.setText(String.format(Locale.getDefault(), "%d", this.datosUsuario.getPoints()));

                    userDataViewHolder.salesTextview.setText(String.format(Locale.getDefault(), "%d", this.datosUsuario.getTotalVentas()));

                    userDataViewHolder.rankingTextview.setText(String.format(Locale.getDefault(), "%d", this.datosUsuario.getPosicionActual()));

                    // Zero shows "=" with no arrow. A positive value shows an explicit "+" sign,
                    // for example 3 becomes "+3". A negative value already carries its minus sign
                    // through "%d".
                    if (this.datosUsuario.getVariacion() == 0) {

                        userDataViewHolder.rankingVariationTextview.setTextColor(Color.BLACK);
                        userDataViewHolder.rankingVariationTextview.setText("=");
                        // This colour overrides the black set two lines above, so only this colour
                        // is visible.
                        userDataViewHolder.rankingVariationTextview.setTextColor(Color.parseColor("#a0c6ea"));

                        // INVISIBLE rather than GONE, so the arrow keeps its space and the layout
                        // does not shift.
                        userDataViewHolder.arrowTextview.setVisibility(View.INVISIBLE);

                    }
                    else if (this.datosUsuario.getVariacion() > 0){

                        userDataViewHolder.rankingVariationTextview.setText(String.format(Locale.getDefault(), "+%d", this.datosUsuario.getVariacion()));
                        userDataViewHolder.rankingVariationTextview.setTextColor(Color.parseColor("#63b12c"));

                        userDataViewHolder.arrowTextview.setImageResource(R.drawable.flecha_sube_ranking);
                        userDataViewHolder.arrowTextview.setVisibility(View.VISIBLE);

                    }
                    else {

                        userDataViewHolder.rankingVariationTextview.setText(String.format(Locale.getDefault(), "%d", this.datosUsuario.getVariacion()));
                        userDataViewHolder.rankingVariationTextview.setTextColor(Color.parseColor("#dc412d"));

                        userDataViewHolder.arrowTextview.setImageResource(R.drawable.flecha_baja_ranking);
                        userDataViewHolder.arrowTextview.setVisibility(View.VISIBLE);

                    }

                }

                // This runs on every bind of position 1, even with null user data, and starts a
                // new thread each time.
                completeUserRow(userDataViewHolder.photoImageview);

                break;

            case ROW_TYPE:

                if (convertView == null || !(convertView.getTag() instanceof RowViewHolder)) {

                    convertView = inflater.inflate(R.layout.item_menu_lateral, parent, false);

                    convertView.setTag(new RowViewHolder(convertView));

                }

                RowViewHolder rowViewHolder = (RowViewHolder) convertView.getTag();

                // Se modifican los textviews y los imageviews.
                rowViewHolder.iconImageView.setImageResource(this.iconosMenu.getResourceId(position - 2, -1));

                rowViewHolder.textTextView.setText(this.textosMenu[position - 2]);

                break;

        }

        return convertView;

    }


    /**
     * Método que recupera el bitmap del lru cache y lo pinta con la barra.
     * @param photoImageView La imageview de la foto.
     */
    private void completeUserRow(final ImageView photoImageView) {

        // The literal "null" stands for "no photo", whether the user data is null or the URL is
        // the text "null". Both cases lead to the default image.
        String urlImagen = "null";

        if (this.datosUsuario != null) {

            urlImagen = this.datosUsuario.getUrlImagen();

        }

        final String finalUrlImagen = urlImagen;

        // The branches below touch photoImageView only through the main looper or runOnUiThread,
        // except for pintarFotoRealUsuario on a cache hit. That method builds the bitmap on this
        // thread and posts only setImageBitmap.
        Thread thread = new Thread("DisplayUserRow") {

            @Override
            public void run() {

                // Nos descargamos en segundo plano la foto de la API.
                final ImageLoader imageLoader = AppMediador.getInstance().getImageLoader();

                if (finalUrlImagen.equals("null")) {

                    // The 500 ms delay comes before reading the drawing cache. If the view has not
                    // been measured yet, getDrawingCache can return null, and then the default
                    // photo stays without the ring.
                    Handler handler = new Handler(Looper.getMainLooper());

                    handler.postDelayed(new Runnable() {

                        @Override
                        public void run() {

                            photoImageView.setImageResource(R.drawable.imagen_defecto_menu_lateral);

                            photoImageView.buildDrawingCache();

                            Bitmap bmap = photoImageView.getDrawingCache();

                            if (bmap != null) {

                                pintarFotoDefectoUsuario(photoImageView, bmap);

                            }

                        }

                    }, 500);

                }
                else {

                    // The cache key is the last path segment of the URL. For ".../fotos/abc.jpg"
                    // the key is "abc.jpg", so two URLs that end the same way share one entry.
                    final String identificadorFotoBD = finalUrlImagen.substring(finalUrlImagen.lastIndexOf("/") + 1);

                    // Si la foto no está en la caché, se descarga.
                    if (LruBitmapCache.getInstance().getBitmap(identificadorFotoBD) == null) {

                        // Volley's ImageLoader.get must be called on the main thread, so the
                        // request is posted there.
                        contexto.runOnUiThread(new Runnable() {

                            @Override
                            public void run() {

                                imageLoader.get(finalUrlImagen, new ImageLoader.ImageListener() {

                                    @Override
                                    public void onResponse(ImageLoader.ImageContainer response, boolean esInmediata) {

                                        // The bitmap can still be null here (for example on an
                                        // immediate response while the load is in progress). It is
                                        // then stored as is, and extractThumbnail may give null,
                                        // which the check below catches.
                                        if (response != null) {

                                            Bitmap cuadrada = response.getBitmap();

                                            // Guardamos la foto en el Lru Cache usando como identificador el identificador de foto de la BD.
                                            LruBitmapCache.getInstance().putBitmap(identificadorFotoBD, cuadrada);

                                            // Recortamos la bitmap a 140x140 centrada.
                                            cuadrada = ThumbnailUtils.extractThumbnail(cuadrada, 140, 140);

                                            if (cuadrada != null) {

                                                // Formateamos la foto real del usuario.
                                                pintarFotoRealUsuario(photoImageView, cuadrada);

                                            }

                                        }

                                    }

                                    @Override
                                    public void onErrorResponse(VolleyError error) {

                                        photoImageView.setImageResource(R.drawable.imagen_defecto_menu_lateral);

                                        photoImageView.buildDrawingCache();

                                        Bitmap bmap = photoImageView.getDrawingCache();

                                        if (bmap != null) {

                                            pintarFotoDefectoUsuario(photoImageView, bmap);

                                        }

                                    }

                                });

                            }

                        });

                    }
                    else {

                        Bitmap cuadrada = LruBitmapCache.getInstance().getBitmap(identificadorFotoBD);

                        // Recortamos la bitmap a 140x140 centrada.
                        cuadrada = ThumbnailUtils.extractThumbnail(cuadrada, 140, 140);

                        if (cuadrada != null) {

                            pintarFotoRealUsuario(photoImageView, cuadrada);

                        }

                    }

                }

            }

        };

        thread.start();

    }


    /**
     * Método que formatea la foto real del usuario con el circulo de ventas y weengos.
     * @param foto El image view del contacto que contendrá el bitmap.
     * @param cuadrada El bitmap a modificar.
     */
    private void pintarFotoRealUsuario(final ImageView foto, Bitmap cuadrada) {

        // Las imágenes mostradas están mayormente en formato cuadrado, por eso el tratamiento es igual para editarlas.
        final Bitmap redonda = Bitmap.createBitmap(cuadrada.getWidth(), cuadrada.getHeight(), Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(redonda);

        final Paint paint = new Paint();
        final Rect rect = new Rect(0, 0, cuadrada.getWidth(), cuadrada.getHeight());

        paint.setFlags(Paint.ANTI_ALIAS_FLAG);
        paint.setAntiAlias(true);

        // The canvas is cleared to transparent and an opaque circle is drawn first. SRC_IN then
        // keeps the photo only where the circle is, which gives the round crop.
        canvas.drawARGB(0, 0, 0, 0);
        canvas.drawCircle(cuadrada.getWidth() / 2, cuadrada.getHeight() / 2, cuadrada.getWidth() / 2, paint);

        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(cuadrada, rect, rect, paint);

        // Arco de fondo oscuro.
        Paint arcoExteriorInterno = new Paint();
        arcoExteriorInterno.setColor(Color.parseColor("#00162a"));
        // For 140 px the ring stroke is 14 px and the progress stroke is 9 px. The oval is inset
        // by 140/31 = 4 px, and its far edge is at 0.968*140 ≈ 135.5 px.
        arcoExteriorInterno.setStrokeWidth(cuadrada.getWidth() / 10);
        arcoExteriorInterno.setStyle(Paint.Style.STROKE);

        RectF ovalInterno = new RectF();
        ovalInterno.set(cuadrada.getWidth() / 31, cuadrada.getHeight() / 31, 0.968f * cuadrada.getWidth(), 0.968f * cuadrada.getHeight());

        arcoExteriorInterno.setFlags(Paint.ANTI_ALIAS_FLAG);
        arcoExteriorInterno.setAntiAlias(true);

        canvas.drawArc(ovalInterno, -90, 360, false, arcoExteriorInterno);

        // Arco de las ventas logradas.
        Paint arcoExterior = new Paint();
        arcoExterior.setColor(Color.parseColor("#a0c6ea"));
        arcoExterior.setStrokeWidth(cuadrada.getWidth() / 15);
        arcoExterior.setStyle(Paint.Style.STROKE);

        arcoExterior.setFlags(Paint.ANTI_ALIAS_FLAG);
        arcoExterior.setAntiAlias(true);

        RectF oval = new RectF();
        oval.set(cuadrada.getWidth() / 31, cuadrada.getHeight() / 31, 0.968f * cuadrada.getWidth(), 0.968f * cuadrada.getHeight());

        // Defaults of 1/1 draw a full ring when there is no user data.
        int weengos = 1, ventas = 1;

        if (this.datosUsuario != null) {

            weengos = this.datosUsuario.getWeengos();
            ventas = this.datosUsuario.getTotalVentas();

        }

        if (weengos != 0) {

            // This uses integer maths with no upper limit. For 3 sales out of 4 weengos the sweep
            // is 270°. If sales exceed weengos, the sweep goes past 360° and the negative
            // remainder becomes positive, so the grey arc below is held at 0°.
            canvas.drawArc(oval, -90, 360 * ventas / weengos, false, arcoExterior);

            // El arco de las ventas sin lograr.
            Paint arcoExterior2 = new Paint();
            arcoExterior2.setColor(Color.parseColor("#868685"));
            arcoExterior2.setStrokeWidth(cuadrada.getWidth() / 15);
            arcoExterior2.setStyle(Paint.Style.STROKE);

            arcoExterior2.setFlags(Paint.ANTI_ALIAS_FLAG);
            arcoExterior2.setAntiAlias(true);

            // This negative sweep is drawn counter-clockwise from the top and covers the part not
            // achieved. For 270° it sweeps -90°.
            canvas.drawArc(oval, -90, Math.min(0, (360 * ventas / weengos) - 360), false, arcoExterior2);

        }
        else {

            // With zero weengos the division is avoided and a full ring is shown.
            canvas.drawArc(oval, -90, 360, false, arcoExterior);

        }

        // Pintamos la foto en la imageview.
        contexto.runOnUiThread(new Runnable() {

            @Override
            public void run() {

                foto.setImageBitmap(redonda);

            }

        });

    }


    /**
     * Método que formatea la foto por defecto de usuario con el circulo de ventas y weengos.
     * @param foto El image view del contacto que contendrá el bitmap.
     * @param bmap El bitmap a modificar.
     */
    private void pintarFotoDefectoUsuario(final ImageView foto, Bitmap bmap) {

        // Las imágenes mostradas están mayormente en formato cuadrado, por eso el tratamiento es igual para editarlas.
        final Bitmap redonda = Bitmap.createBitmap(bmap.getWidth(), bmap.getHeight(), Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(redonda);

        final Paint paint = new Paint();
        final Rect rect = new Rect(0, 0, bmap.getWidth(), bmap.getHeight());

        paint.setFlags(Paint.ANTI_ALIAS_FLAG);
        paint.setAntiAlias(true);

        canvas.drawARGB(0, 0, 0, 0);
        canvas.drawCircle(bmap.getWidth() / 2, bmap.getHeight() / 2, bmap.getWidth() / 2, paint);

        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bmap, rect, rect, paint);

        // Arco de fondo oscuro.
        Paint arcoExteriorInterno = new Paint();
        arcoExteriorInterno.setColor(Color.parseColor("#00162a"));
        arcoExteriorInterno.setStrokeWidth(bmap.getWidth() / 10);
        arcoExteriorInterno.setStyle(Paint.Style.STROKE);

        RectF ovalInterno = new RectF();
        ovalInterno.set(bmap.getWidth() / 31, bmap.getHeight() / 31, 0.968f * bmap.getWidth(), 0.968f * bmap.getHeight());

        arcoExteriorInterno.setFlags(Paint.ANTI_ALIAS_FLAG);
        arcoExteriorInterno.setAntiAlias(true);

        canvas.drawArc(ovalInterno, -90, 360, false, arcoExteriorInterno);

        // Arco de las ventas logradas.
        Paint arcoExterior = new Paint();
        arcoExterior.setColor(Color.parseColor("#a0c6ea"));
        // This stroke is based on the ImageView width, while the other strokes use the bitmap
        // width.
        arcoExterior.setStrokeWidth(foto.getWidth() / 15);
        arcoExterior.setStyle(Paint.Style.STROKE);

        arcoExterior.setFlags(Paint.ANTI_ALIAS_FLAG);
        arcoExterior.setAntiAlias(true);

        RectF oval = new RectF();
        oval.set(bmap.getWidth() / 31, bmap.getHeight() / 31, 0.968f * bmap.getWidth(), 0.968f * bmap.getHeight());

        // Unlike the real-photo version, these defaults are 0, so missing user data shows a full
        // achieved ring.
        int weengos = 0, ventas = 0;

        if (this.datosUsuario != null) {

            weengos = this.datosUsuario.getWeengos();
            ventas = this.datosUsuario.getTotalVentas();

        }

        if (weengos != 0) {

            canvas.drawArc(oval, -90, 360 * ventas / weengos, false, arcoExterior);

            // El arco de las ventas sin lograr.
            Paint arcoExterior2 = new Paint();
            arcoExterior2.setColor(Color.parseColor("#868685"));
            arcoExterior2.setStrokeWidth(bmap.getWidth() / 15);
            arcoExterior2.setStyle(Paint.Style.STROKE);

            arcoExterior2.setFlags(Paint.ANTI_ALIAS_FLAG);
            arcoExterior2.setAntiAlias(true);

            canvas.drawArc(oval, -90, Math.min(0, (360 * ventas / weengos) - 360), false, arcoExterior2);

        }
        else {

            canvas.drawArc(oval, -90, 360, false, arcoExterior);

        }

        // Pintamos la foto en la imageview.
        contexto.runOnUiThread(new Runnable() {

            @Override
            public void run() {

                foto.setImageBitmap(redonda);

            }

        });

    }



    /*
        CLASES INTERNAS
     */

    static class RowViewHolder {

        @BindView(R.id.imagenItemListaLateral) ImageView iconImageView;

        @BindView(R.id.textoListaLateral) TextView textTextView;


        RowViewHolder(View view){

            ButterKnife.bind(this, view);

        }

    }


    static class UserDataViewHolder {

        @BindView(R.id.textWeengosMenuLateral) TextView weengosTextview;

        @BindView(R.id.textPointsMenuLateral) TextView pointsTextView;

        @BindView(R.id.textVentasMenuLateral) TextView salesTextview;

        @BindView(R.id.textRankingMenuLateral) TextView rankingTextview;

        @BindView(R.id.textCambioRanking) TextView rankingVariationTextview;

        @BindView(R.id.imagenFlechaMenuLateral) ImageView arrowTextview;

        @BindView(R.id.imagenPerfilMenuLateral) ImageView photoImageview;


        UserDataViewHolder(View view){

            ButterKnife.bind(this, view);

        }

    }


    static class UserNameViewHolder {

        @BindView(R.id.textNombreMenuLateral) TextView nameTextView;

        @BindView(R.id.textMenuLateralNombreEmpresa) TextView companyTextView;


        UserNameViewHolder(View view){

            ButterKnife.bind(this, view);

        }

    }

}
