/*
 * Access request form: it collects names, an email, a birth date, a company from the spinner and
 * an optional photo, and the access-request presenter reads them through the getters when the
 * request button is pressed. On creation the activity registers with appMediador and asks the
 * presenter to load the companies for the group passed in the intent. setSpinnerEmpresas later
 * copies them from the model, and getIdEmpresa maps the spinner position back to a company id. The
 * photo passes through camera or gallery, a crop app and continueWithPicture, and
 * pathImagenSeleccionada links these steps across results and recreation. The presenter drives the
 * alerts and the progress dialog.
 */
package com.ixsatra.sf.ixsatra_android.vista;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.ixsatra.sf.ixsatra_android.AppMediador;
import com.ixsatra.sf.ixsatra_android.R;
import com.ixsatra.sf.ixsatra_android.modelo.DatosEmpresa;
import com.ixsatra.sf.ixsatra_android.utils.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * Formulario de solicitud de acceso: datos personales, empresa del grupo y foto. La abre
 * PresentadorUsuarioNoRegistrado con el extra "empresa" (el grupo empresarial escrito en el login).
 */
public class VistaSolicitarAcceso extends Activity implements IVistaSolicitarAcceso, View.OnClickListener {
    /**
     * The view fields are looked up in onCreate after setContentView, and stay null before that.
     */
    private EditText nombre;
    private EditText apellido1;
    private EditText apellido2;
    private EditText correo;
    private EditText etDateOfBirth;
    private Spinner spinnerEmpresas;
    private ImageView foto;
    private Button botonSolicitar;
    private AppMediador appMediador;
    private ProgressDialog barra;
    /**
     * Path of the file the camera or crop app is writing; it is kept in the saved-state bundle.
     */
    private String pathImagenSeleccionada;
    private Uri mCropImagedUri;
    /**
     * Empresas que muestra el spinner, en su mismo orden: la posición elegida da el id.
     */
    private ArrayList<DatosEmpresa> empresas = new ArrayList<DatosEmpresa>();
    /**
     * REQUEST_CAMERA también es el código de la petición del permiso de cámara.
     */
    public static int REQUEST_CAMERA = 300, SELECT_FILE = 400, CROP_IMAGE = 500;
    /**
     * Created when the object is built, before onCreate, so the AppMediador singleton must already
     * exist by then.
     */
    private Typeface fuenteRegular = Typeface.createFromAsset(AppMediador.getInstance().getApplicationContext().getAssets(), AppMediador.FUENTE_REGULAR);

    /**
     * Starts at the current date, so the first picker opens on today.
     */
    Calendar myCalendar = Calendar.getInstance();

    DatePickerDialog.OnDateSetListener date = new DatePickerDialog.OnDateSetListener() {

        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            // monthOfYear is zero-based, as in Calendar, so it goes straight into set before
            // formatting.
            myCalendar.set(year, monthOfYear, dayOfMonth);
            // Mismo formato que el alta en mi círculo: 05/03/1990
            etDateOfBirth.setText(new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault()).format(myCalendar.getTime()));
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            // Restores the pending camera or crop path, so a result that arrives after recreation
            // still finds its file.
            pathImagenSeleccionada = savedInstanceState.getString("pathImagenSeleccionada");
        }

        appMediador = AppMediador.getInstance();
        // Registered before the presenter call below, so the presenter's later calls reach this
        // instance.
        appMediador.setVistaSolicitarAcceso(this);
        setContentView(R.layout.activity_vista_solicitar_acceso);

        nombre = (EditText) findViewById(R.id.nombreSolicitarAcceso);
        apellido1 = (EditText) findViewById(R.id.apellido1SolicitarAcceso);
        apellido2 = (EditText) findViewById(R.id.apellido2SolicitarAcceso);
        correo = (EditText) findViewById(R.id.correoSolicitarAcceso);
        etDateOfBirth = (EditText) findViewById(R.id.fechaNacimientoSolicitarAcceso);
        spinnerEmpresas = (Spinner) findViewById(R.id.spinnerEmpresasSolicitarAcceso);
        foto = (ImageView) findViewById(R.id.fotoSolicitarAcceso);
        botonSolicitar = (Button) findViewById(R.id.botonSolicitarSolicitarAcceso);

        foto.setOnClickListener(this);
        botonSolicitar.setOnClickListener(this);
        etDateOfBirth.setOnClickListener(this);

        nombre.setTypeface(fuenteRegular);
        apellido1.setTypeface(fuenteRegular);
        apellido2.setTypeface(fuenteRegular);
        correo.setTypeface(fuenteRegular);
        etDateOfBirth.setTypeface(fuenteRegular);
        botonSolicitar.setTypeface(fuenteRegular);

        // El presentador pide las empresas del grupo y, cuando el modelo las tiene, llama a
        // setSpinnerEmpresas.
        appMediador.getPresentadorSolicitarAcceso().cargarEmpresas(getIntent().getStringExtra("empresa"));
    }

    @Override
    protected void onStart() {
        super.onStart();

        //Google Analytics
        Tracker t = appMediador.getTracker();
        // Without a tracker, no screen view is recorded.
        if (t != null) {
            t.setScreenName("Request access");
            t.send(new HitBuilders.AppViewBuilder().build());
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("pathImagenSeleccionada", pathImagenSeleccionada);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The progress dialog is closed when the form leaves the screen.
        eliminarProgreso();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.botonSolicitarSolicitarAcceso:
                appMediador.getPresentadorSolicitarAcceso().tratarSolicitar();
                break;
            case R.id.fotoSolicitarAcceso:
                seleccionarImagen();
                break;
            case R.id.fechaNacimientoSolicitarAcceso:
                // The picker opens on myCalendar's date, which is today or the last date picked.
                new DatePickerDialog(this, date, myCalendar.get(Calendar.YEAR),
                        myCalendar.get(Calendar.MONTH), myCalendar.get(Calendar.DAY_OF_MONTH)).show();
                break;
        }
    }

    @Override
    public int getIdEmpresa() {
        // With three companies loaded, position 2 gives empresas.get(2).getId(). An empty spinner
        // reports position -1, so 0 is returned.
        int posicion = spinnerEmpresas.getSelectedItemPosition();
        // Sin empresas cargadas no hay posición elegida y se envía 0.
        return posicion >= 0 && posicion < empresas.size() ? empresas.get(posicion).getId() : 0;
    }

    @Override
    public void setSpinnerEmpresas() {
        // A copy of the model list, whose order drives both the spinner labels and getIdEmpresa,
        // so the positions line up one to one.
        empresas = new ArrayList<DatosEmpresa>(appMediador.getModelo().getDatosEmpresas());
        List<String> nombres = new ArrayList<String>();
        for (DatosEmpresa empresa : empresas) {
            nombres.add(empresa.getNombre());
        }
        ArrayAdapter<String> adaptador = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, nombres);
        adaptador.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerEmpresas.setAdapter(adaptador);
    }

    /**
     * Null hasta que se ha elegido una foto.
     */
    File pathFoto = null;

    @Override
    public File getFotoSeleccionada() {
        // Returns the File held in the field named pathFoto, not a path string.
        return pathFoto;
    }

    /**
     * Vacío hasta que se ha elegido una foto; después, la ruta de la miniatura (o de la imagen sin
     * recortar si la miniatura no pudo escribirse).
     */
    String pathAFoto = "";

    @Override
    public String getPathFoto() {
        return pathAFoto;
    }

    @Override
    public String getNombre() {
        return nombre.getText().toString();
    }

    @Override
    public String getApellido1() {
        return apellido1.getText().toString();
    }

    @Override
    public String getApellido2() {
        return apellido2.getText().toString();
    }

    @Override
    public String getCorreo() {
        return correo.getText().toString();
    }

    @Override
    public String getDNI() {
        // El formulario no pide el DNI: el presentador no lo envía.
        return "";
    }

    @Override
    public String getDateOfBirth() {
        return etDateOfBirth.getText().toString();
    }

    private void seleccionarImagen() {
        final String sacarFoto = getString(R.string.texto_sacar_foto);
        final String elegirGaleria = getString(R.string.texto_elegir_galeria);
        final CharSequence[] items = {sacarFoto, elegirGaleria, getString(R.string.texto_cancelar)};
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.texto_agregar_foto);
        builder.setItems(items, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {
                // The choice is matched by label text, checked in order, rather than by position.
                if (items[item].equals(sacarFoto)) {
                    // Sin permiso, onRequestPermissionsResult con REQUEST_CAMERA retoma la foto.
                    if (Utils.canUseDeviceFeature(VistaSolicitarAcceso.this, Manifest.permission.CAMERA, R.string.permission_rationale_camera, REQUEST_CAMERA)) {
                        dispatchTakePictureIntent();
                    }
                } else if (items[item].equals(elegirGaleria)) {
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

    private Uri uriDeArchivo(File archivo) {
        return FileProvider.getUriForFile(getApplicationContext(), getApplicationContext().getPackageName() + ".fileProvider", archivo);
    }

    private void dispatchTakePictureIntent() {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // With no camera app, it returns without creating a file.
        if (takePictureIntent.resolveActivity(getPackageManager()) == null) {
            return;
        }
        try {
            File photoFile = createNewFile("IMG_");
            // La cámara no devuelve datos: el resultado se lee de esta ruta.
            pathImagenSeleccionada = photoFile.getAbsolutePath();
            // The FileProvider content URI lets the camera app write into this app's directory.
            // The authority must match the provider the app declares.
            takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, uriDeArchivo(photoFile));
            startActivityForResult(takePictureIntent, REQUEST_CAMERA);
        } catch (IOException ex) {
            Log.e("io", "" + ex.getMessage());
        }
    }

    /**
     * Asks a crop app for a 150x150 square crop, written to a new CROP_ file; because return-data
     * is false, the result comes through that file under CROP_IMAGE.
     */
    private void dispatchCropPictureIntent(Uri photoURI) {
        Intent cropIntent = new Intent("com.android.camera.action.CROP");
        cropIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        cropIntent.setDataAndType(photoURI, "image/*");
        cropIntent.putExtra("crop", "true");
        cropIntent.putExtra("aspectX", 1);
        cropIntent.putExtra("aspectY", 1);
        cropIntent.putExtra("scale", true);
        cropIntent.putExtra("outputX", 150);
        cropIntent.putExtra("outputY", 150);
        cropIntent.putExtra("return-data", false);
        try {
            File outputFile = createNewFile("CROP_");
            mCropImagedUri = uriDeArchivo(outputFile);
            // Replaces the camera path with the crop output path, which onActivityResult then
            // reads.
            pathImagenSeleccionada = outputFile.getAbsolutePath();
            List<ResolveInfo> resInfoList = getPackageManager().queryIntentActivities(cropIntent, PackageManager.MATCH_DEFAULT_ONLY);
            // Each app able to crop gets explicit read and write access to the output URI;
            // FileProvider URIs need such a grant.
            for (ResolveInfo resolveInfo : resInfoList) {
                grantUriPermission(resolveInfo.activityInfo.packageName, mCropImagedUri,
                        Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            }
            cropIntent.putExtra(MediaStore.EXTRA_OUTPUT, mCropImagedUri);
            startActivityForResult(cropIntent, CROP_IMAGE);
        } catch (IOException ex) {
            Log.e("io", "" + ex.getMessage());
        } catch (ActivityNotFoundException anfe) {
            // Sin actividad de recorte, la imagen se usa tal cual
            continueWithPicture(photoURI);
            // The toast is shown after the uncropped image has already been placed.
            Toast.makeText(this, R.string.texto_no_soporta_crop, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Lee la imagen (archivo o content:// de la galería) y la muestra como un círculo de 120x120 que
     * se guarda en PNG en un archivo THUMB_, que pasa a ser la foto de la solicitud. Un archivo
     * propio (el recorte) es la foto ya antes, por si la miniatura no llega a escribirse.
     */
    private void continueWithPicture(Uri imagen) {
        if ("file".equals(imagen.getScheme())) {
            pathFoto = new File(imagen.getPath());
            pathAFoto = pathFoto.getPath();
        }
        Bitmap bm = null;
        try {
            InputStream entrada = getContentResolver().openInputStream(imagen);
            bm = BitmapFactory.decodeStream(entrada);
            entrada.close();
        } catch (IOException e) {
            Log.e("io", "" + e.getMessage());
        }
        // If decoding fails, the shown image stays as it was; a crop file taken above is still
        // kept as the photo.
        if (bm == null) {
            Log.e("bm", "NULL");
            return;
        }
        // Scales to exactly 120x120 without cropping, so the aspect ratio is not kept. A 600x400
        // fallback image shrinks by 0.2 across and 0.3 down.
        bm = Bitmap.createScaledBitmap(bm, 120, 120, true);
        Bitmap redonda = Bitmap.createBitmap(120, 120, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(redonda);
        Paint paint = new Paint();
        Rect rect = new Rect(0, 0, 120, 120);
        paint.setAntiAlias(true);
        // Fills the canvas with full transparency, so the corners outside the circle stay clear.
        canvas.drawARGB(0, 0, 0, 0);
        // A circle of radius 60 centred at (60, 60) fills the 120x120 square edge to edge.
        canvas.drawCircle(60, 60, 60, paint);
        // SRC_IN: la foto solo se pinta donde ya está el círculo
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bm, rect, rect, paint);
        // The round image is shown before the save below, so a failed save still leaves it on
        // screen.
        foto.setImageBitmap(redonda);
        try {
            File miniatura = createNewFile("THUMB_");
            OutputStream fOut = new FileOutputStream(miniatura);
            redonda.compress(Bitmap.CompressFormat.PNG, 100, fOut);
            fOut.close();
            // The photo switches to the thumbnail only after the PNG has been written and closed.
            pathFoto = miniatura;
            pathAFoto = miniatura.getPath();
        } catch (IOException e) {
            Log.e("io", "" + e.getMessage());
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == REQUEST_CAMERA) {
            // Only a single granted result retakes the photo; a denial does nothing, and other
            // codes go to the superclass.
            if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                dispatchTakePictureIntent();
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Una foto, galería o recorte cancelados dejan la foto anterior
        if (resultCode == RESULT_OK) {
            if (requestCode == REQUEST_CAMERA) {
                // The camera returns no data, so its path, set when the photo was requested or
                // restored in onCreate, is turned back into a content URI for cropping.
                dispatchCropPictureIntent(uriDeArchivo(new File(pathImagenSeleccionada)));
            } else if (requestCode == SELECT_FILE) {
                // The gallery puts the picked image's URI in the result intent.
                dispatchCropPictureIntent(data.getData());
            } else if (requestCode == CROP_IMAGE) {
                continueWithPicture(Uri.fromFile(new File(pathImagenSeleccionada)));
            } else {
                // An OK result with any other request code is passed to appMediador.
                appMediador.mostrarToastCierraOtrasApps();
            }
        }
    }

    /**
     * Archivos en el directorio Pictures externo de la aplicación, p. ej. CROP_1700000000000123.jpg
     */
    private File createNewFile(String prefix) throws IOException {
        // getExternalFilesDir returns null when external storage is unavailable, and
        // createTempFile then uses the default temporary directory.
        File newDirectory = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        return File.createTempFile(prefix + System.currentTimeMillis(), ".jpg", newDirectory);
    }

    @Override
    public void mostrarAlerta(int caso) {
        Tracker t = appMediador.getTracker();
        // The event is sent only when a tracker exists, and it is the same for every case.
        if (t != null)
            t.send(new HitBuilders.EventBuilder().setCategory("Alert").setAction("Show").build());

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // Any code not listed gets no title and no message, only the OK button added below.
        switch (caso) {
            case 1://Formulario incompleto
                builder.setTitle(R.string.alerta_titulo_solicitar_acceso);
                builder.setMessage(R.string.alerta_mensaje_solicitar_acceso);
                break;
            case 2://Solicitud enviada: se cierra el formulario
                builder.setTitle(R.string.titulo_solicitar_alta_finalizada);
                builder.setMessage(R.string.texto_solicitar_alta_finalizada);
                // Because it cannot be cancelled, back or an outside tap cannot close it; only OK
                // closes it and finishes the activity.
                builder.setCancelable(false);
                builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                        finish();
                    }
                });
                break;
            case 10://Problema con el Volley
                builder.setTitle(R.string.texto_error_volley_no_responde);
                break;
            case 11://Error 500: el correo ya está dado de alta
                builder.setTitle(R.string.error_email_repetido);
                break;
        }
        // Every case except 2 gets an OK that only closes the dialog; case 2 already has its own
        // button that also finishes.
        if (caso != 2) {
            builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();
                }
            });
        }
        builder.show();
    }

    @Override
    public void mostrarProgreso(CharSequence mensaje) {
        // Any open dialog is closed first, so barra refers only to the newest one.
        eliminarProgreso();
        barra = new ProgressDialog(this);
        barra.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        barra.setIndeterminate(true);
        barra.setMessage(mensaje);
        barra.show();
    }

    @Override
    public void eliminarProgreso() {
        // Puede llegar sin progreso abierto (error al cargar las empresas)
        if (barra != null) {
            barra.dismiss();
        }
    }
}
