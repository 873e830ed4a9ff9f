/*
 * Ties a side-menu row holder to its inflated row view. The constructor finds the icon ImageView
 * and the label TextView and stores them in the holder, which the adapter then fills per position.
 * unbind nulls both fields and the stored holder, so it works only once.
 */
package com.ixsatra.sf.ixsatra_android.vista;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ixsatra.sf.ixsatra_android.R;

public class AdaptadorMenuLateral$RowViewHolder_ViewBinding implements Unbinder {
  private AdaptadorMenuLateral.RowViewHolder target;

  @UiThread
  public AdaptadorMenuLateral$RowViewHolder_ViewBinding(AdaptadorMenuLateral.RowViewHolder target,
      View source) {
    this.target = target;

    // Each lookup fails right away if the row layout lacks that id or the view has another type.
    // The quoted text names the field in that error.
    target.iconImageView = Utils.findRequiredViewAsType(source, R.id.imagenItemListaLateral, "field 'iconImageView'", ImageView.class);
    target.textTextView = Utils.findRequiredViewAsType(source, R.id.textoListaLateral, "field 'textTextView'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    AdaptadorMenuLateral.RowViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.iconImageView = null;
    target.textTextView = null;
  }
}
