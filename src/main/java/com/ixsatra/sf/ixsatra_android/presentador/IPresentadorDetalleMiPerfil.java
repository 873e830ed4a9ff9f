package com.ixsatra.sf.ixsatra_android.presentador;

import android.app.Activity;
import android.content.Context;

/**
 * Presenter for the user's own profile screen, covering update, photo and account removal.
 */
public interface IPresentadorDetalleMiPerfil {
    // @General: Método que prepara la vista para ser mostrada al usuario
    void ponerDatosEnVista(Activity activity);

    // @General: Método que pone los datos obtenidos en la vista
    void ponerDatosEnVistaDescargaInfo();

    // @General: Método para lanzar el menú lateral
    void lanzarMenuLateral();

    // @General: Método para escuchar cuando se lance el menú lateral
    void escucharMenuLateral();

    // @General: Método para tratar preferencias
    void tratarPreferencias();

    // @General: Método para tratar el botón de actualizar los datos
    void tratarActualizar();

    // @General: Método para tratar el botón para darse de baja
    void tratarDarmeDeBaja();

    // @Red: Método que da de baja al usuario actual
    void darDeBajaConfirmada();

    // @Red: Método para actualizar el perfil del usuario actual
    void actualizarPerfil();

    // @GLOBAL: Metodo para actualizar el perfil del usuario actual con los nuevos campos añadidos
    void actualizarPerfilNuevosCampos(Context _context);

    /**
     * The flag chooses whether the new image is the wallpaper or the profile photo.
     */
    void actualizarFoto(boolean isWallpaper);
}
