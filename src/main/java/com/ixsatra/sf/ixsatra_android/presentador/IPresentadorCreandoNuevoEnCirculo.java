package com.ixsatra.sf.ixsatra_android.presentador;

/**
 * Presenter for adding a new member to the circle.
 */
public interface IPresentadorCreandoNuevoEnCirculo {

    // @Red: Crear el nuevo miembro del círculo
    void crearNuevoEnCirculo();

    // @General: Metodo para tratar la foto del usuario que se acaba de registrar
    void tratarFoto();

}
