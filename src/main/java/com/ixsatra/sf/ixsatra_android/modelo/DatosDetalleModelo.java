/*
 * A plain mutable holder for one model's detail: an int id and ten String fields covering marca,
 * modelo, imagen, a base price group and a "MasVendido" price group. The constructor assigns each
 * argument to its field, and every getter and setter reads or writes one field directly with no
 * validation, so nulls and any text pass through unchanged.
 */
package com.ixsatra.sf.ixsatra_android.modelo;

/**
 * Clase que gestiona el objeto de información del detalle del modelo
 */
public class DatosDetalleModelo {

    /**
     * Only the id is numeric; every price-related value is kept as a string exactly as given, with
     * no parsing or formatting.
     */
    private int id;
    private String marca;
    private String modelo;
    private String imagen;
    private String precioBase;
    private String cuotaBase;
    private String tiempoCuotaBase;

    private String modeloMasVendido;
    private String precioMasVendido;
    private String tiempoMasVendido;
    private String cuotaMasVendido;

    /**
     * Arguments follow their own order, not the field order: tiempoCuotaBase comes before
     * cuotaBase, so a call passing ("36", "199") in those positions sets tiempoCuotaBase to "36"
     * and cuotaBase to "199".
     */
    public DatosDetalleModelo(int id, String marca, String modelo, String imagen, String precioBase, String tiempoCuotaBase, String cuotaBase, String modeloMasVendido, String precioMasVendido, String tiempoMasVendido, String cuotaMasVendido) {
        this.id = id;
        this.marca = marca;
        this.modelo = modelo;
        this.imagen = imagen;
        this.precioBase = precioBase;
        this.cuotaBase = cuotaBase;
        this.tiempoCuotaBase = tiempoCuotaBase;
        this.modeloMasVendido = modeloMasVendido;
        this.precioMasVendido = precioMasVendido;
        this.tiempoMasVendido = tiempoMasVendido;
        this.cuotaMasVendido = cuotaMasVendido;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getMarca() {
        return marca;
    }

    public void setMarca(String marca) {
        this.marca = marca;
    }

    public String getModelo() {
        return modelo;
    }

    public void setModelo(String modelo) {
        this.modelo = modelo;
    }

    public String getImagen() {
        return imagen;
    }

    public void setImagen(String imagen) {
        this.imagen = imagen;
    }

    public String getPrecioBase() {
        return precioBase;
    }

    public void setPrecioBase(String precioBase) {
        this.precioBase = precioBase;
    }

    public String getTiempoCuotaBase() {
        return tiempoCuotaBase;
    }

    public void setTiempoCuotaBase(String tiempoCuotaBase) {
        this.tiempoCuotaBase = tiempoCuotaBase;
    }

    public String getModeloMasVendido() {
        return modeloMasVendido;
    }

    public void setModeloMasVendido(String modeloMasVendido) {
        this.modeloMasVendido = modeloMasVendido;
    }

    public String getPrecioMasVendido() {
        return precioMasVendido;
    }

    public void setPrecioMasVendido(String precioMasVendido) {
        this.precioMasVendido = precioMasVendido;
    }

    public String getTiempoMasVendido() {
        return tiempoMasVendido;
    }

    public void setTiempoMasVendido(String tiempoMasVendido) {
        this.tiempoMasVendido = tiempoMasVendido;
    }

    public String getCuotaMasVendido() {
        return cuotaMasVendido;
    }

    public void setCuotaMasVendido(String cuotaMasVendido) {
        this.cuotaMasVendido = cuotaMasVendido;
    }

    /**
     * getCuotaBase and setCuotaBase come after the MasVendido accessors, but they read and write
     * the base group's cuotaBase field.
     */
    public String getCuotaBase() {
        return cuotaBase;
    }

    public void setCuotaBase(String cuotaBase) {
        this.cuotaBase = cuotaBase;
    }
}
