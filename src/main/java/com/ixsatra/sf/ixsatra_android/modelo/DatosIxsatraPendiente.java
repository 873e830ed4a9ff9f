/*
 * Holds one lead that is kept locally to be sent later: the client's contact data, the dealer and
 * model ids as text, a comment and a date. The eight-argument constructor builds a record before
 * it is stored, and the ten-argument one, which chains to it, also sets the row id and the owning
 * user's id. No setters exist, so a record changes only by building a new one.
 */
package com.ixsatra.sf.ixsatra_android.modelo;

/**
 * Clase que gestiona el objeto de un ixsatra guardado para enviarlo más tarde
 */
public class DatosIxsatraPendiente {

    private int idIxsatraPendiente;
    private int idUsuario;
    private String nombreCliente;
    private String telefonoMovil;
    private String telefonoFijo;
    private String emailCliente;
    /**
     * The dealer and model ids are kept as strings, so no parsing happens here and whatever text
     * the caller passes is returned unchanged by the getters.
     */
    private String idConcesionario;
    private String idModelo;
    private String comentario;
    /**
     * The date is kept as the caller formatted it, with no parsing or checking here.
     */
    private String fecha;

    /**
     * Ixsatra aún sin guardar; idIxsatraPendiente e idUsuario quedan a 0.
     */
    public DatosIxsatraPendiente(String nombreCliente, String telefonoMovil, String telefonoFijo, String emailCliente,
                                 String idConcesionario, String idModelo, String comentario, String fecha) {
        this.nombreCliente = nombreCliente;
        this.telefonoMovil = telefonoMovil;
        this.telefonoFijo = telefonoFijo;
        this.emailCliente = emailCliente;
        this.idConcesionario = idConcesionario;
        this.idModelo = idModelo;
        this.comentario = comentario;
        this.fecha = fecha;
    }

    /**
     * Chains to the eight-argument constructor first, so all text fields are set in one place,
     * then adds the two ids that a stored record carries.
     */
    public DatosIxsatraPendiente(int idIxsatraPendiente, int idUsuario, String nombreCliente, String telefonoMovil,
                                 String telefonoFijo, String emailCliente, String idConcesionario, String idModelo,
                                 String comentario, String fecha) {
        this(nombreCliente, telefonoMovil, telefonoFijo, emailCliente, idConcesionario, idModelo, comentario, fecha);
        this.idIxsatraPendiente = idIxsatraPendiente;
        this.idUsuario = idUsuario;
    }

    public int getIdIxsatraPendiente() {
        return idIxsatraPendiente;
    }

    public String getNombreCliente() {
        return nombreCliente;
    }

    public String getTelefonoMovil() {
        return telefonoMovil;
    }

    public String getTelefonoFijo() {
        return telefonoFijo;
    }

    public String getEmailCliente() {
        return emailCliente;
    }

    public String getIdConcesionario() {
        return idConcesionario;
    }

    public String getIdModelo() {
        return idModelo;
    }

    public String getComentario() {
        return comentario;
    }

    public String getFecha() {
        return fecha;
    }
}
