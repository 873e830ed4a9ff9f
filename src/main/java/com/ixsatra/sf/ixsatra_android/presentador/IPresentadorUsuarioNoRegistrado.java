package com.ixsatra.sf.ixsatra_android.presentador;

/**
 * Presenter for the login screen of a user who is not signed in.
 */
public interface IPresentadorUsuarioNoRegistrado {

    // @Red: Método para iniciar sesión
    void tratarEntrar();

    // @Red: Método para avisarle en caso de que se haya olvidado su contraseña
    void rememberPassword(String Cas);

    // @GLOBAL: Obtener lista de empresas para realizar el cantesApi
    void cargarEmpresas(String cas);

    // @GLOBAL: Ir a la vista para solicitar el rol
    void tratarSolicitarAcceso();

}
