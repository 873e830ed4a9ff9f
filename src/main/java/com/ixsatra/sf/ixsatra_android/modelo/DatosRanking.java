/*
 * Holds one fixed row of the GDA ranking as Modelo.cargarRanking builds it from the "ranking"
 * array: id, name, company, sales, variation and image.
 */
package com.ixsatra.sf.ixsatra_android.modelo;

/**
 * Clase que gestiona el objeto de una fila del ranking GDA
 */
public class DatosRanking {

    private int id;
    private String nombre;
    /**
     * When the JSON lacks "empresa" or "imagen", Modelo passes the text "null" for them, not a
     * Java null, so callers must compare against that string.
     */
    private String empresa;
    private int ventas;
    private int variacion;
    private String imagen;

    public DatosRanking(int id, String nombre, String empresa, int ventas, int variacion, String imagen) {
        this.id = id;
        this.nombre = nombre;
        this.empresa = empresa;
        this.ventas = ventas;
        this.variacion = variacion;
        this.imagen = imagen;
    }

    public int getId() {
        return id;
    }

    public String getNombre() {
        return nombre;
    }

    public String getEmpresa() {
        return empresa;
    }

    public int getVentas() {
        return ventas;
    }

    public int getVariacion() {
        return variacion;
    }

    public String getImagen() {
        return imagen;
    }
}
