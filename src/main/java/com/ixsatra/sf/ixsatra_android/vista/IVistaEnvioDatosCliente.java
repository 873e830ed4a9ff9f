package com.ixsatra.sf.ixsatra_android.vista;

import android.support.v4.widget.DrawerLayout;
import android.widget.ListView;

/**
 * Interfaz de la vista de envío de datos del cliente.
 */
public interface IVistaEnvioDatosCliente {

    /**
     * Contract for the form that sends a customer's contact details for a model at a dealership.
     */
    public void mostrarProgreso(CharSequence mensaje);

    public void eliminarProgreso();

    public void destruirVista();

    public void mostrarAlerta(int idMensaje);

    public void eliminarTokens();

    public ListView getListaMenuLateral();

    public void setListaMenuLateral(ListView listaMenuLateral);

    public DrawerLayout getListaMenuLateralLayout();

    public void setListaMenuLateralLayout(DrawerLayout listaMenuLateralLayout);

    /**
     * Obtenemos el nombre y apellidos del cliente introducidos por el usuario.
     * @return Nombre y apellidos del cliente.
     */
    public String getNombreApellidos();

    /**
     * Obtenemos el correo del cliente introducido por el usuario.
     * @return Correo electrónico del cliente
     */
    public String getCorreo();

    /**
     * Obtenemos el fijo del cliente introducido por el usuario.
     * @return Fijo del cliente
     */
    public String getFijo();

    /**
     * Obtenemos el movil del cliente introducido por el usuario.
     * @return movil del cliente
     */
    public String getMovil();

    /**
     * Obtenemos el comentario del cliente introducido por el usuario.
     * @return comentario del cliente
     */
    public String getComentario();

    /**
     * Obtenemos el ID del concesionario.
     * @return ID del concesionario
     */
    public int getIdConcesionario();

    /**
     * Obtenemos el ID del modelo.
     * @return ID del modelo
     */
    public int getIdModelo();

    /**
     * USADO PARA LA FILA DE NÚMERO DE MÓVIL.
     * Obtenemos el prefijo del número de móvil.
     * @return Prefijo del número de móvil.
     */
    public String getMobilePhonePrefix();

    /**
     * USADO PARA LA FILA DE NÚMERO FIJO.
     * Obtenemos el prefijo del número fijo.
     * @return Prefijo del número fijo.
     */
    public String getPhonePrefix();

    /**
     * Obtenemos el número de fijo sin el prefijo.
     * @return Número de fijo sin el prefijo.
     */
    public String getLadaFijo();

    /**
     * Obtenemos el número de móvil sin el prefijo.
     * @return Número de móvil sin el prefijo.
     */
    public String getLadaMovil();

    /**
     * Establecemos la marca y el modelo.
     * @param marcaModelo Marca del modelo, y el modelo en sí.
     */
    public void setMarcaModelo(String marcaModelo);

    /**
     * Obtenemos los comentarios sobre el cliente introducidos por el usuario.
     * @return Comentarios sobre el cliente.
     */
    public String getComentarios();

    /**
     * Obtenemos la imagen del vehículo.
     * @return Imagen del vehículo.
     */
    public Object getImagenCoche();


    /**
     * This is an extra alert, separate from mostrarAlerta, and takes no message id.
     */
    public void mostrarAlertaCacheo();
}
