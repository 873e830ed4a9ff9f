package com.ixsatra.sf.ixsatra_android.vista;

import java.io.File;

/**
 * Interfaz de la vista de creación de un nuevo usuario en Mi Círculo.
 */
public interface IVistaCreandoNuevoEnCirculo {

    /**
     * Contract for the form that creates a new user in the circle.
     */
    public void mostrarProgreso(CharSequence mensaje);

    public void eliminarProgreso();

    public void destruirVista();

    public void mostrarAlerta(int idMensaje);

    /**
     * Limpiamos las contraseñas introducidas, y ponemos el foco en la contraseña.
     */
    void limpiarPasswords();

    /**
     * Obtenemos el nombre del usuario.
     * @return Nombre del usuario.
     */
    String getNombre();

    /**
     * Obtenemos el primer apellido del usuario.
     * @return Primer apellido del usuario.
     */
    String getApellido1();

    /**
     * Obtenemos el segundo apellido del usuario.
     * @return Segundo apellido del usuario.
     */
    String getApellido2();

    /**
     * Obtenemos el correo electrónico del usuario.
     * @return Correo electrónico del usuario.
     */
    String getCorreo();

    /**
     * Obtenemos el usuario.
     * @return Usuario.
     */
    String getUsuario();

    /**
     * Obtenemos la fecha de nacimiento del usuario.
     * @return Fecha de nacimiento del usuario.
     */
    String getDateOfBirth();

    /**
     * Obtenemos la contraseña introducida por el usuario.
     * @return Contraseña.
     */
    String getPassword();

    /**
     * Obtenemos la contraseña introducida por el usuario en el edittext de confirmar contraseña.
     * @return Contraseña repetida.
     */
    String getPasswordRepetida();

    /**
     * Obtenemos el archivo de la foto seleccionada.
     * @return Archivo de la foto
     */
    File getFotoSeleccionada();

    /**
     * Obtenemos la ruta de la foto seleccionada.
     * @return Ruta de la imagen
     */
    String getPathFoto();
}
