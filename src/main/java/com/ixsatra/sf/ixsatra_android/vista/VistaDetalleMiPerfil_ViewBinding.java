/*
 * Binds the profile-editing activity's fields to its photo, password, email, name, birth-date,
 * company and action widgets, and releases them on unbind. It follows the same order as the other
 * drawer screens: a decor-view constructor delegates to one taking an explicit root, the base
 * binding runs first, and each widget is found by id and typed. unbind clears the target, nulls
 * each field it assigned, then calls the base unbind, and it rejects a second call.
 */
package com.ixsatra.sf.ixsatra_android.vista;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;

import butterknife.internal.Utils;

import com.ixsatra.sf.ixsatra_android.R;
import com.ixsatra.sf.ixsatra_android.vista.common.IxsatraDrawerBaseActivity_ViewBinding;

public class VistaDetalleMiPerfil_ViewBinding extends IxsatraDrawerBaseActivity_ViewBinding {
  private VistaDetalleMiPerfil target;

  @UiThread
  public VistaDetalleMiPerfil_ViewBinding(VistaDetalleMiPerfil target) {
    // Lookups start at the window's decor view, so they work only after the activity has set its
    // content view.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public VistaDetalleMiPerfil_ViewBinding(VistaDetalleMiPerfil target, View source) {
    // The drawer base binds its own widgets before any of the profile fields are assigned.
    super(target, source);

    this.target = target;

    // The form's text inputs must be EditText and the company picker a Spinner; if the layout
    // changes one of these widget types, the lookup fails at runtime rather than at compile time.
    target.fotoPerfil = Utils.findRequiredViewAsType(source, R.id.fotoDetalleMiPerfil, "field 'fotoPerfil'", ImageView.class);
    target.pass = Utils.findRequiredViewAsType(source, R.id.passDetallePerfil, "field 'pass'", EditText.class);
    target.passRepetida = Utils.findRequiredViewAsType(source, R.id.passRepetidaDetallePerfil, "field 'passRepetida'", EditText.class);
    target.emailDetallePerfil = Utils.findRequiredViewAsType(source, R.id.emailDetallePerfil, "field 'emailDetallePerfil'", EditText.class);
    target.nombreDetalleMiPerfil = Utils.findRequiredViewAsType(source, R.id.nombreDetalleMiPerfil, "field 'nombreDetalleMiPerfil'", EditText.class);
    target.apellidoUnoDetalleMiPerfil = Utils.findRequiredViewAsType(source, R.id.apellidoUnoDetalleMiPerfil, "field 'apellidoUnoDetalleMiPerfil'", EditText.class);
    target.apellidoDosDetalleMiPerfil = Utils.findRequiredViewAsType(source, R.id.apellidoDosDetalleMiPerfil, "field 'apellidoDosDetalleMiPerfil'", EditText.class);
    target.botonMenu = Utils.findRequiredViewAsType(source, R.id.botonMenuDetallePerfil, "field 'botonMenu'", Button.class);
    target.fechaNacimientoDetallePerfil = Utils.findRequiredViewAsType(source, R.id.fechaNacimientoDetallePerfil, "field 'fechaNacimientoDetallePerfil'", Button.class);
    target.empresaDetallePerfil = Utils.findRequiredViewAsType(source, R.id.empresaDetallePerfil, "field 'empresaDetallePerfil'", Spinner.class);
    target.botonAceptar = Utils.findRequiredViewAsType(source, R.id.botonAceptarDetalleMiPerfil, "field 'botonAceptar'", Button.class);
    target.botonDarDeBaja = Utils.findRequiredViewAsType(source, R.id.botonDarDeBajaMiPerfil, "field 'botonDarDeBaja'", Button.class);
    target.botonEnviarNuevosDatosPerfil = Utils.findRequiredViewAsType(source, R.id.botonEnviarNuevosDatosPerfil, "field 'botonEnviarNuevosDatosPerfil'", Button.class);
  }

  @Override
  public void unbind() {
    VistaDetalleMiPerfil target = this.target;
    // A null target means unbind has already run, so a second call throws here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The target reference is dropped before the fields are nulled, so the activity is released
    // even if a later step fails.
    this.target = null;

    target.fotoPerfil = null;
    target.pass = null;
    target.passRepetida = null;
    target.emailDetallePerfil = null;
    target.nombreDetalleMiPerfil = null;
    target.apellidoUnoDetalleMiPerfil = null;
    target.apellidoDosDetalleMiPerfil = null;
    target.botonMenu = null;
    target.fechaNacimientoDetallePerfil = null;
    target.empresaDetallePerfil = null;
    target.botonAceptar = null;
    target.botonDarDeBaja = null;
    target.botonEnviarNuevosDatosPerfil = null;

    // The base unbind is called only after this screen's fields are cleared, mirroring the
    // constructor's order.
    super.unbind();
  }
}
