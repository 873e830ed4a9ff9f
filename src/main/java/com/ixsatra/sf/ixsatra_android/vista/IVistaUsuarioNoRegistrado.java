package com.ixsatra.sf.ixsatra_android.vista;

/**
 * View contract for the unregistered-user login screen: business group and credentials.
 */
public interface IVistaUsuarioNoRegistrado {
	
	/**
	 * Método para obtener el grupo empresarial
	 * @return el grupo empresarial
	 */
	public String getGrupoEmpresarial();

	/**
	 * Mostrar alerta
	 * @param idMensajeAlerta
	 */
	public void mostrarAlerta(int idMensajeAlerta);

    /**
     * Gets the usuario attribute.
     * @return the usuario attribute.
     */
    String getUsuario();

    /**
     * Gets the password attribute.
     * @return the password attribute.
     */
    String getPassword();

    /**
     * Shows a progress dialog with the given text until eliminarProgreso is called.
     */
    void mostrarProgreso(CharSequence texto);

    void destruirVista();

    void eliminarProgreso();
}
