/*
 * The login screen activity. It applies the saved interface language, then fills the user and
 * business-group fields from the "ixsatra_pref" preferences file and, when the always-logged-in
 * flag is set, starts a login at once. Button clicks go to the presenter held by the AppMediador
 * singleton, or open the remember-password fragment, or start the demo flow. The presenter side
 * reads the typed values through the getters and reports back through mostrarAlerta,
 * mostrarProgreso, eliminarProgreso and destruirVista. Preferences and AppMediador are the state
 * shared with the rest of the app.
 */
package com.ixsatra.sf.ixsatra_android.vista;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.ixsatra.sf.ixsatra_android.AppMediador;
import com.ixsatra.sf.ixsatra_android.R;
import com.ixsatra.sf.ixsatra_android.modelo.Modelo;
import com.ixsatra.sf.ixsatra_android.vista.fragments.RememberPasswordFragment;

import java.util.Locale;

/**
 * One instance is the click listener for all four buttons, and onClick tells them apart by view
 * id.
 */
public class VistaUsuarioNoRegistrado extends AppCompatActivity implements IVistaUsuarioNoRegistrado, View.OnClickListener {

    private EditText user;
    private EditText password;
    private EditText grupoEmpresarial;

    private AppMediador appMediador ;

    private Button boton_entrar;
    private Button boton_solicitar_acceso;
    private Button buttonRememberPassword;
    private Button boton_demo;
    private TextView tv1;
    private TextView tv2 ;

    /**
     * Each mostrarProgreso call replaces this reference, so eliminarProgreso dismisses only the
     * most recently shown dialog.
     */
    private ProgressDialog barra;

    // variables relacionadas con fragmentos
    private View containerLayout;

    /**
     * Field initializers run when the activity is constructed, before onCreate, so
     * AppMediador.getInstance() must already return an instance with an application context. Each
     * activity instance loads its three typefaces from assets again.
     */
    private Typeface fuenteRegular = Typeface.createFromAsset(AppMediador.getInstance().
            getApplicationContext().getAssets(), AppMediador.FUENTE_REGULAR);

    private Typeface fuenteSemiBold = Typeface.createFromAsset(AppMediador.getInstance().
            getApplicationContext().getAssets(), AppMediador.FUENTE_SEMIBOLD);
    private Typeface fuenteBold = Typeface.createFromAsset(AppMediador.getInstance().
            getApplicationContext().getAssets(), AppMediador.FUENTE_BOLD);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The locale is applied before setContentView so that the strings in the inflated layout
        // resolve in the chosen language.
        tratarPreferencias();

        appMediador = AppMediador.getInstance();
        // Registering here is what lets getVistaUsuarioNoRegistrado return this activity as the
        // launching activity in the demo branch of onClick.
        appMediador.setVistaUsuarioNoRegistrado(this);

        setContentView(R.layout.activity_vista_usuario_no_registrado);

        user = (EditText) findViewById(R.id.textoUserNoRegistrado);
        password = (EditText) findViewById(R.id.textoPasswordNoRegistrado);
        grupoEmpresarial = (EditText) findViewById(R.id.editTextGrupoEmpresarialLogin);

        // Only the user and the group are restored, and the password is not. Both default to an
        // empty string, so the fields start blank on first launch.
        SharedPreferences sharedPreferences = AppMediador.getInstance().getSharedPreferences("ixsatra_pref", Context.MODE_PRIVATE);
        user.setText(sharedPreferences.getString(AppMediador.USUARIO_IXSATRA, ""));
        grupoEmpresarial.setText(sharedPreferences.getString(AppMediador.GRUPO_IXSATRA, ""));

        //logear automáticamente
        SharedPreferences sharedLogin = getSharedPreferences("ixsatra_pref", Context.MODE_PRIVATE);
        // tratarEntrar is called after the user and group fields are filled but before the
        // listeners and typefaces below are set, and while the password field is still empty.
        if (sharedLogin.getBoolean(AppMediador.SIEMPRE_LOGEADO, false)){
            appMediador.getPresentadorUsuarioNoRegistrado().tratarEntrar();
        }

        boton_entrar = (Button) findViewById(R.id.botonEntrar);
        boton_entrar.setOnClickListener(this);

        boton_solicitar_acceso = (Button) findViewById(R.id.botonSolicitarAcceso);
        boton_solicitar_acceso.setOnClickListener(this);

        boton_demo = (Button) findViewById(R.id.buttonDemo);
        boton_demo.setOnClickListener(this);

        buttonRememberPassword = (Button) findViewById(R.id.buttonRememberPassword);
        buttonRememberPassword.setOnClickListener(this);

        tv1 = (TextView) findViewById(R.id.imageView);
        tv2 = (TextView) findViewById(R.id.textLoginNoRegistrado2);

        user.setTypeface(fuenteRegular);
        password.setTypeface(fuenteRegular);
        grupoEmpresarial.setTypeface(fuenteRegular);
        boton_entrar.setTypeface(fuenteBold);
        boton_solicitar_acceso.setTypeface(fuenteSemiBold);
        buttonRememberPassword.setTypeface(fuenteSemiBold);
        boton_demo.setTypeface(fuenteSemiBold);
        tv1.setTypeface(fuenteBold);
        tv2.setTypeface(fuenteRegular);

        containerLayout = findViewById(R.id.containerLayout);

        // fix para 5.0
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            // setStateListAnimator exists only from API 21, which is why it sits inside the
            // version check. Passing null removes the buttons' default state-change animation.
            boton_entrar.setStateListAnimator(null);
            boton_solicitar_acceso.setStateListAnimator(null);
            buttonRememberPassword.setStateListAnimator(null);
            boton_demo.setStateListAnimator(null);
        }


    }

    @Override
    protected void onStart() {
        super.onStart();
        // Each time the login screen becomes visible, for example when returning to it, the
        // presenters of the other screens are dropped from the mediator.
        appMediador.removePresentadorCreandoNuevoEnCirculo();
        appMediador.removePresentadorDetalleCampana();
        appMediador.removePresentadorDetalleMensaje();
        appMediador.removePresentadorDetalleMiPerfil();
        appMediador.removePresentadorDetallesModelo();
        appMediador.removePresentadorDetallePersonaMiCirculo();
        appMediador.removePresentadorEnvioDatosCliente();
        appMediador.removePresentadorEstadisticasPersonaGDA();
        appMediador.removePresentadorMarcas();
        appMediador.removePresentadorMensajesEnviados();
        appMediador.removePresentadorModelosMarca();
        appMediador.removePresentadorPersonasMiCirculo();
        appMediador.removePresentadorRankingGDA();
        appMediador.removePresentadorRankingMiCirculo();
        appMediador.removePresentadorSolicitarAcceso();
        // A model is created only when the mediator has none. The access token, refresh token and
        // GCM id are then reloaded from preferences and become empty strings if they were never
        // saved.
        if(appMediador.estaModelo() == false){
            appMediador.setModelo(Modelo.getInstance());
            SharedPreferences sharedPref = getSharedPreferences("ixsatra_pref", MODE_PRIVATE);
            appMediador.getModelo().setAccess_token(sharedPref.getString(AppMediador.TOKEN_LOGIN_ON, ""));
            appMediador.getModelo().setRefresh_token(sharedPref.getString(AppMediador.REFRESH_TOKEN_LOGIN_ON, ""));
            appMediador.getModelo().setIdGCM(sharedPref.getString(AppMediador.ID_GCM, ""));
        }
        // tracking analytics
        Tracker t = appMediador.getTracker();
        // Without a tracker no screen-view hit is sent, and the screen still works.
        if (t != null) {
            t.setScreenName("Login");
            t.send(new HitBuilders.AppViewBuilder().build());
        }
    }

    @Override
    public void onBackPressed() {
        // Back first pops any fragment on the back stack, such as the remember-password fragment.
        // Only when the stack is empty does the activity take the default back action.
        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            getSupportFragmentManager().popBackStack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.botonEntrar:
                appMediador.getPresentadorUsuarioNoRegistrado().tratarEntrar();
                break;
            case R.id.buttonRememberPassword:
                Fragment fragment = new RememberPasswordFragment();
                // The fragment goes into containerLayout with its class name as the tag and with
                // slide-in and slide-out right animations.
                appMediador.loadFragment(
                        containerLayout,
                        getSupportFragmentManager(),
                        fragment,
                        fragment.getClass().getName(),
                        null,
                        appMediador.SLIDE_IN_RIGHT,
                        appMediador.SLIDE_OUT_RIGHT,
                        true, true,
                        1
                );
                break;
            case R.id.botonSolicitarAcceso:
                // An empty group shows alert case 5 instead of loading companies. The text is not
                // trimmed, so a group of only spaces passes this check.
                if (getGrupoEmpresarial().length() > 0 ){
                  appMediador.getPresentadorUsuarioNoRegistrado().cargarEmpresas(getGrupoEmpresarial());

                }
                else mostrarAlerta(5);
                break;
            case R.id.buttonDemo:
                // Only when loginDemo returns true is the demo flag stored and the brands screen
                // launched with extra "caso" = "soyDemo". On false the click does nothing further
                // here. commit writes the flag synchronously before the launch.
                if (appMediador.getModelo().loginDemo()) {
                    SharedPreferences sharedPreferences = AppMediador.getInstance().getSharedPreferences("ixsatra_pref", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    editor.putBoolean(AppMediador.SOY_USER_DEMO, true);
                    editor.commit();
                    Bundle extras = new Bundle();
                    extras.putString("caso", "soyDemo");
                    AppMediador.getInstance().launchActivity(
                            AppMediador.getInstance().getVistaParaMarcas(),
                            AppMediador.getInstance().getVistaUsuarioNoRegistrado(),
                            extras);
                }
                break;
        }
    }

    @Override
    public String getUsuario() {
        // Returns the raw field text with no trimming, or an empty string when the field is blank.
        return user.getText().toString();
    }

    @Override
    public String getPassword() {
        return password.getText().toString();
    }

    @Override
    public String getGrupoEmpresarial(){return grupoEmpresarial.getText().toString();}

    @Override
    public void mostrarAlerta(int caso) {
        // Every alert logs an analytics event and first dismisses any progress dialog, so the
        // alert is not left behind a spinner.
        Tracker t = AppMediador.getInstance().getTracker();
        if(t != null){
            t.send(new HitBuilders.EventBuilder().setCategory("Alert").setAction("Show").build());
        }
        eliminarProgreso();
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // Codes 1, 2, 4, 5, 11, 12 and 13 set only a title, while 222 to 225 also set a message.
        // Any other code, for example 3, gives a dialog with no title and just the OK button.
        switch (caso){
            case 1:
                builder.setTitle(R.string.alerta_usuario_no_registrado_user);
                break;
            case 2:
                builder.setTitle(R.string.alerta_usuario_no_registrado_pass);
                break;
            case 4:
                builder.setTitle(R.string.alerta_usuario_no_registrado_falla_login);
                break;
            case 5:
                builder.setTitle(R.string.alerta_usuario_no_registrado_introduce_grupo_empresarial);
                break;
            case 11:
                builder.setTitle(R.string.texto_error_usuario_bloqueado);
                break;
            case 12:
                builder.setTitle(R.string.texto_error_volley_no_responde);
                break;
            case 13:
                builder.setTitle(R.string.text_no_pudo_cargar_empresas);
                break;
            case 222:
                builder.setTitle(R.string.titulo_alerta_actualizar_app);
                builder.setMessage(R.string.texto_alerta_actualizar_app);
                break;
            case 223:
                builder.setTitle(R.string.titulo_alerta_subscripcion);
                builder.setMessage(R.string.texto_alerta_subscripcion);
                break;
            case 224:
                builder.setTitle(R.string.titulo_alerta_empresa_no_encontrada);
                builder.setMessage(R.string.texto_alerta_empresa_no_encontrada);
                break;
            case 225:
                builder.setTitle(R.string.titulo_alerta_origen_desconocido);
                builder.setMessage(R.string.texto_alerta_origen_desconocido);
                break;
        }
        // OK only closes the dialog and triggers no further action.
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });

        // The dialog returned by create() is discarded, and show() builds and displays its own
        // dialog from the builder.
        builder.create();
        builder.show();
    }

    @Override
    public void mostrarProgreso (CharSequence mensaje){
        // An indeterminate spinner with the given message, shown at once and kept in barra for
        // eliminarProgreso.
        barra = new ProgressDialog(this);
        barra.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        barra.setIndeterminate(true);
        barra.setMessage(mensaje);
        barra.show();
    }

    @Override
    public void eliminarProgreso() {
        // barra is null until the first mostrarProgreso, so calling this earlier, as mostrarAlerta
        // may, does nothing.
        if(barra != null){
            barra.dismiss();
        }
    }

    @Override
    public void destruirVista() {
        // Finishing removes this activity from the task, so back navigation will not return to the
        // login screen.
        this.finish();
    }

    private void tratarPreferencias(){
        SharedPreferences sharedPref = this.getSharedPreferences("ixsatra_pref", MODE_PRIVATE);
        // "NULL" is only the default for a missing preference and matches neither language. In
        // that case, and for any other stored value, the code falls to the Spanish branch.
        String idioma = sharedPref.getString(AppMediador.IDIOMA_SELECCIONADO_POR_USUARIO, "NULL");
        Locale locale = null;
        int osVersion = Build.VERSION.SDK_INT;
        if(idioma.equals("Español")){
            // From Lollipop on, the language and country are passed as separate arguments; on
            // older versions they are passed the same way.
            if (osVersion >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                locale = new Locale("es", "ES");
            }
            else locale = new Locale("es", "ES");
        }
        else if (idioma.equals("English")){
            if (osVersion >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                locale = new Locale("en", "EN");
            }
            else locale = new Locale("en", "EN");
        }
        //default -> español
        else{
            if (osVersion >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                locale = new Locale("es", "ES");
            }
            else locale = new Locale("es", "ES");
        }
        // The locale becomes both the JVM default and the resource locale of the application
        // context. Resources read afterwards through that context use it.
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        AppMediador.getInstance().getApplicationContext().getResources().updateConfiguration(config, null);
    }
}
