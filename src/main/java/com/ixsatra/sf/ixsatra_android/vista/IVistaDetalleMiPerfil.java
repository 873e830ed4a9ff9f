package com.ixsatra.sf.ixsatra_android.vista;

import android.graphics.Bitmap;
import android.support.annotation.DrawableRes;
import android.support.v4.widget.DrawerLayout;
import android.widget.ImageView;
import android.widget.ListView;

import com.ixsatra.sf.ixsatra_android.modelo.DatosUsuario;

import java.io.File;

/**
 * Interfaz de la vista de edición de los datos del perfil de usuario.
 */
public interface IVistaDetalleMiPerfil {

    public void mostrarProgreso(CharSequence mensaje);

    public void eliminarProgreso();

    public void eliminarTokens();

    /**
     * Separate from destruirVista; the two are distinct calls in the contract.
     */
    public void matarVista();

    public void destruirVista();

    public void mostrarAlerta(int idMensaje);

    /**
     * Mostramos los datos recibidos del usuario.
     *
     * @param datosUsuario Datos proporcionados por la API.
     */
    void showUserData(DatosUsuario datosUsuario);

    /**
     * Ponemos el nombre en su hueco correspondiente.
     *
     * @param nombre Nuevo nombre para el perfil.
     */
    void setNombre(final String nombre);

    /**
     * Ponemos el primer apellido en su hueco correspondiente.
     *
     * @param apellidoUno Nuevo primer apellido para el perfil.
     */
    void setApellidoUno(final String apellidoUno);

    /**
     * Ponemos el segundo apellido en su hueco correspondiente.
     *
     * @param apellidoDos Nuevo segundo apellido para el perfil.
     */
    void setApellidoDos(final String apellidoDos);

    /**
     * Ponemos la fecha de nacimiento en su hueco correspondiente.
     *
     * @param fechaNacimiento Fecha de nacimiento para el perfil.
     */
    void setFechaNacimiento(final String fechaNacimiento);

    /**
     * Ponemos el email en su hueco correspondiente.
     *
     * @param email Nueva dirección de email para el perfil.
     */
    void setEmail(final String email);

    /**
     * Ponemos la imagen de perfil recibida como argumento en el correspondiente ImageView.
     *
     * @param foto Nueva imagen de perfil.
     */
    void setProfileImage(final Bitmap foto);

    /**
     * Ponemos la imagen de perfil predeterminada en su hueco correspondiente.
     *
     * @param idImagen Id de la imagen por defecto.
     */
    void setProfileImage(@DrawableRes final int idImagen);

    /**
     * Ponemos la empresa en su hueco correspondiente.
     *
     * @param empresa Nueva empresa para el perfil.
     */
    void setEmpresa(String[] empresa);

    /**
     * Limpiamos el EditText de CONTRASEÑA, ASÍ COMO EL DE CONFIRMAR CONTRASEÑA.
     */
    void limpiarContraseñas();

    /**
     * Obtenemos el ImageView con la foto de perfil de la persona.
     *
     * @return ImageView con la foto de perfil de la persona.
     */
    ImageView getFotoPerfil();

    /**
     * Obtenemos el nombre introducido por el usuario.
     *
     * @return Nombre introducido por el usuario.
     */
    String getNombre();

    /**
     * Obtenemos el primer apellido introducido por el usuario.
     *
     * @return Primer apellido introducido por el usuario.
     */
    String getApellidoUno();

    /**
     * Obtenemos el segundo apellido introducido por el usuario.
     *
     * @return Segundo apellido introducido por el usuario.
     */
    String getApellidoDos();

    /**
     * Obtenemos el correo electrónico introducido por el usuario.
     *
     * @return Correo electrónico introducido por el usuario.
     */
    String getEmail();

    /**
     * Obtenemos la fecha de nacimiento introducida por el usuario.
     *
     * @return Fecha de nacimiento introducida por el usuario.
     */
    String getFechaNacimiento();

    /**
     * Obtenemos la contraseña introducida por el usuario.
     *
     * @return Contraseña introducida por el usuario.
     */
    String getPassword();

    /**
     * Obtenemos la contraseña introducida por el usuario en el edittext de confirmar contraseña.
     *
     * @return Contraseña repetida.
     */
    String getPasswordRepetida();

    /**
     * Obtenemos el archivo de la foto seleccionada.
     *
     * @return Archivo de la foto.
     */
    File getFotoSeleccionada();

    /**
     * Obtenemos la ruta de la foto seleccionada.
     *
     * @return Ruta de la imagen.
     */
    String getPathFoto();

    /**
     * Obtenemos el nombre de la empresa introducida por el usuario.
     * @return Nombre de la empresa introducido por el usuario.
     */
    String getEmpresa();

    /**
     * Establecemos la lista del menú lateral.
     *
     * @param listaMenuLateral Lista menú lateral.
     */
    void setListaMenuLateral(ListView listaMenuLateral);

    /**
     * Establecemos el layout de la lista del menú lateral.
     *
     * @param listaMenuLateralLayout Layout de la lista.
     */
    void setListaMenuLateralLayout(DrawerLayout listaMenuLateralLayout);

    /**
     * Obtenemos la lista del menú lateral.
     *
     * @return Lista del menú lateral.
     */
    ListView getListaMenuLateral();

    /**
     * Obtenemos el layout de la lista del menú lateral.
     *
     * @return Layout del menú lateral.
     */
    DrawerLayout getListaMenuLateralLayout();
}
