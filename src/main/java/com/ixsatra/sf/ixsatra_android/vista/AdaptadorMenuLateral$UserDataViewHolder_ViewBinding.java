/*
 * Ties the side-menu statistics holder to its inflated view. It looks up five TextViews and two
 * ImageViews by id and stores them in the holder's fields. The adapter later writes the user's
 * counts, ranking change, arrow icon and round profile photo into them. The holder reference is
 * the only state kept here. unbind must run at most once, because it clears that reference before
 * nulling the seven fields.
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

public class AdaptadorMenuLateral$UserDataViewHolder_ViewBinding implements Unbinder {
  private AdaptadorMenuLateral.UserDataViewHolder target;

  @UiThread
  public AdaptadorMenuLateral$UserDataViewHolder_ViewBinding(
      AdaptadorMenuLateral.UserDataViewHolder target, View source) {
    this.target = target;

    // Every lookup is required, so the item layout must contain all seven ids with matching widget
    // types, or binding throws.
    target.weengosTextview = Utils.findRequiredViewAsType(source, R.id.textWeengosMenuLateral, "field 'weengosTextview'", TextView.class);
    target.pointsTextView = Utils.findRequiredViewAsType(source, R.id.textPointsMenuLateral, "field 'pointsTextView'", TextView.class);
    target.salesTextview = Utils.findRequiredViewAsType(source, R.id.textVentasMenuLateral, "field 'salesTextview'", TextView.class);
    target.rankingTextview = Utils.findRequiredViewAsType(source, R.id.textRankingMenuLateral, "field 'rankingTextview'", TextView.class);
    target.rankingVariationTextview = Utils.findRequiredViewAsType(source, R.id.textCambioRanking, "field 'rankingVariationTextview'", TextView.class);
    // arrowTextview receives an ImageView, matching its declared type in the holder.
    target.arrowTextview = Utils.findRequiredViewAsType(source, R.id.imagenFlechaMenuLateral, "field 'arrowTextview'", ImageView.class);
    target.photoImageview = Utils.findRequiredViewAsType(source, R.id.imagenPerfilMenuLateral, "field 'photoImageview'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    AdaptadorMenuLateral.UserDataViewHolder target = this.target;
    // A second unbind finds the reference already cleared and throws instead of silently doing
    // nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.weengosTextview = null;
    target.pointsTextView = null;
    target.salesTextview = null;
    target.rankingTextview = null;
    target.rankingVariationTextview = null;
    target.arrowTextview = null;
    target.photoImageview = null;
  }
}
