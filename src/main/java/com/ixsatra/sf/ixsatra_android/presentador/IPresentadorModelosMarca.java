package com.ixsatra.sf.ixsatra_android.presentador;

/**
 * Presenter for the list of models of one brand.
 */
public interface IPresentadorModelosMarca {

    // @General: Método para lanzar el menú lateral
    void lanzarMenuLateral();

    // @General: Método para escuchar cuando se lance el menú lateral
    void escucharMenuLateral();

    // @General: Método para tratar preferencias
    void tratarPreferencias();

    // @General: Método que prepara la vista anterior de esta clase
    void mostrarVista(int idMarca);

    /**
     * Opens the detail view of a campaign.
     */
    void lanzarVistaDetallesCampana(int idCampana, String nombreCampana);

    void mostrarDetallesModelo(int idModelo, String cas);

    /**
     * Records a like for the given model.
     */
    void tratarMeGusta(int idModelo);
}
