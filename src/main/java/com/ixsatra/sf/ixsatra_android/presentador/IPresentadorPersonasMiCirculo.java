package com.ixsatra.sf.ixsatra_android.presentador;

/**
 * Presenter for the list of people in the user's circle.
 */
public interface IPresentadorPersonasMiCirculo {

    // @General: Método para lanzar el menú lateral
    void lanzarMenuLateral();

    // @General: Método para escuchar cuando se lance el menú lateral
    void escucharMenuLateral();

    // @General: Método para tratar preferencias
    void tratarPreferencias();


    /**
     * Lists the circle members.
     */
    void mostrarPersonas();

    void mostrarPersonas(String cas);


    // @General: Metodo que trata el botón de "+" en la ActionBar
    void tratarAgregarPersonaCirculo();

    /**
     * The counters go straight to the detail view.
     */
    void mostrarDetalles(int idPersona, String nombre, String email, int iVentasNotificadas, int iWeengosVendidos, int iWeengosNormal, int iPuntosVentas, int iPuntosCompras);
}
