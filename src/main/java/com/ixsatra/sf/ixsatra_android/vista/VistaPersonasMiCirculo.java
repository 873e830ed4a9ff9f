/*
 * Shows the user's circle of people as a list screen with a search box, an add button and a side
 * drawer menu, and hands the real work to a presenter obtained from the shared AppMediador
 * singleton. onCreate registers this activity with the mediator and wires button clicks to itself.
 * If the mediator has no model yet, it restores tokens, ids and user data from the ixsatra_pref
 * preferences, and onResume repeats that restoration. onStart shows a blocking progress dialog and
 * asks the presenter for preferences and people; the presenter answers through setListaMiCirculo,
 * which fills the list and dismisses the dialog. onPause writes the tokens back unless
 * eliminarTokens has already cleared them.
 */
package com.ixsatra.sf.ixsatra_android.vista;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.ixsatra.sf.ixsatra_android.AppMediador;
import com.ixsatra.sf.ixsatra_android.R;
import com.ixsatra.sf.ixsatra_android.modelo.DatosMiCirculo;
import com.ixsatra.sf.ixsatra_android.modelo.DatosUsuario;
import com.ixsatra.sf.ixsatra_android.modelo.Modelo;

import java.util.ArrayList;

/**
 * Implements the view interface the presenter calls back into, and acts as the single click
 * listener for the menu, add and search buttons.
 */
public class VistaPersonasMiCirculo  extends Activity
        implements
        IVistaPersonasMiCirculo, View.OnClickListener{

    private TextView textViewMensajeMisAmigos;
    private AdaptadorMenuLateral adaptador;
    private AppMediador appMediador;
    private ProgressDialog pDialog;
    private DrawerLayout listaMenuLateralLayout;
    private String[] textosMenu;
    private TypedArray iconosMenu;
    private ListView listaMenuLateral;

    /**
     * tv to tv15 only receive the regular typeface in onCreate and are not read anywhere else in
     * this class.
     */
    private TextView tv,tv2,tv3,tv4,tv5,tv6,tv7,tv8,tv9,tv10,tv11,tv12,tv13,tv14,tv15,tituloDetalleMiPerfil;
    /**
     * Field initialisers run before onCreate, so AppMediador must already hold a working
     * application context when this activity is constructed; both typefaces are then loaded from
     * its assets.
     */
    private Typeface fuenteRegular= Typeface.createFromAsset(AppMediador.getInstance().getApplicationContext().getAssets(),AppMediador.FUENTE_REGULAR);
    private Typeface fuenteBold= Typeface.createFromAsset(AppMediador.getInstance().getApplicationContext().getAssets(),AppMediador.FUENTE_BOLD);

    private ListView listaMiCirculo;
    private Button botonAgregar;
    private Button botonBuscar;
    private Button botonMenu;
    private EditText textoBuscarPersona;
    /**
     * Set by eliminarTokens and checked by onPause, so that pausing after logout does not write
     * the just-cleared tokens back; once set it stays true for this activity instance.
     */
    private boolean tokensEliminados = false;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        appMediador = AppMediador.getInstance();
        // Registers this instance with the mediator so the presenter can call back into the view;
        // this happens before onStart first calls the presenter.
        appMediador.setVistaPersonasMiCirculo(this);
        setContentView(R.layout.activity_vista_personas_mi_circulo);

        tituloDetalleMiPerfil = (TextView) findViewById(R.id.tituloDetalleMiPerfil);
        textViewMensajeMisAmigos = (TextView) findViewById(R.id.textViewMensajeMisAmigos);

        // One dialog is reused for every load, and mostrarProceso and eliminarProceso only show or
        // dismiss it.
        pDialog = new ProgressDialog(this);
        appMediador.removePresentadorMarcas();
        appMediador.removePresentadorDetallePersonaMiCirculo();
        appMediador.removePresentadorCreandoNuevoEnCirculo();

        //añadimos Listener al botón `Agregar`
        botonAgregar = (Button) findViewById(R.id.botonAgergaPersonaCirculo);
        botonAgregar.setOnClickListener(this);
        //añadimos Listener al botón `Menú`
        botonMenu = (Button) findViewById(R.id.botonMenuMiCirculo);
        botonMenu.setOnClickListener(this);

        // The model is rebuilt from the ixsatra_pref preferences only when the mediator has none,
        // so an existing in-memory model is never overwritten by stored values.
        if (appMediador.getModelo() == null){
            // The model is stored in the mediator first, because every setter that follows reaches
            // it through appMediador.getModelo().
            appMediador.setModelo(Modelo.getInstance());

            SharedPreferences sharedPref = getSharedPreferences(
                    "ixsatra_pref", Context.MODE_PRIVATE);

            // obtenemos los tokens guardados
            appMediador.getModelo().setAccess_token(sharedPref.getString(AppMediador.TOKEN_LOGIN_ON, ""));
            appMediador.getModelo().setRefresh_token(sharedPref.getString(AppMediador.REFRESH_TOKEN_LOGIN_ON, ""));
            // The user id is saved as a decimal string by onPause and parsed back here, so a
            // stored "42" becomes id 42.
            appMediador.getModelo().setIdUsuario(Integer.parseInt(sharedPref.getString(AppMediador.ID_USUARIO_ON, "")));
            // si es úsuario ya logeado, obtenemos y guardamos el id GCM
            appMediador.getModelo().setIdGCM(sharedPref.getString(AppMediador.ID_GCM, ""));
            // obtenemos los datos del usuario guardados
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
                    sharedPref.getInt(AppMediador.BIRTHDATE_USUARIO_POINTS, 0)
            );
            // Each missing key falls back to an empty string or 0, so a DatosUsuario is still
            // built when only some fields were saved.
            appMediador.getModelo().setDatosUsuario(datos);
        }

        textoBuscarPersona = (EditText) findViewById(R.id.textoBuscarPersonaMiCirculo);
        botonBuscar = (Button) findViewById(R.id.botonBuscarPersonaMiCirculo);
        botonBuscar.setOnClickListener(this);

        // The list stays without an adapter until the presenter calls setListaMiCirculo.
        listaMiCirculo = (ListView) findViewById(R.id.listaMiCirculo);
        ///////////////////////////////////////////////// Codigo Diseño //////////////////////////////////////////

        tv = (TextView)findViewById(R.id.textView);
        tv.setTypeface(fuenteRegular);

        tv2 = (TextView)findViewById(R.id.textView2);
        tv2.setTypeface(fuenteRegular);

        tv3 = (TextView)findViewById(R.id.textView3);
        tv3.setTypeface(fuenteRegular);

        tv4 = (TextView)findViewById(R.id.textView4);
        tv4.setTypeface(fuenteRegular);

        tv5 = (TextView)findViewById(R.id.textView5);
        tv5.setTypeface(fuenteRegular);

        tv6 = (TextView)findViewById(R.id.textView6);
        tv6.setTypeface(fuenteRegular);

        tv7 = (TextView)findViewById(R.id.textView7);
        tv7.setTypeface(fuenteRegular);

        tv8 = (TextView)findViewById(R.id.textView8);
        tv8.setTypeface(fuenteRegular);

        tv9 = (TextView)findViewById(R.id.textView9);
        tv9.setTypeface(fuenteRegular);

        tv10 = (TextView)findViewById(R.id.textView10);
        tv10.setTypeface(fuenteRegular);

        tv11 = (TextView)findViewById(R.id.textView11);
        tv11.setTypeface(fuenteRegular);

        tv12 = (TextView)findViewById(R.id.textView12);
        tv12.setTypeface(fuenteRegular);

        tv13 = (TextView)findViewById(R.id.textView13);
        tv13.setTypeface(fuenteRegular);

        tv14 = (TextView)findViewById(R.id.textView14);
        tv14.setTypeface(fuenteRegular);

        tv15 = (TextView)findViewById(R.id.textView15);
        tv15.setTypeface(fuenteRegular);



        // Only the title uses the bold face; every other styled text uses the regular one.
        tituloDetalleMiPerfil.setTypeface(fuenteBold);



        textViewMensajeMisAmigos.setTypeface(fuenteRegular);
        textoBuscarPersona.setTypeface(fuenteRegular);
        botonBuscar.setTypeface(fuenteRegular);

    }

    @Override
    protected void onStart() {
        super.onStart();
        // The non-cancelable dialog stays up until eliminarProceso runs, which setListaMiCirculo
        // does once the presenter delivers the people.
        mostrarProceso();
        appMediador.getPresentadorPersonasMiCirculo().tratarPreferencias();
        // This no-argument call is the unfiltered load; the search button calls the overload that
        // takes the typed text.
        appMediador.getPresentadorPersonasMiCirculo().mostrarPersonas();
        // Texts are reset from resources on every start, not only at creation.
        updateTextos();
        //inicializamos el array de Strings con los textos del menú lateral (para los string utilizamos los que están implementados en strings.xml)
        textosMenu = getResources().getStringArray(R.array.textos_menu_lateral);
        //inicializamos el array con los iconos del menú lateral
        iconosMenu = getResources().obtainTypedArray(R.array.iconos_menu_lateral);
        //Adaptador
        String userName = appMediador.getUserNameDemoOReal();
        // The drawer adapter is rebuilt on each start from the user data found under the name the
        // mediator returns, so the drawer reflects that data as of this start.
        adaptador = new AdaptadorMenuLateral(this, textosMenu, iconosMenu, (DatosUsuario) appMediador.getModelo().obtenerDatosUsuario(userName));
        // localizamos el DrawerLayout para acceder al menú.
        listaMenuLateral = (ListView) findViewById(R.id.menuLateralPersonasMiCirculo);
        listaMenuLateralLayout = (DrawerLayout) findViewById(R.id.drawer_layout_personas_mi_circulo);
        // Closing the drawers here means returning to the screen always shows the drawer shut.
        listaMenuLateralLayout.closeDrawers();
        listaMenuLateral.setAdapter(adaptador);
        // Called after both drawer fields are assigned, so getListaMenuLateral and
        // getListaMenuLateralLayout return this start's views.
        appMediador.getPresentadorPersonasMiCirculo().escucharMenuLateral();

        //Traker de Google Analytics
        Tracker t = appMediador.getTracker();
        // With no tracker the screen view is not reported, and the rest of the start is
        // unaffected.
        if (t != null) {
            t.setScreenName("My circle");
            t.send(new HitBuilders.AppViewBuilder().build());
        }
    }
    private void updateTextos() {
        tituloDetalleMiPerfil.setText(R.string.texto_mi_circulo);
        textViewMensajeMisAmigos.setText(R.string.texto_mensaje_mis_amigos);
        botonBuscar.setText(R.string.texto_boton_buscar);
        textoBuscarPersona.setHint(R.string.texto_pista_busca_nombre);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // After logout nothing is saved, so the cleared tokens stay cleared.
        if (tokensEliminados) {
            return;
        }
        SharedPreferences sharedPref = getSharedPreferences("ixsatra_pref", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        // Marks the user as logged in and saves the tokens, the id as a decimal string and the GCM
        // id; commit writes them synchronously before onPause returns.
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

        // Repeats the onCreate restoration for a return to this activity while the mediator has no
        // model.
        if (appMediador.getModelo() == null){
            appMediador.setModelo(Modelo.getInstance());

            SharedPreferences sharedPref = getSharedPreferences(
                    "ixsatra_pref", Context.MODE_PRIVATE);

            // obtenemos los tokens guardados
            appMediador.getModelo().setAccess_token(sharedPref.getString(AppMediador.TOKEN_LOGIN_ON, ""));
            appMediador.getModelo().setRefresh_token(sharedPref.getString(AppMediador.REFRESH_TOKEN_LOGIN_ON, ""));
            appMediador.getModelo().setIdUsuario(Integer.parseInt(sharedPref.getString(AppMediador.ID_USUARIO_ON, "")));
            // si es úsuario ya logeado, obtenemos y guardamos el id GCM
            appMediador.getModelo().setIdGCM(sharedPref.getString(AppMediador.ID_GCM, ""));
            // obtenemos los datos del usuario guardados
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
                    sharedPref.getInt(AppMediador.BIRTHDATE_USUARIO_POINTS, 0)
            );
            appMediador.getModelo().setDatosUsuario(datos);
        }
    }

    @Override
    public void onClick(View v) {
        // Dispatches on the clicked view's id; clicks from any other view are ignored.
        switch (v.getId())
        {
            case R.id.botonMenuMiCirculo:
                appMediador.getPresentadorPersonasMiCirculo().lanzarMenuLateral();
                break;
            case R.id.botonAgergaPersonaCirculo:
                appMediador.getPresentadorPersonasMiCirculo().tratarAgregarPersonaCirculo();
                break;
            case R.id.botonBuscarPersonaMiCirculo:
                // The progress dialog is shown before the keyboard is hidden and the query sent;
                // setListaMiCirculo dismisses it when results arrive.
                mostrarProceso();

                // Hide soft keyboard
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                if (imm.isActive()) {
                    // The keyboard is hidden through the window token of the view that currently
                    // has focus.
                    imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
                }
                //Custom dimensión para Google Analytics: Amigos buscados.
                Tracker t = AppMediador.getInstance().getTracker();
                if (t != null) {
                    t.setScreenName("My friends");
                    // Each search sends two screen hits: one carries the search text as custom
                    // dimension 1, and the other adds 1 to custom metric 1 so searches can be
                    // counted.
                    t.send(new HitBuilders.AppViewBuilder()
                            .setCustomDimension(1, textoBuscarPersona.getText().toString())
                            .build());
                    t.send(new HitBuilders.AppViewBuilder()
                            .setCustomMetric(1, 1)
                            .build());
                }

                // The text is passed exactly as typed, with no trimming, and the search replaces
                // the list through the same setListaMiCirculo callback.
                appMediador.getPresentadorPersonasMiCirculo().mostrarPersonas(textoBuscarPersona.getText().toString());
                break;
        }
    }

    @Override
    public void setListaMiCirculo(Object datos) {
        final ArrayList<DatosMiCirculo> datosPersonas;
        // Unchecked cast, so the presenter must pass an ArrayList of DatosMiCirculo or null.
        datosPersonas = (ArrayList<DatosMiCirculo>) datos;
        AdaptadorMiCirculo adaptador = null;
        // A null list leaves the adapter null, which empties the displayed list.
        if  (datosPersonas != null)
            adaptador = new AdaptadorMiCirculo(
                    AppMediador.getInstance().getApplicationContext(),
                    datosPersonas);
        listaMiCirculo.setAdapter(adaptador);
        listaMiCirculo.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Rows whose id is -1 do nothing. Otherwise the row id, not the position, is sent
                // as the person's id, and the position only picks that row's data from the same
                // list the adapter was built from.
                if(id != -1){
                    DatosMiCirculo datosMiCirculo = datosPersonas.get(position);
                    appMediador.getPresentadorPersonasMiCirculo().mostrarDetalles(
                            (int) id,
                            datosMiCirculo.getNombre(),
                            datosMiCirculo.getFoto(),
                            datosMiCirculo.getWeengos(),
                            datosMiCirculo.getVentas(),
                            datosMiCirculo.getPosicionActual(),
                            datosMiCirculo.getVariacion(),
                            datosMiCirculo.getPermiso()
                    );
                }
            }
        });
        // mostramos el botón Agregar sólo si está activado para el usuario en el modelo.
        if (appMediador.getModelo().getPermisoAgregarMiCirculo() == 1) {
            // visible y activo
            botonAgregar.setVisibility(View.VISIBLE);
            botonAgregar.setEnabled(true);
        }else
        {
            // no visibile e inactivo
            botonAgregar.setVisibility(View.INVISIBLE);
            // Any permission value other than 1 hides and disables the button; INVISIBLE keeps its
            // space in the layout.
            botonAgregar.setEnabled(false);
        }
        // Dismisses the dialog shown by onStart or by the search click, after the list and button
        // state are in place.
        eliminarProceso();
    }

    @Override
    public ListView getListaMiCirculo() {
        return listaMiCirculo;
    }

    private void mostrarProceso() {
        // The guard keeps a second load from re-showing a dialog that is already up; the style and
        // message are set again each time.
        if (!pDialog.isShowing()) {
            pDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            pDialog.setMessage(AppMediador.getInstance().getResources().getText(R.string.texto_procesando));
            pDialog.setIndeterminate(true);
            // Not cancelable, so back cannot dismiss it while a load is pending.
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
        //Traker de Google Analytics
        Tracker t = AppMediador.getInstance().getTracker();
        if (t != null) {
            // Every call logs an Alert/Show event, whatever the value of caso.
            t.send(new HitBuilders.EventBuilder()
                    .setCategory("Alert")
                    .setAction("Show")
                    .build());
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // caso 10: sin conexión a internet
        if (caso == 10) {
            // Only caso 10 configures the title, message and button; for any other value the
            // builder is shown without them.
            builder.setTitle(R.string.titulo_alerta_cacheo_ixsatra);
            builder.setMessage(R.string.texto_alerta_acceder_amigos_necesita_internet);
            builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();
                    // OK closes the alert and finishes the activity, because this screen cannot be
                    // used without a connection.
                    finish();
                }
            });
        }
        // Not cancelable, so the alert can only be left through its button.
        builder.setCancelable(false);
        builder.create();
        builder.show();
    }

    @Override
    public void destruirVista() {
        // Lets the presenter close this screen.
        this.finish();
    }

    @Override
    public ListView getListaMenuLateral() {
        return listaMenuLateral;
    }

    /**
     * Lets the presenter replace the stored drawer list; onStart reassigns it from the layout on
     * each start.
     */
    @Override
    public void setListaMenuLateral(ListView listaMenuLateral) {
        this.listaMenuLateral = listaMenuLateral;
    }

    @Override
    public DrawerLayout getListaMenuLateralLayout() {
        return listaMenuLateralLayout;
    }

    /**
     * Lets the presenter replace the stored drawer layout, which onBackPressed also uses; onStart
     * reassigns it from the layout on each start.
     */
    @Override
    public void setListaMenuLateralLayout(DrawerLayout listaMenuLateralLayout) {
        this.listaMenuLateralLayout = listaMenuLateralLayout;
    }

    @Override
    public void eliminarTokens() {
        // Logging out clears both tokens and the login flag in ixsatra_pref but leaves the user id
        // and GCM id in place.
        SharedPreferences sharedPref = getSharedPreferences(
                "ixsatra_pref", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        // The login flag is set to false, undoing the true that onPause writes.
        editor.putBoolean(AppMediador.AVISO_LOGIN_ON, false);
        editor.putString(AppMediador.TOKEN_LOGIN_ON, "");
        editor.putString(AppMediador.REFRESH_TOKEN_LOGIN_ON, "");
        editor.commit();
        // Set after the commit so a following onPause skips saving and does not restore the
        // tokens.
        tokensEliminados = true;
    }

    @Override
    public void onBackPressed() {
        // Back first closes a drawer open at the start edge; only with the drawer closed does it
        // leave the screen.
        if (listaMenuLateralLayout.isDrawerOpen(Gravity.START)) {
            listaMenuLateralLayout.closeDrawers();
        } else
        {
            super.onBackPressed();
            finish();
        }
    }
}
