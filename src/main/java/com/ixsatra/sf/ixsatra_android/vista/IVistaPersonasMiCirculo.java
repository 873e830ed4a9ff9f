package com.ixsatra.sf.ixsatra_android.vista;

import android.support.v4.widget.DrawerLayout;
import android.widget.ListView;

/**
 * View contract for the My Circle people list with a side menu.
 */
public interface IVistaPersonasMiCirculo {
	
	/**
	 * Sets the Lista de Mi Círculo.
	 * @param listadoMiCirculo the new Listado de Mi Círculo.
	 */
	public void setListaMiCirculo(Object listadoMiCirculo);
	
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
     * Exposes the list widget so callers can work with its rows.
     */
    public ListView getListaMiCirculo();

    public void eliminarTokens();

    public void destruirVista();

    public void eliminarProceso();
}
