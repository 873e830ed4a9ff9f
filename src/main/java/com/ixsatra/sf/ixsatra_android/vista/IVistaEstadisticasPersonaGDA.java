/*
 * Declares what a view offers its driver: a chart layout typed as Object, the spinnerAnos and
 * information to fill, alerts picked by an int message id, the side menu's ListView and
 * DrawerLayout, a photo ImageView, and teardown of tokens, progress and the view.
 */
package com.ixsatra.sf.ixsatra_android.vista;

import android.support.v4.widget.DrawerLayout;
import android.widget.ImageView;
import android.widget.ListView;

public interface IVistaEstadisticasPersonaGDA {

    /**
     * Gets the layoutGrafica attribute.
     *
     * @return the layoutGrafica.
     */
    public Object getLayoutGrafica();

    /**
     * Sets the spinnerAnos.
     */
    public void setSpinnerAnos();
	
    /**
     * Mostrar alerta
     * @param idMensajeAlerta
     */
	public void mostrarAlerta(int idMensajeAlerta);

    public ListView getListaMenuLateral();

    public void setListaMenuLateral(ListView listaMenuLateral);

    public DrawerLayout getListaMenuLateralLayout();

    public void setListaMenuLateralLayout(DrawerLayout listaMenuLateralLayout);

    public void setInformacion();

    public void eliminarTokens();

    public void destruirVista();

    public void eliminarProceso();

    ImageView getFoto();
}
