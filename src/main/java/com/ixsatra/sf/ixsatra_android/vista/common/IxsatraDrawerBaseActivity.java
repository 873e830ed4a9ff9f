package com.ixsatra.sf.ixsatra_android.vista.common;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.widget.ListView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.ixsatra.sf.ixsatra_android.AppMediador;
import com.ixsatra.sf.ixsatra_android.R;
import com.ixsatra.sf.ixsatra_android.modelo.DatosUsuario;
import com.ixsatra.sf.ixsatra_android.modelo.IModelo;
import com.ixsatra.sf.ixsatra_android.modelo.Modelo;
import com.ixsatra.sf.ixsatra_android.utils.FontCache;
import com.ixsatra.sf.ixsatra_android.vista.AdaptadorMenuLateral;

/**
 * Base de las vistas con menú lateral (VistaDetallesModelo, VistaDetalleMensaje,
 * VistaMensajesEnviados y VistaDetalleMiPerfil). Su _ViewBinding enlaza el menú lateral
 * (R.id.menuLateral) y su DrawerLayout (R.id.drawer_layout).
 */
public abstract class IxsatraDrawerBaseActivity extends Activity {

    // El mediador
    protected AppMediador appMediador;

    // Tipos de letra
    protected Typeface fuenteBold;
    protected Typeface fuenteRegular;

    // Datos del menú lateral
    protected String[] textosMenu;
    protected TypedArray iconosMenu;
    protected AdaptadorMenuLateral adaptador;

    // ListView con los items del menú lateral y su layout "generador"
    protected ListView listaMenuLateral;
    protected DrawerLayout listaMenuLateralLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Las subclases usan el mediador, las fuentes y el Modelo nada más volver de aquí.
        appMediador = AppMediador.getInstance();
        fuenteBold = FontCache.getTypeface(AppMediador.FUENTE_BOLD, this);
        fuenteRegular = FontCache.getTypeface(AppMediador.FUENTE_REGULAR, this);
        // Runs before any subclass code, so getModelo() is non-null once onCreate returns.
        updateModel();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Las subclases que no rellenan el menú lateral lo reciben aquí, ya enlazadas sus vistas.
        if (listaMenuLateral != null && listaMenuLateral.getAdapter() == null) {
            // Runs once per instance. After the adapter is set, later onStart calls skip this
            // block, so the user data passed below is not reloaded when the activity comes back.
            textosMenu = getResources().getStringArray(R.array.textos_menu_lateral);
            iconosMenu = getResources().obtainTypedArray(R.array.iconos_menu_lateral);
            String userName = appMediador.getUserNameDemoOReal();
            adaptador = new AdaptadorMenuLateral(this, textosMenu, iconosMenu,
                    (DatosUsuario) appMediador.getModelo().obtenerDatosUsuario(userName));
            // The drawers start closed every time the menu is filled.
            listaMenuLateralLayout.closeDrawers();
            listaMenuLateral.setAdapter(adaptador);
        }
    }

    /**
     * Envía a Google Analytics la visita a la pantalla.
     *
     * @param screenName Nombre de la pantalla.
     */
    protected void sendScreenHit(String screenName) {
        Tracker t = appMediador.getTracker();
        // Without a tracker the hit is dropped silently.
        if (t != null) {
            t.setScreenName(screenName);
            t.send(new HitBuilders.AppViewBuilder().build());
        }
    }

    /**
     * Si el Modelo compartido no existe, se reconstruye con lo guardado en "ixsatra_pref".
     */
    protected void updateModel() {
        // Runs only when the mediator holds no Modelo. An existing one keeps its values and is
        // never reloaded from the preferences.
        if (appMediador.getModelo() == null) {
            // The instance is stored in the mediator before it is filled, so the getModelo() below
            // returns that same object.
            appMediador.setModelo(Modelo.getInstance());
            IModelo modelo = appMediador.getModelo();
            SharedPreferences sharedPref = getSharedPreferences("ixsatra_pref", Context.MODE_PRIVATE);
            // Keys that were never saved fall back to the default given in each call, never null.
            modelo.setAccess_token(sharedPref.getString(AppMediador.TOKEN_LOGIN_ON, ""));
            modelo.setRefresh_token(sharedPref.getString(AppMediador.REFRESH_TOKEN_LOGIN_ON, ""));
            // The saved id must be a numeric string. If the key is missing, parseInt gets the ""
            // default and throws NumberFormatException, which aborts onCreate.
            modelo.setIdUsuario(Integer.parseInt(sharedPref.getString(AppMediador.ID_USUARIO_ON, "")));
            modelo.setIdGCM(sharedPref.getString(AppMediador.ID_GCM, ""));
            modelo.setDatosUsuario(new DatosUsuario(sharedPref.getString(AppMediador.NOMBRE_USUARIO_SAVED, ""),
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
                    sharedPref.getInt(AppMediador.BIRTHDATE_USUARIO_POINTS, 0)));
        }
    }
}
