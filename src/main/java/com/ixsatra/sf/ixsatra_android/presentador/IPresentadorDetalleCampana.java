package com.ixsatra.sf.ixsatra_android.presentador;

/**
 * Presenter for the campaign detail screen.
 */
public interface IPresentadorDetalleCampana {
    // @General: Método que prepara la información visual
    void prepararVista(int idCampana);
}
