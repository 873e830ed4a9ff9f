/*
 * Shows a ranking screen: a spinner of months from the model's initial ranking date up to the
 * current month, a list of ranked people, a name search and a side drawer menu. The activity
 * registers itself with the AppMediador singleton and passes user actions to the ranking presenter
 * it gets from there. The IVistaRankingGDA methods, such as setSpinnerFechas and setListaRanking,
 * let results be pushed back into the views. A modal progress dialog is opened before each request
 * and closed when a list is set or eliminarProceso is called. Session tokens and user data move
 * between SharedPreferences and the shared Modelo: they are restored when the model is null on
 * create or resume, saved on pause and cleared by eliminarTokens.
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
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.ixsatra.sf.ixsatra_android.AppMediador;
import com.ixsatra.sf.ixsatra_android.R;
import com.ixsatra.sf.ixsatra_android.modelo.DatosRanking;
import com.ixsatra.sf.ixsatra_android.modelo.DatosUsuario;
import com.ixsatra.sf.ixsatra_android.modelo.Modelo;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * The activity is its own click listener for the menu and search buttons and its own item-selected
 * listener for the date spinner, so onClick dispatches by view id and onItemSelected by position.
 */
public class VistaRankingGDA extends Activity implements View.OnClickListener, AdapterView.OnItemSelectedListener, IVistaRankingGDA {

    private AppMediador appMediador;
    private ListView listaRankingGDA, listaMenuLateral;
    private DrawerLayout listaMenuLateralLayout;
    private Button botonBuscar, botonMenu;
    private EditText textoBuscarPersona;
    private TextView tituloDetalleMiPerfil, textView, textView2, textView3, textViewRankingVacio;
    /**
     * Both typefaces are loaded while the activity object is constructed, before onCreate runs, so
     * the AppMediador singleton and its application context must already exist at that point.
     */
    private Typeface fuenteRegular = Typeface.createFromAsset(AppMediador.getInstance().getApplicationContext().getAssets(), AppMediador.FUENTE_REGULAR);
    private Typeface fuenteBold = Typeface.createFromAsset(AppMediador.getInstance().getApplicationContext().getAssets(), AppMediador.FUENTE_BOLD);
    private Spinner fechas;
    /**
     * One dialog instance is reused for every request; mostrarProceso and eliminarProceso both
     * check isShowing, so either can be called repeatedly.
     */
    private ProgressDialog pDialog;
    /**
     * Holds the side menu adapter; setListaRanking uses a separate local variable of the same name
     * for the ranking list.
     */
    private AdaptadorMenuLateral adaptador;
    private String[] textosMenu;
    private TypedArray iconosMenu;
    /**
     * Set only by eliminarTokens and never reset, so once the tokens are cleared this activity
     * instance no longer saves the session in onPause.
     */
    private boolean tokensEliminados = false;
    /**
     * Atributo que contiene la fecha seleccionada en el spinner, tal como la recibe el presentador
     */
    private String fechaSeleccionada = "0";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        appMediador = AppMediador.getInstance();
        // Registers this view with the mediator before the presenter is fetched and used below.
        appMediador.setVistaRankingGDA(this);

        setContentView(R.layout.activity_vista_ranking_gd);

        pDialog = new ProgressDialog(this);
        // The dialog is shown before the views are bound and stays up, not cancelable, until
        // setListaRanking or eliminarProceso closes it.
        mostrarProceso();

        appMediador.removePresentadorMarcas();
        appMediador.removePresentadorEstadisticasPersonaGDA();

        listaRankingGDA = (ListView) findViewById(R.id.listaRankingGDA);

        textoBuscarPersona = (EditText) findViewById(R.id.textoBuscarPersonaRankingGDA);

        botonBuscar = (Button) findViewById(R.id.botonBuscarPersonaRankingGDA);
        botonBuscar.setOnClickListener(this);

        botonMenu = (Button) findViewById(R.id.botonMenuRankingGDA);
        botonMenu.setOnClickListener(this);

        // When the shared model is missing it is rebuilt from the preferences file that onPause
        // writes; string fields default to empty and numbers to 0.
        if (appMediador.getModelo() == null) {
            appMediador.setModelo(Modelo.getInstance());

            SharedPreferences sharedPref = getSharedPreferences("ixsatra_pref", Context.MODE_PRIVATE);
            appMediador.getModelo().setAccess_token(sharedPref.getString(AppMediador.TOKEN_LOGIN_ON, ""));
            appMediador.getModelo().setRefresh_token(sharedPref.getString(AppMediador.REFRESH_TOKEN_LOGIN_ON, ""));
            // The user id is stored as text, written with Integer.toString in onPause and parsed
            // back here; an empty or non-numeric stored value makes parseInt throw
            // NumberFormatException.
            appMediador.getModelo().setIdUsuario(Integer.parseInt(sharedPref.getString(AppMediador.ID_USUARIO_ON, "")));
            appMediador.getModelo().setIdGCM(sharedPref.getString(AppMediador.ID_GCM, ""));

            DatosUsuario datos = new DatosUsuario(sharedPref.getString(AppMediador.NOMBRE_USUARIO_SAVED, ""), sharedPref.getString(AppMediador.APELLIDO1_USUARIO_SAVED, ""), sharedPref.getString(AppMediador.APELLIDO2_USUARIO_SAVED, ""), sharedPref.getString(AppMediador.EMPRESA_USUARIO_SAVED, ""), sharedPref.getString(AppMediador.IMAGEN_USUARIO_SAVED, ""), sharedPref.getInt(AppMediador.WEENGOS_USUARIO_SAVED, 0), sharedPref.getInt(AppMediador.POS_USUARIO_SAVED, 0), sharedPref.getInt(AppMediador.VENTAS_USUARIO_SAVED, 0), sharedPref.getInt(AppMediador.VARIACION_USUARIO_SAVED, 0), sharedPref.getString(AppMediador.EMAIL_USUARIO_SAVED, ""), sharedPref.getString(AppMediador.BIRTHDATE_USUARIO_SAVED, ""), sharedPref.getInt(AppMediador.BIRTHDATE_USUARIO_POINTS, 0));

            appMediador.getModelo().setDatosUsuario(datos);
        }

        fechas = (Spinner) findViewById(R.id.spinnerFechaRankingGDA);
        fechas.setOnItemSelectedListener(this);

        tituloDetalleMiPerfil = (TextView) findViewById(R.id.tituloDetalleMiPerfil);
        textView = (TextView) findViewById(R.id.textView);
        textView2 = (TextView) findViewById(R.id.textView2);
        textView3 = (TextView) findViewById(R.id.textView3);
        textViewRankingVacio = (TextView) findViewById(R.id.textViewRankingVacio);

        // Titles and column headers get the bold face, while the other labels and the search
        // controls get the regular one.
        tituloDetalleMiPerfil.setTypeface(fuenteBold);
        textView.setTypeface(fuenteRegular);
        textViewRankingVacio.setTypeface(fuenteRegular);
        textView2.setTypeface(fuenteBold);
        textView3.setTypeface(fuenteBold);
        botonBuscar.setTypeface(fuenteRegular);
        textoBuscarPersona.setTypeface(fuenteRegular);

        // Called last, after fechas has its listener; setSpinnerFechas writes into that field, so
        // the spinner must be bound before any call to it.
        appMediador.getPresentadorRankingGDA().cargarFechas();
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Each start first calls the presenter's tratarPreferencias and then reloads every label
        // through updateTextos, so the texts follow the resources in force at that moment.
        appMediador.getPresentadorRankingGDA().tratarPreferencias();
        updateTextos();
        textosMenu = getResources().getStringArray(R.array.textos_menu_lateral);
        // The menu texts and icons are read again on every start and passed, together with the
        // current user's data, to a new AdaptadorMenuLateral.
        iconosMenu = getResources().obtainTypedArray(R.array.iconos_menu_lateral);

        String userName = appMediador.getUserNameDemoOReal();
        // The user data are looked up in the model under the name getUserNameDemoOReal returns and
        // cast to DatosUsuario, so the model must hold a DatosUsuario for that name.
        adaptador = new AdaptadorMenuLateral(this, textosMenu, iconosMenu, (DatosUsuario) appMediador.getModelo().obtenerDatosUsuario(userName));
        listaMenuLateral = (ListView) findViewById(R.id.menuLateralRankingGDA);
        listaMenuLateralLayout = (DrawerLayout) findViewById(R.id.drawer_layout_ranking_gda);
        // Closing the drawers on every start means the screen always reappears with the menu shut.
        listaMenuLateralLayout.closeDrawers();

        listaMenuLateral.setAdapter(adaptador);
        // Called after setAdapter, so by then listaMenuLateral is bound and filled, which is the
        // state getListaMenuLateral exposes.
        appMediador.getPresentadorRankingGDA().escucharMenuLateral();

        // The tracker may be null, in which case no screen view is recorded.
        Tracker t = appMediador.getTracker();
        if (t != null) {
            t.setScreenName("Ranking");
            t.send(new HitBuilders.AppViewBuilder().build());
        }
    }

    /**
     * Sets each label and the search hint from its string resource, so it must run after the views
     * are bound in onCreate.
     */
    private void updateTextos() {
        tituloDetalleMiPerfil.setText(R.string.texto_ranking_gda);
        textView.setText(R.string.texto_filtrar_por);
        textView2.setText(R.string.texto_pos);
        textView3.setText(R.string.texto_ventas);
        botonBuscar.setText(R.string.texto_boton_buscar);
        textoBuscarPersona.setHint(R.string.texto_pista_busca_nombre);
    }

    @Override
    protected void onPause() {
        super.onPause();

        // The session is saved on every pause, unless the tokens were removed, so a later restore
        // in onCreate or onResume can find it. commit writes at once rather than later, so the
        // values are on disk before the activity can be killed.
        if (tokensEliminados) {
            return;
        }
        SharedPreferences sharedPref = getSharedPreferences("ixsatra_pref", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();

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

        // Repeats the restore done in onCreate on every resume, so a null model is rebuilt from
        // preferences even when the activity resumes without being created again.
        if (appMediador.getModelo() == null) {
            appMediador.setModelo(Modelo.getInstance());

            SharedPreferences sharedPref = getSharedPreferences("ixsatra_pref", Context.MODE_PRIVATE);
            appMediador.getModelo().setAccess_token(sharedPref.getString(AppMediador.TOKEN_LOGIN_ON, ""));
            appMediador.getModelo().setRefresh_token(sharedPref.getString(AppMediador.REFRESH_TOKEN_LOGIN_ON, ""));
            appMediador.getModelo().setIdUsuario(Integer.parseInt(sharedPref.getString(AppMediador.ID_USUARIO_ON, "")));
            appMediador.getModelo().setIdGCM(sharedPref.getString(AppMediador.ID_GCM, ""));

            DatosUsuario datos = new DatosUsuario(sharedPref.getString(AppMediador.NOMBRE_USUARIO_SAVED, ""), sharedPref.getString(AppMediador.APELLIDO1_USUARIO_SAVED, ""), sharedPref.getString(AppMediador.APELLIDO2_USUARIO_SAVED, ""), sharedPref.getString(AppMediador.EMPRESA_USUARIO_SAVED, ""), sharedPref.getString(AppMediador.IMAGEN_USUARIO_SAVED, ""), sharedPref.getInt(AppMediador.WEENGOS_USUARIO_SAVED, 0), sharedPref.getInt(AppMediador.POS_USUARIO_SAVED, 0), sharedPref.getInt(AppMediador.VENTAS_USUARIO_SAVED, 0), sharedPref.getInt(AppMediador.VARIACION_USUARIO_SAVED, 0), sharedPref.getString(AppMediador.EMAIL_USUARIO_SAVED, ""), sharedPref.getString(AppMediador.BIRTHDATE_USUARIO_SAVED, ""), sharedPref.getInt(AppMediador.BIRTHDATE_USUARIO_POINTS, 0));

            appMediador.getModelo().setDatosUsuario(datos);
        }
    }

    @Override
    public void onClick(View v) {
        // One listener serves both buttons, so the case is chosen by view id; any other id does
        // nothing.
        switch (v.getId()) {
            case R.id.botonMenuRankingGDA:
                appMediador.getPresentadorRankingGDA().lanzarMenuLateral();
                break;

            case R.id.botonBuscarPersonaRankingGDA:
                // The dialog opens before the search request, and setListaRanking closes it when a
                // list is set.
                mostrarProceso();

                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                // Hides the soft keyboard from the window of the focused view before the search
                // runs; isActive only checks whether an input method is active.
                if (imm.isActive()) {
                    imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
                }

                // This search passes the date as onItemSelected rewrote it for the presenter.
                appMediador.getPresentadorRankingGDA().mostrarPersonas(fechaSeleccionada, textoBuscarPersona.getText().toString());

                break;

            default:
                break;
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Every selection, including position 0, opens the progress dialog before asking the
        // presenter for a new list.
        mostrarProceso();

        // Position 0 is the texto_todos entry that setSpinnerFechas always adds first, sent as
        // "0"; fechaSeleccionada is set too, so a later search uses the same filter.
        if (position == 0) {
            fechaSeleccionada = "0";
            appMediador.getPresentadorRankingGDA().mostrarPersonas("0");
        } else {
            // Starts as "0", so a label whose first three letters match no branch is sent as if
            // the first entry had been chosen.
            String fecha = "0";
            String fechaEscogida = (fechas.getSelectedItem().toString());

            // Labels from the strings resource may be in Spanish or English. The first three
            // letters are rewritten to the Spanish abbreviation, so "JAN-2016" becomes "ENE-2016"
            // before it reaches the presenter. Only January, April, August and December test a
            // second spelling. The other branches compare a two-letter prefix with a three-letter
            // word, which can never match, so they depend on the first test alone.
            if (fechaEscogida.substring(0, 3).equals("ENE") || (fechaEscogida.substring(0, 3).equals("JAN"))) {
                // replaceAll treats the prefix as a regular expression and replaces every match in
                // the label; for a label such as JAN-2016 only the leading JAN matches, since the
                // rest is a dash and digits.
                fecha = fechaEscogida.replaceAll(fechaEscogida.substring(0, 3), "ENE");
            } else if (fechaEscogida.substring(0, 3).equals("FEB") || (fechaEscogida.substring(0, 2).equals("FEB"))) {
                fecha = fechaEscogida.replaceAll(fechaEscogida.substring(0, 3), "FEB");
            } else if (fechaEscogida.substring(0, 3).equals("MAR") || (fechaEscogida.substring(0, 2).equals("MAR"))) {
                fecha = fechaEscogida.replaceAll(fechaEscogida.substring(0, 3), "MAR");
            } else if (fechaEscogida.substring(0, 3).equals("ABR") || (fechaEscogida.substring(0, 3).equals("APR"))) {
                fecha = fechaEscogida.replaceAll(fechaEscogida.substring(0, 3), "ABR");
            } else if (fechaEscogida.substring(0, 3).equals("MAY") || (fechaEscogida.substring(0, 2).equals("MAY"))) {
                fecha = fechaEscogida.replaceAll(fechaEscogida.substring(0, 3), "MAY");
            } else if (fechaEscogida.substring(0, 3).equals("JUN") || (fechaEscogida.substring(0, 2).equals("JUN"))) {
                fecha = fechaEscogida.replaceAll(fechaEscogida.substring(0, 3), "JUN");
            } else if (fechaEscogida.substring(0, 3).equals("JUL") || (fechaEscogida.substring(0, 2).equals("JUL"))) {
                fecha = fechaEscogida.replaceAll(fechaEscogida.substring(0, 3), "JUL");
            } else if (fechaEscogida.substring(0, 3).equals("AGO") || (fechaEscogida.substring(0, 3).equals("AUG"))) {
                fecha = fechaEscogida.replaceAll(fechaEscogida.substring(0, 3), "AGO");
            } else if (fechaEscogida.substring(0, 3).equals("SEP") || (fechaEscogida.substring(0, 2).equals("SEP"))) {
                fecha = fechaEscogida.replaceAll(fechaEscogida.substring(0, 3), "SEP");
            } else if (fechaEscogida.substring(0, 3).equals("OCT") || (fechaEscogida.substring(0, 2).equals("OCT"))) {
                fecha = fechaEscogida.replaceAll(fechaEscogida.substring(0, 3), "OCT");
            } else if (fechaEscogida.substring(0, 3).equals("NOV") || (fechaEscogida.substring(0, 2).equals("NOV"))) {
                fecha = fechaEscogida.replaceAll(fechaEscogida.substring(0, 3), "NOV");
            } else if (fechaEscogida.substring(0, 3).equals("DIC") || (fechaEscogida.substring(0, 3).equals("DEC"))) {
                fecha = fechaEscogida.replaceAll(fechaEscogida.substring(0, 3), "DIC");
            }

            fechaSeleccionada = fecha;
            appMediador.getPresentadorRankingGDA().mostrarPersonas(fecha);
        }
    }

    /**
     * An empty selection changes nothing: the last list and fechaSeleccionada stay as they were.
     */
    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    @Override
    public void setListaRanking(Object ranking) {
        // The presenter must pass an ArrayList of DatosRanking. An empty list shows the
        // empty-ranking text and removes the previous adapter. Either way the progress
        // dialog is closed.
        ArrayList<DatosRanking> datos = (ArrayList<DatosRanking>) ranking;

        if (datos.size() > 0) {
            textViewRankingVacio.setVisibility(View.GONE);

            // A new adapter is built on the application context on every call, so the rows always
            // show the latest list passed in.
            AdaptadorRankingGDA adaptador = new AdaptadorRankingGDA(AppMediador.getInstance().getApplicationContext(), datos);
            listaRankingGDA.setAdapter(adaptador);
            // A new click listener is attached with each non-empty list; it narrows the row id
            // reported by AdaptadorRankingGDA to int and passes it to the presenter to show that
            // person's details.
            listaRankingGDA.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long id) {
                    appMediador.getPresentadorRankingGDA().mostrarDetallesPersona((int) id);
                }
            });

        } else {
            textViewRankingVacio.setVisibility(View.VISIBLE);
            listaRankingGDA.setAdapter(null);
        }

        eliminarProceso();
    }

    @Override
    public void setSpinnerFechas() {
        // fechaInicial is read with the month in characters 0 to 1 and the year in characters 3 to
        // 6; a shorter or non-numeric value makes substring or parseInt throw.
        String fechaInicial = appMediador.getModelo().getFechaInicialRanking();
        int mes = Integer.parseInt(fechaInicial.substring(0, 2));
        int ano = Integer.parseInt(fechaInicial.substring(3, 7));
        List<String> lista = new ArrayList<>();

        // The texto_todos string is always entry 0, which onItemSelected recognises by position
        // and sends as "0".
        lista.add(appMediador.getApplicationContext().getString(R.string.texto_todos));

        // Calendar numbers months 0 to 11 while the switch uses 1 to 12, so each case compares
        // mesActual with its own number minus one.
        Calendar c = Calendar.getInstance();
        int anoActual = c.get(Calendar.YEAR);
        int mesActual = c.get(Calendar.MONTH); // El primer mes es el 0.

        // The outer loop walks the years from the start year to the current one, and the inner
        // loop walks the months from mes to 12. In the current year, the case for the current
        // month sets j to 13, which ends the inner loop. Example: start 11 and 2015, today
        // February 2016 (mesActual 1). November-2015 and December-2015 are added and mes becomes
        // 1. Then January-2016 and February-2016 are added, where j = 13 stops the inner loop and
        // i moves past 2016.
        for (int i = ano; i <= anoActual; i++) {
            for (int j = mes; j < 13; j++) {
                switch (j) {
                    case 1:

                        // ano is incremented together with i at the end of each outer pass, so it
                        // equals i whenever a label is built; each label is the month text, a dash
                        // and the year.
                        lista.add(appMediador.getApplicationContext().getString(R.string.texto_enero) + "-" + Integer.toString(ano));

                        if ((mesActual == 0) && (anoActual == i)) {
                            j = 13;
                        }

                        break;
                    case 2:

                        lista.add(appMediador.getApplicationContext().getString(R.string.texto_febrero) + "-" + Integer.toString(ano));

                        if ((mesActual == 1) && (anoActual == i)) {
                            j = 13;
                        }

                        break;
                    case 3:

                        lista.add(appMediador.getApplicationContext().getString(R.string.texto_marzo) + "-" + Integer.toString(ano));

                        if ((mesActual == 2) && (anoActual == i)) {
                            j = 13;
                        }

                        break;
                    case 4:

                        lista.add(appMediador.getApplicationContext().getString(R.string.texto_abril) + "-" + Integer.toString(ano));

                        if ((mesActual == 3) && (anoActual == i)) {
                            j = 13;
                        }

                        break;
                    case 5:

                        lista.add(appMediador.getApplicationContext().getString(R.string.texto_mayo) + "-" + Integer.toString(ano));

                        if ((mesActual == 4) && (anoActual == i)) {
                            j = 13;
                        }

                        break;
                    case 6:

                        lista.add(appMediador.getApplicationContext().getString(R.string.texto_junio) + "-" + Integer.toString(ano));

                        if ((mesActual == 5) && (anoActual == i)) {
                            j = 13;
                        }

                        break;
                    case 7:

                        lista.add(appMediador.getApplicationContext().getString(R.string.texto_julio) + "-" + Integer.toString(ano));

                        if ((mesActual == 6) && (anoActual == i)) {
                            j = 13;
                        }

                        break;
                    case 8:

                        lista.add(appMediador.getApplicationContext().getString(R.string.texto_agosto) + "-" + Integer.toString(ano));

                        if ((mesActual == 7) && (anoActual == i)) {
                            j = 13;
                        }

                        break;
                    case 9:

                        lista.add(appMediador.getApplicationContext().getString(R.string.texto_septiembre) + "-" + Integer.toString(ano));

                        if ((mesActual == 8) && (anoActual == i)) {
                            j = 13;
                        }

                        break;
                    case 10:

                        lista.add(appMediador.getApplicationContext().getString(R.string.texto_octubre) + "-" + Integer.toString(ano));

                        if ((mesActual == 9) && (anoActual == i)) {
                            j = 13;
                        }

                        break;
                    case 11:

                        lista.add(appMediador.getApplicationContext().getString(R.string.texto_noviembre) + "-" + Integer.toString(ano));

                        if ((mesActual == 10) && (anoActual == i)) {
                            j = 13;
                        }

                        break;
                    case 12:

                        lista.add(appMediador.getApplicationContext().getString(R.string.texto_diciembre) + "-" + Integer.toString(ano));

                        if ((mesActual == 11) && (anoActual == i)) {
                            j = 13;
                        }

                        // After December, the next year's pass starts at January rather than at
                        // the initial month.
                        mes = 1;

                        break;
                    default:
                        break;
                }
            }

            ano++;
        }

        // Setting a new adapter replaces any earlier entries, so a repeated call rebuilds the
        // whole list.
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, lista);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        fechas.setAdapter(adapter);
    }

    private void mostrarProceso() {
        // The dialog is configured and shown only when it is not already showing, so repeated
        // calls before eliminarProceso share one dialog.
        if (!pDialog.isShowing()) {
            pDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            pDialog.setMessage(AppMediador.getInstance().getResources().getText(R.string.texto_procesando));
            pDialog.setIndeterminate(true);
            // Because it is not cancelable, the back key cannot dismiss it; only eliminarProceso,
            // directly or through setListaRanking, closes it.
            pDialog.setCancelable(false);
            pDialog.show();
        }
    }

    @Override
    public void eliminarProceso() {
        // Does nothing when the dialog is not showing, so it can be called more than once.
        if (pDialog.isShowing()) {
            pDialog.dismiss();
        }
    }

    @Override
    public void mostrarAlerta(int caso) {
        // Every alert, whatever its case, records an Alert/Show event when a tracker is present.
        Tracker t = AppMediador.getInstance().getTracker();
        if (t != null) {
            t.send(new HitBuilders.EventBuilder().setCategory("Alert").setAction("Show").build());
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        // Caso 10: el ranking necesita conexión a internet.
        if (caso == 10) {
            builder.setTitle(R.string.titulo_alerta_cacheo_ixsatra);
            builder.setMessage(R.string.texto_alerta_acceder_ranking_necesita_internet);
            // The OK handler cancels the dialog and then finishes the activity, so this alert also
            // leaves the ranking screen.
            builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();
                    finish();
                }
            });
        }
        // With setCancelable(false) the dialog closes only through its button, not by back or an
        // outside touch.
        builder.setCancelable(false);
        builder.create();
        builder.show();
    }

    @Override
    public void destruirVista() {
        // Closes the screen for callers that hold only the IVistaRankingGDA reference.
        finish();
    }

    @Override
    public ListView getListaMenuLateral() {
        // Null until onStart binds the drawer list and layout; the setters below replace the bound
        // views for later callers.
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
        SharedPreferences sharedPref = getSharedPreferences("ixsatra_pref", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();

        // This clears the login flag and both tokens, while leaving the user id and GCM id stored.
        // The onPause that follows does not write the session back once this has run.
        tokensEliminados = true;
        editor.putBoolean(AppMediador.AVISO_LOGIN_ON, false);
        editor.putString(AppMediador.TOKEN_LOGIN_ON, "");
        editor.putString(AppMediador.REFRESH_TOKEN_LOGIN_ON, "");
        editor.commit();
    }

    @Override
    public void onBackPressed() {
        // While the drawer is open, back only closes it; otherwise the normal back handling runs
        // and the activity is finished.
        if (listaMenuLateralLayout.isDrawerOpen(Gravity.START)) {
            listaMenuLateralLayout.closeDrawers();
        } else {
            super.onBackPressed();
            finish();
        }
    }
}
