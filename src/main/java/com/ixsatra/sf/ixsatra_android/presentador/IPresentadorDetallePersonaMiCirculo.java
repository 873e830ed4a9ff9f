package com.ixsatra.sf.ixsatra_android.presentador;

/**
 * Presenter for the detail screen of one circle member.
 */
public interface IPresentadorDetallePersonaMiCirculo {

    // @General: Método para lanzar el menú lateral
    void lanzarMenuLateral();

    // @General: Método para escuchar cuando se lance el menú lateral
    void escucharMenuLateral();

    // @General: Método para tratar preferencias
    void tratarPreferencias();

    // @General: Método que carga los datos de la persona en la vista
    void cargarDatos(int idPersona);

    // @General: Método para tratar el botón editar
    void tratarEditar();

    // @Red: Método que da de baja a una persona de mi círculo
    void tratarDarDeBaja(int idPersona);
}
