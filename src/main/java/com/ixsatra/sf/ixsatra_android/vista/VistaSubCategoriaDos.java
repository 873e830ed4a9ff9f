/*
 * Shows the models of one category as a swipeable ViewFlipper carousel with dot indicators, plus
 * the category logo and a side drawer menu. onCreate only copies the category id, name, photo URL
 * and product flag from the shared AppMediador and registers this view. onStart rebuilds the whole
 * screen each time and shows a progress dialog. It rebuilds the Modelo session from
 * SharedPreferences if it is absent and paints any models already held for the category. It then
 * hands control to the presenter, which calls back through pintarMarcas, setListaModelos or
 * mostrarAlerta. A horizontal swipe moves the carousel and a tap opens the products of the shown
 * model. onPause writes session values back to preferences unless eliminarTokens ran first.
 */
package com.ixsatra.sf.ixsatra_android.vista;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.ixsatra.sf.ixsatra_android.AppMediador;
import com.ixsatra.sf.ixsatra_android.R;
import com.ixsatra.sf.ixsatra_android.modelo.DatosModelosFinal;
import com.ixsatra.sf.ixsatra_android.modelo.DatosUsuario;
import com.ixsatra.sf.ixsatra_android.modelo.Modelo;

import java.util.ArrayList;

/**
 * Esta clase representa la vista de subcategoria, mostrando los modelos en un carrusel y admitiendo taps para ver sus productos.
 */
public class VistaSubCategoriaDos extends Activity implements IVistaSubCategoriaDos, View.OnClickListener, View.OnTouchListener {

    private ListView listaMenuLateral;
    private DrawerLayout listaMenuLateralLayout;
    private AdaptadorSubCategoriaDos adaptadorSubCategoria = null;
    private ListView lista;
    private Button botonMenu;
    private AppMediador appMediador;
    private ProgressDialog pDialog;
    private ArrayList<DatosModelosFinal> datosModelosFinal;
    private AdaptadorMenuLateral adaptador;
    private String[] textosMenu;
    private TypedArray iconosMenu;
    private String nombreCategoria;
    private int idCategoria;
    private String foto;
    private ImageView logo;
    /**
     * One dot image per model, filled only when there is more than one model; actualizarIndices
     * checks the same condition, so empty entries are never read.
     */
    private ImageView [] indiceBotones;
    /**
     * Number of models in the carousel; it starts at 2 and pintarMarcas replaces it with the real
     * list size.
     */
    public int numeroIndices = 2;
    /**
     * Index of the child the flipper is showing; every swipe updates it together with the flipper
     * so the dots and the tap target stay aligned.
     */
    private int indiceActual = 0;
    private ViewFlipper flipper;
    /**
     * X coordinates of the last press and release on the flipper, compared in onTouch to tell a
     * swipe from a tap.
     */
    private float downX, upX;
    /**
     * Position to restore when the carousel is rebuilt; set by the presenter through
     * setIndiceSeleccionado and after every touch release.
     */
    private int indiceSeleccionado = 0;
    private String tengoProductos;
    private LinearLayout linearLayoutFlechaIzquierdaMarcas;
    private LinearLayout linearLayoutFlechaDerechaMarcas;
    private TextView tvTitulo;
    private LinearLayout layoutDeslizarMarcas;
    /**
     * True when Modelo already held models for this category at onStart; the presenter reads it
     * through hayDatosCacheados.
     */
    private boolean datosCacheados = false;
    /**
     * Once eliminarTokens sets this, onPause stops writing the in-memory tokens back, so the
     * cleared values stay cleared.
     */
    private boolean tokensEliminados = false;
    /**
     * Loaded when the activity object is constructed, so AppMediador must already have an
     * application context at that point.
     */
    private Typeface fuenteBold = Typeface.createFromAsset(AppMediador.getInstance().getApplicationContext().getAssets(), AppMediador.FUENTE_BOLD);

    /**
     * Does no UI work; the layout is built in onStart, so it is recreated each time the activity
     * becomes visible again.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Obtenemos referencia al gestor de mediacion.
        appMediador = AppMediador.getInstance();
        // Registers this instance so presenters reached through the mediator can call back into
        // the view.
        appMediador.setVistaSubCategoriaDos(this);
        // Idenficador de la categoria, nombre y foto de la misma.
        idCategoria = appMediador.idCategoriaSub;
        nombreCategoria = appMediador.nombreCategoriaSub;
        foto = appMediador.fotoSub;
        tengoProductos = appMediador.tengoProductosSub;
    }

    @Override
    protected void onStart() {
        super.onStart();
        appMediador.getPresentadorSubCategoriaUno().tratarPreferencias();

        // The layout is set on every start, so every view reference used later is looked up again
        // below, after this call.
        setContentView(R.layout.activity_vista_sub_categoria_dos);
        tvTitulo = (TextView)findViewById(R.id.textViewTitulo);
        tvTitulo.setTypeface(this.fuenteBold);

        // Instanciamos el progres dialog.
        pDialog = new ProgressDialog(this);

        // Mostramos el proceso.
        mostrarProceso();

        appMediador.removePresentadorDetallesModelo();

        // When the mediator holds no Modelo, it is rebuilt from the "ixsatra_pref" values written
        // by onPause and pintarMarcas. Missing strings default to empty and missing ints to 0.
        if (appMediador.getModelo() == null) {
            appMediador.setModelo(Modelo.getInstance());

            SharedPreferences sharedPref = getSharedPreferences("ixsatra_pref", Context.MODE_PRIVATE);
            appMediador.getModelo().setAccess_token(sharedPref.getString(AppMediador.TOKEN_LOGIN_ON, ""));
            appMediador.getModelo().setRefresh_token(sharedPref.getString(AppMediador.REFRESH_TOKEN_LOGIN_ON, ""));
            appMediador.getModelo().setIdUsuario(Integer.parseInt(sharedPref.getString(AppMediador.ID_USUARIO_ON, "")));
            appMediador.getModelo().setIdGCM(sharedPref.getString(AppMediador.ID_GCM, ""));

            // Obtenemos los datos del usuario para poder representarlos.
            DatosUsuario datos = new DatosUsuario(sharedPref.getString(AppMediador.NOMBRE_USUARIO_SAVED, ""), sharedPref.getString(AppMediador.APELLIDO1_USUARIO_SAVED, ""), sharedPref.getString(AppMediador.APELLIDO2_USUARIO_SAVED, ""), sharedPref.getString(AppMediador.EMPRESA_USUARIO_SAVED, ""), sharedPref.getString(AppMediador.IMAGEN_USUARIO_SAVED, ""), sharedPref.getInt(AppMediador.WEENGOS_USUARIO_SAVED, 0), sharedPref.getInt(AppMediador.POS_USUARIO_SAVED, 0), sharedPref.getInt(AppMediador.VENTAS_USUARIO_SAVED, 0), sharedPref.getInt(AppMediador.VARIACION_USUARIO_SAVED, 0), sharedPref.getString(AppMediador.EMAIL_USUARIO_SAVED, ""), sharedPref.getString(AppMediador.BIRTHDATE_USUARIO_SAVED, ""), sharedPref.getInt(AppMediador.BIRTHDATE_USUARIO_POINTS, 0));
            appMediador.getModelo().setDatosUsuario(datos);
        }

        // Instanciamos los elementos del menu.
        logo = (ImageView)findViewById(R.id.logoMarca);
        // Creamos y asignamos el listener al boton del menu.
        botonMenu = (Button)findViewById(R.id.botonAbrirMenuLateral);
        botonMenu.setOnClickListener(this);
        textosMenu = getResources().getStringArray(R.array.textos_menu_lateral);
        iconosMenu = getResources().obtainTypedArray(R.array.iconos_menu_lateral);

        // Obtenemos el nombre de usuario.
        String userName = appMediador.getUserNameDemoOReal();
        // Asignamos el adaptador para el menu.
        adaptador = new AdaptadorMenuLateral(this, textosMenu, iconosMenu, (DatosUsuario)appMediador.getModelo().obtenerDatosUsuario(userName));
        listaMenuLateral = (ListView) findViewById(R.id.menuLateral);
        listaMenuLateralLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        // Closing the drawer on every start means a return to this screen always shows the
        // carousel rather than a menu left open.
        listaMenuLateralLayout.closeDrawers();

        listaMenuLateral.setAdapter(adaptador);
        // Registramos el listener para las acciones del menu.
        appMediador.getPresentadorSubCategoriaDos().escucharMenuLateral();

        // Seteamos valores.
        TextView nombreCategoriaTextView = (TextView)findViewById(R.id.textViewTitulo);
        nombreCategoriaTextView.setText(nombreCategoria);

        final ImageLoader imageLoader = AppMediador.getInstance().getImageLoader();
        // The bitmap cache key is the text after the last slash: a URL ending in "/img/cat12.png"
        // gives "cat12.png". With no slash, lastIndexOf returns -1, so the whole string becomes
        // the key.
        final String identificadorFotoBD = foto.substring(foto.lastIndexOf("/") + 1);

        // A cache hit sets the logo with no network call. On a miss, Volley fetches the image and
        // the listener stores it under the same key for later starts.
        if (LruBitmapCache.getInstance().getBitmap(identificadorFotoBD) == null) {
            imageLoader.get(foto, new ImageLoader.ImageListener() {
                @Override
                public void onResponse(ImageLoader.ImageContainer response, boolean b) {
                    if (response != null) {
                        Bitmap picture = response.getBitmap();
                        // Cacheamos el bitmap.
                        LruBitmapCache.getInstance().putBitmap(identificadorFotoBD, picture);
                        logo.setImageBitmap(picture);
                    }
                }

                @Override
                public void onErrorResponse(VolleyError error) {

                }
            });
        }
        else {
            logo.setImageBitmap(LruBitmapCache.getInstance().getBitmap(identificadorFotoBD));
        }

        linearLayoutFlechaDerechaMarcas = (LinearLayout)findViewById(R.id.linearLayoutFlechaDerechaMarcas);
        linearLayoutFlechaIzquierdaMarcas = (LinearLayout)findViewById(R.id.linearLayoutFlechaIzquierdaMarcas);

        // Models already held in Modelo for this category and product flag are painted at once, so
        // the carousel can appear before the presenter's own load finishes.
        ArrayList<DatosModelosFinal> infoBD = (ArrayList<DatosModelosFinal>)appMediador.getModelo().obtenerModelos(idCategoria, tengoProductos);
        if(infoBD.size() > 0) {
            datosCacheados = true;
            pintarMarcas(infoBD);
        }
        else {
            datosCacheados = false;
        }

        // Runs after the cached paint, so the presenter can decide its next step with
        // hayDatosCacheados and answer through the view callbacks.
        appMediador.getPresentadorSubCategoriaDos().mostrarVista(idCategoria);

        // The screen view is sent only when the mediator provides a tracker.
        Tracker t = appMediador.getTracker();
        if(t != null) {

            // Set screen name.
            t.setScreenName("Categories Child");

            // Send a screen view.
            t.send(new HitBuilders.AppViewBuilder().build());
        }
    }

    /**
     * Reports the flag set in onStart; it is false until onStart has found cached models.
     */
    @Override
    public boolean hayDatosCacheados() {
        return this.datosCacheados;
    }

    /**
     * Persists the login flag, both tokens, the user id and the GCM id with a synchronous commit,
     * so onStart or onResume can rebuild Modelo later.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (tokensEliminados) {
            return;
        }

        // Guardamos las preferencias de token y un flag.
        SharedPreferences sharedPref = getSharedPreferences("ixsatra_pref", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putBoolean(AppMediador.AVISO_LOGIN_ON, true);
        editor.putString(AppMediador.TOKEN_LOGIN_ON, appMediador.getModelo().getAccess_token());
        editor.putString(AppMediador.REFRESH_TOKEN_LOGIN_ON, appMediador.getModelo().getRefresh_token());
        editor.putString(AppMediador.ID_USUARIO_ON, Integer.toString(appMediador.getModelo().getIdUsuario()));
        editor.putString(AppMediador.ID_GCM, appMediador.getModelo().getIdGCM());
        editor.commit();
    }

    /**
     * Repeats the Modelo restore from onStart, so a Modelo is present whenever the activity is
     * resumed.
     */
    @Override
    protected void onResume() {
        super.onResume();

        if (appMediador.getModelo() == null) {
            appMediador.setModelo(Modelo.getInstance());

            SharedPreferences sharedPref = getSharedPreferences("ixsatra_pref", Context.MODE_PRIVATE);
            appMediador.getModelo().setAccess_token(sharedPref.getString(AppMediador.TOKEN_LOGIN_ON, ""));
            appMediador.getModelo().setRefresh_token(sharedPref.getString(AppMediador.REFRESH_TOKEN_LOGIN_ON, ""));
            appMediador.getModelo().setIdUsuario(Integer.parseInt(sharedPref.getString(AppMediador.ID_USUARIO_ON, "")));
            appMediador.getModelo().setIdGCM(sharedPref.getString(AppMediador.ID_GCM, ""));

            // Obtenemos los datos del usuario para poder representarlos.
            DatosUsuario datos = new DatosUsuario(sharedPref.getString(AppMediador.NOMBRE_USUARIO_SAVED, ""), sharedPref.getString(AppMediador.APELLIDO1_USUARIO_SAVED, ""), sharedPref.getString(AppMediador.APELLIDO2_USUARIO_SAVED, ""), sharedPref.getString(AppMediador.EMPRESA_USUARIO_SAVED, ""), sharedPref.getString(AppMediador.IMAGEN_USUARIO_SAVED, ""), sharedPref.getInt(AppMediador.WEENGOS_USUARIO_SAVED, 0), sharedPref.getInt(AppMediador.POS_USUARIO_SAVED, 0), sharedPref.getInt(AppMediador.VENTAS_USUARIO_SAVED, 0), sharedPref.getInt(AppMediador.VARIACION_USUARIO_SAVED, 0), sharedPref.getString(AppMediador.EMAIL_USUARIO_SAVED, ""), sharedPref.getString(AppMediador.BIRTHDATE_USUARIO_SAVED, ""), sharedPref.getInt(AppMediador.BIRTHDATE_USUARIO_POINTS, 0));
            appMediador.getModelo().setDatosUsuario(datos);

        }
    }

    /**
     * Builds a fresh adapter from the list the presenter passes. A null list leaves the current
     * adapter in place. The progress dialog is dismissed in both cases.
     */
    @Override
    public void setListaModelos(Object listaModelos) {
        if(listaModelos != null) {
            adaptadorSubCategoria = new AdaptadorSubCategoriaDos(appMediador.getApplicationContext(), (ArrayList) listaModelos);
            lista.setAdapter(adaptadorSubCategoria);
        }
        eliminarProceso();
    }

    /**
     * Returns the ListView widget itself, not the model data.
     */
    @Override
    public Object getListaModelos() {
        return lista;
    }

    /**
     * Each case sends an "Alert"/"Show" analytics event before building the dialog. Case 10 uses
     * the server-not-responding title, 200 the no-cached-data texts, and 201 the empty-result
     * texts. In each of these cases, pressing OK closes the dialog and finishes the activity.
     */
    @Override
    public void mostrarAlerta(int caso) {
        Tracker t = AppMediador.getInstance().getTracker();
        if(t != null) {
            // Build and send an Event.
            t.send(new HitBuilders.EventBuilder().setCategory("Alert").setAction("Show").build());
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        if(caso == 10) {
            builder.setTitle(R.string.texto_error_volley_no_responde);
            builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();
                    VistaSubCategoriaDos.this.finish();
                }
            });
        }
        else if(caso == 200) {
            builder.setTitle(R.string.titulo_alerta_sin_datos_cacheados);
            builder.setMessage(R.string.texto_alerta_sin_datos_cacheados);
            builder.setPositiveButton(R.string.ok_alerta_sin_datos_cacheados, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();
                    VistaSubCategoriaDos.this.finish();
                }
            });
        }
        else if(caso == 201) {
            builder.setTitle(R.string.titulo_alerta_sin_datos_cacheados_vacio);
            builder.setMessage(R.string.texto_no_hay_productos);
            builder.setPositiveButton(R.string.ok_alerta_sin_datos_cacheados, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();
                    VistaSubCategoriaDos.this.finish();
                }
            });
        }
        // Not cancelable, so the back key cannot dismiss the dialog; the user has to press its
        // button.
        builder.setCancelable(false);
        builder.create();
        builder.show();
    }

    /**
     * Lets the presenter close this screen.
     */
    @Override
    public void destruirVista() {
        finish();
    }

    /**
     * The presenter uses these accessors to reach the drawer. onStart and pintarMarcas overwrite
     * the fields with views freshly looked up from the layout.
     */
    @Override
    public void setListaMenuLateral(ListView listaMenuLateral) {
        this.listaMenuLateral = listaMenuLateral;
    }

    @Override
    public ListView getListaMenuLateral() {
        return this.listaMenuLateral;
    }

    @Override
    public void setListaMenuLateralLayout(DrawerLayout listaMenuLateralLayout) {
        this.listaMenuLateralLayout = listaMenuLateralLayout;
    }

    @Override
    public DrawerLayout getListaMenuLateralLayout() {
        return this.listaMenuLateralLayout;
    }

    /**
     * The flag is set before writing, so the next onPause skips saving. Only the login flag and
     * both tokens are cleared; the user id and GCM id remain in preferences.
     */
    @Override
    public void eliminarTokens() {
        tokensEliminados = true;
        SharedPreferences sharedPref = getSharedPreferences("ixsatra_pref", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putBoolean(AppMediador.AVISO_LOGIN_ON, false);
        editor.putString(AppMediador.TOKEN_LOGIN_ON, "");
        editor.putString(AppMediador.REFRESH_TOKEN_LOGIN_ON, "");
        editor.commit();
    }

    /**
     * The isShowing guard lets repeated calls pass through without stacking dialogs. The spinner
     * cannot be cancelled, so the user waits until eliminarProceso runs.
     */
    @Override
    public void mostrarProceso() {
        if (!pDialog.isShowing()) {
            pDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            pDialog.setMessage(AppMediador.getInstance().getResources().getText(R.string.texto_procesando));
            pDialog.setIndeterminate(true);
            pDialog.setCancelable(false);
            pDialog.show();
        }
    }

    /**
     * Does nothing when the dialog is not showing, so both load paths can call it unconditionally.
     */
    @Override
    public void eliminarProceso() {
        if (pDialog.isShowing()) {
            pDialog.dismiss();
        }
    }

    /**
     * Returns the category photo URL copied from the mediator in onCreate.
     */
    @Override
    public String getFotoCat() {
        return this.foto;
    }

    /**
     * Forces the list rows to redraw without replacing the adapter.
     */
    @Override
    public void repintarLista() {
        lista.invalidateViews();
    }

    /**
     * First saves the in-memory user profile to preferences (name, surnames, company, image and
     * the four counters), so the restore in onStart can rebuild DatosUsuario. Email, birthdate and
     * points are not written here. Then it replaces the model list and rebuilds the carousel.
     */
    @Override
    public void pintarMarcas(Object marcas) {
        SharedPreferences sharedPref = getSharedPreferences("ixsatra_pref", Context.MODE_PRIVATE);
        DatosUsuario datos = appMediador.getModelo().getDatosUsuario();
        if (datos != null) {
            // Los guardamos en preferencias.
            SharedPreferences.Editor editor = sharedPref.edit();
            editor.putString(AppMediador.NOMBRE_USUARIO_SAVED, datos.getNombre());
            editor.putString(AppMediador.APELLIDO1_USUARIO_SAVED, datos.getApellido1());
            editor.putString(AppMediador.APELLIDO2_USUARIO_SAVED, datos.getApellido2());
            editor.putString(AppMediador.EMPRESA_USUARIO_SAVED, datos.getEmpresa());
            editor.putString(AppMediador.IMAGEN_USUARIO_SAVED, datos.getUrlImagen());
            editor.putInt(AppMediador.WEENGOS_USUARIO_SAVED, datos.getWeengos());
            editor.putInt(AppMediador.POS_USUARIO_SAVED, datos.getPosicionActual());
            editor.putInt(AppMediador.VENTAS_USUARIO_SAVED, datos.getTotalVentas());
            editor.putInt(AppMediador.VARIACION_USUARIO_SAVED, datos.getVariacion());
            editor.commit();
        }

        this.datosModelosFinal = (ArrayList<DatosModelosFinal>) marcas;
        // numeroIndices follows the list size from here on, and onTouch and actualizarIndices
        // depend on it.
        this.numeroIndices = datosModelosFinal.size();

        // An empty list shows alert 201, whose OK button finishes the activity.
        if(numeroIndices == 0) {
            mostrarAlerta(201);
        }
        else {
            // With a single model there is nothing to swipe to, so both arrow containers are
            // hidden.
            if (this.numeroIndices == 1) {
                linearLayoutFlechaDerechaMarcas.setVisibility(View.INVISIBLE);
                linearLayoutFlechaIzquierdaMarcas.setVisibility(View.INVISIBLE);
            }

            layoutDeslizarMarcas = (LinearLayout) findViewById(R.id.linearLayoutHorizontalFlipperMarcas);
            linearLayoutFlechaDerechaMarcas = (LinearLayout) findViewById(R.id.linearLayoutFlechaDerechaMarcas);
            linearLayoutFlechaIzquierdaMarcas = (LinearLayout) findViewById(R.id.linearLayoutFlechaIzquierdaMarcas);

            // Get a reference for the ViewFlipper
            flipper = (ViewFlipper) findViewById(R.id.viewFlipperMarcas);
            // Set a touch listener for ViewFlipper
            flipper.setOnTouchListener(VistaSubCategoriaDos.this);

            // Create the dots array.
            this.indiceBotones = new ImageView[this.numeroIndices];
            // Get the application context.
            Context context = appMediador.getApplicationContext();
            // Get the LayoutInflater service.
            LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            // Both containers are cleared before refilling, so a second call (the cached paint in
            // onStart followed by the presenter's result) does not duplicate pages or dots.
            layoutDeslizarMarcas.removeAllViews();
            flipper.removeAllViews();
            // Create a loop to add the child view for ViewFlipper.
            for(int i = 0; i < this.numeroIndices; i++) {
                // Inflated with attachToRoot false so the flipper's layout params apply; the page
                // is added explicitly at the end of each iteration.
                View vistaMarcas = inflater.inflate(R.layout.item_marcas, this.flipper, false);
                final ImageView logoMarca = (ImageView) vistaMarcas.findViewById(R.id.imagenMarcaMarcas);
                final TextView textoMarca = (TextView) vistaMarcas.findViewById(R.id.textoMarcaMarcas);

                // Set the images into dots array.
                if (this.numeroIndices > 1) {
                    this.indiceBotones[i] = new ImageView(appMediador.getApplicationContext());
                    // Marks the first dot against the old indiceActual; tratarPosicionMarca
                    // re-marks all dots once the restored position is applied.
                    if (i == this.indiceActual) {
                        this.indiceBotones[i].setImageResource(R.drawable.ic_indicador_actual_marcas);
                    } else {
                        this.indiceBotones[i].setImageResource(R.drawable.ic_indicador_inactivo_marcas);
                    }
                    // Set padding.
                    this.indiceBotones[i].setPadding(10, 10, 10, 10);
                    // Add the puntos to layout.
                    layoutDeslizarMarcas.addView(this.indiceBotones[i]);
                }

                textoMarca.setText(datosModelosFinal.get(i).getModelo());
                textoMarca.setTypeface(this.fuenteBold);

                String url = datosModelosFinal.get(i).getImagen();
                final ImageLoader imageLoader = appMediador.getImageLoader();
                // Uses the same last-path-segment cache key as the category logo. A failed
                // download shows the placeholder image instead.
                final String identificadorFotoBD  = url.substring(url.lastIndexOf("/") + 1);

                if (LruBitmapCache.getInstance().getBitmap(identificadorFotoBD) == null) {
                    imageLoader.get(url, new ImageLoader.ImageListener() {
                        @Override
                        public void onResponse(ImageLoader.ImageContainer response, boolean b) {
                            if (response != null) {
                                Bitmap picture = response.getBitmap();
                                // Cacheamos el bitmap.
                                LruBitmapCache.getInstance().putBitmap(identificadorFotoBD, picture);
                                logoMarca.setImageBitmap(picture);
                            }
                        }

                        @Override
                        public void onErrorResponse(VolleyError error) {
                            logoMarca.setImageResource(R.drawable.placeholder_marcas);
                        }
                    });
                }
                else {
                    logoMarca.setImageBitmap(LruBitmapCache.getInstance().getBitmap(identificadorFotoBD));
                }

                flipper.addView(vistaMarcas);
            }

            // Jumps to the saved position only after all children exist, since setDisplayedChild
            // needs the pages in place.
            tratarPosicionMarca();

            // The drawer adapter is rebuilt with current user data, and the listener is registered
            // again on the freshly found list.
            adaptador = new AdaptadorMenuLateral(this, textosMenu, iconosMenu, (DatosUsuario) appMediador.getModelo().obtenerDatosUsuario(appMediador.getUserNameDemoOReal()));
            listaMenuLateral = (ListView) findViewById(R.id.menuLateral);
            listaMenuLateralLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
            listaMenuLateral.setAdapter(adaptador);
            // Registramos el listener para las acciones del menu.
            appMediador.getPresentadorSubCategoriaDos().escucharMenuLateral();
        }

        // Runs in both branches; in the empty case the alert is already on screen when the spinner
        // goes away.
        eliminarProceso();
    }

    /**
     * Takes effect only on the next pintarMarcas, through tratarPosicionMarca. It should stay
     * within 0 to numeroIndices - 1 so indiceActual matches the flipper's child.
     */
    @Override
    public void setIndiceSeleccionado(int indice) {
        this.indiceSeleccionado = indice;
    }
    @Override
    public int getIndiceActual() {
        return this.indiceActual;
    }

    /**
     * Animations are removed so the jump to the restored page is instant. The fade animations are
     * then set again for later swipes.
     */
    private void tratarPosicionMarca() {
        // Remove animations.
        flipper.setInAnimation(null);
        flipper.setOutAnimation(null);

        this.indiceActual = this.indiceSeleccionado;
        flipper.setDisplayedChild(this.indiceSeleccionado);

        // Add animations.
        flipper.setInAnimation(AnimationUtils.loadAnimation(appMediador.getApplicationContext(), R.anim.abc_fade_in));
        flipper.setOutAnimation(AnimationUtils.loadAnimation(appMediador.getApplicationContext(), R.anim.abc_fade_out));

        actualizarIndices();
    }

    /**
     * Highlights only the current dot: with 3 models and indiceActual 1 the dots read inactive,
     * current, inactive. With one model there are no dots, so nothing is done.
     */
    private void actualizarIndices() {

        if(this.numeroIndices > 1) {
            // Loop for set the images.
            for (int i = 0; i < this.numeroIndices; i++) {
                // Mark the current index.
                if (i == this.indiceActual) {
                    this.indiceBotones[i].setImageResource(R.drawable.ic_indicador_actual_marcas);
                } else {
                    this.indiceBotones[i].setImageResource(R.drawable.ic_indicador_inactivo_marcas);
                }
            }
        }
    }

    /**
     * Only the menu button is handled; the presenter opens the drawer.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.botonAbrirMenuLateral:
                appMediador.getPresentadorSubCategoriaDos().lanzarMenuLateral();
                break;
        }
    }

    /**
     * With the drawer open, back only closes it. Otherwise the default back handling runs and
     * finish is called as well.
     */
    @Override
    public void onBackPressed() {
        if (listaMenuLateralLayout.isDrawerOpen(Gravity.START)) {
            listaMenuLateralLayout.closeDrawers();
        } else {
            super.onBackPressed();
            finish();
        }
    }

    /**
     * Returns true for every event; consuming ACTION_DOWN is what makes the flipper deliver the
     * matching ACTION_UP. Move events are ignored, so only the press and release points matter.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {

        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            downX = event.getX();
        }
        else if (event.getAction() == MotionEvent.ACTION_UP) {
            upX = event.getX();

            // A leftward move of more than 50 px goes to the next model. For example, a press at
            // 300 and a release at 200 gives 100 > 50.
            if (downX - upX > 50 && this.numeroIndices > 1) {

                if (this.indiceActual < this.numeroIndices - 1) {
                    flipper.showNext();
                    this.indiceActual++;
                    actualizarIndices();
                } else {
                    flipper.showNext();
                    this.indiceActual = 0;
                    actualizarIndices();
                }

            }
            else if (upX - downX > 50 && this.numeroIndices > 1) {

                if (this.indiceActual > 0) {
                    flipper.showPrevious();
                    this.indiceActual--;
                    actualizarIndices();
                } else {
                    flipper.showPrevious();
                    this.indiceActual = this.datosModelosFinal.size() - 1;
                    actualizarIndices();
                }
            }
            else {
                if (datosModelosFinal.size() > 0) {
                    appMediador.getPresentadorSubCategoriaDos().lanzarVistaProductos(datosModelosFinal.get(this.indiceActual).getId(), datosModelosFinal.get(this.indiceActual).getModelo(), datosModelosFinal.get(this.indiceActual).getImagen());
                }
            }
            // Saving the position here lets the next rebuild in pintarMarcas return to the same
            // page.
            this.indiceSeleccionado = this.indiceActual;
        }

        return true;
    }
}
