/*
 * Fills the two drawer fields of an IxsatraDrawerBaseActivity from a view tree and clears them
 * again on unbind. A binding clears its fields only once: after unbind it keeps no reference to
 * the activity, and a second unbind fails.
 */
package com.ixsatra.sf.ixsatra_android.vista.common;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ixsatra.sf.ixsatra_android.R;

/**
 * Binds the drawer views that IxsatraDrawerBaseActivity declares; the bindings of its subclasses
 * extend this one and bind their own views after it.
 */
public class IxsatraDrawerBaseActivity_ViewBinding implements Unbinder {
  private IxsatraDrawerBaseActivity target;

  @UiThread
  public IxsatraDrawerBaseActivity_ViewBinding(IxsatraDrawerBaseActivity target) {
    // With no explicit root, the activity window's decor view is searched, so the whole content
    // hierarchy is covered.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public IxsatraDrawerBaseActivity_ViewBinding(IxsatraDrawerBaseActivity target, View source) {
    this.target = target;

    // findRequiredViewAsType throws, naming the quoted field, if the id is absent or the view has
    // another type. A layout without the drawer therefore fails here rather than later in onStart.
    target.listaMenuLateral = Utils.findRequiredViewAsType(source, R.id.menuLateral, "field 'listaMenuLateral'", ListView.class);
    target.listaMenuLateralLayout = Utils.findRequiredViewAsType(source, R.id.drawer_layout, "field 'listaMenuLateralLayout'", DrawerLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    IxsatraDrawerBaseActivity target = this.target;
    // Nulling target before the fields are cleared makes a second call reach this check.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.listaMenuLateral = null;
    target.listaMenuLateralLayout = null;
  }
}
