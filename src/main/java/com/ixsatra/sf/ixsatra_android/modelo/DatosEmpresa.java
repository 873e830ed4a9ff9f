package com.ixsatra.sf.ixsatra_android.modelo;

/**
 * Clase que gestiona el objeto de una empresa del grupo al pedir el alta
 */
public class DatosEmpresa {

    private int id;
    /**
     * Modelo fills nombre from the server's razon_social field, and leaves it empty when that
     * field is missing.
     */
    private String nombre;

    public DatosEmpresa(int id, String nombre) {
        this.id = id;
        this.nombre = nombre;
    }

    public int getId() {
        return id;
    }

    public String getNombre() {
        return nombre;
    }
}
