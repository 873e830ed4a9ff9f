/*
 * Declares the operations of the Mi Círculo person-detail view: filling its information, alerts by
 * message id, closing, progress and token removal, and access to the side-menu ListView, its
 * DrawerLayout and the photo ImageView.
 */
package com.ixsatra.sf.ixsatra_android.vista;

import android.support.v4.widget.DrawerLayout;
import android.widget.ImageView;
import android.widget.ListView;

/**
 * Interfaz de la vista de detalle de la persona de Mi Círculo.
 */
public interface IVistaDetallePersonaMiCirculo {

    void setInformacion();

    public void mostrarAlerta(int idMensaje);

    public void destruirVista();

    public void eliminarProgreso();

    public void eliminarTokens();

    public ListView getListaMenuLateral();

    public void setListaMenuLateral(ListView listaMenuLateral);

    public DrawerLayout getListaMenuLateralLayout();

    public void setListaMenuLateralLayout(DrawerLayout listaMenuLateralLayout);

    public ImageView getFoto();
}
