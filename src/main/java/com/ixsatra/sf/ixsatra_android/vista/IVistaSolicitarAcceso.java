package com.ixsatra.sf.ixsatra_android.vista;

import java.io.File;

/**
 * View contract for the access request form: personal data, company and photo.
 */
public interface IVistaSolicitarAcceso {

    /**
     * Método para obtener el id de la empresa del spinner
     * @return el id de la empresa
     */
    public int getIdEmpresa();
	
	/**
	 * Método para setear el spinner de empresas
	 */
	public void setSpinnerEmpresas();

    public File getFotoSeleccionada();

	public void mostrarAlerta(int idMensajeAlerta);

    public void mostrarProgreso(CharSequence texto);

    public void eliminarProgreso();

    public String getNombre() ;

    public String getApellido1();

    public String getApellido2();

    public String getCorreo();

    public String getDNI();

    public String getDateOfBirth();

    public String getPathFoto();
}
