/*
 * Ties the side-menu header holder to its inflated view. It stores the name and company TextViews
 * that the adapter fills from the user data. unbind clears the holder reference first and then
 * both fields, so calling it again throws.
 */
package com.ixsatra.sf.ixsatra_android.vista;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ixsatra.sf.ixsatra_android.R;

public class AdaptadorMenuLateral$UserNameViewHolder_ViewBinding implements Unbinder {
  private AdaptadorMenuLateral.UserNameViewHolder target;

  @UiThread
  public AdaptadorMenuLateral$UserNameViewHolder_ViewBinding(
      AdaptadorMenuLateral.UserNameViewHolder target, View source) {
    this.target = target;

    // Both views are required, and a missing id or a non-TextView stops binding with an error
    // naming the field.
    target.nameTextView = Utils.findRequiredViewAsType(source, R.id.textNombreMenuLateral, "field 'nameTextView'", TextView.class);
    target.companyTextView = Utils.findRequiredViewAsType(source, R.id.textMenuLateralNombreEmpresa, "field 'companyTextView'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    AdaptadorMenuLateral.UserNameViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.nameTextView = null;
    target.companyTextView = null;
  }
}
