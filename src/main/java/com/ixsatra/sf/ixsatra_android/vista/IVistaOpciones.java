/*
 * Minimal view contract: alerts by int message id, progress on and off, and teardown.
 */
package com.ixsatra.sf.ixsatra_android.vista;

public interface IVistaOpciones {


	/**
	 * Mostrar alerta
	 * @param idMensajeAlerta
	 */
	public void mostrarAlerta(int idMensajeAlerta);

    public void eliminarProceso();

    public void mostrarProceso();

    public void destruirVista();
}
