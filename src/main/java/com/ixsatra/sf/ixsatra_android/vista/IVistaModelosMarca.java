package com.ixsatra.sf.ixsatra_android.vista;

import android.support.v4.widget.DrawerLayout;
import android.widget.ListView;

/**
 * View contract for a brand's models and campaigns, identified by name and id.
 */
public interface IVistaModelosMarca {
	
	/**
	 * Sets the listado de modelos.
	 * @param listadoModelosMarcas the new Listado de modelos de la marca.
	 */
	public void setListaModelos(Object listadoModelosMarcas);
	
	/**
	 * Sets the listado de campañas.
	 * @param listadoCampanasMarcas the new Listado de campañas de la marca.
	 */
	public void setListaCampanas(Object listadoCampanasMarcas);
		
	/**
	 * Mostrar alerta
	 * @param idMensajeAlerta
	 */
	public void mostrarAlerta(int idMensajeAlerta);
	
	/**
	 * Gets the marca attribute.
	 *
	 * @return the marca attribute.
	 */
	public String getMarca();

    /**
     * Gets the idMarca attribute.
     *
     * @return the idMarca attribute.
     */
    public int getIdMarca();
	
	/**
	 * Muestra el cuadro de progreso
	 */
	public void mostrarProceso();

    public ListView getListaMenuLateral();

    public void setListaMenuLateral(ListView listaMenuLateral);

    public DrawerLayout getListaMenuLateralLayout();

    public void setListaMenuLateralLayout(DrawerLayout listaMenuLateralLayout);

    public void eliminarTokens();

    /**
     * True when data is already held and the list can be redrawn without a new request.
     */
    public boolean hayDatosCacheados();

    public void repintarLista();

    public void destruirVista();

    public void eliminarProceso();

    public String getUrlLogo();

    /**
     * Refreshes the liked state shown in the list.
     */
    public void recargarListaMeGusta();
    public Object getListaModelos();
}
