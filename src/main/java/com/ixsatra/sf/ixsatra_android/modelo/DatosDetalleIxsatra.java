/*
 * Carries the detail of one record as twelve plain values: a String id, brand and model names each
 * with an image string, an int estado, a date kept as text, a person's name, mobile and landline
 * numbers, an email and a dealer name. Values go in through the single twelve-argument constructor
 * and are then read or replaced one at a time through getter and setter pairs; no method combines,
 * parses or validates them. There is no equals or hashCode override, so two instances holding the
 * same values are still different keys in a set or map.
 */
package com.ixsatra.sf.ixsatra_android.modelo;

/**
 * Mutable holder for one ixsatra's detail. Every field is set through the constructor, and the
 * setters do no checks, so any field may hold null or an empty string exactly as it was passed in.
 */
public class DatosDetalleIxsatra {

    /**
     * A String, unlike the int ids used elsewhere in this package, so compare it with equals
     * rather than ==.
     */
    private String idIxsatra;
    private String marca;
    private String imagenMarca;
    private String modelo;
    private String imagenModelo;
    /**
     * No range or set of allowed codes is enforced here; any int is kept as passed.
     */
    private int estado;
    /**
     * Kept as text exactly as passed; nothing here parses it or checks its format.
     */
    private String fecha;
    private String nombreApellidos;
    private String telefonoMovil;
    private String telefonoFijo;
    private String correo;
    private String concesionario;

    /**
     * Eleven of the twelve parameters are Strings, so swapping two of them, for example
     * telefonoMovil and telefonoFijo, still compiles and silently stores each number in the other
     * field.
     */
    public DatosDetalleIxsatra(String idIxsatra, String marca, String imagenMarca, String modelo, String imagenModelo,
                              int estado, String fecha, String nombreApellidos, String telefonoMovil,
                              String telefonoFijo, String correo, String concesionario) {
        this.idIxsatra = idIxsatra;
        this.marca = marca;
        this.imagenMarca = imagenMarca;
        this.modelo = modelo;
        this.imagenModelo = imagenModelo;
        this.estado = estado;
        this.fecha = fecha;
        this.nombreApellidos = nombreApellidos;
        this.telefonoMovil = telefonoMovil;
        this.telefonoFijo = telefonoFijo;
        this.correo = correo;
        this.concesionario = concesionario;
    }

    public String getIdIxsatra() {
        return idIxsatra;
    }

    public void setIdIxsatra(String idIxsatra) {
        this.idIxsatra = idIxsatra;
    }

    public String getMarca() {
        return marca;
    }

    public void setMarca(String marca) {
        this.marca = marca;
    }

    public String getImagenMarca() {
        return imagenMarca;
    }

    public void setImagenMarca(String imagenMarca) {
        this.imagenMarca = imagenMarca;
    }

    public String getModelo() {
        return modelo;
    }

    public void setModelo(String modelo) {
        this.modelo = modelo;
    }

    public String getImagenModelo() {
        return imagenModelo;
    }

    public void setImagenModelo(String imagenModelo) {
        this.imagenModelo = imagenModelo;
    }

    public int getEstado() {
        return estado;
    }

    public void setEstado(int estado) {
        this.estado = estado;
    }

    public String getFecha() {
        return fecha;
    }

    public void setFecha(String fecha) {
        this.fecha = fecha;
    }

    public String getNombreApellidos() {
        return nombreApellidos;
    }

    public void setNombreApellidos(String nombreApellidos) {
        this.nombreApellidos = nombreApellidos;
    }

    public String getTelefonoMovil() {
        return telefonoMovil;
    }

    public void setTelefonoMovil(String telefonoMovil) {
        this.telefonoMovil = telefonoMovil;
    }

    public String getTelefonoFijo() {
        return telefonoFijo;
    }

    public void setTelefonoFijo(String telefonoFijo) {
        this.telefonoFijo = telefonoFijo;
    }

    public String getCorreo() {
        return correo;
    }

    public void setCorreo(String correo) {
        this.correo = correo;
    }

    public String getConcesionario() {
        return concesionario;
    }

    public void setConcesionario(String concesionario) {
        this.concesionario = concesionario;
    }
}
