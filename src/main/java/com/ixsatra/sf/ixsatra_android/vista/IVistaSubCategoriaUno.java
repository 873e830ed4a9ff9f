package com.ixsatra.sf.ixsatra_android.vista;

import android.support.v4.widget.DrawerLayout;
import android.widget.ListView;

/**
 * View contract for the first subcategory level: brands, models and the category photo.
 */
public interface IVistaSubCategoriaUno {
	
	/**
	 * Pinta las marcas.
	 * @param listadoDatosMarcas the listado de marcas.
	 */
	public void pintarMarcas(Object listadoDatosMarcas);
	
	public void setListaModelos(Object listadoModelos);

	/**
	 * Mostrar alerta
	 * @param idMensajeAlerta
	 */
	public void mostrarAlerta(int idMensajeAlerta);

    public ListView getListaMenuLateral();

    public void setListaMenuLateral(ListView listaMenuLateral);

    public DrawerLayout getListaMenuLateralLayout();

    public void setListaMenuLateralLayout(DrawerLayout listaMenuLateralLayout);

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

    public void eliminarTokens();

    /**
     * True when the list data is already cached.
     */
    public boolean hayDatosCacheados();

    public void repintarLista();

    public void destruirVista();

    public void eliminarProceso();

    /**
     * Gets the foto de la categoría.
     * @return the foto de la categoría.
     */
    public String getFotoCat();

    public void mostrarProceso();

    public Object getListaModelos();
}
