/*
 * Shows the list of sent ixsatra entries for the signed-in user, filtered by a model chosen in a
 * spinner and by search text, and reports each action to the presenter it reaches through the
 * AppMediador singleton. onCreate registers the activity, shows a blocking progress dialog, fills
 * the spinner from the model's filter list and asks the presenter to download the data. The
 * presenter's callbacks, setListaMisWeengos and setSpinnerModelos, fill the list or show an alert,
 * and they dismiss the dialog. idModelo, the adapter and the hayDatosCacheados flag are shared
 * between those callbacks and the click handlers. onPause drops the adapter so the next list
 * builds a fresh one.
 */
package com.ixsatra.sf.ixsatra_android.vista;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.ixsatra.sf.ixsatra_android.AppMediador;
import com.ixsatra.sf.ixsatra_android.R;
import com.ixsatra.sf.ixsatra_android.modelo.DatosMisWeengosFinal;
import com.ixsatra.sf.ixsatra_android.modelo.DatosModelosFinal;
import com.ixsatra.sf.ixsatra_android.modelo.DatosUsuario;
import com.ixsatra.sf.ixsatra_android.modelo.Modelo;
import com.ixsatra.sf.ixsatra_android.vista.common.IxsatraDrawerBaseActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;

public class VistaMensajesEnviados extends IxsatraDrawerBaseActivity implements IVistaMensajesEnviados, View.OnClickListener, AdapterView.OnItemSelectedListener {

    @BindView(R.id.botonBuscarMisWeengos)
    Button botonBuscar;

    @BindView(R.id.botonMenuMisWeengos)
    Button botonMenu;

    @BindView(R.id.listaMisWeengos)
    ListView listaWeengos;

    @BindView(R.id.spinnerModelosMisWeengos)
    Spinner spinnerModelo;

    @BindView(R.id.textoBuscarMisWeengos)
    EditText textoBuscarPersona;


    /**
     * Model filter passed to the presenter: 0 for the "all" spinner entry, otherwise the id of the
     * chosen model. The search button reuses the last value.
     */
    private int idModelo = 0;
    /**
     * Null until the first non-empty list arrives. While it is null, setListaMisWeengos builds a
     * new adapter and attaches the row click listener; otherwise it reloads the existing adapter.
     */
    private AdaptadorListaMisMensajesEnviados adaptadorMisWeengos = null;
    /**
     * Spinner positions are offset by one from this list because the spinner's first entry is
     * "all".
     */
    private ArrayList<DatosModelosFinal> datosModelos;
    /**
     * Set true when the models list or the ixsatra list has entries, false when either comes back
     * empty; exposed through hayDatosCacheados().
     */
    private boolean hayDatosCacheados = false;

    /**
     * Created in onCreate before the first mostrarProceso call, so mostrarProceso and
     * eliminarProceso need onCreate to have run.
     */
    private ProgressDialog pDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The activity registers itself with the mediator before any presenter call below, and
        // those calls go through the same mediator.
        appMediador = AppMediador.getInstance();
        appMediador.setVistaMensajesEnviados(this);
        setContentView(R.layout.activity_vista_mensajes_enviados);
        // Binding has to follow setContentView because the annotated fields are looked up in that
        // layout.
        ButterKnife.bind(this);

        pDialog = new ProgressDialog(this);
        // The dialog stays up until a list or an empty-models result comes back and calls
        // eliminarProceso.
        this.mostrarProceso();

        appMediador.removePresentadorMarcas();
        appMediador.removePresentadorDetalleMensaje();

        spinnerModelo.setOnItemSelectedListener(this);
        botonBuscar.setOnClickListener(this);
        botonMenu.setOnClickListener(this);

        appMediador.getPresentadorMensajesEnviados().escucharMenuLateral();


        TextView tituloDetalleMiPerfil = (TextView) ButterKnife.findById(this, R.id.tituloDetalleMiPerfil);
        TextView textView2 = (TextView) ButterKnife.findById(this, R.id.textView2);
        TextView textView3 = (TextView) ButterKnife.findById(this, R.id.textView3);
        TextView textView = (TextView) ButterKnife.findById(this, R.id.textView);

        tituloDetalleMiPerfil.setTypeface(fuenteBold);
        textView3.setTypeface(fuenteBold);
        textView2.setTypeface(fuenteBold);
        textView.setTypeface(fuenteRegular);
        botonBuscar.setTypeface(fuenteRegular);
        textoBuscarPersona.setTypeface(fuenteRegular);

        // The spinner is filled only when models are already loaded. Setting its adapter normally
        // makes it report position 0, which runs onItemSelected with the unfiltered request.
        datosModelos = appMediador.getModelo().getListadoModelosFiltro();

        if (datosModelos.size() > 0) {
            this.setSpinnerModelos();
        }

        appMediador.getPresentadorMensajesEnviados().descargarWeengos();

    }

    @Override
    protected void onStart(){
        super.onStart();
        sendScreenHit("My Weengos");
    }

    @Override
    protected void onPause() {
        super.onPause();
        // With the adapter cleared, the next setListaMisWeengos call creates a new adapter and
        // attaches the click listener again.
        adaptadorMisWeengos = null;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // If the shared model is gone, it is rebuilt from the "ixsatra_pref" preferences written at
        // login.
        if( appMediador.getModelo() == null )
        {
            appMediador.setModelo(Modelo.getInstance());
            SharedPreferences sharedPref = getSharedPreferences(
                    "ixsatra_pref", Context.MODE_PRIVATE);

            appMediador.getModelo().setAccess_token(sharedPref.getString(AppMediador.TOKEN_LOGIN_ON,""));
            appMediador.getModelo().setRefresh_token(sharedPref.getString(AppMediador.REFRESH_TOKEN_LOGIN_ON,""));
            // The stored user id must be a numeric string. A missing key gives "", and
            // Integer.parseInt throws NumberFormatException on it.
            appMediador.getModelo().setIdUsuario(Integer.parseInt(sharedPref.getString(AppMediador.ID_USUARIO_ON,"")));
            appMediador.getModelo().setIdGCM(sharedPref.getString(AppMediador.ID_GCM,""));


            // Any missing user field falls back to "" or 0.
            DatosUsuario datos = new DatosUsuario(sharedPref.getString(AppMediador.NOMBRE_USUARIO_SAVED,""),
                    sharedPref.getString(AppMediador.APELLIDO1_USUARIO_SAVED,""),
                    sharedPref.getString(AppMediador.APELLIDO2_USUARIO_SAVED,""),
                    sharedPref.getString(AppMediador.EMPRESA_USUARIO_SAVED,""),
                    sharedPref.getString(AppMediador.IMAGEN_USUARIO_SAVED,""),
                    sharedPref.getInt(AppMediador.WEENGOS_USUARIO_SAVED,0),
                    sharedPref.getInt(AppMediador.POS_USUARIO_SAVED,0),
                    sharedPref.getInt(AppMediador.VENTAS_USUARIO_SAVED,0),
                    sharedPref.getInt(AppMediador.VARIACION_USUARIO_SAVED,0),
                    sharedPref.getString(AppMediador.EMAIL_USUARIO_SAVED,""),
                    sharedPref.getString(AppMediador.BIRTHDATE_USUARIO_SAVED,""),
                    sharedPref.getInt(AppMediador.BIRTHDATE_USUARIO_POINTS,0));

            appMediador.getModelo().setDatosUsuario( datos );
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.botonMenuMisWeengos:
                appMediador.getPresentadorMensajesEnviados().lanzarMenuLateral();
                break;
            case R.id.botonBuscarMisWeengos:
                this.mostrarProceso();
                // The keyboard is hidden through the window token of the focused view before the
                // filtered request is sent.
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                if (imm.isActive()) {
                    imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
                }
                // The search keeps the model filter last chosen in the spinner.
                appMediador.getPresentadorMensajesEnviados().mostrarWeengos( idModelo, textoBuscarPersona.getText().toString() );
                break;
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        this.mostrarProceso();
        // Position 0 is the "all" entry. Any other position maps to the model one index earlier:
        // position 3 uses datosModelos.get(2).
        if( position == 0 ) {
            idModelo = 0;
            appMediador.getPresentadorMensajesEnviados().mostrarWeengos( 0 , textoBuscarPersona.getText().toString());
        }
        else {
            idModelo = datosModelos.get(position-1).getId();
            appMediador.getPresentadorMensajesEnviados().mostrarWeengos( datosModelos.get(position-1).getId() , textoBuscarPersona.getText().toString());
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    @Override
    public void setListaMisWeengos(Object listaMisWeengos) {
        // The unchecked cast requires the caller to pass an ArrayList of DatosMisWeengosFinal.
        ArrayList<DatosMisWeengosFinal> datos = (ArrayList<DatosMisWeengosFinal>) listaMisWeengos;
        // An empty result clears the flag and shows alert 201 but leaves any existing adapter
        // untouched. The list is still repainted and the dialog dismissed below.
        if( datos.size() == 0 ) {
            hayDatosCacheados = false;
            mostrarAlerta(201);
        } else {
            hayDatosCacheados=true;
            if( adaptadorMisWeengos == null ) {
                // The comparator compares l2's id with l1's, which gives descending id order: ids
                // 3, 7, 5 become 7, 5, 3. The list passed in is sorted in place.
                Collections.sort((ArrayList<DatosMisWeengosFinal>) listaMisWeengos, new Comparator<DatosMisWeengosFinal>() {
                    @Override
                    public int compare(DatosMisWeengosFinal l1, DatosMisWeengosFinal l2) {
                        Integer b1 = l2.getId();
                        Integer b2 = l1.getId();
                        return b1.compareTo(b2);
                    }
                });
                adaptadorMisWeengos = new AdaptadorListaMisMensajesEnviados(AppMediador.getInstance().getApplicationContext(), (ArrayList<DatosMisWeengosFinal>) listaMisWeengos);
                listaWeengos.setAdapter(adaptadorMisWeengos);


                // The listener is attached only when an adapter is created, so reloads reuse it.
                listaWeengos.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                        try {
                            // The row position is looked up in the model's own list, so that list
                            // has to be in the same order as the rows shown.
                            DatosMisWeengosFinal datosWeeng = (DatosMisWeengosFinal) appMediador.getModelo().obtenerDetalleMensaje( position );
                            // The chosen id and row index go into static fields of AppMediador,
                            // where other code can read them.
                            AppMediador.idIxsatraList = datosWeeng.getId();
                            AppMediador.indexIxsatra = position;
                            appMediador.getPresentadorMensajesEnviados().mostrarDetallesIxsatra( datosWeeng.getId() );
                            DatosMisWeengosFinal datosIxsatra = (DatosMisWeengosFinal) appMediador.getModelo().obtenerDetalleMensajeForId(AppMediador.idIxsatraList);
                            String comentariosWeengos = datosIxsatra.getComentarios();
                            // The entry's comments string is parsed as a JSON array. Text that is
                            // not a valid array throws JSONException, which the catch below
                            // handles.
                            AppMediador.arrayComents = new JSONArray(comentariosWeengos);
                            Log.i(AppMediador.arrayComents.toString(), "onItemClick: ");


                            // Clearing the "true" flag locally and repainting refreshes the row
                            // straight away, and the presenter and model are then told the ixsatra
                            // was viewed.
                            if (datosIxsatra.getNewComments().equals("true")) {
                                datosIxsatra.setNewComments("false");
                                repintarLista();
                                listaWeengos.smoothScrollToPosition(position);
                                AppMediador.getInstance().getPresentadorDetalleMensaje().detailIxsatraChecked(datosIxsatra.getId());
                                AppMediador.getInstance().getModelo().updateIxsatraViewed(datosIxsatra.getId());

                            }

                        } catch ( Exception e ) {
                            // Any failure in the click, including parse errors, is only printed.
                            // The rest of the steps for that click are skipped.
                            e.printStackTrace();
                        }

                    }
                });


            } else {
                // A reload keeps the same descending id order before handing the list to the
                // existing adapter.
                Collections.sort(datos, new Comparator<DatosMisWeengosFinal>() {
                    @Override
                    public int compare(DatosMisWeengosFinal l1, DatosMisWeengosFinal l2) {
                        Integer b1 = l2.getId();
                        Integer b2 = l1.getId();
                        return b1.compareTo(b2);
                    }
                });
                adaptadorMisWeengos.recargarVista((ArrayList<DatosMisWeengosFinal>) datos);
            }
        }

        // Both the empty and the non-empty paths end here, so the dialog is always dismissed after
        // a list arrives.
        this.repintarLista();
        this.eliminarProceso();

    }

    @Override
    public void repintarLista() {
        // invalidateViews redraws the visible rows. The adapter is notified only when one exists,
        // which is after the first non-empty list.
        listaWeengos.invalidateViews();
        if (adaptadorMisWeengos != null) {
            adaptadorMisWeengos.notifyDataSetChanged();
        }
    }

    @Override
    public void setSpinnerModelos() {
        // The model list is read again, so this method can be called after models arrive later
        // than onCreate.
        datosModelos = appMediador.getModelo().getListadoModelosFiltro();
        if( datosModelos.size() > 0 ) {
            hayDatosCacheados = true;
            List<String> lista = new ArrayList<String>();
            // The "all" entry comes first, so spinner position n corresponds to datosModelos index
            // n-1.
            lista.add(appMediador.getApplicationContext().getString(R.string.texto_todos));
            for (int i = 0; i < datosModelos.size(); i++) {
                lista.add(datosModelos.get(i).getModelo());
            }
            ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, lista);
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spinnerModelo.setAdapter(adapter);
        } else {
            // With no models, the dialog is dismissed here because no list request follows, and
            // alert 201 is shown.
            this.eliminarProceso();
            hayDatosCacheados = false;
            mostrarAlerta(201);
        }

    }

    private void mostrarProceso() {
        // The show is skipped if the dialog is already up, so repeated calls from onCreate, the
        // spinner and the search button leave a single dialog.
        if (!pDialog.isShowing()) {
            pDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            pDialog.setMessage(AppMediador.getInstance().getResources().getText(R.string.texto_procesando));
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
    public boolean hayDatosCacheados() {
        return hayDatosCacheados;
    }

    @Override
    public void mostrarAlerta(int caso) {
        // Every alert sends a "Alert"/"Show" analytics event when a tracker is available.
        Tracker t = AppMediador.getInstance().getTracker();
        if( t!= null) {
            t.send(new HitBuilders.EventBuilder()
                    .setCategory("Alert")
                    .setAction("Show")
                    .build());
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // Cases 10 and 200 close the activity when OK is pressed, and case 201 closes only the
        // dialog. Any other value shows a dialog with no title or button.
        if (caso == 10) {
            builder.setTitle(R.string.texto_error_volley_no_responde);
            builder.setPositiveButton("OK",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog,int id) {
                            dialog.cancel();
                            finish();
                        }
                    });
        } else if (caso == 200) {
            builder.setTitle(R.string.titulo_alerta_sin_datos_cacheados);
            builder.setMessage(R.string.texto_alerta_sin_datos_cacheados);
            builder.setPositiveButton(R.string.ok_alerta_sin_datos_cacheados,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                            finish();
                        }
                    });
        } else if (caso == 201) {
            builder.setTitle(R.string.titulo_alerta_mis_weengos);
            builder.setMessage(R.string.texto_alerta_sin_datos_cacheados);
            builder.setPositiveButton(R.string.ok_alerta_sin_datos_cacheados,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    });
        }

        // With cancelling disabled, only the positive button can close the dialog.
        builder.setCancelable(false);
        builder.create();
        builder.show();
    }

    @Override
    public void destruirVista(){
        this.finish();
    }

    /**
     * These accessors expose the drawer list and layout fields inherited from the base activity
     * through the view interface.
     */
    @Override
    public ListView getListaMenuLateral() {
        return this.listaMenuLateral;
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
        // Only the login flag and both tokens are reset. The user id and profile keys that
        // onResume reads stay stored, and apply writes them in the background.
        SharedPreferences sharedPref = getSharedPreferences(
                "ixsatra_pref",Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();

        editor.putBoolean(AppMediador.AVISO_LOGIN_ON, false);
        editor.putString(AppMediador.TOKEN_LOGIN_ON,"");
        editor.putString(AppMediador.REFRESH_TOKEN_LOGIN_ON,"");

        editor.apply();
    }

}
