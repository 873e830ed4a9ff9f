package com.ixsatra.sf.ixsatra_android.presentador;

/**
 * Presenter for the ranking of the user's circle.
 */
public interface IPresentadorRankingMiCirculo {
    // @General: Método para tratar las preferencias
    void tratarPreferencias();

    // @General: Método para lanzar el menú lateral
    void lanzarMenuLateral();

    // @General: Método para escuchar cuando se lance el menú lateral
    void escucharMenuLateral();

    // @General: Método que carga los períodos de tiempo
    void cargarFechas();

    // @General: Método que muestra el listado de miembros
    void mostrarRanking(String cas);
    /**
     * Overload of mostrarRanking that takes two string arguments.
     */
    void mostrarRanking(String cas, String cas2);
}
