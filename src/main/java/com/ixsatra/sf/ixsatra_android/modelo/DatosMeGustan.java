/*
 * Pairs two int ids, a person and a model, with a constructor and getter and setter pairs; these
 * are the same two arguments that IModelo.tratarMeGusta takes.
 */
package com.ixsatra.sf.ixsatra_android.modelo;

public class DatosMeGustan {

    private int idPersona;
    private int idModelo;

    public DatosMeGustan(int idPersona, int idModelo) {
        this.idPersona = idPersona;
        this.idModelo = idModelo;
    }

    public int getIdPersona() {
        return idPersona;
    }

    public void setIdPersona(int idPersona) {
        this.idPersona = idPersona;
    }

    public int getIdModelo() {
        return idModelo;
    }

    public void setIdModelo(int idModelo) {
        this.idModelo = idModelo;
    }
}
