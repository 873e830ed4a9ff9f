/*
 * Declares a view contract in which the ranking list is handed over as an untyped Object, the date
 * spinner is filled without arguments, alerts use an int message id, and the side menu's ListView
 * and DrawerLayout are exposed with teardown of tokens, progress and view.
 */
package com.ixsatra.sf.ixsatra_android.vista;

import android.support.v4.widget.DrawerLayout;
import android.widget.ListView;

public interface IVistaRankingMiCirculo {

    /**
     * Sets the listaRanking.
     *
     * @param listaRanking the dato
     *            of listaRanking.
     */
    public void setListaRanking(Object listaRanking);

    /**
     * Sets the spinnerFechas.
     */
    public void setSpinnerFechas();
	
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
}
