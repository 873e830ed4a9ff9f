package com.ixsatra.sf.ixsatra_android.presentador;

/**
 * Presenter for one person's statistics chart.
 */
public interface IPresentadorEstadisticasPersonaGDA {

    // @General: Método para lanzar el menú lateral
    void lanzarMenuLateral();

    // @General: Método para escuchar cuando se lance el menú lateral
    void escucharMenuLateral();

    // @General: Método para tratar preferencias
    void tratarPreferencias();

    // @General: Método que carga los datos de la persona en la vista
    void cargarDatos(int idPersona);

    // @General: Mostrar la gráfica con los datos especificados
    void mostrarGrafica(String periodo);
}
