package com.ixsatra.sf.ixsatra_android.presentador;

/**
 * Presenter for the model detail screen, its ixsatra button and share buttons.
 */
public interface IPresentadorDetallesModelo {

    // @General: Método que prepara la información visual
    void prepararVista(int idModelo);

    // @General: Método para lanzar el menú lateral
    void lanzarMenuLateral();

    // @General: Método para escuchar cuando se lance el menú lateral
    void escucharMenuLateral();

    // @General: Método para tratar preferencias
    void tratarPreferencias();

    // @General: Método preparado para recibir el clic del usuario en el botón de Weengear
    void tratarWeengear(int idModelo, String nombreModelo, String cas);

    // @General: Método preparado para recibir el clic del usuario en el botón de correo
    void tratarCorreo();

    // @General: Método preparado para recibir el clic del usuario en el botón de Facebook
    void tratarFacebook();

    // @General: Método preparado para recibir el clic del usuario en el botón de Google Plus
    void tratarGooglePlus();

    // @General: Método preparado para recibir el clic del usuario el botón de Twitter
    void tratarTwitter();

}
