package com.ixsatra.sf.ixsatra_android.presentador;

/**
 * Presenter for the list of weengos already sent.
 */
public interface IPresentadorMensajesEnviados {

    // @General: Método para lanzar el menú lateral
    void lanzarMenuLateral();

    // @General: Método para escuchar cuando se lance el menú lateral
    void escucharMenuLateral();

    // @General: Método para tratar preferencias
    void tratarPreferencias();

    // @Offline: Mostrar el cargas de modelos ordenados por marca
    void cargasModelos();

    // @Red: Método que actualiza el listado de weengos enviados
    void descargarWeengos();

    // @General: Método que muestra los weengos enviados según los parámetro especificados
    void mostrarWeengos(int idUsuario, String cadena);

    // @General: Método que muestra los weengos enviados según los parámetro especificados
    void mostrarWeengos(int idUsuario);

    /**
     * Opens the detail view of one sent ixsatra.
     */
    void mostrarDetallesIxsatra(int idIxsatra);

}
