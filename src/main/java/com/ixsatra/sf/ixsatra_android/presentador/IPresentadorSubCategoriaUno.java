package com.ixsatra.sf.ixsatra_android.presentador;

/**
 * Presenter for the first subcategory level.
 */
public interface IPresentadorSubCategoriaUno {

    // @General: Método para lanzar el menú lateral
    void lanzarMenuLateral();

    // @General: Método para escuchar cuando se lance el menú lateral
    void escucharMenuLateral();

    // @General: Método para tratar preferencias
    void tratarPreferencias();

    void mostrarVista(int idEventoAnterior);

    void lanzarVistaProductos(int idSala, String nombreSala, String iconoSala);

    /**
     * Moves on to the next category level for the chosen room.
     */
    void lanzarSiguienteCategoria(int idSala, String nombreSala, String iconoSala,  String descripcionSala);

}
