/*
 * Shows one person's details, passed in through Intent extras: name, weengos and sales counts,
 * ranking position with its change, and a round photo ringed by an arc of sales against weengos.
 * onCreate registers the activity with AppMediador and stores the extras. onStart inflates the
 * layout, binds the views, rebuilds the shared Modelo from the ixsatra_pref preferences if the
 * mediator has none, wires the side menu and then calls setInformacion. Button taps are forwarded
 * to the presenter held by AppMediador, and the public interface methods let other code show
 * alerts, dismiss the spinner, clear tokens or close the screen. onPause writes the session tokens
 * back to preferences unless eliminarTokens has run first.
 */
package com.ixsatra.sf.ixsatra_android.vista;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.media.ThumbnailUtils;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.ixsatra.sf.ixsatra_android.AppMediador;
import com.ixsatra.sf.ixsatra_android.R;
import com.ixsatra.sf.ixsatra_android.modelo.DatosUsuario;
import com.ixsatra.sf.ixsatra_android.modelo.Modelo;

public class VistaDetallePersonaMiCirculo extends Activity implements IVistaDetallePersonaMiCirculo, View.OnClickListener{

    /**
     * Shared singleton that links this view to its presenter, the Modelo, the image loader and the
     * analytics tracker.
     */
    private AppMediador appMediador;
    private TextView nombre;
    private ImageView foto;
    private TextView weengos;
    private TextView ventas;
    private TextView ranking;
    private TextView cambioRanking;
    private ImageView flechaRanking;
    private Button botonDarBaja;
    private Button botonMenu;
    private Button botonEditar;
    private ProgressDialog pDialog;
    private String[] textosMenu;
    private TypedArray iconosMenu;
    private ListView listaMenuLateral;
    private DrawerLayout listaMenuLateralLayout;
    private AdaptadorMenuLateral adaptador;
    /**
     * This field and the seven below are read from the launching Intent once in onCreate and are
     * only read after that; setInformacion renders them again on every onStart.
     */
    private int idPersona;
    private String nombreS;
    private String fotoS;
    private int weengosI;
    private int ventasI;
    private int posActualI;
    private int variacionI;
    /**
     * Only the value 1 makes the removal button visible and enabled; any other value, including
     * the missing-extra default of 0, hides it.
     */
    private int permisoI;

    private TextView tituloDetalleMiPerfil;
    private TextView textView;
    private TextView textView3;
    private TextView textView5;
    /**
     * Set by eliminarTokens so that the next onPause skips writing the in-memory tokens back over
     * the ones just cleared.
     */
    private boolean tokensEliminados = false;

    /**
     * Both typefaces are loaded when the activity object is constructed, so
     * AppMediador.getInstance() must already return the application before the system creates this
     * activity.
     */
    private Typeface fuenteRegular = Typeface.createFromAsset(AppMediador.getInstance().getApplicationContext().getAssets(),
            AppMediador.FUENTE_REGULAR);
    private Typeface fuenteBold = Typeface.createFromAsset(AppMediador.getInstance().getApplicationContext().getAssets(),
            AppMediador.FUENTE_BOLD);

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        appMediador = AppMediador.getInstance();

        // Registration happens first so the mediator can reach this activity before any presenter
        // call in onStart.
        appMediador.setVistaDetallePersonaMiCirculo(this);

        // Missing int extras default to 0. A 0 ixsatra count is handled later by drawing a full
        // ring rather than dividing by it.
        idPersona = getIntent().getIntExtra("idPersona", 0);
        nombreS = getIntent().getStringExtra("nombrePersona");
        fotoS = getIntent().getStringExtra("fotoPersona");
        weengosI = getIntent().getIntExtra("weengosPersona", 0);
        ventasI = getIntent().getIntExtra("ventasPersona", 0);
        posActualI = getIntent().getIntExtra("posActualPersona", 0);
        variacionI = getIntent().getIntExtra("variacionPersona", 0);
        permisoI = getIntent().getIntExtra("permisoPersona", 0);

    }

    @Override
    protected void onStart() {
        super.onStart();

        // Called before setContentView, so at this point none of the view fields for this start
        // have been bound yet.
        appMediador.getPresentadorDetallePersonaMiCirculo().tratarPreferencias();

        // The layout is inflated in onStart rather than onCreate, so every return to the screen
        // creates fresh views and rebinds all fields and listeners below.
        setContentView(R.layout.activity_vista_detalle_persona_mi_circulo);

        // A new dialog is built on each start and must exist before mostrarProceso, which
        // dereferences pDialog; the spinner stays up until setInformacion calls eliminarProgreso.
        pDialog = new ProgressDialog(this);

        mostrarProceso();

        appMediador.removePresentadorPersonasMiCirculo();

        nombre = (TextView) findViewById(R.id.nombreDetallePersonaMiCirculo);
        weengos = (TextView) findViewById(R.id.textWeengosDetallePersonacirculo);
        ventas = (TextView) findViewById(R.id.textVentasDetallePersonaCirculo);
        ranking = (TextView) findViewById(R.id.textRankingDetallePersonaCirculo);
        cambioRanking = (TextView) findViewById(R.id.textCambioRankingDetallePersonaCirculo);
        foto = (ImageView) findViewById(R.id.fotoDetallePersonaCirculo);
        flechaRanking = (ImageView)findViewById(R.id.imagenFlechaDetallePersonaCirculo);
        botonDarBaja = (Button) findViewById(R.id.botonDarDeBajaPersonaMiCirculo);
        botonDarBaja.setOnClickListener(this);

        botonMenu = (Button) findViewById(R.id.botonMenuMiembroCirculo);
        botonMenu.setOnClickListener(this);

        textosMenu = getResources().getStringArray(R.array.textos_menu_lateral);
        iconosMenu = getResources().obtainTypedArray(R.array.iconos_menu_lateral);

        // If the mediator has lost its Modelo, the session and user profile are rebuilt from
        // preferences before the side-menu adapter below reads the user data.
        if(appMediador.getModelo() == null){
            appMediador.setModelo(Modelo.getInstance());

            SharedPreferences sharedPref = getSharedPreferences("ixsatra_pref", MODE_PRIVATE);
            appMediador.getModelo().setAccess_token(sharedPref.getString(AppMediador.TOKEN_LOGIN_ON, ""));
            appMediador.getModelo().setRefresh_token(sharedPref.getString(AppMediador.REFRESH_TOKEN_LOGIN_ON, ""));
            // The stored user id must be a decimal string, which is the form onPause writes with
            // Integer.toString.
            appMediador.getModelo().setIdUsuario(Integer.parseInt(sharedPref.getString(AppMediador.ID_USUARIO_ON, "")));
            appMediador.getModelo().setIdGCM(sharedPref.getString(AppMediador.ID_GCM, ""));

            // Each missing key falls back to an empty string or 0, so a first run still yields a
            // complete DatosUsuario.
            DatosUsuario datos = new DatosUsuario(
                    sharedPref.getString(AppMediador.NOMBRE_USUARIO_SAVED, ""),
                    sharedPref.getString(AppMediador.APELLIDO1_USUARIO_SAVED, ""),
                    sharedPref.getString(AppMediador.APELLIDO2_USUARIO_SAVED, ""),
                    sharedPref.getString(AppMediador.EMPRESA_USUARIO_SAVED, ""),
                    sharedPref.getString(AppMediador.IMAGEN_USUARIO_SAVED, ""),
                    sharedPref.getInt(AppMediador.WEENGOS_USUARIO_SAVED, 0),
                    sharedPref.getInt(AppMediador.POS_USUARIO_SAVED, 0),
                    sharedPref.getInt(AppMediador.VENTAS_USUARIO_SAVED, 0),
                    sharedPref.getInt(AppMediador.VARIACION_USUARIO_SAVED, 0),
                    sharedPref.getString(AppMediador.EMAIL_USUARIO_SAVED, ""),
                    sharedPref.getString(AppMediador.BIRTHDATE_USUARIO_SAVED, ""),
                    sharedPref.getInt(AppMediador.BIRTHDATE_USUARIO_POINTS, 0));

            appMediador.getModelo().setDatosUsuario(datos);

        }


        String userName = appMediador.getUserNameDemoOReal();

        // The adapter takes the header user data from the Modelo, looked up by the name
        // AppMediador returns for demo or real mode.
        adaptador = new AdaptadorMenuLateral(
                this,
                textosMenu,
                iconosMenu,
                (DatosUsuario)appMediador.getModelo().obtenerDatosUsuario(userName));

        listaMenuLateral = (ListView) findViewById(R.id.menuLateralDetallePersonaMiCirculo);
        listaMenuLateralLayout = (DrawerLayout) findViewById(R.id.drawer_layout_detalle_persona_mi_circulo);

        // The drawer starts closed each time the layout is rebuilt; the presenter's listener setup
        // runs only after the list and drawer fields are assigned and the adapter is attached.
        listaMenuLateralLayout.closeDrawers();
        listaMenuLateral.setAdapter(adaptador);
        appMediador.getPresentadorDetallePersonaMiCirculo().escucharMenuLateral();

        botonEditar = (Button) findViewById(R.id.botonEditarMiembroCirculo);
        botonEditar.setOnClickListener(this);

        tituloDetalleMiPerfil = (TextView) findViewById(R.id.tituloDetalleMiPerfil);
        textView = (TextView) findViewById(R.id.textView);
        textView5 = (TextView) findViewById(R.id.textView5);
        textView3 = (TextView) findViewById(R.id.textView3);

        // Fonts are applied after every view is bound; only the title and the removal button use
        // the bold face.
        tituloDetalleMiPerfil.setTypeface(fuenteBold);
        textView.setTypeface(fuenteRegular);
        textView3.setTypeface(fuenteRegular);
        textView5.setTypeface(fuenteRegular);
        nombre.setTypeface(fuenteRegular);
        weengos.setTypeface(fuenteRegular);
        ventas.setTypeface(fuenteRegular);
        ranking.setTypeface(fuenteRegular);
        cambioRanking.setTypeface(fuenteRegular);
        botonDarBaja.setTypeface(fuenteBold);

        // Runs last in onStart because it needs every view field bound; it also dismisses the
        // spinner shown earlier.
        setInformacion();

        Tracker t = appMediador.getTracker();
        // The tracker can be absent, in which case no screen hit is sent.
        if(t != null){
            t.setScreenName("Detail person on circle");
            t.send(new HitBuilders.AppViewBuilder().build());
        }

    }

    @Override
    protected void onPause() {

        super.onPause();
        // After eliminarTokens the tokens must stay empty, so the usual save is skipped.
        if (tokensEliminados) {
            return;
        }

        SharedPreferences sharedPref = getSharedPreferences("ixsatra_pref", MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        // Marks the session as logged in and saves the current tokens, user id and GCM id so
        // onStart or onResume can rebuild the Modelo later; commit writes synchronously before
        // onPause returns.
        editor.putBoolean(AppMediador.AVISO_LOGIN_ON, true);
        editor.putString(AppMediador.TOKEN_LOGIN_ON, appMediador.getModelo().getAccess_token());
        editor.putString(AppMediador.REFRESH_TOKEN_LOGIN_ON, appMediador.getModelo().getRefresh_token());
        editor.putString(AppMediador.ID_USUARIO_ON, Integer.toString(appMediador.getModelo().getIdUsuario()));
        editor.putString(AppMediador.ID_GCM, appMediador.getModelo().getIdGCM());
        editor.commit();

    }

    @Override
    protected void onResume() {
        super.onResume();



        // Same restore as in onStart, for the case where the mediator's Modelo is null when the
        // activity resumes.
        if(appMediador.getModelo() == null){
            appMediador.setModelo(Modelo.getInstance());

            SharedPreferences sharedPref = getSharedPreferences("ixsatra_pref", MODE_PRIVATE);
            appMediador.getModelo().setAccess_token(sharedPref.getString(AppMediador.TOKEN_LOGIN_ON, ""));
            appMediador.getModelo().setRefresh_token(sharedPref.getString(AppMediador.REFRESH_TOKEN_LOGIN_ON, ""));
            appMediador.getModelo().setIdUsuario(Integer.parseInt(sharedPref.getString(AppMediador.ID_USUARIO_ON, "")));
            appMediador.getModelo().setIdGCM(sharedPref.getString(AppMediador.ID_GCM, ""));

            DatosUsuario datos = new DatosUsuario(
                    sharedPref.getString(AppMediador.NOMBRE_USUARIO_SAVED, ""),
                    sharedPref.getString(AppMediador.APELLIDO1_USUARIO_SAVED, ""),
                    sharedPref.getString(AppMediador.APELLIDO2_USUARIO_SAVED, ""),
                    sharedPref.getString(AppMediador.EMPRESA_USUARIO_SAVED, ""),
                    sharedPref.getString(AppMediador.IMAGEN_USUARIO_SAVED, ""),
                    sharedPref.getInt(AppMediador.WEENGOS_USUARIO_SAVED, 0),
                    sharedPref.getInt(AppMediador.POS_USUARIO_SAVED, 0),
                    sharedPref.getInt(AppMediador.VENTAS_USUARIO_SAVED, 0),
                    sharedPref.getInt(AppMediador.VARIACION_USUARIO_SAVED, 0),
                    sharedPref.getString(AppMediador.EMAIL_USUARIO_SAVED, ""),
                    sharedPref.getString(AppMediador.BIRTHDATE_USUARIO_SAVED, ""),
                    sharedPref.getInt(AppMediador.BIRTHDATE_USUARIO_POINTS, 0));

            appMediador.getModelo().setDatosUsuario(datos);

        }

    }

    @Override
    public ImageView getFoto() {
        return foto;
    }

    @Override
    public void setInformacion() {

        // Counts are shown as plain integers; ranking shows the current position.
        nombre.setText(nombreS);
        weengos.setText(Integer.toString(weengosI));
        ventas.setText(Integer.toString(ventasI));

        ranking.setText(Integer.toString(posActualI));

        // The sign of the variation picks the display: 0 shows "=" in black with the arrow hidden,
        // a positive value gets a "+" prefix and the up arrow, and a negative value keeps its own
        // minus sign with the down arrow.
        if(variacionI == 0){
            cambioRanking.setText("=");
            cambioRanking.setTextColor(Color.BLACK);
            flechaRanking.setVisibility(View.INVISIBLE);
        }
        else if(variacionI > 0){
            cambioRanking.setText("+"+Integer.toString(variacionI));
            cambioRanking.setTextColor(Color.parseColor("#63b12c"));
            flechaRanking.setVisibility(View.VISIBLE);
            flechaRanking.setImageResource(R.drawable.flecha_sube_ranking);

        }
        else{
            cambioRanking.setText(Integer.toString(variacionI));
            cambioRanking.setTextColor(Color.parseColor("#dc412d"));
            flechaRanking.setVisibility(View.VISIBLE);
            flechaRanking.setImageResource(R.drawable.flecha_baja_ranking);
        }

        String urlFoto = fotoS;

        // ---------- IMAGEN
        ImageLoader imageLoader = AppMediador.getInstance().getImageLoader();

        // Volley's ImageLoader calls onResponse, possibly first with a null bitmap while the
        // request is pending and again once the image arrives, and calls onErrorResponse if the
        // load fails.
        imageLoader.get(urlFoto, new ImageLoader.ImageListener() {

            @Override
            public void onResponse(ImageLoader.ImageContainer response, boolean b) {

                // A null bitmap means the image is not available yet, and the else branch clears
                // the view until the next callback.
                if (response.getBitmap() != null) {

                    // ---------- Obtención de Bitmap normal

                    Bitmap cuadrada = response.getBitmap();

                    // Centre-crops and scales the photo to a 135 by 135 square, so every later
                    // measure below is based on 135.
                    cuadrada = ThumbnailUtils.extractThumbnail(cuadrada, 135, 135);

                    // ARGB_8888 keeps an alpha channel, so the corners outside the circle stay
                    // transparent.
                    Bitmap redonda = Bitmap.createBitmap(cuadrada.getWidth(), cuadrada.getHeight(), Bitmap.Config.ARGB_8888);

                    // Creation of the drawing utils

                    Canvas canvas = new Canvas(redonda);

                    Paint paint = new Paint();

                    Rect rect = new Rect(0, 0, cuadrada.getWidth(), cuadrada.getHeight());

                    paint.setFlags(Paint.ANTI_ALIAS_FLAG);

                    paint.setAntiAlias(true);

                    canvas.drawARGB(0, 0, 0, 0);

                    // Draws the mask circle: with width 135 the integer divisions give centre (67,
                    // 67) and radius 67.
                    canvas.drawCircle(cuadrada.getWidth() / 2, cuadrada.getHeight() / 2, cuadrada.getWidth() / 2, paint);

                    // SRC_IN keeps the photo's pixels only where the circle was drawn, which crops
                    // the square photo to a disc.
                    paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));

                    canvas.drawBitmap(cuadrada, rect, rect, paint);

                    //------ Arcos de con las ventas logradas

                    // Arco interno blanco para separar el exterior de la imagen

                    Paint arcoExteriorInterno = new Paint();

                    arcoExteriorInterno.setColor(Color.WHITE);

                    // With width 135 the white ring is 13 pixels wide, which is 4 pixels wider
                    // than the coloured ring drawn over it on the same oval, so about 2 pixels of
                    // white show on each side.
                    arcoExteriorInterno.setStrokeWidth(cuadrada.getWidth() / 10);

                    arcoExteriorInterno.setStyle(Paint.Style.STROKE);

                    arcoExteriorInterno.setFlags(Paint.ANTI_ALIAS_FLAG);

                    arcoExteriorInterno.setAntiAlias(true);

                    RectF ovalInterno = new RectF();

                    // The oval runs from 4 (135 / 31) to about 130.7 (135 * 0.968) on both axes,
                    // keeping the stroke near the edge of the bitmap.
                    ovalInterno.set(
                            cuadrada.getWidth() / 31,
                            cuadrada.getHeight() / 31,
                            cuadrada.getWidth() * 0.968f,
                            cuadrada.getHeight() * 0.968f);

                    // Start angle -90 is the top of the circle, and a 360-degree sweep draws the
                    // full white ring.
                    canvas.drawArc(ovalInterno, -90, 360, false, arcoExteriorInterno);

                    // Arco externo de weengos

                    Paint arcoExterior = new Paint();

                    arcoExterior.setColor(Color.parseColor("#a0c6ea"));

                    // With width 135 the coloured ring is 9 pixels wide.
                    arcoExterior.setStrokeWidth(cuadrada.getWidth() / 15);

                    arcoExterior.setStyle(Paint.Style.STROKE);

                    arcoExterior.setFlags(Paint.ANTI_ALIAS_FLAG);

                    arcoExterior.setAntiAlias(true);

                    RectF oval =  new RectF();

                    oval.set(
                            cuadrada.getWidth() / 31,
                            cuadrada.getHeight() / 31,
                            cuadrada.getWidth() * 0.968f,
                            cuadrada.getHeight() * 0.968f);

                    int totalWeengos = weengosI;

                    int ventasLogradas = ventasI;

                    // A zero weengos count would make the division below throw, so that case draws
                    // a full ring instead.
                    if(totalWeengos != 0){

                        // The sweep uses integer degrees: 3 sales out of 8 weengos gives 1080 / 8
                        // = 135 degrees drawn clockwise from the top.
                        canvas.drawArc(
                                oval,
                                -90,
                                (ventasLogradas * 360) / totalWeengos,
                                false,
                                arcoExterior);

                        Paint arcoExterior2 = new Paint();

                        arcoExterior2.setColor(Color.parseColor("#868685"));

                        arcoExterior2.setStrokeWidth(cuadrada.getWidth() / 15);

                        arcoExterior2.setStyle(Paint.Style.STROKE);

                        arcoExterior2.setFlags(Paint.ANTI_ALIAS_FLAG);

                        arcoExterior2.setAntiAlias(true);

                        // Sweep minus 360 is negative, so this arc runs counterclockwise from the
                        // top and covers the rest: 135 - 360 = -225 degrees in the second colour.
                        canvas.drawArc(
                                oval,
                                -90,
                                ((ventasLogradas * 360) / totalWeengos) - 360,
                                false,
                                arcoExterior2);
                    }
                    else{
                        canvas.drawArc(
                                oval,
                                -90,
                                360,
                                false,
                                arcoExterior);
                    }

                    // Only the finished round bitmap with its rings is shown; the square thumbnail
                    // is never set on the view.
                    foto.setImageBitmap(redonda);

                }
                else{
                    foto.setImageBitmap(response.getBitmap());
                }

            }

            @Override
            public void onErrorResponse(VolleyError error) {
                // On failure the bundled default picture is shown first, so the rounding below
                // works on the view's drawing cache, whose size follows the view rather than 135.
                Log.e("imagen", "Image Load Error: " + error.getMessage());
                foto.setImageResource(R.drawable.foto_perfil_defento);

                foto.buildDrawingCache();
                Bitmap bmap = foto.getDrawingCache();

                // The steps below repeat the success path: circular crop, white separator ring,
                // then the sales arc or a full ring when weengos is 0.
                Bitmap redonda = Bitmap.createBitmap(bmap.getWidth(), bmap.getHeight(), Bitmap.Config.ARGB_8888);

                Canvas canvas = new Canvas(redonda);

                Paint paint = new Paint();



                Rect rect = new Rect(0, 0, bmap.getWidth(), bmap.getHeight());

                paint.setFlags(Paint.ANTI_ALIAS_FLAG);

                paint.setAntiAlias(true);

                canvas.drawARGB(0, 0, 0, 0);

                canvas.drawCircle(bmap.getWidth() / 2, bmap.getHeight() / 2, bmap.getWidth() / 2, paint);

                paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));

                canvas.drawBitmap(bmap, rect, rect, paint);

                // Arco interno blanco para separar el exterior de la imagen

                Paint arcoExteriorInterno = new Paint();

                arcoExteriorInterno.setColor(Color.WHITE);

                arcoExteriorInterno.setStrokeWidth(bmap.getWidth() / 10);

                arcoExteriorInterno.setStyle(Paint.Style.STROKE);

                arcoExteriorInterno.setFlags(Paint.ANTI_ALIAS_FLAG);

                arcoExteriorInterno.setAntiAlias(true);

                RectF ovalInterno = new RectF();

                ovalInterno.set(
                        bmap.getWidth() / 31,
                        bmap.getHeight() / 31,
                        bmap.getWidth() * 0.968f,
                        bmap.getHeight() * 0.968f);

                canvas.drawArc(ovalInterno, -90, 360, false, arcoExteriorInterno);

                // Arco externo de weengos

                Paint arcoExterior = new Paint();

                arcoExterior.setColor(Color.parseColor("#a0c6ea"));

                // This stroke width comes from the view's width, while the other widths here come
                // from the cached bitmap.
                arcoExterior.setStrokeWidth(foto.getWidth() / 15);

                arcoExterior.setStyle(Paint.Style.STROKE);

                arcoExterior.setFlags(Paint.ANTI_ALIAS_FLAG);

                arcoExterior.setAntiAlias(true);


                RectF oval =  new RectF();

                oval.set(
                        bmap.getWidth() / 31,
                        bmap.getHeight() / 31,
                        bmap.getWidth() * 0.968f,
                        bmap.getHeight() * 0.968f);

                int totalWeengos = weengosI;

                int ventasLogradas = ventasI;

                if(totalWeengos != 0){

                    canvas.drawArc(
                            oval,
                            -90,
                            (ventasLogradas * 360) / totalWeengos,
                            false,
                            arcoExterior);

                    Paint arcoExterior2 = new Paint();

                    arcoExterior2.setColor(Color.parseColor("#868685"));

                    arcoExterior2.setStrokeWidth(bmap.getWidth() / 15);

                    arcoExterior2.setStyle(Paint.Style.STROKE);

                    arcoExterior2.setFlags(Paint.ANTI_ALIAS_FLAG);

                    arcoExterior2.setAntiAlias(true);

                    canvas.drawArc(
                            oval,
                            -90,
                            ((ventasLogradas * 360) / totalWeengos) - 360,
                            false,
                            arcoExterior2);
                }
                else{
                    canvas.drawArc(
                            oval,
                            -90,
                            360,
                            false,
                            arcoExterior);
                }


                // Replaces the default picture, still in place since the start of this callback,
                // with the rounded and ringed version.
                foto.setImageBitmap(redonda);

            }

        });


        // INVISIBLE keeps the button's layout space, and disabling it keeps it from taking clicks
        // while hidden.
        if(permisoI == 1){
            botonDarBaja.setVisibility(View.VISIBLE);
            botonDarBaja.setEnabled(true);
        }
        else{
            botonDarBaja.setVisibility(View.INVISIBLE);
            botonDarBaja.setEnabled(false);
        }

        // The image callbacks arrive on their own schedule, so the spinner can close before the
        // photo is drawn.
        eliminarProgreso();

    }

    @Override
    public void onClick(View v) {

        // The menu and edit buttons go straight to the presenter; removal first asks for
        // confirmation through mostrarAlerta(1).
        switch (v.getId()){
            case R.id.botonMenuMiembroCirculo:
                appMediador.getPresentadorDetallePersonaMiCirculo().lanzarMenuLateral();
                break;
            case R.id.botonEditarMiembroCirculo:
                appMediador.getPresentadorDetallePersonaMiCirculo().tratarEditar();
                break;
            case R.id.botonDarDeBajaPersonaMiCirculo:
                mostrarAlerta(1);
                break;
            default:
                break;

        }

    }


    @Override
    public void mostrarAlerta(int caso) {

        // An Alert/Show event is sent for every call, whatever the case, when a tracker exists.
        Tracker t = AppMediador.getInstance().getTracker();
        if (t != null) {
            t.send(new HitBuilders.EventBuilder().setCategory("Alert").setAction("Show").build());
        }

        AlertDialog.Builder alerta = new AlertDialog.Builder(this);
        // Case 1 asks to confirm removal, 2 reports the person was removed and closes the screen,
        // 5 reports a removal error and stays, and 10 reports that the server did not respond and
        // closes the screen; any other value shows a dialog with no title or buttons.
        if(caso == 1){
            alerta.setTitle(R.string.alerta_titulo_dar_baja_persona_circulo);

            alerta.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogo1, int id) {
                    // The spinner is shown before the request and cannot be cancelled, so it stays
                    // up until eliminarProgreso is called.
                    mostrarProceso();
                    // Passes the person id read from the Intent; the missing-extra default is 0.
                    appMediador.getPresentadorDetallePersonaMiCirculo().tratarDarDeBaja(idPersona);
                }
            });

            alerta.setNegativeButton(getString(R.string.texto_cancelar), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogo1, int id) {}
            });
        }
        else if(caso == 2){
            alerta.setTitle(R.string.texto_usuario_dado_de_baja);
            alerta.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();
                    finish();
                }
            });
        }
        else if(caso == 5){
            alerta.setTitle(R.string.alerta_detalle_perfil_error_dar_de_baja);
            alerta.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();
                }
            });
        }
        else if(caso == 10){
            alerta.setTitle(R.string.texto_error_volley_no_responde);
            alerta.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();
                    finish();
                }
            });
        }

        // show() on the builder builds and displays the dialog.
        alerta.create();
        alerta.show();

    }


    /**
     * The isShowing check keeps repeated calls from showing a second spinner or resetting the one
     * on screen.
     */
    private void mostrarProceso(){

        if (!pDialog.isShowing()) {

            // Display proggressbar
            pDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            pDialog.setMessage(AppMediador.getInstance().getResources().getText(R.string.texto_procesando));
            pDialog.setIndeterminate(true);
            // Not cancellable, so back presses and outside taps cannot close it; only
            // eliminarProgreso does.
            pDialog.setCancelable(false);
            pDialog.show();

        }

    }

    @Override
    public void eliminarProgreso(){
        // Safe to call repeatedly; it does nothing when no spinner is showing.
        if (pDialog.isShowing()) {
            pDialog.dismiss();

        }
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
    public void eliminarTokens() {
        // The flag is set before the preferences are written so the onPause that follows does not
        // put the old tokens back.
        tokensEliminados = true;
        SharedPreferences sharedPref = getSharedPreferences("ixsatra_pref", MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        // Clears the login flag and both tokens, while the stored user id and GCM id stay in
        // place.
        editor.putBoolean(AppMediador.AVISO_LOGIN_ON, false);
        editor.putString(AppMediador.TOKEN_LOGIN_ON, "");
        editor.putString(AppMediador.REFRESH_TOKEN_LOGIN_ON, "");
        editor.commit();
    }


    @Override
    public void onBackPressed() {

        // Back first closes an open side drawer and only leaves the screen when the drawer is
        // already closed.
        if(listaMenuLateralLayout.isDrawerOpen(Gravity.START)){
            listaMenuLateralLayout.closeDrawers();
        }
        else {
            super.onBackPressed();
            finish();
        }
    }


}
