/*
 * Holds one row of a list, with twenty fields that are read and replaced one at a time. IModelo
 * returns lists of these from getDatosMisWeengos and getMisWeengosFiltrado, and a single one from
 * getIxsatraById. Two constructors fill it: a short one for id, nombre, modelo and vendido, and a
 * full one that sets every field. Field initializers run before either constructor body, so
 * soldImage and newComments start as the texts "null" and "false" and only the full constructor or
 * a setter replaces them.
 */
package com.ixsatra.sf.ixsatra_android.modelo;

/**
 * Row for the ixsatra list. Its fields are a superset of DatosDetalleIxsatra, plus vendido,
 * comentario, comentarios, idModelo, soldImage and newComments.
 */
public class DatosMisWeengosFinal {

    /**
     * An int id kept apart from the String idIxsatra below; nothing here keeps the two in step.
     */
    private int id;
    private String nombre;
    private String modelo;
    /**
     * Stored as an int with no range check; the short constructor takes it as its fourth argument.
     */
    private int vendido;
    private String idIxsatra;
    private String marca;
    private String imagenMarca;
    private String imagenModelo;
    private int estado;
    private String fecha;
    private String nombreApellidos;
    private String telefonoMovil;
    private String telefonoFijo;
    private String correo;
    private String concesionario;
    /**
     * comentario and comentarios are two separate Strings; neither is derived from the other.
     */
    private String comentario;
    private String comentarios;
    private int idModelo;
    /**
     * The four-letter text "null", not a null reference, so a check such as soldImage == null is
     * false for the default and the text has to be compared with equals.
     */
    private String soldImage = "null";
    /**
     * A String, not a boolean; Boolean.parseBoolean turns the default "false" into false, and any
     * text other than "true", ignoring case, gives false too.
     */
    private String newComments = "false";

    /**
     * Fills four fields only: the other Strings stay null, estado and idModelo stay 0, and
     * soldImage and newComments keep their text defaults.
     */
    public DatosMisWeengosFinal(int id, String nombre, String modelo, int vendido) {
        this.id = id;
        this.nombre = nombre;
        this.modelo = modelo;
        this.vendido = vendido;
    }

    /**
     * Takes all twenty fields in declaration order; most are Strings, so a swapped pair of
     * arguments compiles and is stored in the wrong fields.
     */
    public DatosMisWeengosFinal(int id, String nombre, String modelo, int vendido, String idIxsatra, String marca,
                                String imagenMarca, String imagenModelo, int estado, String fecha,
                                String nombreApellidos, String telefonoMovil, String telefonoFijo, String correo, String concesionario,
                                String comentario, String comentarios, int idModelo,String soldImage, String newComments) {
        this.id = id;
        this.nombre = nombre;
        this.modelo = modelo;
        this.vendido = vendido;
        this.idIxsatra = idIxsatra;
        this.marca = marca;
        this.imagenMarca = imagenMarca;
        this.imagenModelo = imagenModelo;
        this.estado = estado;
        this.fecha = fecha;
        this.nombreApellidos = nombreApellidos;
        this.telefonoMovil = telefonoMovil;
        this.telefonoFijo = telefonoFijo;
        this.correo = correo;
        this.concesionario = concesionario;
        this.comentario = comentario;
        this.comentarios = comentarios;
        this.idModelo = idModelo;
        // Overwrites the field default, so passing a real null here replaces the text "null" with
        // a null reference.
        this.soldImage = soldImage;
        this.newComments = newComments;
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

    public String getModelo() {
        return modelo;
    }

    public void setModelo(String modelo) {
        this.modelo = modelo;
    }

    public int getVendido() {
        return vendido;
    }

    public void setVendido(int vendido) {
        this.vendido = vendido;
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

    public String getComentario() {
        return comentario;
    }

    public void setComentario(String comentario) {
        this.comentario = comentario;
    }

    public String getComentarios() {
        return comentarios;
    }

    public void setComentarios(String comentarios) {
        this.comentarios = comentarios;
    }

    public int getIdModelo() {
        return idModelo;
    }

    public void setIdModelo(int idModelo) {
        this.idModelo = idModelo;
    }

    public String getSoldImage() {
        return soldImage;
    }

    public void setSoldImage(String soldImage) {
        this.soldImage = soldImage;
    }

    public String getNewComments() {
        return newComments;
    }

    public void setNewComments(String newComments) {
        this.newComments = newComments;
    }

}
