package com.ixsatra.sf.ixsatra_android.presentador;

/**
 * Presenter for the access request form.
 */
public interface IPresentadorSolicitarAcceso {

    // @General: Cargar lista de empresas
    void cargarEmpresas(String cas);

    // @Red: Se envía mediante red el formulario a la base de datos
    void tratarSolicitar();

    // @General: Método para tratar la foto del usuario que se acaba de registrar
    void tratarFoto();
}
