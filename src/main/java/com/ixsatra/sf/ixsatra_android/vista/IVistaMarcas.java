package com.ixsatra.sf.ixsatra_android.vista;

import android.support.v4.widget.DrawerLayout;
import android.widget.ListView;

/**
 * View contract for the brand list screen with a side menu and a selected index.
 */
public interface IVistaMarcas {
	
	/**
	 * Pinta las marcas.
	 * @param listadoDatosMarcas the listado de marcas.
	 */
	public void pintarMarcas(Object listadoDatosMarcas);
	
	/**
	 * Mostrar alerta
	 * @param idMensajeAlerta
	 */
	public void mostrarAlerta(int idMensajeAlerta);

    public ListView getListaMenuLateral();

    public void setListaMenuLateral(ListView listaMenuLateral);

    public DrawerLayout getListaMenuLateralLayout();

    public void setListaMenuLateralLayout(DrawerLayout listaMenuLateralLayout);

    public void eliminarTokens();

    public void destruirVista();

    public void eliminarProceso();
    /**
     * Returns the view's case identifier, used to tell apart the contexts in which the screen
     * runs.
     */
    public String getCasoVista();

    /**
     * Gets the indice actual attribute.
     *
     * @return the indice actual attribute.
     */
    int getIndiceActual();

    /**
     * Sets the indice seleccionado attribute.
     *
     * @param indiceSeleccionado the indice seleccionado attribute.
     */
    void setIndiceSeleccionado(int indiceSeleccionado);
}
