package com.ixsatra.sf.ixsatra_android.vista;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.widget.DrawerLayout;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.ixsatra.sf.ixsatra_android.AppMediador;
import com.ixsatra.sf.ixsatra_android.R;
import com.ixsatra.sf.ixsatra_android.coberturaapi.deviceManager.WSManager;
import com.ixsatra.sf.ixsatra_android.modelo.DatosDetalleIxsatra;
import com.ixsatra.sf.ixsatra_android.modelo.DatosMisWeengosFinal;
import com.ixsatra.sf.ixsatra_android.modelo.DatosUsuario;
import com.ixsatra.sf.ixsatra_android.presentador.AdaptadorMensajesIxsatra;
import com.ixsatra.sf.ixsatra_android.utils.FontCache;
import com.ixsatra.sf.ixsatra_android.vista.common.IxsatraDrawerBaseActivity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Esta clase muestra un mensaje con todos sus datos.
 */

public class VistaDetalleMensaje extends IxsatraDrawerBaseActivity implements IVistaDetalleMensaje, View.OnClickListener {

    //El adaptador de la lista de mensajes
    private AdaptadorMensajesIxsatra adaptadorMensajes;

    @BindView(R.id.tvPictureSold)
    TextView tvPictureSold;

    @BindView(R.id.listaComentarios)
    ListView listaComentarios;

    //Textos e imágenes de la vista
    @BindView(R.id.textoIdentificadorDetalleIxsatra)
    TextView identificador;

    @BindView(R.id.textoCocheDetalleIxsatra)
    TextView coche;

    @BindView(R.id.textoFechaDetalleIxsatra)
    TextView fecha;

    @BindView(R.id.textoNombreApellidosDetalleIxsatra)
    TextView nombreApellidos;

    @BindView(R.id.textoTelefonoMovilDetalleIxsatra)
    TextView movil;

    @BindView(R.id.textoTelefonoFijoDetalleIxsatra)
    TextView fijo;

    @BindView(R.id.textoCorreoDetalleIxsatra)
    TextView correo;

    @BindView(R.id.textoConcesionarioDetalleIxsatra)
    TextView concesionario;

    @BindView(R.id.imagenVendidoDetalleIxsatra)
    ImageView vendido;

    @BindView(R.id.imagenLogoCocheDetalleIxsatra)
    ImageView logoCoche;

    @BindView(R.id.imagenCocheDetalleIxsatra)
    ImageView fotoCoche;

    @BindView(R.id.ivPictureSold)
    ImageView ivPictureSold;

    @BindView(R.id.llPictureSold)
    LinearLayout llPictureSold;

    @BindView(R.id.bDownloadPictureSold)
    Button bDownloadPictureSold;

    @BindView(R.id.tituloDetalleMiPerfil)
    TextView tituloDetalleMiPerfil;



    //El mediador
    AppMediador appMediador;

    //Id del Ixsatra a mostrar sus detalles
    private int idIxsatra;


    @BindView(R.id.newCommentButton)
    Button newCommentButton;

    //Dialogo de proceso
    private ProgressDialog pDialog;

    //Nuevo comentario para enviar
    private String comments = "";

    //Tipo de letra
    private Typeface fuenteBold = FontCache.getTypeface(AppMediador.FUENTE_BOLD, AppMediador.getInstance().getApplicationContext());

    // Etiqueta de la petición de envío de comentarios
    private String tag_enviar_comentarios = "peticion_enviar_comentario";

    //Guardo el valor de la anterior foto del coche
    private String previousPhoto = null;

    //Guardo el valor de la anterior foto de la marca del coche
    private String previousBrandPhoto = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //Obtengo el mediador
        appMediador = AppMediador.getInstance();

        //Le informo al mediador de que esta es su vista
        appMediador.setVistaDetalleMensaje(this);

        // When extras are present the id is read from them; a missing key yields 0, the same
        // default as the fallback branch.
        if (getIntent().getExtras() != null){
            // Obtener el id del ixsatra
            idIxsatra = getIntent().getExtras().getInt("idIxsatra");
        }else{
            idIxsatra = getIntent().getIntExtra("idIxsatra", 0);
        }

        setContentView(R.layout.activity_vista_detalle_mensaje);

        //Enlazamos las vistas.
        ButterKnife.bind(this);

        // The presentador must be ready before the progress dialog is shown and the data is
        // requested in setInformacionVista at the end of onCreate.
        appMediador.getPresentadorDetalleMensaje().tratarPreferencias();

        pDialog = new ProgressDialog(this);
        // The dialog cannot be cancelled; it stays up until showIxsatraDetails, setDatos or
        // eliminarProceso dismisses it.
        mostrarProceso();

        appMediador.removePresentadorMensajesEnviados();

        //Textos e iconos del menú lateral
        textosMenu = getResources().getStringArray(R.array.textos_menu_lateral);
        iconosMenu = getResources().obtainTypedArray(R.array.iconos_menu_lateral);

        String userName = appMediador.getUserNameDemoOReal();

        //Se crea el adaptador del menú lateral
        adaptador = new AdaptadorMenuLateral(this, textosMenu, iconosMenu, (DatosUsuario) appMediador.getModelo().obtenerDatosUsuario(userName));

        listaMenuLateralLayout.closeDrawers();

        // Le connecto el adaptador a su vista
        listaMenuLateral.setAdapter(adaptador);

        //Le digo al presentador que se prepare para escuchar las pulsaciones del menú
        appMediador.getPresentadorDetalleMensaje().escucharMenuLateral();


        tituloDetalleMiPerfil.setTypeface(fuenteBold);

        bDownloadPictureSold.setOnClickListener(this);

        // The download button starts hidden; the picture is saved through the long-press menu on
        // the sold image.
        bDownloadPictureSold.setVisibility(View.GONE);

        ivPictureSold.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {

                showOptionsSavePicture();

                return true;
            }
        });


        setInformacionVista();
    }

    @Override
    protected void onStart() {
        super.onStart();

        // send screen hit to Google analytics
        sendScreenHit("Detail My Ixsatra");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.bDownloadPictureSold:
                savePicture();
                break;
        }
    }

    private void showOptionsSavePicture(){

        final CharSequence [] items = {AppMediador.getInstance().getResources().getString(R.string.text_save_picture),
                AppMediador.getInstance().getResources().getString(R.string.texto_cancelar) };

        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setTitle(AppMediador.getInstance().getResources().getString(R.string.text_actions));
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {
                // The chosen item is matched by its text rather than by its index, so both labels
                // must stay different from each other.
                if (items[item].equals(AppMediador.getInstance().getResources().getString(R.string.text_save_picture))) {
                    savePicture();
                    dialog.dismiss();

                } else if (items[item].equals(AppMediador.getInstance().getResources().getString(R.string.texto_cancelar))) {
                    dialog.dismiss();

                }
            }
        });

        builder.show();
    }

    private void savePicture(){

        // The cast assumes the sold picture has already been set as a bitmap; this method is only
        // reachable from the long-press menu or the download button, which is kept hidden.
        Bitmap bitmap = ((BitmapDrawable)ivPictureSold.getDrawable()).getBitmap();

        String root = Environment.getExternalStorageDirectory() + "/" + Environment.DIRECTORY_DCIM + "/";

        DatosMisWeengosFinal datosIxsatra = appMediador.getModelo().getIxsatraById(idIxsatra);

        // If the message is not found in the model nothing is saved and no toast is shown.
        if (datosIxsatra != null) {
            String url = datosIxsatra.getSoldImage();

            // obtenemos nombre identificativo de la imagen (el que viene dentro de la URL)
            // para utilizarlo como título y descripción de la imagen guardada
            String identificadorFotoBD = url.substring(url.lastIndexOf("/") + 1);

            MediaStore.Images.Media.insertImage(getContentResolver(), bitmap, identificadorFotoBD, identificadorFotoBD);

            Toast toast = Toast.makeText(AppMediador.getInstance().getApplicationContext(), AppMediador.getInstance().getResources().getString(R.string.text_picture_sold_downloaded), Toast.LENGTH_SHORT);
            toast.show();

        }
    }

    public void onSendComment(View view) {

        AlertDialog.Builder alert = new AlertDialog.Builder(this);

        final EditText edittext = new EditText(this);
        alert.setTitle(getResources().getString(R.string.texto_comentarios));
        alert.setView(edittext);

        alert.setNegativeButton(getResources().getString(R.string.texto_cancelar), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {

            }
        });

        alert.setPositiveButton(getResources().getString(R.string.texto_enviar), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {

                //Comentario a enviar
                comments = edittext.getText().toString();

                // Crear un nuevo hilo
                Thread thread = new Thread(new Runnable() {

                    public void run() {
                        try {
                            JSONObject commentsObj = new JSONObject();

                            commentsObj.put("message", comments);
                            JSONObject response = WSManager.requestComments(VistaDetalleMensaje.this, idIxsatra + "", commentsObj);

                            JSONObject jsonObject = new JSONObject();
                            jsonObject.put("id", response.getString("id"));
                            jsonObject.put("created_at", response.getString("created_at"));
                            jsonObject.put("message", response.getString("message"));
                            jsonObject.put("type", response.getString("type"));

                            // The shared AppMediador.arrayComents array is appended from this
                            // worker thread and then saved whole, so the stored comments are the
                            // full array serialized as JSON text, not just the new entry.
                            AppMediador.arrayComents.put(jsonObject);

                            AppMediador.getInstance().getModelo().insertComment(idIxsatra, AppMediador.arrayComents.toString());

                            // This runs off the UI thread, so the list can only be rebuilt through
                            // refreshList, which posts the work to the UI thread.
                            refreshList(jsonObject);


                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }

                });

                thread.start();
            }
        });

        alert.show();

        return;

    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        // The id is updated and the screen is drawn again for the new message.
        idIxsatra = getIntent().getIntExtra("idIxsatra", 0);
        setInformacionVista();
    }


    @Override
    public void setInformacionVista() {

        // The details stored locally are shown at once, and the server is asked for fresh data in
        // both branches, so the screen is drawn a second time when the reply arrives.
        DatosMisWeengosFinal datosIxsatra = appMediador.getModelo().getIxsatraById(idIxsatra);

        if (datosIxsatra != null) {
            // obtenemos el ixsatra de la bd
            showIxsatraDetails(datosIxsatra);

            appMediador.getPresentadorDetalleMensaje().recuperarInformacionIxsatra(idIxsatra);

        }else{
            //solicitamos la informacion al servidor
            appMediador.getPresentadorDetalleMensaje().recuperarInformacionIxsatra(idIxsatra);
        }

        return;
    }


    @Override
    public void showIxsatraDetails(DatosMisWeengosFinal datosIxsatra) {

        //el imageloader para descargar imágenes
        final ImageLoader imageLoader = AppMediador.getInstance().getImageLoader();

        //la ruta de la imagen
        String url = datosIxsatra.getImagenMarca();

        //Ponemos la imagen sólo si no es la imagen anterior (optimización)
        if (!url.equals(previousBrandPhoto)) {

            // Actualizo la url anterior con la actual.
            previousBrandPhoto = url;

            // TODO: ¿En lugar del cache de AppMediador lo interesante sería usar directamente la caché de disco de Volley?
            // obtenemos nombre identificativo de la imagen (el que viene dentro de la URL)
            // para poder utilizarlo como clave en el caché
            final String identificadorFotoBD = url.substring(url.lastIndexOf("/") + 1);

            // Si no existe la foto en el caché, hay que solicitarla por la red
            if (LruBitmapCache.getInstance().getBitmap(identificadorFotoBD) == null) {

                imageLoader.get(url, new ImageLoader.ImageListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                    }

                    @Override
                    public void onResponse(ImageLoader.ImageContainer response, boolean arg1) {

                        // Volley can call onResponse first with a cached or empty container, so
                        // the bitmap may be null here and null can be stored in the cache.
                        if (response != null) {
                            Bitmap picture = response.getBitmap();

                            // Almacenamos la imagen en el caché. La clave será el nombre de la imagen
                            LruBitmapCache.getInstance().putBitmap(identificadorFotoBD, picture);

                            logoCoche.setImageBitmap(picture);
                        }    // endif

                    }   // end response

                });

            }   // endif
            else {
                // la foto ya está almacenada en el caché, por lo que la recuperamos desde ahí
                logoCoche.setImageBitmap(LruBitmapCache.getInstance().getBitmap(identificadorFotoBD));
            }   // end else

        }

        //la ruta de la imagen
        String urlSold = datosIxsatra.getSoldImage();

        // obtenemos nombre identificativo de la imagen (el que viene dentro de la URL)
        // para poder utilizarlo como clave en el caché
        final String identificadorFotoBDSold = urlSold.substring(urlSold.lastIndexOf("/") + 1);

        // The sold block is hidden first and shown only once a bitmap is set, so a failed download
        // leaves it hidden.
        llPictureSold.setVisibility(View.GONE);

        //Mostramos la imagen de vendido sólo si existe
        if (!identificadorFotoBDSold.equals("null")) {

            // Si no existe la foto en el caché, hay que solicitarla por la red
            if (LruBitmapCache.getInstance().getBitmap(identificadorFotoBDSold) == null) {

                imageLoader.get(urlSold, new ImageLoader.ImageListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                    }

                    @Override
                    public void onResponse(ImageLoader.ImageContainer response, boolean arg1) {

                        if (response != null) {
                            Bitmap picture = response.getBitmap();

                            // Almacenamos la imagen en el caché. La clave será el nombre de la imagen
                            LruBitmapCache.getInstance().putBitmap(identificadorFotoBDSold, picture);

                            ivPictureSold.setImageBitmap(picture);

                            llPictureSold.setVisibility(View.VISIBLE);
                        }    // endif

                    }   // end response

                });

            }   // endif
            else {
                // la foto ya está almacenada en el caché, por lo que la recuperamos desde ahí
                ivPictureSold.setImageBitmap(LruBitmapCache.getInstance().getBitmap(identificadorFotoBDSold));

                llPictureSold.setVisibility(View.VISIBLE);

            }   // end else

        }

        //la ruta de la imagen
        url = datosIxsatra.getImagenModelo();

        //Ponemos la imagen sólo si no es la imagen anterior (optimización)
        if (!url.equals(previousPhoto)) {

            // Actualizo la url anterior con la actual.
            previousPhoto = url;

            // obtenemos nombre identificativo de la imagen (el que viene dentro de la URL)
            // para poder utilizarlo como clave en el caché
            final String identificadorFotoBD = url.substring(url.lastIndexOf("/") + 1);

            // Si no existe la foto en el caché, hay que solicitarla por la red
            if (LruBitmapCache.getInstance().getBitmap(identificadorFotoBD) == null) {

                imageLoader.get(url, new ImageLoader.ImageListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // On a failed model picture the loading spinner image is shown instead.
                        fotoCoche.setImageResource(R.drawable.spinner_ixsatra_loading_modelos);
                    }

                    @Override
                    public void onResponse(ImageLoader.ImageContainer response, boolean arg1) {

                        if (response != null) {
                            Bitmap picture = response.getBitmap();

                            // Almacenamos la imagen en el caché. La clave será el nombre de la imagen
                            LruBitmapCache.getInstance().putBitmap(identificadorFotoBD, picture);

                            fotoCoche.setImageBitmap(picture);
                        }    // endif

                    }   // end response

                });

            }   // endif
            else {
                // la foto ya está almacenada en el caché, por lo que la recuperamos desde ahí
                fotoCoche.setImageBitmap(LruBitmapCache.getInstance().getBitmap(identificadorFotoBD));
            }   // end else

        }


        // Establecemos la información adicional del Ixsatra
        coche.setText(datosIxsatra.getModelo());
        identificador.setText(datosIxsatra.getIdIxsatra());
        fecha.setText(datosIxsatra.getFecha());
        nombreApellidos.setText(datosIxsatra.getNombreApellidos());

        try {
            String comentariosWeengos = datosIxsatra.getComentarios();

            // Comments are stored as a JSON array string; if it does not parse, the old list
            // adapter stays in place.
            AppMediador.arrayComents = new JSONArray(comentariosWeengos);

            adaptadorMensajes = new AdaptadorMensajesIxsatra(this, AppMediador.arrayComents);

            listaComentarios.setAdapter(adaptadorMensajes);

            adaptadorMensajes.notifyDataSetChanged();

        } catch (JSONException e) {
            e.printStackTrace();
        }

        movil.setText(datosIxsatra.getTelefonoMovil());
        // A missing landline arrives as the text "null" and is shown as "-".
        if (!datosIxsatra.getTelefonoFijo().equals("null")){
            fijo.setText(datosIxsatra.getTelefonoFijo());
        }else{
            fijo.setText("-");
        }
        correo.setText(datosIxsatra.getCorreo());
        concesionario.setText(datosIxsatra.getConcesionario());

        int estadoIxsatra = datosIxsatra.getEstado();

        //Cambiamos de imagen en función del estado
        switch (estadoIxsatra) {
            case 1:
                vendido.setImageResource(R.drawable.mano_verde_arriba);
                break;
            case 2:
                vendido.setImageResource(R.drawable.ic_bell_orange);
                break;
            case 3:
                vendido.setImageResource(R.drawable.ic_pause_red);
                break;
            case 4:
                vendido.setImageResource(R.drawable.ixsatra_no_vendido_negro1);
                // Se bloquea el botón para añadir comentarios
                newCommentButton.setEnabled(false);
                break;
        }

        eliminarProceso();
    }

    public void refreshList(JSONObject obj){

        try {

            // Called from the worker thread in onSendComment, so the adapter must be replaced on
            // the UI thread; it is rebuilt from the whole shared comment array each time.
            runOnUiThread(new Runnable(){

                @Override
                public void run() {

                    adaptadorMensajes = new AdaptadorMensajesIxsatra(VistaDetalleMensaje.this, AppMediador.arrayComents);

                    listaComentarios.setAdapter(adaptadorMensajes);

                    adaptadorMensajes.notifyDataSetChanged();
                }

            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public void setDatos(Object datos) {
        DatosDetalleIxsatra datosIxsatra = (DatosDetalleIxsatra) datos;

        final ImageLoader imageLoader = AppMediador.getInstance().getImageLoader();

        imageLoader.get(datosIxsatra.getImagenMarca(), new ImageLoader.ImageListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("imagen", "Image Load Error: " + error.getMessage());
            }

            @Override
            public void onResponse(ImageLoader.ImageContainer response, boolean arg1) {
                // Here the response is not checked for null before reading its bitmap, unlike in
                // showIxsatraDetails.
                if (response.getBitmap() != null) {
                    logoCoche.setImageBitmap(response.getBitmap());
                }

            }

        });

        imageLoader.get(datosIxsatra.getImagenModelo(), new ImageLoader.ImageListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("imagen", "Image Load Error: " + error.getMessage());
            }

            @Override
            public void onResponse(ImageLoader.ImageContainer response, boolean arg1) {
                if (response.getBitmap() != null) {
                    fotoCoche.setImageBitmap(response.getBitmap());
                }

            }

        });

        coche.setText(datosIxsatra.getMarca() + " - " + datosIxsatra.getModelo());
        identificador.setText(datosIxsatra.getIdIxsatra());
        fecha.setText(datosIxsatra.getFecha());
        nombreApellidos.setText(datosIxsatra.getNombreApellidos());
        movil.setText(datosIxsatra.getTelefonoMovil());
        if (!datosIxsatra.getTelefonoFijo().equals("null")){
            fijo.setText(datosIxsatra.getTelefonoFijo());
        }else{
            fijo.setText("-");
        }
        correo.setText(datosIxsatra.getCorreo());
        concesionario.setText(datosIxsatra.getConcesionario());

        // In this view state 1 and state 2 use different icons from showIxsatraDetails, and every
        // other state shows the contacted icon.
        if (datosIxsatra.getEstado() == 1) {
            vendido.setImageResource(R.drawable.ixsatra_vendido_mano);
        } else if (datosIxsatra.getEstado() == 2) {
            vendido.setImageResource(R.drawable.ixsatra_no_vendido_mano);
        }else{
            vendido.setImageResource(R.drawable.ixsatra_contactado);
        }

        eliminarProceso();
    }




    private void mostrarProceso(){
        // Guarded so a second call while the dialog is already visible does not set it up again.
        if (!pDialog.isShowing()) {
            pDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            pDialog.setMessage(AppMediador.getInstance().getResources().getText(R.string.texto_mensaje_proceso));
            pDialog.setIndeterminate(true);
            pDialog.setCancelable(false);
            pDialog.show();
        }
    }


    @Override
    public void eliminarProceso() {
        if (pDialog.isShowing()) {
            pDialog.dismiss();
        }
    }

    @Override
    public void mostrarAlerta(int caso) {
        Tracker t = AppMediador.getInstance().getTracker();
        if (t != null) {
            // send event to Google analytics
            t.send(new HitBuilders.EventBuilder()
                    .setCategory("Alert")
                    .setAction("Show")
                    .build());
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        // Only case 10 adds a button, which also closes the screen; any other value shows a dialog
        // with no title and no buttons.
        if (caso == 10) {
            builder.setTitle(R.string.texto_error_volley_no_responde);
            builder.setPositiveButton("OK",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                            finish();
                        }
                    });
        }

        // The dialog built here is discarded; show() builds and shows another one.
        builder.create();
        builder.show();
    }


    @Override
    public void destruirVista() {
        finish();
    }

    @Override
    public ListView getListaMenuLateral() {
        return listaMenuLateral;
    }

    @Override
    public void setListaMenuLateral(ListView listaMenuLateral) {
        this.listaMenuLateral = listaMenuLateral;
    }

    @Override
    public DrawerLayout getListaMenuLateralLayout() {
        return listaMenuLateralLayout;
    }

    @Override
    public void setListaMenuLateralLayout(DrawerLayout listaMenuLateralLayout) {
        this.listaMenuLateralLayout = listaMenuLateralLayout;
    }

    @Override
    public void eliminarTokens(){
        // Clears the login flag and both tokens in the same preferences file; commit writes them
        // at once on this thread.
        SharedPreferences sharedPref = getSharedPreferences("ixsatra_pref", MODE_PRIVATE);

        SharedPreferences.Editor editor = sharedPref.edit();

        editor.putBoolean(AppMediador.AVISO_LOGIN_ON, false );

        editor.putString(AppMediador.TOKEN_LOGIN_ON, "");

        editor.putString(AppMediador.REFRESH_TOKEN_LOGIN_ON, "");

        editor.commit();
    }
}
