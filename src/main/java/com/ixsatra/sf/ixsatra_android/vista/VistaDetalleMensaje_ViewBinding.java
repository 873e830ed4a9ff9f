/*
 * Connects the message-detail activity's view fields to widgets in its layout, and later releases
 * them, using ButterKnife's lookup helpers. The one-argument constructor takes the activity
 * window's decor view as the search root and passes it to the two-argument constructor. That
 * constructor first lets the drawer base binding bind its shared views, then finds each widget by
 * resource id and stores it in the matching field of the target. unbind reverses this: it drops
 * the target, nulls each field it set, then runs the base unbind, and it can succeed only once per
 * binding.
 */
package com.ixsatra.sf.ixsatra_android.vista;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.internal.Utils;

import com.ixsatra.sf.ixsatra_android.R;
import com.ixsatra.sf.ixsatra_android.vista.common.IxsatraDrawerBaseActivity_ViewBinding;

public class VistaDetalleMensaje_ViewBinding extends IxsatraDrawerBaseActivity_ViewBinding {
  private VistaDetalleMensaje target;

  @UiThread
  public VistaDetalleMensaje_ViewBinding(VistaDetalleMensaje target) {
    // Searching from the decor view covers the activity's whole window, so the content view must
    // already be set, or the required lookups below fail.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public VistaDetalleMensaje_ViewBinding(VistaDetalleMensaje target, View source) {
    // The base binding runs first, so the drawer's shared views are bound before this screen's own
    // views.
    super(target, source);

    // Keeping the target here is what lets unbind find the fields to clear and detect a second
    // call.
    this.target = target;

    // Each required lookup throws IllegalStateException if the id is absent from the hierarchy or
    // the view is not the given class; the quoted text names the field in that error.
    target.coche = Utils.findRequiredViewAsType(source, R.id.textoCocheDetalleIxsatra, "field 'coche'", TextView.class);
    target.identificador = Utils.findRequiredViewAsType(source, R.id.textoIdentificadorDetalleIxsatra, "field 'identificador'", TextView.class);
    target.fecha = Utils.findRequiredViewAsType(source, R.id.textoFechaDetalleIxsatra, "field 'fecha'", TextView.class);
    target.nombreApellidos = Utils.findRequiredViewAsType(source, R.id.textoNombreApellidosDetalleIxsatra, "field 'nombreApellidos'", TextView.class);
    target.movil = Utils.findRequiredViewAsType(source, R.id.textoTelefonoMovilDetalleIxsatra, "field 'movil'", TextView.class);
    target.fijo = Utils.findRequiredViewAsType(source, R.id.textoTelefonoFijoDetalleIxsatra, "field 'fijo'", TextView.class);
    target.correo = Utils.findRequiredViewAsType(source, R.id.textoCorreoDetalleIxsatra, "field 'correo'", TextView.class);
    target.concesionario = Utils.findRequiredViewAsType(source, R.id.textoConcesionarioDetalleIxsatra, "field 'concesionario'", TextView.class);
    target.tvPictureSold = Utils.findRequiredViewAsType(source, R.id.tvPictureSold, "field 'tvPictureSold'", TextView.class);
    target.vendido = Utils.findRequiredViewAsType(source, R.id.imagenVendidoDetalleIxsatra, "field 'vendido'", ImageView.class);
    target.logoCoche = Utils.findRequiredViewAsType(source, R.id.imagenLogoCocheDetalleIxsatra, "field 'logoCoche'", ImageView.class);
    target.fotoCoche = Utils.findRequiredViewAsType(source, R.id.imagenCocheDetalleIxsatra, "field 'fotoCoche'", ImageView.class);
    target.newCommentButton = Utils.findRequiredViewAsType(source, R.id.newCommentButton, "field 'newCommentButton'", Button.class);
    target.llPictureSold = Utils.findRequiredViewAsType(source, R.id.llPictureSold, "field 'llPictureSold'", LinearLayout.class);
    target.ivPictureSold = Utils.findRequiredViewAsType(source, R.id.ivPictureSold, "field 'ivPictureSold'", ImageView.class);
    target.bDownloadPictureSold = Utils.findRequiredViewAsType(source, R.id.bDownloadPictureSold, "field 'bDownloadPictureSold'", Button.class);
    target.listaComentarios = Utils.findRequiredViewAsType(source, R.id.listaComentarios, "field 'listaComentarios'", ListView.class);
    target.tituloDetalleMiPerfil = Utils.findRequiredViewAsType(source, R.id.tituloDetalleMiPerfil, "field 'tituloDetalleMiPerfil'", TextView.class);
  }

  @Override
  public void unbind() {
    VistaDetalleMensaje target = this.target;
    // A repeated unbind reaches this point with a null target and fails loudly instead of doing
    // nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The reference is cleared before the fields, so this binding stops holding the activity even
    // if a later step throws.
    this.target = null;

    target.coche = null;
    target.identificador = null;
    target.fecha = null;
    target.nombreApellidos = null;
    target.movil = null;
    target.fijo = null;
    target.correo = null;
    target.concesionario = null;
    target.tvPictureSold = null;
    target.vendido = null;
    target.logoCoche = null;
    target.fotoCoche = null;
    target.newCommentButton = null;
    target.llPictureSold = null;
    target.ivPictureSold = null;
    target.bDownloadPictureSold = null;
    target.listaComentarios = null;
    target.tituloDetalleMiPerfil = null;

    // Base fields are released last, which reverses the order the constructor used.
    super.unbind();
  }
}
