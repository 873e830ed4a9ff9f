package com.ixsatra.sf.ixsatra_android.presentador;

/**
 * Presenter that sends the weengos stored locally for later.
 */
public interface IPresentadorEnviarWeengosPendientes {

     // @Red: Método que envía los weengos pendientes de enviar
     void enviarWeengosPendientes();

}
