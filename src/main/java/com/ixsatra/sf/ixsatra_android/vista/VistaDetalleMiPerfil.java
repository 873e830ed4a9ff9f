/*
 * Profile screen: it shows the signed-in user's data and lets the user edit it, replace the photo,
 * change the password or unregister, while the profile presenter reached through appMediador makes
 * every decision. Clicks go through onClick to presenter calls. The presenter reads the form
 * through the getters and answers through the setters, the progress dialog methods and
 * mostrarAlerta. The photo is a chain of activity results (camera or gallery, then a crop app,
 * then ponerFotoElegida), which ends in a round PNG thumbnail whose File and path the getters
 * expose. pathImagenSeleccionada carries the pending file between those steps and survives
 * recreation through the saved-state bundle.
 */
package com.ixsatra.sf.ixsatra_android.vista;

import android.Manifest;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.v4.content.FileProvider;
import android.support.v4.widget.DrawerLayout;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.ixsatra.sf.ixsatra_android.AppMediador;
import com.ixsatra.sf.ixsatra_android.R;
import com.ixsatra.sf.ixsatra_android.modelo.DatosUsuario;
import com.ixsatra.sf.ixsatra_android.utils.Utils;
import com.ixsatra.sf.ixsatra_android.vista.common.IxsatraDrawerBaseActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * Vista con los datos del perfil del usuario identificado: los muestra, los cambia (también la foto
 * y la contraseña) y permite darse de baja.
 */
public class VistaDetalleMiPerfil extends IxsatraDrawerBaseActivity implements IVistaDetalleMiPerfil, View.OnClickListener {

    /**
     * Fields annotated with BindView stay null until ButterKnife.bind runs in onCreate.
     */
    @BindView(R.id.fotoDetalleMiPerfil)
    ImageView fotoPerfil;
    @BindView(R.id.passDetallePerfil)
    EditText pass;
    @BindView(R.id.passRepetidaDetallePerfil)
    EditText passRepetida;
    @BindView(R.id.emailDetallePerfil)
    EditText emailDetallePerfil;
    @BindView(R.id.nombreDetalleMiPerfil)
    EditText nombreDetalleMiPerfil;
    @BindView(R.id.apellidoUnoDetalleMiPerfil)
    EditText apellidoUnoDetalleMiPerfil;
    @BindView(R.id.apellidoDosDetalleMiPerfil)
    EditText apellidoDosDetalleMiPerfil;
    @BindView(R.id.botonMenuDetallePerfil)
    Button botonMenu;
    @BindView(R.id.fechaNacimientoDetallePerfil)
    Button fechaNacimientoDetallePerfil;
    /**
     * Filled by setEmpresa; the text of its selected item is what getEmpresa returns.
     */
    @BindView(R.id.empresaDetallePerfil)
    Spinner empresaDetallePerfil;
    @BindView(R.id.botonAceptarDetalleMiPerfil)
    Button botonAceptar;
    @BindView(R.id.botonDarDeBajaMiPerfil)
    Button botonDarDeBaja;
    @BindView(R.id.botonEnviarNuevosDatosPerfil)
    Button botonEnviarNuevosDatosPerfil;

    // Códigos de las peticiones de la foto: cámara, galería y recorte.
    private static final int REQUEST_CAMERA = 300, SELECT_FILE = 400, CROP_IMAGE = 500;

    // Diálogo de proceso
    private ProgressDialog barra;

    // Foto elegida (miniatura redonda) y su ruta; "null" mientras no se elige ninguna.
    private File fotoSeleccionada = null;
    /**
     * getPathFoto returns this literal text, not a null reference, until ponerFotoElegida has
     * written a thumbnail.
     */
    private String pathFoto = "null";

    // Fichero de la foto de la cámara o del recorte en curso
    private String pathImagenSeleccionada;

    // Fecha de nacimiento elegida
    private Calendar miCalendario = Calendar.getInstance();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            // Restores the camera or crop output path, so that onActivityResult still finds the
            // file after the activity was recreated while the other app was in front.
            pathImagenSeleccionada = savedInstanceState.getString("pathImagenSeleccionada");
        }

        //Le informo al mediador de que esta es su vista
        appMediador.setVistaDetalleMiPerfil(this);
        // This runs before setContentView and ButterKnife.bind, so no bound view is usable yet.
        // Anything the presenter does here that touches the view would find null fields.
        appMediador.getPresentadorDetalleMiPerfil().tratarPreferencias();

        setContentView(R.layout.activity_vista_detalle_mi_perfil);
        // Every use of a BindView field must come after this call.
        ButterKnife.bind(this);

        botonMenu.setOnClickListener(this);
        botonAceptar.setOnClickListener(this);
        botonDarDeBaja.setOnClickListener(this);
        botonEnviarNuevosDatosPerfil.setOnClickListener(this);
        fechaNacimientoDetallePerfil.setOnClickListener(this);
        fotoPerfil.setOnClickListener(this);

        appMediador.getPresentadorDetalleMiPerfil().escucharMenuLateral();

        TextView tituloDetalleMiPerfil = (TextView) ButterKnife.findById(this, R.id.tituloDetalleMiPerfil);
        tituloDetalleMiPerfil.setTypeface(fuenteBold);
        nombreDetalleMiPerfil.setTypeface(fuenteRegular);
        apellidoUnoDetalleMiPerfil.setTypeface(fuenteRegular);
        apellidoDosDetalleMiPerfil.setTypeface(fuenteRegular);
        emailDetallePerfil.setTypeface(fuenteRegular);
        fechaNacimientoDetallePerfil.setTypeface(fuenteRegular);
        pass.setTypeface(fuenteRegular);
        passRepetida.setTypeface(fuenteRegular);
        botonAceptar.setTypeface(fuenteBold);
        botonEnviarNuevosDatosPerfil.setTypeface(fuenteBold);
        botonDarDeBaja.setTypeface(fuenteBold);

        // El progreso se quita cuando llegan las empresas o falla una de las dos peticiones.
        mostrarProgreso(getText(R.string.texto_procesando));
        // Registration with the mediator above comes first, so these presenter calls find this
        // activity as the current profile view.
        appMediador.getPresentadorDetalleMiPerfil().ponerDatosEnVista(this);
        appMediador.getPresentadorDetalleMiPerfil().ponerDatosEnVistaDescargaInfo();
    }

    @Override
    protected void onStart() {
        super.onStart();
        //Google Analytics
        sendScreenHit("My profile");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, including the first one right after onCreate and onStart.
        updateModel();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Keeps the path of the file the camera or crop app is writing; onCreate reads it back
        // under the same key.
        outState.putString("pathImagenSeleccionada", pathImagenSeleccionada);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // No dejamos el diálogo de proceso abierto al salir de la vista.
        eliminarProgreso();
    }

    @Override
    public void onBackPressed() {
        // La primera pulsación cierra el menú lateral si está abierto.
        if (listaMenuLateralLayout.isDrawerOpen(Gravity.START)) {
            listaMenuLateralLayout.closeDrawers();
        } else {
            // With the drawer closed, the inherited back handling runs.
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View v) {
        // Each known id maps to one action; clicks from any other view are ignored.
        switch (v.getId()) {
            case R.id.botonMenuDetallePerfil:
                appMediador.getPresentadorDetalleMiPerfil().lanzarMenuLateral();
                break;
            case R.id.botonAceptarDetalleMiPerfil:
                appMediador.getPresentadorDetalleMiPerfil().actualizarPerfil();
                break;
            case R.id.botonEnviarNuevosDatosPerfil:
                appMediador.getPresentadorDetalleMiPerfil().actualizarPerfilNuevosCampos(this);
                break;
            case R.id.botonDarDeBajaMiPerfil:
                appMediador.getPresentadorDetalleMiPerfil().tratarDarmeDeBaja();
                break;
            case R.id.fechaNacimientoDetallePerfil:
                // The picker opens on the date held in miCalendario. That date is the current one
                // until setFechaNacimiento or an earlier pick changes it.
                new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                        // The month is zero-based, as in Calendar, so it goes straight into set; 5
                        // March 1990 arrives as (1990, 2, 5).
                        miCalendario.set(year, month, dayOfMonth);
                        // El presentador lee la fecha con el formato MEDIUM.
                        fechaNacimientoDetallePerfil.setText(DateFormat.getDateInstance(DateFormat.MEDIUM).format(miCalendario.getTime()));
                    }
                }, miCalendario.get(Calendar.YEAR), miCalendario.get(Calendar.MONTH),
                        miCalendario.get(Calendar.DAY_OF_MONTH)).show();
                break;
            case R.id.fotoDetalleMiPerfil:
                seleccionarImagen();
                break;
        }
    }

    //FOTO DE PERFIL

    private void seleccionarImagen() {
        // The dialog callback picks the action by position (0 camera, 1 gallery, anything else
        // cancel), so the order of this array matters.
        final String[] items = {getString(R.string.texto_sacar_foto), getString(R.string.texto_elegir_galeria),
                getString(R.string.texto_cancelar)};
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.texto_agregar_foto);
        builder.setItems(items, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {
                if (item == 0) {
                    // Sin permiso, onRequestPermissionsResult lanza la cámara cuando se concede.
                    if (Utils.canUseDeviceFeature(VistaDetalleMiPerfil.this, Manifest.permission.CAMERA, R.string.permission_rationale_camera, REQUEST_CAMERA)) {
                        hacerFoto();
                    }
                } else if (item == 1) {
                    // The picked image's URI comes back in the result intent under SELECT_FILE.
                    Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    intent.setType("image/*");
                    startActivityForResult(Intent.createChooser(intent, getString(R.string.texto_seleccione_archivo)), SELECT_FILE);
                } else {
                    dialog.dismiss();
                }
            }
        });
        builder.show();
    }

    private void hacerFoto() {
        Intent intentCamara = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // With no app able to take the photo, nothing is created and nothing is launched.
        if (intentCamara.resolveActivity(getPackageManager()) != null) {
            try {
                // The file must exist before launch, because the camera writes straight into it
                // through EXTRA_OUTPUT.
                File fichero = crearFichero("IMG_");
                // La cámara no devuelve datos: la foto se lee luego de este fichero.
                pathImagenSeleccionada = fichero.getAbsolutePath();
                // A content URI from FileProvider lets the camera app write into this app's own
                // directory. The authority, the package name plus ".fileProvider", must match the
                // provider the app declares.
                intentCamara.putExtra(MediaStore.EXTRA_OUTPUT, uriDe(fichero));
                startActivityForResult(intentCamara, REQUEST_CAMERA);
            } catch (IOException e) {
                Log.e("io", "No se pudo crear el fichero de la foto", e);
            }
        }
    }

    /**
     * Asks a crop app for a square crop of the given image, written to a new CROP_ file; the
     * answer arrives under CROP_IMAGE.
     */
    private void recortarFoto(Uri uriFoto) {
        Intent intentRecorte = new Intent("com.android.camera.action.CROP");
        intentRecorte.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        intentRecorte.setDataAndType(uriFoto, "image/*");
        intentRecorte.putExtra("crop", "true");
        // A 1:1 aspect with a 150x150 output gives a square image. Because return-data is false,
        // the image goes to the EXTRA_OUTPUT file rather than into the result intent.
        intentRecorte.putExtra("aspectX", 1);
        intentRecorte.putExtra("aspectY", 1);
        intentRecorte.putExtra("scale", true);
        intentRecorte.putExtra("outputX", 150);
        intentRecorte.putExtra("outputY", 150);
        intentRecorte.putExtra("return-data", false);
        try {
            File recorte = crearFichero("CROP_");
            Uri uriRecorte = uriDe(recorte);
            // Replaces the camera path with the crop output path; the CROP_IMAGE branch of
            // onActivityResult reads this path.
            pathImagenSeleccionada = recorte.getAbsolutePath();
            List<ResolveInfo> recortadores = getPackageManager().queryIntentActivities(intentRecorte, PackageManager.MATCH_DEFAULT_ONLY);
            // FileProvider URIs are only reachable with an explicit grant, so every app that can
            // handle the crop intent gets read and write access to the output URI.
            for (ResolveInfo recortador : recortadores) {
                grantUriPermission(recortador.activityInfo.packageName, uriRecorte,
                        Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            }
            intentRecorte.putExtra(MediaStore.EXTRA_OUTPUT, uriRecorte);
            startActivityForResult(intentRecorte, CROP_IMAGE);
        } catch (IOException e) {
            Log.e("io", "No se pudo crear el fichero del recorte", e);
        } catch (ActivityNotFoundException e) {
            // No se puede recortar: se usa la foto entera.
            Toast.makeText(this, R.string.texto_no_soporta_crop, Toast.LENGTH_SHORT).show();
            // Without a crop app, the uncropped URI (the camera file or the gallery item) is used;
            // the centre crop in ponerFotoElegida still makes it square.
            ponerFotoElegida(uriFoto);
        }
    }

    /**
     * Pone la foto en la vista como miniatura redonda de 120x120 y la guarda en un fichero THUMB_,
     * que es el que se sube al servidor.
     */
    private void ponerFotoElegida(Uri uriFoto) {
        // bm stays null on any read or decode failure. The method then returns, and the shown
        // image and the selected file stay as they were.
        Bitmap bm = null;
        try {
            InputStream entrada = getContentResolver().openInputStream(uriFoto);
            bm = BitmapFactory.decodeStream(entrada);
            entrada.close();
        } catch (IOException | RuntimeException e) {
            Log.e("bm", "No se pudo leer la foto", e);
        }
        if (bm == null) {
            return;
        }
        // extractThumbnail scales and then centre-crops. A 600x400 photo is scaled by 0.3 to
        // 180x120, and 30 pixels are cut from each side to give 120x120.
        Bitmap cuadrada = ThumbnailUtils.extractThumbnail(bm, 120, 120);
        Bitmap redonda = Bitmap.createBitmap(cuadrada.getWidth(), cuadrada.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas lienzo = new Canvas(redonda);
        Paint pincel = new Paint();
        pincel.setAntiAlias(true);
        // For the 120x120 square, this is a circle centred at (60, 60) with radius 60, touching
        // all four edges.
        lienzo.drawCircle(cuadrada.getWidth() / 2, cuadrada.getHeight() / 2, cuadrada.getWidth() / 2, pincel);
        // SRC_IN draws the photo only where the circle is already opaque, so the corners stay
        // transparent.
        pincel.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        Rect marco = new Rect(0, 0, cuadrada.getWidth(), cuadrada.getHeight());
        lienzo.drawBitmap(cuadrada, marco, marco, pincel);
        // The round image is shown even if saving it below fails; in that case fotoSeleccionada
        // and pathFoto keep their earlier values.
        fotoPerfil.setImageBitmap(redonda);

        try {
            File miniatura = crearFichero("THUMB_");
            OutputStream salida = new FileOutputStream(miniatura);
            // PNG keeps the transparent corners; PNG is lossless, so the quality value of 100 has
            // no effect.
            redonda.compress(Bitmap.CompressFormat.PNG, 100, salida);
            salida.close();
            // The upload file and its path change only after the thumbnail has been fully written
            // and closed.
            fotoSeleccionada = miniatura;
            pathFoto = miniatura.getPath();
        } catch (IOException e) {
            Log.e("io", "No se pudo guardar la miniatura", e);
        }
    }

    /**
     * createTempFile adds random digits between the prefix plus millis and the ".jpg" suffix, for
     * example THUMB_<millis><digits>.jpg. If external storage is unavailable, getExternalFilesDir
     * returns null and createTempFile falls back to the default temporary directory.
     */
    private File crearFichero(String prefijo) throws IOException {
        File directorio = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        return File.createTempFile(prefijo + System.currentTimeMillis(), ".jpg", directorio);
    }

    private Uri uriDe(File fichero) {
        return FileProvider.getUriForFile(getApplicationContext(), getApplicationContext().getPackageName() + ".fileProvider", fichero);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == REQUEST_CAMERA) {
            // Only a single granted result relaunches the camera; a denial does nothing. Every
            // other request code goes to the superclass.
            if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                hacerFoto();
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result other than OK, such as a cancel, is ignored, and the current photo stays.
        if (resultCode == RESULT_OK) {
            if (requestCode == REQUEST_CAMERA) {
                // The camera returns no data, so its file path, set in hacerFoto or restored in
                // onCreate, is turned back into a content URI for the crop app.
                recortarFoto(uriDe(new File(pathImagenSeleccionada)));
            } else if (requestCode == SELECT_FILE) {
                recortarFoto(data.getData());
            } else if (requestCode == CROP_IMAGE) {
                ponerFotoElegida(Uri.fromFile(new File(pathImagenSeleccionada)));
            }
        }
    }

    //IVistaDetalleMiPerfil

    @Override
    public void mostrarProgreso(CharSequence mensaje) {
        // Any open dialog is closed first, so barra always refers to the newest one.
        eliminarProgreso();
        barra = new ProgressDialog(this);
        barra.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        barra.setIndeterminate(true);
        barra.setMessage(mensaje);
        barra.show();
    }

    @Override
    public void eliminarProgreso() {
        // The isShowing check lets this run repeatedly, for example from mostrarAlerta and then
        // from onStop.
        if (barra != null && barra.isShowing()) {
            barra.dismiss();
        }
    }

    @Override
    public void eliminarTokens() {
        // Turns off the login flag and empties both tokens under the AppMediador keys; apply
        // writes them in the background.
        SharedPreferences sharedPref = getSharedPreferences("ixsatra_pref", MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putBoolean(AppMediador.AVISO_LOGIN_ON, false);
        editor.putString(AppMediador.TOKEN_LOGIN_ON, "");
        editor.putString(AppMediador.REFRESH_TOKEN_LOGIN_ON, "");
        editor.apply();
    }

    @Override
    public void matarVista() {
        finish();
    }

    @Override
    public void destruirVista() {
        // Does the same as matarVista: finishes the activity.
        finish();
    }

    @Override
    public void mostrarAlerta(int caso) {
        // The analytics event is sent only when a tracker exists, and it is the same for every
        // case.
        Tracker t = appMediador.getTracker();
        if (t != null) {
            t.send(new HitBuilders.EventBuilder().setCategory("Alert").setAction("Show").build());
        }
        // Quien pide la alerta no siempre ha quitado antes el progreso.
        eliminarProgreso();

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // Codes not listed, such as 6 or 9, fall to default and show a dialog with no title and
        // only the OK button.
        switch (caso) {
            case 3://Contraseña no válida o perfil no actualizado
                builder.setTitle(R.string.alerta_detalle_perfil_no_actualizado);
                builder.setMessage(R.string.alerta_detalle_perfil_reglas_password);
                break;
            case 4://Confirmar la baja
                builder.setTitle(R.string.alerta_detalle_perfil_dar_de_baja);
                builder.setMessage(R.string.alerta_detalle_perfil_dar_de_baja_mensaje);
                // Confirming opens the progress dialog and then asks the presenter to unregister;
                // the alert itself closes on the click.
                builder.setPositiveButton(R.string.boton_dar_de_baja, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        mostrarProgreso(getText(R.string.texto_procesando));
                        appMediador.getPresentadorDetalleMiPerfil().darDeBajaConfirmada();
                    }
                });
                builder.setNegativeButton(R.string.texto_cancelar, null);
                break;
            case 5://Error al dar de baja
                builder.setTitle(R.string.alerta_detalle_perfil_error_dar_de_baja);
                break;
            case 7://Error al cambiar la contraseña
                builder.setTitle(R.string.alerta_detalle_perfil_error_password);
                break;
            case 8://Contraseña cambiada
                builder.setTitle(R.string.alerta_detalle_perfil_password_cambiada);
                break;
            case 10://Problema con el Volley
                builder.setTitle(R.string.texto_error_volley_no_responde);
                break;
            case 11://Nada que actualizar
                builder.setTitle(R.string.alerta_detalle_perfil_sin_cambios);
                break;
            case 12://Perfil actualizado
                builder.setTitle(R.string.alerta_detalle_perfil_actualizado);
                break;
            case 15://Correo no válido
                builder.setTitle(R.string.alerta_titulo_enviar_datos_correo_mal);
                break;
            case 17://Contraseñas distintas
                builder.setTitle(R.string.alerta_mensaje_crear_nuevo_en_circulo);
                break;
            default:
                break;
        }
        // Every case except 4 gets a plain OK that only closes the dialog; case 4 already has its
        // confirm and cancel buttons.
        if (caso != 4) {
            builder.setPositiveButton(R.string.dialog_action_ok, null);
        }
        builder.show();
    }

    @Override
    public void showUserData(final DatosUsuario datosUsuario) {
        // Llega desde el hilo que lee los datos guardados.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                setNombre(datosUsuario.getNombre());
                setApellidoUno(datosUsuario.getApellido1());
                setApellidoDos(datosUsuario.getApellido2());
            }
        });
    }

    /**
     * These setters touch the views directly, without runOnUiThread, so callers must already be on
     * the main thread.
     */
    @Override
    public void setNombre(final String nombre) {
        nombreDetalleMiPerfil.setText(nombre);
    }

    @Override
    public void setApellidoUno(final String apellidoUno) {
        apellidoUnoDetalleMiPerfil.setText(apellidoUno);
    }

    @Override
    public void setApellidoDos(final String apellidoDos) {
        apellidoDosDetalleMiPerfil.setText(apellidoDos);
    }

    @Override
    public void setFechaNacimiento(final String fechaNacimiento) {
        // Llega como la manda el servidor y se muestra con el formato MEDIUM, el que compara el
        // presentador.
        String texto = "";
        try {
            // For example, "1990-03-05T00:00:00" sets miCalendario, so the picker then opens on
            // that day. It is shown in the device locale, such as "Mar 5, 1990" in US English.
            miCalendario.setTime(new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US).parse(fechaNacimiento));
            texto = DateFormat.getDateInstance(DateFormat.MEDIUM).format(miCalendario.getTime());
        } catch (ParseException e) {
            Log.i("fecha", "Sin fecha de nacimiento: " + fechaNacimiento);
        }
        // When parsing fails, the label is emptied and miCalendario keeps its previous date.
        fechaNacimientoDetallePerfil.setText(texto);
    }

    @Override
    public void setEmail(final String email) {
        emailDetallePerfil.setText(email);
    }

    @Override
    public void setProfileImage(final Bitmap foto) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                fotoPerfil.setImageBitmap(foto);
            }
        });
    }

    @Override
    public void setProfileImage(@DrawableRes final int idImagen) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                fotoPerfil.setImageResource(idImagen);
            }
        });
    }

    @Override
    public void setEmpresa(String[] empresa) {
        // Spinner positions follow the order of the array.
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, empresa);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        empresaDetallePerfil.setAdapter(adapter);
        // Se marca la empresa actual del usuario, para no mandarla como cambio.
        for (int i = 0; i < empresa.length; i++) {
            // The comparison is exact and case-sensitive. With no match, the spinner keeps its
            // first item selected; with ["A", "B"] and "B", position 1 is selected.
            if (empresa[i].equals(AppMediador.nameCompany)) {
                empresaDetallePerfil.setSelection(i);
                break;
            }
        }
    }

    @Override
    public void limpiarContraseñas() {
        pass.setText("");
        passRepetida.setText("");
    }

    @Override
    public ImageView getFotoPerfil() {
        return fotoPerfil;
    }

    @Override
    public String getNombre() {
        return nombreDetalleMiPerfil.getText().toString();
    }

    @Override
    public String getApellidoUno() {
        return apellidoUnoDetalleMiPerfil.getText().toString();
    }

    @Override
    public String getApellidoDos() {
        return apellidoDosDetalleMiPerfil.getText().toString();
    }

    @Override
    public String getEmail() {
        return emailDetallePerfil.getText().toString();
    }

    @Override
    public String getFechaNacimiento() {
        return fechaNacimientoDetallePerfil.getText().toString();
    }

    @Override
    public String getPassword() {
        return pass.getText().toString();
    }

    @Override
    public String getPasswordRepetida() {
        return passRepetida.getText().toString();
    }

    @Override
    public File getFotoSeleccionada() {
        return fotoSeleccionada;
    }

    @Override
    public String getPathFoto() {
        return pathFoto;
    }

    @Override
    public String getEmpresa() {
        Object seleccionada = empresaDetallePerfil.getSelectedItem();
        // Null while the spinner has no items, that is, before setEmpresa or after an empty array.
        return seleccionada == null ? null : seleccionada.toString();
    }

    @Override
    public void setListaMenuLateral(ListView listaMenuLateral) {
        // The drawer fields are inherited; these setters let the presenter hand over its own
        // views.
        this.listaMenuLateral = listaMenuLateral;
    }

    @Override
    public void setListaMenuLateralLayout(DrawerLayout listaMenuLateralLayout) {
        this.listaMenuLateralLayout = listaMenuLateralLayout;
    }

    @Override
    public ListView getListaMenuLateral() {
        return listaMenuLateral;
    }

    @Override
    public DrawerLayout getListaMenuLateralLayout() {
        return listaMenuLateralLayout;
    }
}
