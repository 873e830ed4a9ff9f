package com.ixsatra.sf.ixsatra_android.vista;

/**
 * Interfaz de la vista de detalle de la campaña.
 */
public interface IVistaDetalleCampana {

    public void destruirVista();

    /**
     * The spelling is Proceso, not Progreso, unlike the other views.
     */
    public void eliminarProceso();

    public void mostrarAlerta(int idMensaje);

    /**
     * Takes an untyped Object, so the implementation casts it.
     */
    void setInformacion(Object object);
}
