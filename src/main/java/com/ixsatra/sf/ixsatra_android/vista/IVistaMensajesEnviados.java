/*
 * Declares a view contract: a list passed as an untyped Object plus a repaint call, a models
 * spinner, alerts by int message id, the side menu's ListView and DrawerLayout, a cache check
 * through hayDatosCacheados, and teardown of tokens, progress and view.
 */
package com.ixsatra.sf.ixsatra_android.vista;

import android.support.v4.widget.DrawerLayout;
import android.widget.ListView;

public interface IVistaMensajesEnviados {


    public void setListaMisWeengos(Object lista);

    /**
     * Mostrar alerta
     * @param idMensajeAlerta
     */
	public void mostrarAlerta(int idMensajeAlerta);

	public void setSpinnerModelos();

    public ListView getListaMenuLateral();

    public void setListaMenuLateral(ListView listaMenuLateral);

    public DrawerLayout getListaMenuLateralLayout();

    public void setListaMenuLateralLayout(DrawerLayout listaMenuLateralLayout);

    public void eliminarTokens();

    public boolean hayDatosCacheados();

    public void destruirVista();

    public void eliminarProceso();

    public void repintarLista();
}
