package com.ixsatra.sf.ixsatra_android.presentador;

/**
 * Presenter for the brand list screen.
 */
public interface IPresentadorMarcas {

    // @General: Método que obtiene el ID del dispositivo (offline/online)
    String obtenerIdDispositivo();

    // @General: Método que muestra el logo de la empresa (offline/online)
    void mostrarMarcas();

    // @General: Método para lanzar el menú lateral
    void lanzarMenuLateral();

    // @General: Método para escuchar cuando se lance el menú lateral
    void escucharMenuLateral();

    // @General: Método para tratar preferencias
    void tratarPreferencias();

    // @General: Método para lanzar la vista que muestra los modelos de la marca seleccionada
    void lanzarVistaModelosMarca(int idMarca, String nombreMarca, String imagen);

    /**
     * Opens the first subcategory level for the chosen room.
     */
    void lanzarSubCategoriaUno(int idSala, String nombreSala, String iconoSala, String descripcionSala);

}
