/*
 * Binds a form screen's edit fields, images, spinner, button and drawer to the activity's fields,
 * and clears them on unbind. Unlike the detail binding, it extends no base binding, so it binds
 * the drawer list and DrawerLayout itself and its unbind has no parent call. The target reference
 * serves as the state flag: it is set in the constructor and nulled on the first unbind.
 */
package com.ixsatra.sf.ixsatra_android.vista;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ixsatra.sf.ixsatra_android.R;

public class VistaEnvioDatosCliente_ViewBinding implements Unbinder {
  /**
   * Null once unbind has run, which is how a repeated unbind is detected.
   */
  private VistaEnvioDatosCliente target;

  @UiThread
  public VistaEnvioDatosCliente_ViewBinding(VistaEnvioDatosCliente target) {
    // The decor view must already hold the activity's content, or every required lookup below
    // throws.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public VistaEnvioDatosCliente_ViewBinding(VistaEnvioDatosCliente target, View source) {
    this.target = target;

    // A missing id or wrong view type throws IllegalStateException naming the quoted field, and
    // fields assigned before the failure stay set.
    target.nombreApellidos = Utils.findRequiredViewAsType(source, R.id.nombreApellidosEnviarDatos, "field 'nombreApellidos'", EditText.class);
    target.movil = Utils.findRequiredViewAsType(source, R.id.telefonoMovilEnviarDatos, "field 'movil'", EditText.class);
    target.fijo = Utils.findRequiredViewAsType(source, R.id.telefonoFijoEnviarDatos, "field 'fijo'", EditText.class);
    target.correo = Utils.findRequiredViewAsType(source, R.id.correoElectronicoEnviarDatos, "field 'correo'", EditText.class);
    target.comentario = Utils.findRequiredViewAsType(source, R.id.comentarioIxsatra, "field 'comentario'", EditText.class);
    target.comentarios = Utils.findRequiredViewAsType(source, R.id.comentarios, "field 'comentarios'", EditText.class);
    target.etPrefixMobilePhone = Utils.findRequiredViewAsType(source, R.id.ladaMovilEnviarDatos, "field 'etPrefixMobilePhone'", EditText.class);
    target.etPrefixPhone = Utils.findRequiredViewAsType(source, R.id.ladaFijoEnviarDatos, "field 'etPrefixPhone'", EditText.class);
    target.textoCoche = Utils.findRequiredViewAsType(source, R.id.textoCocheEnviarDatosCliente, "field 'textoCoche'", TextView.class);
    target.logo = Utils.findRequiredViewAsType(source, R.id.imagenLogoCocheEnviarDatos, "field 'logo'", ImageView.class);
    target.coche = Utils.findRequiredViewAsType(source, R.id.imagenCocheEnviarDatos, "field 'coche'", ImageView.class);
    // Bound as a Spinner, so the view with this id must be a Spinner or a subclass of it.
    target.concesionarios = Utils.findRequiredViewAsType(source, R.id.spinnerConcesionarioDeseadoEnviarDatos, "field 'concesionarios'", Spinner.class);
    target.botonEnviar = Utils.findRequiredViewAsType(source, R.id.botonEnviarDatosCliente, "field 'botonEnviar'", Button.class);
    // The drawer list and its layout are bound here directly, since no parent binding does it for
    // this screen.
    target.listaMenuLateral = Utils.findRequiredViewAsType(source, R.id.menuLateralNuevoIxsatra, "field 'listaMenuLateral'", ListView.class);
    target.listaMenuLateralLayout = Utils.findRequiredViewAsType(source, R.id.drawer_layout_nuevo_ixsatra, "field 'listaMenuLateralLayout'", DrawerLayout.class);
    target.tituloDetalleMiPerfil = Utils.findRequiredViewAsType(source, R.id.tituloDetalleMiPerfil, "field 'tituloDetalleMiPerfil'", TextView.class);
    // These views are required like the rest, so each id must stay in the layout.
    target.textView = Utils.findRequiredViewAsType(source, R.id.textView, "field 'textView'", TextView.class);
    target.textView4 = Utils.findRequiredViewAsType(source, R.id.textView4, "field 'textView4'", TextView.class);
    target.textView5 = Utils.findRequiredViewAsType(source, R.id.textView5, "field 'textView5'", TextView.class);
    target.textView7 = Utils.findRequiredViewAsType(source, R.id.textView7, "field 'textView7'", TextView.class);
    target.textView9 = Utils.findRequiredViewAsType(source, R.id.textView9, "field 'textView9'", TextView.class);
    target.textView11 = Utils.findRequiredViewAsType(source, R.id.textView11, "field 'textView11'", TextView.class);
    target.textView41 = Utils.findRequiredViewAsType(source, R.id.textView41, "field 'textView41'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    VistaEnvioDatosCliente target = this.target;
    // A second call throws rather than silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clearing each field releases the views held through the activity; reads after unbind return
    // null.
    target.nombreApellidos = null;
    target.movil = null;
    target.fijo = null;
    target.correo = null;
    target.comentario = null;
    target.comentarios = null;
    target.etPrefixMobilePhone = null;
    target.etPrefixPhone = null;
    target.textoCoche = null;
    target.logo = null;
    target.coche = null;
    target.concesionarios = null;
    target.botonEnviar = null;
    target.listaMenuLateral = null;
    target.listaMenuLateralLayout = null;
    target.tituloDetalleMiPerfil = null;
    target.textView = null;
    target.textView4 = null;
    target.textView5 = null;
    target.textView7 = null;
    target.textView9 = null;
    target.textView11 = null;
    // The last field cleared; with no parent binding, nothing further runs after it.
    target.textView41 = null;
  }
}
