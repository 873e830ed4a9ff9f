/*
 * Assigns each of the activity's bound fields from its layout and clears them again when the
 * binding is released. The superclass binds the drawer views first, then every view is looked up
 * by id as a required view of the expected type. unbind nulls the fields before the superclass
 * clears its own.
 */
package com.ixsatra.sf.ixsatra_android.vista;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import butterknife.internal.Utils;

import com.ixsatra.sf.ixsatra_android.R;
import com.ixsatra.sf.ixsatra_android.vista.common.IxsatraDrawerBaseActivity_ViewBinding;

public class VistaMensajesEnviados_ViewBinding extends IxsatraDrawerBaseActivity_ViewBinding {
  private VistaMensajesEnviados target;

  @UiThread
  public VistaMensajesEnviados_ViewBinding(VistaMensajesEnviados target) {
    // With no source view given, views are looked up in the window's decor view.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public VistaMensajesEnviados_ViewBinding(VistaMensajesEnviados target, View source) {
    super(target, source);

    this.target = target;

    target.botonMenu = Utils.findRequiredViewAsType(source, R.id.botonMenuMisWeengos, "field 'botonMenu'", Button.class);
    target.botonBuscar = Utils.findRequiredViewAsType(source, R.id.botonBuscarMisWeengos, "field 'botonBuscar'", Button.class);
    target.listaWeengos = Utils.findRequiredViewAsType(source, R.id.listaMisWeengos, "field 'listaWeengos'", ListView.class);
    target.spinnerModelo = Utils.findRequiredViewAsType(source, R.id.spinnerModelosMisWeengos, "field 'spinnerModelo'", Spinner.class);
    target.textoBuscarPersona = Utils.findRequiredViewAsType(source, R.id.textoBuscarMisWeengos, "field 'textoBuscarPersona'", EditText.class);
  }

  @Override
  public void unbind() {
    VistaMensajesEnviados target = this.target;
    // A second unbind call throws, because the target is cleared on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.botonMenu = null;
    target.botonBuscar = null;
    target.listaWeengos = null;
    target.spinnerModelo = null;
    target.textoBuscarPersona = null;

    super.unbind();
  }
}
