/*
 * Wires the detail screen's views into the activity's fields and clears them again on unbind. The
 * constructor lets the parent binding bind the shared drawer views first. It then looks up each
 * view by resource id under the source view, checks its type with ButterKnife's Utils and stores
 * it on the target. Unbind reverses this: it nulls this class's fields and then hands off to the
 * parent. The target field is the only state, set at construction and nulled on the first unbind,
 * so unbind can run only once.
 */
package com.ixsatra.sf.ixsatra_android.vista;

import android.support.annotation.UiThread;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.internal.Utils;

import com.ixsatra.sf.ixsatra_android.R;
import com.ixsatra.sf.ixsatra_android.vista.common.IxsatraDrawerBaseActivity_ViewBinding;

/**
 * Binds the views of VistaDetallesModelo on top of the drawer views bound by
 * IxsatraDrawerBaseActivity_ViewBinding. Each field must exist in the layout with the listed id and
 * type, or binding fails at construction.
 */
public class VistaDetallesModelo_ViewBinding extends IxsatraDrawerBaseActivity_ViewBinding {
  /**
   * Non-null only between construction and the first unbind; unbind reads it to tell whether
   * bindings are still live.
   */
  private VistaDetallesModelo target;

  @UiThread
  public VistaDetallesModelo_ViewBinding(VistaDetallesModelo target) {
    // Searches from the window's decor view, so the activity's content must already be set;
    // otherwise the required lookups below find nothing and throw.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public VistaDetallesModelo_ViewBinding(VistaDetallesModelo target, View source) {
    // Runs before any field here is assigned, so the parent's drawer views are bound from the same
    // source first.
    super(target, source);

    this.target = target;

    // Each lookup throws IllegalStateException, naming the quoted field, if the id is absent or
    // the view is not of the given type. One failure aborts the constructor, and fields assigned
    // before it stay set on the target.
    target.nombreModelo = Utils.findRequiredViewAsType(source, R.id.nombreModeloDetalles, "field 'nombreModelo'", TextView.class);
    target.marcaModelo = Utils.findRequiredViewAsType(source, R.id.marcaModeloDetalles, "field 'marcaModelo'", TextView.class);
    target.precio = Utils.findRequiredViewAsType(source, R.id.precioEstandar, "field 'precio'", TextView.class);
    target.numeroCuotas = Utils.findRequiredViewAsType(source, R.id.numeroCuotasEstandar, "field 'numeroCuotas'", TextView.class);
    target.precioCuota = Utils.findRequiredViewAsType(source, R.id.precioCuotaEstandar, "field 'precioCuota'", TextView.class);
    target.nombreMasVendido = Utils.findRequiredViewAsType(source, R.id.nombreMasVendido, "field 'nombreMasVendido'", TextView.class);
    target.precioMasVendido = Utils.findRequiredViewAsType(source, R.id.precioMasVendido, "field 'precioMasVendido'", TextView.class);
    target.numeroCuotasMasVendido = Utils.findRequiredViewAsType(source, R.id.numeroCuotasMasVendido, "field 'numeroCuotasMasVendido'", TextView.class);
    target.precioCuotaMasVendido = Utils.findRequiredViewAsType(source, R.id.precioCuotaMasVendido, "field 'precioCuotaMasVendido'", TextView.class);
    target.infoExtra = Utils.findRequiredViewAsType(source, R.id.textViewInfoExtra, "field 'infoExtra'", TextView.class);
    target.numeroCuotasEstandarfdgdg = Utils.findRequiredViewAsType(source, R.id.numeroCuotasEstandarfdgdg, "field 'numeroCuotasEstandarfdgdg'", TextView.class);
    target.logoMarca = Utils.findRequiredViewAsType(source, R.id.imagenLogoCocheDetalleModelo, "field 'logoMarca'", ImageView.class);
    target.fotoModelo = Utils.findRequiredViewAsType(source, R.id.imagenCocheDetalleModelo, "field 'fotoModelo'", ImageView.class);
    target.botonMenu = Utils.findRequiredViewAsType(source, R.id.botonMenuDetallesModelo, "field 'botonMenu'", Button.class);
    target.botonWeengear = Utils.findRequiredViewAsType(source, R.id.botonWeengealoDetallesModelo, "field 'botonWeengear'", Button.class);
    target.botonCorreo = Utils.findRequiredViewAsType(source, R.id.botonCorreoDetallesModelo, "field 'botonCorreo'", Button.class);
    target.botonFacebook = Utils.findRequiredViewAsType(source, R.id.botonFacebookDetallesModelo, "field 'botonFacebook'", Button.class);
    target.botonWhatsapp = Utils.findRequiredViewAsType(source, R.id.botonWhatsAppNotificaciones, "field 'botonWhatsapp'", Button.class);
    target.botonTwitter = Utils.findRequiredViewAsType(source, R.id.botonTwitterDetallesModelo, "field 'botonTwitter'", Button.class);
    target.botonGooglePlus = Utils.findRequiredViewAsType(source, R.id.botonGooglePlusDetallesModelo, "field 'botonGooglePlus'", Button.class);
    target.imagenMeGusta = Utils.findRequiredViewAsType(source, R.id.layoutMeGustaDetalleModelo, "field 'imagenMeGusta'", RelativeLayout.class);
    // The field keeps its short name; only the id and the ScrollView type must match the layout.
    target.sV = Utils.findRequiredViewAsType(source, R.id.scrollView, "field 'sV'", ScrollView.class);
    target.layoutPadreTextView = Utils.findRequiredViewAsType(source, R.id.layoutPadreTextView, "field 'layoutPadreTextView'", LinearLayout.class);
    target.textViewDescription = Utils.findRequiredViewAsType(source, R.id.textViewDescripcion, "field 'textViewDescription'", TextView.class);
    target.layoutPdf = Utils.findRequiredViewAsType(source, R.id.layoutPdfProducto, "field 'layoutPdf'", RelativeLayout.class);
    target.botonPdf = Utils.findRequiredViewAsType(source, R.id.buttonPdfProduct, "field 'botonPdf'", Button.class);
    target.layoutProductNormal = Utils.findRequiredViewAsType(source, R.id.layoutProductNormal, "field 'layoutProductNormal'", LinearLayout.class);
    target.layoutSeparacion = Utils.findRequiredViewAsType(source, R.id.layoutSeparacion, "field 'layoutSeparacion'", LinearLayout.class);
    // Typed as ScrollView despite the layout-style field name, so the view with this id must be a
    // ScrollView or a subclass of it.
    target.layoutProductSimple = Utils.findRequiredViewAsType(source, R.id.scrollViewSimple, "field 'layoutProductSimple'", ScrollView.class);
    // The last required lookup; a WebView missing from the layout fails here after every other
    // field has already been assigned.
    target.wvDetailProduct = Utils.findRequiredViewAsType(source, R.id.wvDetailProduct, "field 'wvDetailProduct'", WebView.class);
  }

  @Override
  public void unbind() {
    VistaDetallesModelo target = this.target;
    // A second call finds target null and throws, instead of clearing fields twice or unbinding
    // the parent again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the fields, so this binding stops referencing the activity even though the
    // fields are cleared afterwards.
    this.target = null;

    // Nulling each field drops the activity's references to the view hierarchy; code that reads
    // these fields after unbind gets null.
    target.nombreModelo = null;
    target.marcaModelo = null;
    target.precio = null;
    target.numeroCuotas = null;
    target.precioCuota = null;
    target.nombreMasVendido = null;
    target.precioMasVendido = null;
    target.numeroCuotasMasVendido = null;
    target.precioCuotaMasVendido = null;
    target.infoExtra = null;
    target.numeroCuotasEstandarfdgdg = null;
    target.logoMarca = null;
    target.fotoModelo = null;
    target.botonMenu = null;
    target.botonWeengear = null;
    target.botonCorreo = null;
    target.botonFacebook = null;
    target.botonWhatsapp = null;
    target.botonTwitter = null;
    target.botonGooglePlus = null;
    target.imagenMeGusta = null;
    target.sV = null;
    target.layoutPadreTextView = null;
    target.textViewDescription = null;
    target.layoutPdf = null;
    target.botonPdf = null;
    target.layoutProductNormal = null;
    target.layoutSeparacion = null;
    target.layoutProductSimple = null;
    target.wvDetailProduct = null;

    // The parent unbinds last, the reverse of the constructor's order, so its drawer fields are
    // cleared after this class's own fields.
    super.unbind();
  }
}
