/*
 * ButterKnife binding for the list row holder: the constructor looks up three views by id in the
 * row's root view and assigns them to the holder's fields, failing if one is missing. unbind nulls
 * those fields and the stored target.
 */
package com.ixsatra.sf.ixsatra_android.presentador;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ixsatra.sf.ixsatra_android.R;

public class AdaptadorMensajesIxsatra$ViewHolder_ViewBinding implements Unbinder {
  private AdaptadorMensajesIxsatra.ViewHolder target;

  @UiThread
  public AdaptadorMensajesIxsatra$ViewHolder_ViewBinding(AdaptadorMensajesIxsatra.ViewHolder target,
      View source) {
    this.target = target;

    target.textDate = Utils.findRequiredViewAsType(source, R.id.textDate, "field 'textDate'", TextView.class);
    target.textMensage = Utils.findRequiredViewAsType(source, R.id.textMensage, "field 'textMensage'", TextView.class);
    target.dateContainerLayout = Utils.findRequiredView(source, R.id.dateContainerLayout, "field 'dateContainerLayout'");
  }

  @Override
  @CallSuper
  public void unbind() {
    AdaptadorMensajesIxsatra.ViewHolder target = this.target;
    // A second unbind finds target already null and throws, so each binding can be cleared only
    // once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.textDate = null;
    target.textMensage = null;
    target.dateContainerLayout = null;
  }
}
