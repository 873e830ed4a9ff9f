/*
 * Holds a user's profile and sales figures. Modelo.leerUsuario builds it from a JSON "usuario"
 * object, the same way for the session user, a GDA member and a circle member. Each field is fixed
 * at construction except weengos, which Modelo.aumentarEnUnoWeengosEnviados raises in place. That
 * keeps the shown count in step with the local table without a new load.
 */
package com.ixsatra.sf.ixsatra_android.modelo;

/**
 * Clase que gestiona el objeto con la información del usuario
 */
public class DatosUsuario {

    private String nombre;
    private String apellido1;
    private String apellido2;
    private String empresa;
    private String urlImagen;
    /**
     * Count of sent weengos, and the only field with a setter.
     */
    private int weengos;
    private int posicionActual;
    private int totalVentas;
    private int variacion;
    /**
     * leerUsuario passes an empty string here for GDA and circle members, so only the session
     * user's copy carries a real user name.
     */
    private String userName;
    private int idUser;
    private String email;
    private String birthdate;
    private int points;

    /**
     * Datos guardados en las preferencias; userName queda a null e idUser a 0.
     */
    public DatosUsuario(String nombre, String apellido1, String apellido2, String empresa, String urlImagen,
                        int weengos, int posicionActual, int totalVentas, int variacion, String email,
                        String birthdate, int points) {
        this.nombre = nombre;
        this.apellido1 = apellido1;
        this.apellido2 = apellido2;
        this.empresa = empresa;
        this.urlImagen = urlImagen;
        this.weengos = weengos;
        this.posicionActual = posicionActual;
        this.totalVentas = totalVentas;
        this.variacion = variacion;
        this.email = email;
        this.birthdate = birthdate;
        this.points = points;
    }

    /**
     * Chains to the twelve-argument constructor and then adds userName and idUser.
     * Modelo.cargarListaMarcas reads idUser back from this object to store the session's user id.
     */
    public DatosUsuario(String nombre, String apellido1, String apellido2, String empresa, String urlImagen,
                        int weengos, int posicionActual, int totalVentas, int variacion, String userName,
                        int idUser, String email, String birthdate, int points) {
        this(nombre, apellido1, apellido2, empresa, urlImagen, weengos, posicionActual, totalVentas, variacion,
                email, birthdate, points);
        this.userName = userName;
        this.idUser = idUser;
    }

    public String getNombre() {
        return nombre;
    }

    public String getApellido1() {
        return apellido1;
    }

    public String getApellido2() {
        return apellido2;
    }

    public String getEmpresa() {
        return empresa;
    }

    public String getUrlImagen() {
        return urlImagen;
    }

    public int getWeengos() {
        return weengos;
    }

    /**
     * Changes the object in place, so every holder of the same instance, such as Modelo's cached
     * session user, sees the new count.
     */
    public void setWeengos(int weengos) {
        this.weengos = weengos;
    }

    public int getPosicionActual() {
        return posicionActual;
    }

    public int getTotalVentas() {
        return totalVentas;
    }

    public int getVariacion() {
        return variacion;
    }

    public String getUserName() {
        return userName;
    }

    public int getIdUser() {
        return idUser;
    }

    public int getPoints() {
        return points;
    }
}
