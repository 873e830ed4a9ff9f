package com.ixsatra.sf.ixsatra_android.vista;

import android.support.v4.widget.DrawerLayout;
import android.widget.ListView;

/**
 * Interfaz de la vista de detalle del modelo.
 */
public interface IVistaDetallesModelo {

    public void mostrarAlerta(int idMensaje);

    public void destruirVista();

    public void eliminarProceso();

    /**
     * The model data is untyped and is cast by the implementation.
     */
    public void setInformacion(Object datos);

    public void eliminarTokens();

    public ListView getListaMenuLateral();

    public void setListaMenuLateral(ListView listaMenuLateral);

    public DrawerLayout getListaMenuLateralLayout();

    public void setListaMenuLateralLayout(DrawerLayout listaMenuLateralLayout);

    /**
     * Obtenemos el ID de la marca.
     * @return ID de la marca
     */
    int getIdMarca();

    /**
     * Obtenemos el NOMBRE de la marca.
     * @return Nombre de la marca
     */
    String getNombreMarca();

    /**
     * Obtenemos el NOMBRE del modelo.
     * @return Nombre del modelo
     */
    String getNombreModelo();
}
