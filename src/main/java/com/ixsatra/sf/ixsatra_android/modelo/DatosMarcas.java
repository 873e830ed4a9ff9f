package com.ixsatra.sf.ixsatra_android.modelo;

/**
 * Clase que gestiona el objeto de información de una marca
 */
public class DatosMarcas {

    private int id;
    private String marca;
    /**
     * As Modelo reads the server, imagen is the text "null" and tengoProductos is "NO" when either
     * is missing.
     */
    private String imagen;
    /**
     * "SI" cuando la marca abre directamente su lista de productos.
     */
    private String tengoProductos;

    public DatosMarcas(int id, String marca, String imagen, String tengoProductos) {
        this.id = id;
        this.marca = marca;
        this.imagen = imagen;
        this.tengoProductos = tengoProductos;
    }

    public int getId() {
        return id;
    }

    public String getMarca() {
        return marca;
    }

    public String getImagen() {
        return imagen;
    }

    public String getTengoProductos() {
        return tengoProductos;
    }
}
