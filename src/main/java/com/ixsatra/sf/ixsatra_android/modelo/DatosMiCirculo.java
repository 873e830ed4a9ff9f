/*
 * Holds one member of a circle: an int id, a name, a photo string and five int figures, weengos,
 * ventas, posicionActual, variacion and permiso. It implements Serializable, so an instance can be
 * written whole with Java object serialization. Values are set through one of two constructors and
 * then read or replaced field by field.
 */
package com.ixsatra.sf.ixsatra_android.modelo;

import java.io.Serializable;

public class DatosMiCirculo implements Serializable{

    private int id;
    private String nombre;
    private String foto;
    private int weengos;
    private int ventas;
    private int posicionActual;
    private int variacion;
    private int permiso;

    /**
     * Leaves all five int figures at 0, so a member built this way cannot be told apart from one
     * whose real counts are zero.
     */
    public DatosMiCirculo(int id, String nombre, String foto) {
        this.id = id;
        this.nombre = nombre;
        this.foto = foto;
    }

    /**
     * All eight values are assigned as passed; the six ints sit side by side, so a swapped
     * argument compiles unnoticed.
     */
    public DatosMiCirculo(int id, String nombre, String foto, int weengos, int ventas, int posicionActual,
                          int variacion, int permiso) {
        this.id = id;
        this.nombre = nombre;
        this.foto = foto;
        this.weengos = weengos;
        this.ventas = ventas;
        this.posicionActual = posicionActual;
        this.variacion = variacion;
        this.permiso = permiso;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getNombre() {
        return nombre;
    }

    public void setNombre(String nombre) {
        this.nombre = nombre;
    }

    public String getFoto() {
        return foto;
    }

    public void setFoto(String foto) {
        this.foto = foto;
    }

    public int getWeengos() {
        return weengos;
    }

    public void setWeengos(int weengos) {
        this.weengos = weengos;
    }

    public int getVentas() {
        return ventas;
    }

    public void setVentas(int ventas) {
        this.ventas = ventas;
    }

    public int getPosicionActual() {
        return posicionActual;
    }

    public void setPosicionActual(int posicionActual) {
        this.posicionActual = posicionActual;
    }

    public int getVariacion() {
        return variacion;
    }

    public void setVariacion(int variacion) {
        this.variacion = variacion;
    }

    public int getPermiso() {
        return permiso;
    }

    public void setPermiso(int permiso) {
        this.permiso = permiso;
    }
}
