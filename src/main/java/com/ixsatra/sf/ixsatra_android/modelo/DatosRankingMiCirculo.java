/*
 * Holds one fixed row of the my-circle ranking, built by Modelo.cargarRankingMiCirculo. It has the
 * same fields as DatosRanking but no company.
 */
package com.ixsatra.sf.ixsatra_android.modelo;

/**
 * Clase que gestiona el objeto de una fila del ranking de mi círculo
 */
public class DatosRankingMiCirculo {

    private int id;
    private String nombre;
    private int ventas;
    private int variacion;
    /**
     * Modelo passes the text "null" here when the JSON has no "imagen" key, not a Java null.
     */
    private String imagen;

    public DatosRankingMiCirculo(int id, String nombre, int ventas, int variacion, String imagen) {
        this.id = id;
        this.nombre = nombre;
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
