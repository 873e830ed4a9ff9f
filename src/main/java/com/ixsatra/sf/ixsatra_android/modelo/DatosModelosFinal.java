/*
 * Describes one entry of a models list: an int id, a name, an image string and a meGusta flag,
 * plus prices, instalment counts and instalment amounts for a base and a best-selling option,
 * product markers, a PDF link, a type, a description and a product link. All prices and counts are
 * kept as Strings, so nothing here does arithmetic on them. Three constructors fill different
 * subsets, and any field a constructor skips keeps its initializer default. It implements
 * Serializable, so an instance can be written whole with Java object serialization.
 */
package com.ixsatra.sf.ixsatra_android.modelo;

import java.io.Serializable;

public class DatosModelosFinal implements Serializable{

    private int id;
    private String modelo;
    private String imagen;
    /**
     * False unless the four- or eighteen-argument constructor or setMeGusta sets it; the
     * five-argument constructor does not touch it.
     */
    private boolean meGusta;
    private String infoExtra = "";
    /**
     * These price and instalment texts default to empty strings, so an entry built by a short
     * constructor reads "" here rather than null.
     */
    private String precioBase = "";
    private String numeroCuotasBase = "";
    private String precioCuotaBase = "";
    private String nombreMasVendido = "";
    private String precioMasVendido = "";
    private String numeroCuotasMasVendido = "";
    private String precioCuotaMasVendido = "";
    /**
     * Text defaulting to "NO"; the five- and eighteen-argument constructors replace it with
     * whatever they are given.
     */
    private String tengoProductos = "NO";
    private String soyProducto = "";
    /**
     * The text "null", not a null reference, so it must be compared with equals; urlProduct below
     * uses the same default.
     */
    private String urlPdf = "null";
    /**
     * tipo and descripcion have no initializer, so both stay null unless the eighteen-argument
     * constructor or a setter fills them.
     */
    private String tipo;
    private String descripcion;
    private String urlProduct = "null";

    public DatosModelosFinal(int id, String modelo, String imagen, String tengoProductos, String soyProducto) {
        this.id = id;
        this.modelo = modelo;
        this.imagen = imagen;
        this.tengoProductos = tengoProductos;
        this.soyProducto = soyProducto;
    }

    /**
     * Sets only id, modelo, imagen and meGusta; tengoProductos stays "NO" and both links stay
     * "null".
     */
    public DatosModelosFinal(int id, String modelo, String imagen, boolean meGusta) {
        this.id = id;
        this.modelo = modelo;
        this.imagen = imagen;
        this.meGusta = meGusta;
    }

    /**
     * Arguments follow field order, and the last one, url, is stored in urlProduct; any null
     * passed replaces the matching text default.
     */
    public DatosModelosFinal(int id, String modelo, String imagen, boolean meGusta, String infoExtra,
                             String precioBase, String numeroCuotasBase, String precioCuotaBase,
                             String nombreMasVendido, String precioMasVendido, String numeroCuotasMasVendido,
                             String precioCuotaMasVendido, String tengoProductos, String soyProducto, String urlPdf, String tipo, String descripcion, String url) {
        this.id = id;
        this.modelo = modelo;
        this.imagen = imagen;
        this.meGusta = meGusta;
        this.infoExtra = infoExtra;
        this.precioBase = precioBase;
        this.numeroCuotasBase = numeroCuotasBase;
        this.precioCuotaBase = precioCuotaBase;
        this.nombreMasVendido = nombreMasVendido;
        this.precioMasVendido = precioMasVendido;
        this.numeroCuotasMasVendido = numeroCuotasMasVendido;
        this.precioCuotaMasVendido = precioCuotaMasVendido;
        this.tengoProductos = tengoProductos;
        this.soyProducto = soyProducto;
        this.urlPdf = urlPdf;
        this.tipo = tipo;
        this.descripcion = descripcion;
        this.urlProduct = url;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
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

    /**
     * getMeGusta and isMeGusta both return the same field, so either can be used and they cannot
     * disagree.
     */
    public boolean getMeGusta() {
        return meGusta;
    }

    public void setMeGusta(boolean meGusta) {
        this.meGusta = meGusta;
    }

    public boolean isMeGusta() {
        return meGusta;
    }

    public String getInfoExtra() {
        return infoExtra;
    }

    public void setInfoExtra(String infoExtra) {
        this.infoExtra = infoExtra;
    }

    public String getPrecioBase() {
        return precioBase;
    }

    public void setPrecioBase(String precioBase) {
        this.precioBase = precioBase;
    }

    public String getNumeroCuotasBase() {
        return numeroCuotasBase;
    }

    public void setNumeroCuotasBase(String numeroCuotasBase) {
        this.numeroCuotasBase = numeroCuotasBase;
    }

    public String getPrecioCuotaBase() {
        return precioCuotaBase;
    }

    public void setPrecioCuotaBase(String precioCuotaBase) {
        this.precioCuotaBase = precioCuotaBase;
    }

    public String getNombreMasVendido() {
        return nombreMasVendido;
    }

    public void setNombreMasVendido(String nombreMasVendido) {
        this.nombreMasVendido = nombreMasVendido;
    }

    public String getPrecioMasVendido() {
        return precioMasVendido;
    }

    public void setPrecioMasVendido(String precioMasVendido) {
        this.precioMasVendido = precioMasVendido;
    }

    public String getNumeroCuotasMasVendido() {
        return numeroCuotasMasVendido;
    }

    public void setNumeroCuotasMasVendido(String numeroCuotasMasVendido) {
        this.numeroCuotasMasVendido = numeroCuotasMasVendido;
    }

    public String getPrecioCuotaMasVendido() {
        return precioCuotaMasVendido;
    }

    public void setPrecioCuotaMasVendido(String precioCuotaMasVendido) {
        this.precioCuotaMasVendido = precioCuotaMasVendido;
    }

    public String getTengoProductos() {
        return tengoProductos;
    }

    public void setTengoProductos(String tengoProductos) {
        this.tengoProductos = tengoProductos;
    }

    public String getSoyProducto() {
        return soyProducto;
    }

    public void setSoyProducto(String soyProducto) {
        this.soyProducto = soyProducto;
    }

    public String getUrlPdf() {
        return urlPdf;
    }

    public void setUrlPdf(String urlPdf) {
        this.urlPdf = urlPdf;
    }

    public String getTipo() {
        return tipo;
    }

    public void setTipo(String tipo) {
        this.tipo = tipo;
    }

    public String getDescripcion() {
        return descripcion;
    }

    public void setDescripcion(String descripcion) {
        this.descripcion = descripcion;
    }

    public String getUrlProduct() {
        return urlProduct;
    }

    public void setUrlProduct(String urlProduct) {
        this.urlProduct = urlProduct;
    }
}
