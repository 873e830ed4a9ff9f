package com.ixsatra.sf.ixsatra_android.modelo;

/**
 * Clase que gestiona el objeto de un concesionario (punto de venta)
 */
public class DatosConcesionario {

    /**
     * Modelo fills these from idConcesionario and nombreConcesionario, both for a brand's products
     * and for the company list.
     */
    private int idConcesionario;
    private String nombreConcesionario;

    public DatosConcesionario(int idConcesionario, String nombreConcesionario) {
        this.idConcesionario = idConcesionario;
        this.nombreConcesionario = nombreConcesionario;
    }

    public int getIdConcesionario() {
        return idConcesionario;
    }

    public String getNombreConcesionario() {
        return nombreConcesionario;
    }
}
