package com.ixsatra.sf.ixsatra_android.presentador;

/**
 * Presenter for the GDA ranking screen.
 */
public interface IPresentadorRankingGDA {
    // @General: Método para tratar las preferencias
    void tratarPreferencias();

    // @General: Método para lanzar el menú lateral
    void lanzarMenuLateral();

    // @General: Método para escuchar cuando se lance el menú lateral
    void escucharMenuLateral();

    // @General: Método que carga los períodos de tiempo
    void cargarFechas();

    // @General: Método que muestra el listado de miembros
    void mostrarPersonas(String cas);
    /**
     * Overload of mostrarPersonas that takes two string arguments.
     */
    void mostrarPersonas(String cas1, String cas2);

    // @General: Método para mostrar los detalles de una persona seleccionada del listado
    void mostrarDetallesPersona(int idPersona);
}
