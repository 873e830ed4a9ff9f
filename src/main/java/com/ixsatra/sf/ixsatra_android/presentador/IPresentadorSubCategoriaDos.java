package com.ixsatra.sf.ixsatra_android.presentador;

/**
 * Presenter for the second subcategory level.
 */
public interface IPresentadorSubCategoriaDos {

    // @General: Método para lanzar el menú lateral
    void lanzarMenuLateral();

    // @General: Método para escuchar cuando se lance el menú lateral
    void escucharMenuLateral();

    // @General: Método para tratar preferencias
    void tratarPreferencias();

    /**
     * Loads the view for the given previous event.
     */
    void mostrarVista(int idEventoAnterior);

    void lanzarVistaProductos(int idSala, String nombreSala, String iconoSala);
}
