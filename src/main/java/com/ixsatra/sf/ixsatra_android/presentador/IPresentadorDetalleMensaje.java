package com.ixsatra.sf.ixsatra_android.presentador;

/**
 * Presenter for the detail view of a sent ixsatra.
 */
public interface IPresentadorDetalleMensaje {

    // @General: Método para lanzar el menú lateral
    void lanzarMenuLateral();

    // @General: Método para escuchar cuando se lance el menú lateral
    void escucharMenuLateral();

    // @General: Método para tratar preferencias
    void tratarPreferencias();

    // @General: Método que actualiza el estado de la pre-compra del ixsatra
    void detailIxsatraChecked(int idIxsatra);

    // @Red: Método para recuperar información del ixsatra mediante la red
    void recuperarInformacionIxsatra(int idIxsatra);
}
