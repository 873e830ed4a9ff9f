package com.ixsatra.sf.ixsatra_android.presentador;

/**
 * Presenter for the splash screen, which picks login or brands.
 */
public interface IPresentadorSplashInicial {

    // @General: Método que muestra la información correcta según el estado de las preferencia
    void mostrarMarcas();

    // @General: Método que muestra la ventana de Login si no existen datos en el dispositivo
    void mostrarLogin();

    // @General: Método para cargar usuario guardado
    void tratarLogin();
}
