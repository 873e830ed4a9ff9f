package com.ixsatra.sf.ixsatra_android.presentador;

/**
 * Presenter for the screen where client data is sent or kept for later.
 */
public interface IPresentadorEnvioDatosCliente {

    // @General: Método para lanzar el menú lateral
    void lanzarMenuLateral();

    // @General: Método para escuchar cuando se lance el menú lateral
    void escucharMenuLateral();

    // @General: Método para tratar preferencias
    void tratarPreferencias();

    // @General: Preparar la vista recibida desde MainActivity
    void prepararVista();

    // @General: Tratar el botón "Enviar" de la vista
    void tratarEnviar(String comentario);

    // @General: Tratar el botón "Cachear comentarios"
    void tratarCachearIxsatra();
}
