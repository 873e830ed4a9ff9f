/*
 * Android screen where a user enters a customer's contact details for a chosen car brand and
 * dealership, then sends them through the presenter that AppMediador supplies. onCreate copies the
 * brand, model and image addresses that AppMediador holds in static fields. onStart fills the
 * dealership spinner, loads the logo and product images and wires the side menu. The send button
 * checks phone prefixes and then hands off to tratarEnviar with a timestamp. The presenter calls
 * back through the IVistaEnvioDatosCliente methods to read fields, show progress, show numbered
 * alerts or close the screen, while session tokens are restored from and saved to the
 * "ixsatra_pref" preferences.
 */
package com.ixsatra.sf.ixsatra_android.vista;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ToggleButton;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.ixsatra.sf.ixsatra_android.AppMediador;
import com.ixsatra.sf.ixsatra_android.R;
import com.ixsatra.sf.ixsatra_android.modelo.DatosConcesionario;
import com.ixsatra.sf.ixsatra_android.modelo.DatosUsuario;
import com.ixsatra.sf.ixsatra_android.modelo.Modelo;
import com.ixsatra.sf.ixsatra_android.utils.DialogButton;
import com.ixsatra.sf.ixsatra_android.utils.DialogFactory;
import com.ixsatra.sf.ixsatra_android.utils.Utils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * The activity is its own send-button click listener and its own dealership spinner listener, so
 * onClick and onItemSelected below receive those events.
 */
public class VistaEnvioDatosCliente extends Activity implements IVistaEnvioDatosCliente, View.OnClickListener, AdapterView.OnItemSelectedListener {
    private AppMediador appMediador;
    private ToggleButton cbAutoritation;
    /**
     * ButterKnife fills these annotated view fields during ButterKnife.bind in onCreate, so they
     * stay null until then.
     */
    @BindView(R.id.spinnerConcesionarioDeseadoEnviarDatos)
    Spinner concesionarios;
    @BindView(R.id.nombreApellidosEnviarDatos)
    EditText nombreApellidos;
    @BindView(R.id.telefonoMovilEnviarDatos)
    EditText movil;
    @BindView(R.id.telefonoFijoEnviarDatos)
    EditText fijo;
    @BindView(R.id.correoElectronicoEnviarDatos)
    EditText correo;
    @BindView(R.id.comentarios)
    EditText comentarios;
    @BindView(R.id.ladaFijoEnviarDatos)
    EditText etPrefixPhone;
    @BindView(R.id.ladaMovilEnviarDatos)
    EditText etPrefixMobilePhone;
    @BindView(R.id.comentarioIxsatra)
    EditText comentario;
    @BindView(R.id.textoCocheEnviarDatosCliente)
    TextView textoCoche;
    @BindView(R.id.botonEnviarDatosCliente)
    Button botonEnviar;
    @BindView(R.id.imagenCocheEnviarDatos)
    ImageView coche;
    @BindView(R.id.imagenLogoCocheEnviarDatos)
    ImageView logo;
    @BindView(R.id.menuLateralNuevoIxsatra)
    ListView listaMenuLateral;
    @BindView(R.id.drawer_layout_nuevo_ixsatra)
    DrawerLayout listaMenuLateralLayout;
    @BindView(R.id.textView)
    TextView textView;
    @BindView(R.id.textView4)
    TextView textView4;
    @BindView(R.id.textView5)
    TextView textView5;
    @BindView(R.id.textView7)
    TextView textView7;
    @BindView(R.id.textView9)
    TextView textView9;
    @BindView(R.id.textView11)
    TextView textView11;
    @BindView(R.id.textView41)
    TextView textView41;
    @BindView(R.id.tituloDetalleMiPerfil)
    TextView tituloDetalleMiPerfil;
    /**
     * Holds the most recent dialog made by mostrarProgreso, and eliminarProgreso dismisses only
     * that one.
     */
    private ProgressDialog barra;
    /**
     * The values from here to nombreMarca are copied once in onCreate from AppMediador statics, so
     * later changes to those statics do not reach an open screen.
     */
    private int idModelo;
    /**
     * Stays 0 until onItemSelected sets it from the spinner position.
     */
    private int idConcesionario;
    private String urlLogo;
    private String urlFotoProducto;
    private int idMarca;
    private String nombreMarca;
    /**
     * Parallel to the spinner's string list: position i in the spinner is concesionarios1.get(i),
     * which is how onItemSelected turns a position into a dealership id.
     */
    private ArrayList<DatosConcesionario> concesionarios1;
    /**
     * Created when the instance is built, through the application context, so both typefaces are
     * ready before onCreate runs.
     */
    private Typeface fuenteRegular = Typeface.createFromAsset(AppMediador.getInstance().getApplicationContext().getAssets(), AppMediador.FUENTE_REGULAR);
    private Typeface fuenteBold = Typeface.createFromAsset(AppMediador.getInstance().getApplicationContext().getAssets(), AppMediador.FUENTE_BOLD);
    private AdaptadorMenuLateral adaptador;
    private String[] textosMenu;
    private TypedArray iconosMenu;
    private Button botonMenu;
    /**
     * Timestamp of the last send attempt, reused by the retry actions in mostrarAlerta case 11 and
     * mostrarAlertaCacheo so a retry sends the same time.
     */
    private String fechaEnviado = "";
    /**
     * Set when the user picks a share action, and read in onResume so the waiting dialog appears
     * once the user comes back from the other app.
     */
    private boolean leftForSharing = false;
    /**
     * Once eliminarTokens sets this, onPause stops writing tokens back, so the cleared values are
     * not overwritten by those still held in Modelo.
     */
    private boolean tokensEliminados = false;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vista_envio_datos_cliente);
        appMediador = AppMediador.getInstance();
        // Registers this screen with the mediator, so the presenter and showLopdWaitingDialog can
        // reach it through getVistaEnvioDatosCliente.
        appMediador.setVistaEnvioDatosCliente(this);
        idModelo = AppMediador.idModeloW;
        urlLogo = AppMediador.urlLogoW;
        urlFotoProducto = AppMediador.urlFotoProductoW;
        idMarca = AppMediador.idMarcaW;
        nombreMarca = AppMediador.nombreMarcaW;
        // Must run after setContentView, because it looks up the bound views in the layout just
        // inflated.
        ButterKnife.bind(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Lets the presenter handle preferences before the views are styled and filled.
        appMediador.getPresentadorEnvioDatosCliente().tratarPreferencias();
        SharedPreferences sharedPref = this.getSharedPreferences("ixsatra_pref", Context.MODE_PRIVATE);
        sharedPref.getString(AppMediador.SHOW_CHECKBOX_IXSATRA, "false");
        // A missing Modelo means the shared model has not been set, so a new one is rebuilt from
        // the values saved in preferences, with "" or 0 for any key not stored.
        if (appMediador.getModelo() == null) {
            appMediador.setModelo(Modelo.getInstance());
            appMediador.getModelo().setAccess_token(
                    sharedPref.getString(AppMediador.TOKEN_LOGIN_ON, ""));
            appMediador.getModelo().setRefresh_token(
                    sharedPref.getString(AppMediador.REFRESH_TOKEN_LOGIN_ON, ""));
            appMediador.getModelo().setIdUsuario(
                    Integer.parseInt(sharedPref.getString(AppMediador.ID_USUARIO_ON, "")));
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
        // The model-details presenter is released here; the details view itself is still closed
        // later by showLopdWaitingDialog.
        appMediador.removePresentadorDetallesModelo();
        tituloDetalleMiPerfil.setTypeface(fuenteBold);
        textView.setTypeface(fuenteBold);
        textView4.setTypeface(fuenteRegular);
        textView5.setTypeface(fuenteRegular);
        textView7.setTypeface(fuenteRegular);
        textView9.setTypeface(fuenteRegular);
        textView11.setTypeface(fuenteRegular);
        textView41.setTypeface(fuenteRegular);
        nombreApellidos.setTypeface(fuenteRegular);
        movil.setTypeface(fuenteRegular);
        comentario.setTypeface(fuenteRegular);
        fijo.setTypeface(fuenteRegular);
        correo.setTypeface(fuenteRegular);
        textoCoche.setTypeface(fuenteRegular);
        etPrefixMobilePhone.setTypeface(fuenteRegular);
        etPrefixPhone.setTypeface(fuenteRegular);
        // The listener is set before the adapter, so the spinner's first selection also reaches
        // onItemSelected and sets idConcesionario.
        concesionarios.setOnItemSelectedListener(this);
        // Fetches the dealerships for the brand taken from AppMediador; the cast assumes the model
        // returns an ArrayList.
        concesionarios1 = (ArrayList<DatosConcesionario>) appMediador.getModelo().getPuntosDeVentaBD(idMarca);
        List<String> lista = new ArrayList<String>();
        // The names are added in the same order as concesionarios1, keeping spinner positions and
        // list indices aligned.
        for (int i = 0; i < concesionarios1.size(); i++) {
            lista.add(concesionarios1.get(i).getNombreConcesionario());
        }
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item, lista);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        concesionarios.setAdapter(adapter);
        ImageLoader imageLoader = AppMediador.getInstance().getImageLoader();
        // The cache key is the last path segment of the address: for "a/b/logo.png" it is
        // "logo.png". With no slash, lastIndexOf gives -1 and +1 gives 0, so the whole string is
        // the key.
        final String identificadorFotoBD = urlLogo.substring(urlLogo.lastIndexOf("/") + 1);
        // Network load only on a cache miss. A hit is shown at once, and a loaded bitmap is stored
        // under the same key for later visits.
        if (LruBitmapCache.getInstance().getBitmap(identificadorFotoBD) == null) {
            imageLoader.get(urlLogo, new ImageLoader.ImageListener() {
                @Override
                public void onErrorResponse(VolleyError error) {

                }

                @Override
                public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                    // The response's bitmap is stored and shown as it is, including when the
                    // listener is called before the image has loaded.
                    if (response != null) {
                        Bitmap bitmap = response.getBitmap();
                        LruBitmapCache.getInstance().putBitmap(identificadorFotoBD, bitmap);
                        logo.setImageBitmap(bitmap);
                    }
                }
            });
        } else {
            Bitmap bitmap = LruBitmapCache.getInstance().getBitmap(identificadorFotoBD);
            logo.setImageBitmap(bitmap);
        }
        // Same cache-then-load steps as the logo, keyed by the product image's last path segment
        // and shown in the car image view.
        final String identificadorFotoBD1 = urlFotoProducto.substring(urlFotoProducto.lastIndexOf("/") + 1);
        if (LruBitmapCache.getInstance().getBitmap(identificadorFotoBD1) == null) {
            imageLoader.get(urlFotoProducto, new ImageLoader.ImageListener() {
                @Override
                public void onErrorResponse(VolleyError error) {

                }

                @Override
                public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                    if (response != null) {
                        Bitmap bitmap = response.getBitmap();
                        LruBitmapCache.getInstance().putBitmap(identificadorFotoBD1, bitmap);
                        coche.setImageBitmap(bitmap);
                    }
                }
            });
        } else {
            Bitmap bitmap = LruBitmapCache.getInstance().getBitmap(identificadorFotoBD1);
            coche.setImageBitmap(bitmap);
        }
        //Menu lateral
        textosMenu = getResources().getStringArray(R.array.textos_menu_lateral);
        // The icons come from a TypedArray, and the side-menu adapter takes it together with the
        // menu texts.
        iconosMenu = getResources().obtainTypedArray(R.array.iconos_menu_lateral);
        String userName = appMediador.getUserNameDemoOReal();
        adaptador = new AdaptadorMenuLateral(this, textosMenu, iconosMenu,
                (DatosUsuario) appMediador.getModelo().obtenerDatosUsuario(userName));
        listaMenuLateralLayout.closeDrawers();
        listaMenuLateral.setAdapter(adaptador);
        // The presenter wires the side menu after the adapter is set; it reads the list and drawer
        // through the getters below.
        appMediador.getPresentadorEnvioDatosCliente().escucharMenuLateral();

        botonEnviar.setOnClickListener(this);
        // Starts as the brand name; setMarcaModelo can later replace it with a brand and model
        // text.
        textoCoche.setText(nombreMarca);
        Tracker t = appMediador.getTracker();
        //set screen name
        if (t != null) {
            t.setScreenName("Ixsatra");
            // send a screen view
            t.send(new HitBuilders.AppViewBuilder().build());
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // After eliminarTokens, pausing must not save the session again.
        if (tokensEliminados) {
            return;
        }
        SharedPreferences sharedPref = getSharedPreferences("ixsatra_pref", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        // Saves the login flag, tokens, user id and the stored ID_GCM value so onStart or onResume
        // can rebuild Modelo if it is missing.
        editor.putBoolean(AppMediador.AVISO_LOGIN_ON, true);
        editor.putString(AppMediador.TOKEN_LOGIN_ON, appMediador.getModelo().getAccess_token());
        editor.putString(AppMediador.REFRESH_TOKEN_LOGIN_ON, appMediador.getModelo().getRefresh_token());
        editor.putString(AppMediador.ID_USUARIO_ON, Integer.toString(appMediador.getModelo().getIdUsuario()));
        editor.putString(AppMediador.ID_GCM, appMediador.getModelo().getIdGCM());
        editor.apply();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Same restore from preferences as onStart, so a Modelo that has gone missing is rebuilt
        // on return to this screen.
        if (appMediador.getModelo() == null) {
            appMediador.setModelo(Modelo.getInstance());
            SharedPreferences sharedPref = getSharedPreferences(
                    "ixsatra_pref", Context.MODE_PRIVATE);
            appMediador.getModelo().setAccess_token(
                    sharedPref.getString(AppMediador.TOKEN_LOGIN_ON, ""));
            appMediador.getModelo().setRefresh_token(
                    sharedPref.getString(AppMediador.REFRESH_TOKEN_LOGIN_ON, ""));
            appMediador.getModelo().setIdUsuario(
                    Integer.parseInt(sharedPref.getString(AppMediador.ID_USUARIO_ON, "")));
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

        // The flag is cleared before showing the dialog, so it appears once for each trip out to
        // share, not on every later resume.
        if (leftForSharing) {
            leftForSharing = false;
            showLopdWaitingDialog();
        }
    }

    @Override
    public void setMarcaModelo(String marcaModelo) {
        textoCoche.setText(marcaModelo);
    }

    @Override
    public Object getImagenCoche() {
        return coche;
    }

    @Override
    public String getNombreApellidos() {
        return nombreApellidos.getText().toString();
    }

    @Override
    public String getMovil() {
        return movil.getText().toString();
    }

    @Override
    public String getFijo() {
        return fijo.getText().toString();
    }

    @Override
    public String getLadaMovil() {
        return etPrefixMobilePhone.getText().toString();
    }

    @Override
    public String getLadaFijo() {
        return etPrefixPhone.getText().toString();
    }

    @Override
    public String getCorreo() {
        return correo.getText().toString();
    }

    @Override
    public int getIdModelo() {
        return idModelo;
    }

    /**
     * Reflects the latest spinner choice and is 0 if no selection has been reported yet.
     */
    @Override
    public int getIdConcesionario() {
        return idConcesionario;
    }

    /**
     * Reads the comentarioIxsatra field, while getComentarios below reads the separate comentarios
     * field.
     */
    @Override
    public String getComentario() {
        return comentario.getText().toString();
    }

    @Override
    public String getComentarios() {
        return comentarios.getText().toString();
    }

    @Override
    //1 campos vacios
    //2 email incorrecto
    public void mostrarAlerta(int caso) {
        // Each alert, of any code, is logged as an Alert/Show event when a tracker exists.
        Tracker t = AppMediador.getInstance().getTracker();
        if (t != null) {
            t.send(new HitBuilders.EventBuilder()
                    .setCategory("Alert")
                    .setAction("Show")
                    .build());
        }

        // Re-enables the button that onClick disables before sending, so after any alert the user
        // can try again. A code not listed below shows no dialog and only does this and the
        // tracking.
        botonEnviar.setEnabled(true);

        switch (caso) {
            case 1:
                DialogFactory.createSimpleOkErrorDialog(this,
                        getString(R.string.alerta_titulo_enviar_datos_campos_vacios),
                        null).show();
                break;
            case 2:
                DialogFactory.createSimpleOkErrorDialog(this,
                        getString(R.string.alerta_titulo_enviar_datos_correo_mal),
                        null).show();
                break;
            case 3:
                // Without an identifier there is no activation link to share
                if (AppMediador.identifier.equals("null")) {
                    DialogFactory.createDialogWithActions(this,
                            getString(R.string.texto_completo_volley),
                            null,
                            new DialogButton[]{
                                    new DialogButton(DialogButton.Button.POSITIVE,
                                            R.string.dialog_action_ok,
                                            new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialogInterface, int i) {
                                                    showLopdWaitingDialog();
                                                }
                                            })
                            }).show();
                    break;
                }
                DialogButton dialogButton;
                // The extra dialog button depends on whether a particular messaging app is
                // installed: if so it shares straight to that app, otherwise through any app that
                // accepts plain text.
                if (Utils.isPackageInstalled("com.whatsapp", getPackageManager())) {
                    dialogButton = new DialogButton(DialogButton.Button.NEUTRAL,
                            R.string.dialog_send_whatsapp,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    // Each share choice sets leftForSharing before starting the
                                    // other app, so onResume shows the waiting dialog on return.
                                    leftForSharing = true;
                                    onClickWhatsApp();
                                }
                            });
                } else {
                    dialogButton = new DialogButton(DialogButton.Button.NEUTRAL,
                            R.string.dialog_send_others,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    leftForSharing = true;
                                    onClickOthers();
                                }
                            });
                }
                DialogFactory.createDialogWithActions(this,
                        R.string.app_name,
                        R.string.texto_completo_contacto,
                        new DialogButton[]{
                                dialogButton,
                                new DialogButton(DialogButton.Button.POSITIVE,
                                        R.string.dialog_send_sms,
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialogInterface, int i) {
                                                leftForSharing = true;
                                                sendSMS();
                                            }
                                        }),
                                new DialogButton(DialogButton.Button.NEGATIVE,
                                        R.string.texto_cancelar,
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialogInterface, int i) {
                                                // Cancel skips sharing and goes straight to the
                                                // waiting dialog, which closes this screen and the
                                                // details screen.
                                                showLopdWaitingDialog();
                                            }
                                        })
                        }).show();
                break;
            case 4:
                DialogFactory.createSimpleOkErrorDialog(this,
                        getString(R.string.texto_error_volley),
                        null).show();
                break;
            case 10:
                DialogFactory.createDialogWithActions(this,
                        getString(R.string.texto_error_volley_no_responde),
                        null,
                        new DialogButton[]{
                                new DialogButton(DialogButton.Button.POSITIVE,
                                        R.string.dialog_action_ok,
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialogInterface, int i) {
                                                // Code 10 closes the screen when the user confirms,
                                                // instead of leaving the form open.
                                                finish();
                                            }
                                        })
                        }).show();
                break;
            case 11:
                DialogFactory.createDialogWithActions(this,
                        R.string.titulo_alerta_cacheo_ixsatra,
                        R.string.mensaje_alerta_cacheo_ixsatra,
                        new DialogButton[]{
                                new DialogButton(DialogButton.Button.POSITIVE,
                                        R.string.reintentar_alerta_cacheo_ixsatra,
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialogInterface, int i) {
                                                // Retry resends with the stored fechaEnviado, so the
                                                // retry carries the first attempt's timestamp.
                                                appMediador.getPresentadorEnvioDatosCliente().tratarEnviar(fechaEnviado);
                                            }
                                        }),
                                new DialogButton(DialogButton.Button.NEGATIVE,
                                        R.string.cachear_alerta_cacheo_ixsatra,
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialogInterface, int i) {
                                                // The other choice asks the presenter to keep the
                                                // submission to send later.
                                                appMediador.getPresentadorEnvioDatosCliente().tratarCachearIxsatra();
                                            }
                                        })
                        }).show();
                break;
            case 12:
                // Codes 12 and 13 come from onClick's prefix checks for the mobile and home
                // numbers; 14 shares their title with a checkbox-confirm text.
                DialogFactory.createSimpleOkErrorDialog(this,
                        R.string.alert_invalid_prefix_title,
                        R.string.alert_invalid_prefix_text).show();
                break;
            case 13:
                DialogFactory.createSimpleOkErrorDialog(this,
                        R.string.alert_invalid_prefix_title,
                        R.string.alert_invalid_prefix_home_text).show();
                break;
            case 14:
                DialogFactory.createSimpleOkErrorDialog(this,
                        R.string.alert_invalid_prefix_title,
                        R.string.alert_checkbox_client_confirm_text).show();
                break;
        }
    }

    @Override
    public void mostrarAlertaCacheo() {
        // Offers the same retry and keep-for-later choices as alert code 11, as a plain list.
        final CharSequence[] items = {AppMediador.getInstance().getResources().getString(R.string.reintentar_alerta_cacheo_ixsatra),
                AppMediador.getInstance().getResources().getString(R.string.cachear_alerta_cacheo_ixsatra)};

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(AppMediador.getInstance().getResources().getString(R.string.mensaje_alerta_cacheo_ixsatra));
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {
                // The tapped item is identified by comparing its text with the resource strings,
                // so both labels must be different.
                if (items[item].equals(AppMediador.getInstance().getResources().getString(R.string.reintentar_alerta_cacheo_ixsatra))) {
                    appMediador.getPresentadorEnvioDatosCliente().tratarEnviar(fechaEnviado);
                } else if (items[item].equals(AppMediador.getInstance().getResources().getString(R.string.cachear_alerta_cacheo_ixsatra))) {
                    appMediador.getPresentadorEnvioDatosCliente().tratarCachearIxsatra();
                }
            }
        });
        // Not cancelable, so the dialog only closes when the user picks one of the two actions.
        builder.setCancelable(false);
        builder.show();
    }

    @Override
    public void onClick(final View v) {
        switch (v.getId()) {
            case R.id.botonEnviarDatosCliente:
                String prefix = etPrefixMobilePhone.getText().toString();
                // The mobile prefix is always checked; a failure stops the send with alert 12 and
                // leaves the button enabled.
                if (!appMediador.checkPhonePrefix(prefix)) {
                    mostrarAlerta(12);// Invalid MOBILE phone prefix
                    break;
                }
                // Reads the home number itself through the mediator's view; its prefix is checked
                // only when a home number was typed, so an empty home number skips check 13.
                String prefix1 = appMediador.getVistaEnvioDatosCliente().getFijo();
                if (prefix1.length() > 0) {
                    String prefixHome = etPrefixPhone.getText().toString();
                    if (!appMediador.checkPhonePrefix(prefixHome)) {
                        mostrarAlerta(13); // Invalid HOME phone prefix
                        break;
                    }
                }
                // Disabled to stop repeat taps during the send; mostrarAlerta turns it back on.
                botonEnviar.setEnabled(false);

                // The pattern gives a four-digit year, month and day separated by slashes, then
                // 24-hour time, using the device's default time zone.
                SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
                Calendar c = Calendar.getInstance();
                fechaEnviado = sdf1.format(c.getTime());

                appMediador.getPresentadorEnvioDatosCliente().tratarEnviar(fechaEnviado);
                break;
        }
    }

    @Override
    public void onItemSelected(final AdapterView<?> parent, final View view, final int position, final long id) {
        // Turns the spinner position into the dealership id through the parallel list built in
        // onStart.
        idConcesionario = concesionarios1.get(position).getIdConcesionario();
    }

    @Override
    public void onNothingSelected(final AdapterView<?> parent) {

    }

    @Override
    public void mostrarProgreso(CharSequence mensaje) {
        // Makes a new dialog on each call and replaces barra, so a second call before
        // eliminarProgreso leaves the first dialog out of reach.
        barra = new ProgressDialog(this);
        barra.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        barra.setIndeterminate(true);
        barra.setMessage(mensaje);
        // Not cancelable, so only eliminarProgreso removes it.
        barra.setCancelable(false);
        barra.show();
    }

    @Override
    public void eliminarProgreso() {
        barra.dismiss();
    }

    @Override
    public void destruirVista() {
        this.finish();
    }

    @Override
    public ListView getListaMenuLateral() {
        return listaMenuLateral;
    }

    @Override
    public void setListaMenuLateral(ListView listaMenuLateral) {
        // Replaces the reference the getter returns, without changing the layout.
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
    public String getMobilePhonePrefix() {
        return etPrefixMobilePhone.getText().toString();
    }

    @Override
    public String getPhonePrefix() {
        return etPrefixPhone.getText().toString();
    }

    @Override
    public void eliminarTokens() {
        // The flag is set first, so a pause that follows cannot write the old tokens back.
        tokensEliminados = true;
        SharedPreferences sharedPref = this.getSharedPreferences(
                "ixsatra_pref", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        // Clears the login flag and both tokens; the user id and the stored ID_GCM value are left
        // in preferences.
        editor.putBoolean(AppMediador.AVISO_LOGIN_ON, false);
        editor.putString(AppMediador.TOKEN_LOGIN_ON, "");
        editor.putString(AppMediador.REFRESH_TOKEN_LOGIN_ON, "");
        editor.apply();
    }

    @Override
    public void onBackPressed() {
        // The flag is set on every back press, including one that only closes the drawer.
        AppMediador.fromWeen = true;
        // An open drawer takes the back press, so the screen stays.
        if (listaMenuLateralLayout.isDrawerOpen(GravityCompat.START)) {
            listaMenuLateralLayout.closeDrawers();
        } else {
            super.onBackPressed();
            this.finish();
        }
    }

    private void showLopdWaitingDialog() {
        DialogFactory.createDialogWithActions(this,
                getString(R.string.weengear_lopd_waiting),
                null,
                new DialogButton[]{
                        new DialogButton(DialogButton.Button.POSITIVE, R.string.dialog_action_ok,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(
                                            DialogInterface dialogInterface, int i) {
                                        // OK closes the model-details screen and then this one,
                                        // both reached through the mediator, so the user leaves
                                        // the whole flow.
                                        appMediador.getVistaDetallesModelo().destruirVista();
                                        appMediador.getVistaEnvioDatosCliente().destruirVista();
                                    }
                                })}).show();

    }

    private void sendSMS() {
        // The recipient is the number held in AppMediador.movil, and the smsto scheme opens a
        // messaging app with that number already filled in.
        Uri uri = Uri.parse("smsto:" + AppMediador.movil);
        Intent it = new Intent(Intent.ACTION_SENDTO, uri);
        // The message text comes from a formatted string resource, filled with a base activation
        // address and AppMediador.identifier.
        it.putExtra("sms_body", getString(R.string.weengear_lopd_msg,
                "http://manager.dealer-app.example/activate/", AppMediador.identifier));
        startActivity(it);
    }

    private void onClickWhatsApp() {
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.putExtra(Intent.EXTRA_TEXT,
                getString(R.string.weengear_lopd_msg,
                        "http://manager.dealer-app.example/activate/", AppMediador.identifier));
        sendIntent.setType("text/plain");
        // Limits the share to one package; that package being installed is checked in
        // mostrarAlerta before this is offered.
        sendIntent.setPackage("com.whatsapp");
        startActivity(sendIntent);
    }

    private void onClickOthers() {
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.putExtra(Intent.EXTRA_TEXT,
                getString(R.string.weengear_lopd_msg,
                        "http://manager.dealer-app.example/activate/", AppMediador.identifier));
        sendIntent.setType("text/plain");
        // No target package is set, so the system resolves which app handles the plain-text share.
        startActivity(sendIntent);
    }


}
