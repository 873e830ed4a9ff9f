/*
 * Activity that lets the user reorder their brands by dragging rows and choose a language, while
 * keeping the session credentials in the "ixsatra_pref" preferences in step with the Modelo held
 * by AppMediador. onCreate registers the Activity with the mediator and creates the progress
 * dialog. onStart builds the views, then either restores or saves the session, fills the language
 * spinner and binds the drag list. onResume reloads the model and profile when onStart flagged a
 * restore, and onPause writes the credentials back. The mediator calls back through the
 * IVistaOpciones methods to show progress, alerts or to close the screen.
 */
package com.ixsatra.sf.ixsatra_android.vista;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.ixsatra.sf.ixsatra_android.AppMediador;
import com.ixsatra.sf.ixsatra_android.R;
import com.ixsatra.sf.ixsatra_android.draganddroplistview.DragNDropListView;
import com.ixsatra.sf.ixsatra_android.draganddroplistview.DragNDropSimpleAdapter;
import com.ixsatra.sf.ixsatra_android.modelo.DatosMarcas;
import com.ixsatra.sf.ixsatra_android.modelo.DatosUsuario;
import com.ixsatra.sf.ixsatra_android.modelo.Modelo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/* Esta clase muestra el listado de opciones disponibles al usuario. En esta clase se implementa
la lógica del drag and drop, necesaria para la ordenación de las marcas.

 */

public class VistaOpciones extends Activity implements IVistaOpciones {

    /**
     * Mediator singleton that holds the Modelo this screen reads and updates, and that receives
     * this Activity so it can call back into it.
     */
    private AppMediador appMediador;

    /**
     * Bound in onStart each time the Activity becomes visible.
     */
    DragNDropListView list;
    /**
     * Created once and reused by mostrarProceso and eliminarProceso, so the isShowing checks
     * always refer to the same dialog.
     */
    private ProgressDialog pDialog;
    private Spinner spinnerIdioma;
    /**
     * Spinner positions index into this array, and the selection code assumes "Español" at index 0
     * and "English" at index 1.
     */
    private String[] idiomas;
    /**
     * Set in onStart when the model had to be rebuilt, so that onResume also reloads the saved
     * profile; onResume clears it.
     */
    private boolean restaurarDatosUsuario;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        appMediador = AppMediador.getInstance();
        // Registering this instance is what lets the mediator reach mostrarProceso, mostrarAlerta
        // and the other callbacks.
        appMediador.setVistaOpciones(this);

        pDialog = new ProgressDialog(this);
    }

    @Override
    protected void onStart() {
        super.onStart();

        // The layout is set here rather than in onCreate, so each return to the Activity rebuilds
        // the views and listeners and re-reads the brand list from the model.
        setContentView(R.layout.activity_vista_opciones);

        spinnerIdioma = (Spinner) findViewById(R.id.spinnerIdioma);


        // Being sent back to the Activity can leave the mediator without a model. In that case the
        // session is rebuilt from "ixsatra_pref". Otherwise the live session is written back, so
        // the two stay in step.
        if(appMediador.getModelo() == null){

            appMediador.setModelo(Modelo.getInstance());
            restaurarDatosUsuario = true;

            SharedPreferences sharedPref = getSharedPreferences("ixsatra_pref", Context.MODE_PRIVATE);
            appMediador.getModelo().setAccess_token(sharedPref.getString(AppMediador.TOKEN_LOGIN_ON, ""));
            appMediador.getModelo().setRefresh_token(sharedPref.getString(AppMediador.REFRESH_TOKEN_LOGIN_ON, ""));
            // The id is kept as a string, so parseInt needs the decimal text that the else branch
            // and onPause write with Integer.toString.
            appMediador.getModelo().setIdUsuario(Integer.parseInt(sharedPref.getString(AppMediador.ID_USUARIO_ON, "")));
            appMediador.getModelo().setIdGCM(sharedPref.getString(AppMediador.ID_GCM, ""));

        }else{

            SharedPreferences sharedPref = getSharedPreferences("ixsatra_pref", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPref.edit();
            // The AVISO_LOGIN_ON flag is stored as true together with the credentials.
            editor.putBoolean(AppMediador.AVISO_LOGIN_ON, true);
            editor.putString(AppMediador.TOKEN_LOGIN_ON, appMediador.getModelo().getAccess_token());
            editor.putString(AppMediador.REFRESH_TOKEN_LOGIN_ON, appMediador.getModelo().getRefresh_token());
            editor.putString(AppMediador.ID_USUARIO_ON, Integer.toString(appMediador.getModelo().getIdUsuario()));
            editor.putString(AppMediador.ID_GCM, appMediador.getModelo().getIdGCM());
            // commit writes synchronously, so the values are on disk before the list is built.
            editor.commit();
        }

        poblarSpinnerIdioma();


        // Obtenemos las marcas del usuario
        final ArrayList<DatosMarcas> datosMarcas = AppMediador.getInstance().getModelo().getListadoMarcas();
        List<Map<String, String>> marcas = new ArrayList<Map<String, String>>();

        // Lista de map para los datos del listview
        for (int i = 0; i < datosMarcas.size(); i++) {
            // Each row carries the brand name under "text", which is what the adapter shows, and
            // its id as decimal text under "id".
            Map<String, String> aMap = new HashMap<String, String>();
            aMap.put("text", datosMarcas.get(i).getMarca() );
            aMap.put("id", Integer.toString(datosMarcas.get(i).getId()));

            marcas.add(aMap);
        }

        // Cogemos la DragNDropListView
        list = (DragNDropListView) findViewById(R.id.listView);

        // Creamos el adapter manualmente
        final DragNDropSimpleAdapter adapter = new DragNDropSimpleAdapter(this, marcas,
                R.layout.item_drag_drop_list, new String[]{ "text" },
                new int[]{ R.id.textoDragAndDrop }, R.id.imageViewDrag);

        // Setteamos la lista con el adaptador personalizado
        list.setDragNDropAdapter(adapter);

        // Si se produce un drag and drop
        list.setOnItemDragNDropListener(new DragNDropListView.OnItemDragNDropListener() {

            @Override
            // Al empezar el drag and drop...
            public void onItemDrag(final DragNDropListView parent, final View view, final int position, final long id) {}

            @Override
            // Al dropear...
            public void onItemDrop(final DragNDropListView parent, final View view, final int startPosition, final int endPosition, final long id) {

                // Removing then inserting moves one entry: dragging from 0 to 2 in [A,B,C] gives
                // [B,C] after remove and [B,C,A] after add.
                DatosMarcas movida = datosMarcas.get(startPosition);
                datosMarcas.remove(startPosition);
                datosMarcas.add(endPosition, movida);

                // The model is handed the reordered list so the new brand order is kept there.
                appMediador.getModelo().cambiarOrdenMarcas(datosMarcas);

                // Redraws the list once the model has the new order.
                adapter.notifyDataSetChanged();
            }
        });

    }

    @Override
    protected void onPause() {
        super.onPause();

        // Saves the same fields as onStart so that a later start which finds no model can reload
        // them; getModelo must be non-null here, which onStart ensures.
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

        // Runs after onStart, so when onStart has just rebuilt the model the flag forces this
        // branch to load the profile too.
        if(appMediador.getModelo() == null || restaurarDatosUsuario){
            restaurarDatosUsuario = false;

            appMediador.setModelo(Modelo.getInstance());

            SharedPreferences sharedPref = getSharedPreferences("ixsatra_pref", Context.MODE_PRIVATE);
            appMediador.getModelo().setAccess_token(sharedPref.getString(AppMediador.TOKEN_LOGIN_ON, ""));
            appMediador.getModelo().setRefresh_token(sharedPref.getString(AppMediador.REFRESH_TOKEN_LOGIN_ON, ""));
            appMediador.getModelo().setIdUsuario(Integer.parseInt(sharedPref.getString(AppMediador.ID_USUARIO_ON, "")));
            appMediador.getModelo().setIdGCM(sharedPref.getString(AppMediador.ID_GCM, ""));

            // Missing profile entries fall back to "" for text fields and 0 for the numeric ones.
            DatosUsuario datosUsuario = new DatosUsuario(sharedPref.getString(AppMediador.NOMBRE_USUARIO_SAVED, ""),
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
            appMediador.getModelo().setDatosUsuario(datosUsuario);
        }
    }


    @Override
    public void mostrarProceso() {

        // The guard stops a second show call while the dialog is already up.
        if (!pDialog.isShowing()) {
            pDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            pDialog.setMessage(AppMediador.getInstance().getResources().getText(R.string.texto_procesando));
            pDialog.setIndeterminate(true);
            // Not cancelable, so the dialog stays until eliminarProceso dismisses it.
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
    public void mostrarAlerta(final int caso) {

        // The analytics event is sent only when the mediator has a tracker.
        Tracker t = AppMediador.getInstance().getTracker();
        if (t != null) {
            t.send(new HitBuilders.EventBuilder()
                    .setCategory("Alert")
                    .setAction("Show")
                    .build());
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        // Only caso 10 sets a title and an OK button here.
        if(caso == 10){

            builder.setTitle(R.string.texto_error_volley_no_responde);
            builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();

                    // After OK the dialog is cancelled and the Activity closes.
                    finish();
                }
            });
        }

        // With cancelable false, the back key cannot dismiss the alert.
        builder.setCancelable(false);
        builder.create();
        builder.show();
    }

    @Override
    public void destruirVista() {
        this.finish();
    }

    /**
     * Fills the language spinner from resources, selects the stored language and saves any new
     * choice to preferences.
     */
    private void poblarSpinnerIdioma(){

        idiomas = getResources().getStringArray(R.array.languages);

        List<String> list = new ArrayList<String>();

        for(int i=0; i < idiomas.length; i++){
            list.add(idiomas[i]);
        }

        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item, list);
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        spinnerIdioma.setAdapter(dataAdapter);

        SharedPreferences sharedPref = getSharedPreferences("ixsatra_pref",Context.MODE_PRIVATE);
        // "NULL" is returned when no language has been saved yet, which falls through to index 0.
        String idiomaGuardado = sharedPref.getString(AppMediador.IDIOMA_SELECCIONADO_POR_USUARIO, "NULL");

        if(idiomaGuardado.equals("Español")){
            spinnerIdioma.setSelection(0);
        }else if (idiomaGuardado.equals("English")){
            spinnerIdioma.setSelection(1);
        }else{
            spinnerIdioma.setSelection(0);
        }


        // The listener is attached after setSelection and stores the entry of idiomas at the
        // chosen position.
        spinnerIdioma.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            public void onItemSelected(AdapterView<?> parent, View arg1, int position, long arg3) {

                SharedPreferences sharedPref = getSharedPreferences("ixsatra_pref",Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sharedPref.edit();

                // The stored text is compared with "Español" and "English" above, so the array
                // entries must match those strings exactly to be restored.
                editor.putString(AppMediador.IDIOMA_SELECCIONADO_POR_USUARIO, idiomas[position]);
                editor.commit();
            }

            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }
}
