/*
 * Declares a single view operation, destruirVista, for tearing the view down.
 */
package com.ixsatra.sf.ixsatra_android.vista;

public interface IVistaSplashInicial {

    void destruirVista();
}
