/*
 * Declares the operations of a message detail view: filling its information and data, alerts by
 * message id, closing and token removal, access to the side-menu ListView and DrawerLayout, and
 * showing one DatosMisWeengosFinal entry.
 */
package com.ixsatra.sf.ixsatra_android.vista;

import android.support.v4.widget.DrawerLayout;
import android.widget.ListView;

import com.ixsatra.sf.ixsatra_android.modelo.DatosMisWeengosFinal;

public interface IVistaDetalleMensaje {

    public void setInformacionVista();

    public void mostrarAlerta(int idMensaje);

    public void destruirVista();

    public void eliminarProceso();

    public void setDatos(Object object);

    public void eliminarTokens();

    public ListView getListaMenuLateral();

    public void setListaMenuLateral(ListView listaMenuLateral);

    public DrawerLayout getListaMenuLateralLayout();

    public void setListaMenuLateralLayout(DrawerLayout listaMenuLateralLayout);

    public void showIxsatraDetails(DatosMisWeengosFinal ixsatra);
}
