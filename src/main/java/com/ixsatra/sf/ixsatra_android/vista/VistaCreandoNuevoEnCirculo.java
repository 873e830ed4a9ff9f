/*
 * Collects a new circle member's details (names, username, email, password twice, birth date and
 * an optional photo) and hands them to a presenter, taken from AppMediador, that reads them
 * through this view's getters when the create button is pressed. For the photo, a dialog offers
 * the camera or the gallery. Either source goes to a system crop activity, and continueWithPicture
 * then scales the result to 120x120, masks it to a circle, shows it, and writes a PNG thumbnail
 * whose File and path the getters return. pathImagenSeleccionada links each step of that chain and
 * survives recreation through the saved instance state. onPause writes session values to shared
 * preferences, and onResume rebuilds the model from them when the mediator has none. The presenter
 * drives alerts and a progress spinner through numbered cases and show/hide calls.
 */
package com.ixsatra.sf.ixsatra_android.vista;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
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
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.ixsatra.sf.ixsatra_android.AppMediador;
import com.ixsatra.sf.ixsatra_android.R;
import com.ixsatra.sf.ixsatra_android.modelo.DatosUsuario;
import com.ixsatra.sf.ixsatra_android.modelo.Modelo;
import com.ixsatra.sf.ixsatra_android.utils.Utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * Serves as the presenter-facing view and as the single click listener for the back button, the
 * create button and the photo, telling them apart by view id in onClick.
 */
public class VistaCreandoNuevoEnCirculo extends Activity implements IVistaCreandoNuevoEnCirculo, View.OnClickListener {
    private EditText nombre;
    private EditText apellido1;
    private EditText apellido2;
    private EditText usuario;
    private EditText correo;
    private EditText pass;
    private EditText passRepetida;
    private EditText etDateOfBirth;
    private Button botonAtras;
    private Button botonCrear;
    private ImageView foto;
    private AppMediador appMediador;
    private ProgressDialog barra;
    /**
     * Path of the file currently in use by the photo flow. It is set to the camera target before
     * the camera starts, replaced by the crop output before cropping, and read back in
     * onActivityResult. It is the only field saved across recreation.
     */
    private String pathImagenSeleccionada;
    /**
     * Content Uri of the crop output file; write and read access is granted to every activity that
     * can handle the crop intent.
     */
    private Uri mCropImagedUri;
    private TextView tituloDetalleMiPerfil;
    private TextView textoPassDetalleMiPerfil;
    private TextView textPassRepetirDetalleMiPerfil;
    private TextView textView,textView2,textView5,tvBirthday;
    /**
     * Request codes for startActivityForResult. REQUEST_CAMERA also serves as the permission
     * request code, so it appears in both onRequestPermissionsResult and onActivityResult.
     */
    public static int REQUEST_CAMERA = 300, SELECT_FILE = 400, CROP_IMAGE = 500;
    /**
     * Both typefaces are built from the application's assets when the activity object is
     * constructed, before onCreate runs, so AppMediador.getInstance() must already return the
     * application at that point.
     */
    private Typeface fuenteRegular = Typeface.createFromAsset(AppMediador.getInstance().getApplicationContext().getAssets(), AppMediador.FUENTE_REGULAR);
    private Typeface fuenteBold = Typeface.createFromAsset(AppMediador.getInstance().getApplicationContext().getAssets(), AppMediador.FUENTE_BOLD);

    /**
     * Holds the chosen birth date. It starts at the current time, so the first picker opens on
     * today, and later pickers reopen on the last chosen date.
     */
    Calendar myCalendar = Calendar.getInstance();

    /**
     * DatePicker delivers a zero-based month, and Calendar.MONTH is zero-based too, so the values
     * are copied without adjustment before the text field is refreshed.
     */
    DatePickerDialog.OnDateSetListener date = new DatePickerDialog.OnDateSetListener() {

        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear,
                              int dayOfMonth) {
            myCalendar.set(Calendar.YEAR, year);
            myCalendar.set(Calendar.MONTH, monthOfYear);
            myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
            updateLabel();
        }

    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Restores the path when the activity was destroyed while the camera or crop app was in
        // front, so onActivityResult can still find the file.
        if (savedInstanceState != null) {
            pathImagenSeleccionada = savedInstanceState.getString("pathImagenSeleccionada");
        }

        appMediador = AppMediador.getInstance();
        // Registers this instance with the mediator before the layout is inflated, so the
        // presenter can reach the view through it.
        appMediador.setVistaCreandoNuevoEnCirculo(this);
        setContentView(R.layout.activity_vista_creando_nuevo_en_circulo);

        appMediador.removePresentadorPersonasMiCirculo();

        nombre = (EditText) findViewById(R.id.nombreNuevoEnCirculo);
        apellido1 = (EditText) findViewById(R.id.apellido1NuevoEnCirculo);
        apellido2 = (EditText) findViewById(R.id.apellido2NuevoEnCirculo);
        usuario = (EditText) findViewById(R.id.usuarioNuevoEnCirculo);
        correo = (EditText) findViewById(R.id.correoNuevoEnCirculo);
        pass = (EditText) findViewById(R.id.passNuevoEnCirculo);
        passRepetida = (EditText) findViewById(R.id.passRepetidaNuevoEnCirculo);
        etDateOfBirth = (EditText) findViewById(R.id.etDateOfBirth);
        botonAtras = (Button) findViewById(R.id.botonAtrasNuevoEnCirculo);
        botonAtras.setOnClickListener(this);
        botonCrear = (Button) findViewById(R.id.botonCrearNuevoEnCirculo);
        botonCrear.setOnClickListener(this);
        foto = (ImageView) findViewById(R.id.fotoAddNuevoEnCirculo);
        foto.setOnClickListener(this);
        tituloDetalleMiPerfil = (TextView) findViewById(R.id.tituloDetalleMiPerfil);
        textoPassDetalleMiPerfil = (TextView) findViewById(R.id.textoPassDetalleMiPerfil);
        textPassRepetirDetalleMiPerfil = (TextView) findViewById(R.id.textPassRepetirDetalleMiPerfil);
        textView = (TextView) findViewById(R.id.textView);
        textView2 = (TextView) findViewById(R.id.textView2);
        textView5 = (TextView) findViewById(R.id.textView5);
        tvBirthday = (TextView) findViewById(R.id.tvBirthday);

        tituloDetalleMiPerfil.setTypeface(fuenteBold);
        textoPassDetalleMiPerfil.setTypeface(fuenteRegular);
        textPassRepetirDetalleMiPerfil.setTypeface(fuenteRegular);
        textView.setTypeface(fuenteRegular);
        textView2.setTypeface(fuenteRegular);
        textView5.setTypeface(fuenteRegular);
        tvBirthday.setTypeface(fuenteRegular);
        nombre.setTypeface(fuenteRegular);
        apellido1.setTypeface(fuenteRegular);
        apellido2.setTypeface(fuenteRegular);
        usuario.setTypeface(fuenteRegular);
        correo.setTypeface(fuenteRegular);
        pass.setTypeface(fuenteRegular);
        passRepetida.setTypeface(fuenteRegular);
        botonCrear.setTypeface(fuenteRegular);
        etDateOfBirth.setTypeface(fuenteRegular);

        // The birth date field is filled only through this picker, which is seeded from
        // myCalendar.
        etDateOfBirth.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new DatePickerDialog(VistaCreandoNuevoEnCirculo.this, date, myCalendar
                        .get(Calendar.YEAR), myCalendar.get(Calendar.MONTH),
                        myCalendar.get(Calendar.DAY_OF_MONTH)).show();
            }
        });

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The key must match the one read in onCreate.
        outState.putString("pathImagenSeleccionada", pathImagenSeleccionada);
    }

    @Override
    protected void onStart() {
        super.onStart();

        //Google Analytics
        Tracker t = appMediador.getTracker();
        // The tracker may be null, and then no screen view is sent. onStart also runs when
        // returning from the camera, gallery or crop app, so each return sends another hit.
        if (t != null) {
            t.setScreenName("New person on circle");
            t.send(new HitBuilders.AppViewBuilder().build());
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Session tokens and ids are written on every pause so that onResume can rebuild the model
        // if the process was killed. The same "ixsatra_pref" name and keys must be used in both
        // places.
        SharedPreferences sharedPref = getSharedPreferences("ixsatra_pref", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        // The login flag is written as true on every pause, whatever the session state.
        editor.putBoolean(AppMediador.AVISO_LOGIN_ON, true);
        editor.putString(AppMediador.TOKEN_LOGIN_ON, appMediador.getModelo().getAccess_token());
        editor.putString(AppMediador.REFRESH_TOKEN_LOGIN_ON, appMediador.getModelo().getRefresh_token());
        // The user id is stored as a decimal string, so onResume must parse it back with
        // Integer.parseInt.
        editor.putString(AppMediador.ID_USUARIO_ON, Integer.toString(appMediador.getModelo().getIdUsuario()));
        editor.putString(AppMediador.ID_GCM, appMediador.getModelo().getIdGCM());
        editor.apply();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A null model is the sign that the process was recreated. Values are read from the same
        // keys onPause writes, and absent keys fall back to "" for strings and 0 for ints.
        if (appMediador.getModelo() == null) {
            appMediador.setModelo(Modelo.getInstance());

            SharedPreferences sharedPref = getSharedPreferences("ixsatra_pref", Context.MODE_PRIVATE);
            appMediador.getModelo().setIdUsuario(Integer.parseInt(sharedPref.getString(AppMediador.ID_USUARIO_ON, "")));
            appMediador.getModelo().setAccess_token(sharedPref.getString(AppMediador.TOKEN_LOGIN_ON, ""));
            appMediador.getModelo().setRefresh_token(sharedPref.getString(AppMediador.REFRESH_TOKEN_LOGIN_ON, ""));
            appMediador.getModelo().setIdGCM(sharedPref.getString(AppMediador.ID_GCM, ""));

            DatosUsuario datos = new DatosUsuario(
                    sharedPref.getString(AppMediador.NOMBRE_USUARIO_SAVED, ""),
                    sharedPref.getString(AppMediador.APELLIDO1_USUARIO_SAVED, ""),
                    sharedPref.getString(AppMediador.APELLIDO2_USUARIO_SAVED, ""),
                    sharedPref.getString(AppMediador.EMPRESA_USUARIO_SAVED, ""),
                    sharedPref.getString(AppMediador.IMAGEN_USUARIO_SAVED, ""),
                    sharedPref.getInt(AppMediador.WEENGOS_USUARIO_SAVED, 0),
                    sharedPref.getInt(AppMediador.POS_USUARIO_SAVED, 0),
                    sharedPref.getInt(AppMediador.VENTAS_USUARIO_SAVED, 0),
                    sharedPref.getInt(AppMediador.VARIACION_USUARIO_SAVED, 0),
                    sharedPref.getString(AppMediador.EMAIL_USUARIO_SAVED, ""),
                    sharedPref.getString(AppMediador.BIRTHDATE_USUARIO_SAVED, ""),
                    sharedPref.getInt(AppMediador.BIRTHDATE_USUARIO_POINTS, 0)
            );
            appMediador.getModelo().setDatosUsuario(datos);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // barra stays null until mostrarProgreso runs. Dismissing it here keeps a visible spinner
        // from outliving the activity's window.
        if (barra != null)
            barra.dismiss();
    }

    @Override
    public String getNombre() {
        // Each getter returns the raw current text of its field, untrimmed. An empty field yields
        // "".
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
    public String getUsuario() {
        return usuario.getText().toString();
    }

    @Override
    public String getCorreo() {
        return correo.getText().toString();
    }

    @Override
    public String getPassword() {
        return pass.getText().toString();
    }

    @Override
    public String getPasswordRepetida() {
        return passRepetida.getText().toString();
    }

    /**
     * Null until a picture has been processed. After continueWithPicture it names the round PNG
     * thumbnail, or the source picture itself when decoding or thumbnail file creation fails.
     */
    File pathFoto = null;

    @Override
    public File getFotoSeleccionada() {
        return pathFoto;
    }

    /**
     * Empty until a picture has been processed, then kept in step with pathFoto.
     */
    String pathAFoto = "";

    @Override
    public String getPathFoto() {
        return pathAFoto;
    }

    @Override
    public void limpiarPasswords() {
        // Clears only the two password fields and leaves the other inputs as typed.
        pass.setText("");
        passRepetida.setText("");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.botonAtrasNuevoEnCirculo:
                finish();
                break;
            case R.id.botonCrearNuevoEnCirculo:
                // Only delegates to the presenter from the mediator; this class performs no
                // validation of the inputs.
                appMediador.getPresentadorCreandoNuevoEnCirculo().crearNuevoEnCirculo();
                break;

            case R.id.fotoAddNuevoEnCirculo:
                seleccionarImagen();
                break;
        }
    }

    private void seleccionarImagen() {
        // The listener matches the chosen item by its localized text rather than its index, so the
        // three labels must be distinct strings.
        final CharSequence[] items = {AppMediador.getInstance().getResources().getString(R.string.texto_sacar_foto),
                AppMediador.getInstance().getResources().getString(R.string.texto_elegir_galeria),
                AppMediador.getInstance().getResources().getString(R.string.texto_cancelar)};
        AlertDialog.Builder builder = new AlertDialog.Builder(VistaCreandoNuevoEnCirculo.this);
        builder.setTitle(AppMediador.getInstance().getResources().getString(R.string.texto_agregar_foto));
        builder.setItems(items, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {
                if (items[item].equals(AppMediador.getInstance().getResources().getString(R.string.texto_sacar_foto))) {
                    // When the check does not allow the camera, nothing starts here.
                    // REQUEST_CAMERA is passed along so that a later grant reaches
                    // onRequestPermissionsResult, which then launches the camera.
                    if (Utils.canUseDeviceFeature(VistaCreandoNuevoEnCirculo.this, Manifest.permission.CAMERA, R.string.permission_rationale_camera, REQUEST_CAMERA)) {
                        dispatchTakePictureIntent();
                    }
                } else if (items[item].equals(AppMediador.getInstance().getResources().getString(R.string.texto_elegir_galeria))) {
                    pickFromGallery();
                } else if (items[item].equals(AppMediador.getInstance().getResources().getString(R.string.texto_cancelar))) {
                    dialog.dismiss();
                }
            }
        });
        builder.show();
    }

    private void pickFromGallery() {
        // The picked image comes back as a content Uri in the result of SELECT_FILE.
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setType("image/*");

        startActivityForResult(Intent.createChooser(intent, AppMediador.getInstance().getResources().getString(R.string.texto_seleccione_archivo)), SELECT_FILE);
    }

    private void dispatchTakePictureIntent() {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // With no camera app able to handle the intent, the request is dropped without feedback.
        if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
            File photoFile = null;
            try {
                // A failure to create the file is swallowed. photoFile stays null and the camera
                // is not launched.
                photoFile = createNewFile("IMG_");
            } catch (IOException ex) {
                // Error occurred while creating the File
            }
            // Continue only if the File was successfully created
            if (photoFile != null) {
                // The path is stored before launch because the camera writes to EXTRA_OUTPUT and
                // returns no data telling where the file is.
                pathImagenSeleccionada = photoFile.getAbsolutePath();
                // The authority is the package name plus ".fileProvider". getUriForFile throws
                // IllegalArgumentException unless a FileProvider with that authority covers the
                // pictures directory.
                Uri photoURI = FileProvider.getUriForFile(getApplicationContext(), getApplicationContext().getPackageName() + ".fileProvider", photoFile);
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                startActivityForResult(takePictureIntent, REQUEST_CAMERA);
            }
        }
    }

    /**
     * Asks the system crop activity for a square (1:1) crop scaled to 150x150 and written to a
     * fresh CROP_ file instead of being returned as data. Without any crop activity, the catch
     * block processes the uncropped image directly.
     */
    private void dispatchCropPictureIntent(Uri photoURI) {
        try {
            //Start Crop Activity

            Intent cropIntent = new Intent("com.android.camera.action.CROP");
            // indicate image type and Uri
            cropIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            // These flags give the crop app access to the input Uri set as the intent's data.
            cropIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            cropIntent.setDataAndType(photoURI, "image/*");
            // set crop properties
            cropIntent.putExtra("crop", "true");
            // indicate aspect of desired crop
            cropIntent.putExtra("aspectX", 1);
            cropIntent.putExtra("aspectY", 1);
            cropIntent.putExtra("scale", true);
            // indicate output X and Y
            cropIntent.putExtra("outputX", 150);
            cropIntent.putExtra("outputY", 150);
            // With return-data false, the crop app writes its result to EXTRA_OUTPUT and returns
            // no bitmap in the result intent.
            cropIntent.putExtra("return-data", false);

            File outputFile = null;
            try {
                outputFile = createNewFile("CROP_");
            } catch (IOException ex) {
                Log.e("io", ex.getMessage());
            }

            // If the crop output file cannot be created, nothing is launched and the chosen
            // picture is dropped without a message.
            if (outputFile != null) {
                mCropImagedUri = FileProvider.getUriForFile(getApplicationContext(), getApplicationContext().getPackageName() + ".fileProvider", outputFile);
                // The path now points at the crop output, so the CROP_IMAGE result reads the
                // cropped file. The earlier camera file stays on disk.
                pathImagenSeleccionada = outputFile.getAbsolutePath();
                //Set crop output photo
                List<ResolveInfo> resInfoList = getPackageManager().queryIntentActivities(cropIntent, PackageManager.MATCH_DEFAULT_ONLY);
                for (ResolveInfo resolveInfo : resInfoList) {
                    String packageName = resolveInfo.activityInfo.packageName;
                    grantUriPermission(packageName, mCropImagedUri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                }
                cropIntent.putExtra(MediaStore.EXTRA_OUTPUT, mCropImagedUri);
                startActivityForResult(cropIntent, CROP_IMAGE);
            }
        } catch (ActivityNotFoundException anfe) {
            //No soporta de recorte de imagen
            //display an error message
            try {
                // Without a crop activity, the source content is copied into an IMG_ file of our
                // own and used uncropped. This works for both the camera's FileProvider Uri and a
                // gallery content Uri, and a toast then reports that cropping is unsupported.
                continueWithPicture(copiarUriAFichero(photoURI));
            } catch (IOException ex) {
                Log.e("io", "" + ex.getMessage());
            }
            String errorMessage = appMediador.getString(R.string.texto_no_soporta_crop);
            Toast toast = Toast.makeText(this, errorMessage, Toast.LENGTH_SHORT);
            toast.show();
        }
    }

    /**
     * Copies the content behind any readable Uri into a new IMG_ file and returns it. If the
     * resolver yields no stream, FileNotFoundException is thrown and the empty destination file is
     * left in place.
     */
    private File copiarUriAFichero(Uri uri) throws IOException {
        File destino = createNewFile("IMG_");
        InputStream in = getContentResolver().openInputStream(uri);
        if (in == null) {
            throw new FileNotFoundException(uri.toString());
        }
        OutputStream out = new FileOutputStream(destino);
        try {
            byte[] buffer = new byte[8192];
            int n;
            // Copies in 8192-byte chunks until read returns 0 or -1. For example, a 20000-byte
            // image is read as 8192, 8192 and 3616 bytes, which takes three writes.
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
        } finally {
            in.close();
            out.close();
        }
        return destino;
    }

    /**
     * Decodes the file, scales it, masks it to a circle, shows it in the photo view, and saves the
     * result as the thumbnail that the getters expose. If decoding yields null, only the paths are
     * updated and "NULL" is logged.
     */
    private void continueWithPicture(File pictureFile) {
        pathImagenSeleccionada = pictureFile.getAbsolutePath();
        pathFoto = pictureFile;
        pathAFoto = pathImagenSeleccionada;

        Bitmap bm = null;
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        try {
            // decodeStream returns null for content it cannot decode, which leads to the else
            // branch below.
            bm = BitmapFactory.decodeStream(new FileInputStream(pathFoto), null, options);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        if (bm != null) {
            // The image is scaled to exactly 120x120 whatever its aspect ratio. Square crop output
            // goes from 150x150 to 120x120, while uncropped fallback images are stretched or
            // squeezed to fit.
            bm = Bitmap.createScaledBitmap(bm, 120, 120, true);
            //Redonda
            Bitmap redonda = Bitmap.createBitmap(bm.getWidth(), bm.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(redonda);
            final Paint paint = new Paint();
            final Rect rect = new Rect(0, 0, bm.getWidth(), bm.getHeight());
            paint.setAntiAlias(true);
            canvas.drawARGB(0, 0, 0, 0);
            // Integer division places the opaque circle at (60,60) with radius 60 for the
            // 120-pixel bitmap. Everything outside it stays fully transparent after
            // drawARGB(0,0,0,0).
            canvas.drawCircle(bm.getWidth() / 2, bm.getHeight() / 2,
                    bm.getWidth() / 2, paint);
            // SRC_IN keeps source pixels only where the destination already has alpha, so the
            // photo is drawn only inside the circle.
            paint.setXfermode(new android.graphics.PorterDuffXfermode(android.graphics.PorterDuff.Mode.SRC_IN));
            canvas.drawBitmap(bm, rect, rect, paint);

            ImageView imagenRedonda = foto;
            imagenRedonda.setImageBitmap(redonda);
            //FIN Redonda

            try {
                // The getters now point at this new THUMB_ file rather than the full-size picture.
                // The file name still ends in .jpg because createNewFile always uses that suffix.
                pathFoto = createNewFile("THUMB_");
                pathAFoto = pathFoto.getPath();
                OutputStream fOut = new FileOutputStream(pathFoto);
                // PNG keeps the transparent corners, and as a lossless format it ignores the
                // quality value of 100.
                redonda.compress(Bitmap.CompressFormat.PNG, 100, fOut);
                fOut.flush();
                fOut.close();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            Log.e("bm", "NULL");
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == REQUEST_CAMERA) {
            // The camera starts only when exactly one result came back and it is a grant. A denial
            // does nothing further.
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

        // Cancelled or failed results are ignored, and pathImagenSeleccionada keeps its last
        // value.
        if (resultCode == RESULT_OK) {
            if (requestCode == REQUEST_CAMERA) {
                // REQUEST_CAMERA carries no data Intent, because the photo was written to the file
                // passed as EXTRA_OUTPUT, so the path saved before launch is the only link to it.
                // If the activity is recreated while the camera is open, this field is restored
                // from the saved instance state.
                File pictureFile = new File(pathImagenSeleccionada);
                // The camera file gets a fresh content Uri so it can be handed on to the crop app.
                Uri photoURI = FileProvider.getUriForFile(getApplicationContext(), getApplicationContext().getPackageName() + ".fileProvider", pictureFile);
                dispatchCropPictureIntent(photoURI);
            } else if (requestCode == SELECT_FILE) {
                // A gallery pick hands back a content Uri. If the crop activity is missing, the
                // fallback in dispatchCropPictureIntent copies this Uri's content into a file.
                Uri selectedImageUri = data.getData();
                // A gallery result carries its Uri in the result intent, unlike the camera result.
                dispatchCropPictureIntent(selectedImageUri);
            } else if (requestCode == CROP_IMAGE) {
                // pathImagenSeleccionada was set to the crop output in dispatchCropPictureIntent
                // just before the crop activity started.
                continueWithPicture(new File(pathImagenSeleccionada));
            } else {
                // Any other request code that returns RESULT_OK shows the mediator's toast.
                appMediador.mostrarToastCierraOtrasApps();
            }
        }
    }

    /**
     * Creates an empty .jpg file in the app's external Pictures directory. A null or empty prefix
     * becomes "IMG_", and the current time in milliseconds is appended to the prefix.
     */
    private File createNewFile(String prefix) throws IOException {
        if (prefix == null || "".equalsIgnoreCase(prefix)) {
            prefix = "IMG_";
        }
        // getExternalFilesDir can return null when external storage is unavailable.
        // File.createTempFile then falls back to the default temporary-file directory.
        File newDirectory = getExternalFilesDir(Environment.DIRECTORY_PICTURES);

        // createTempFile inserts random characters between the given prefix and ".jpg", so two
        // calls in the same millisecond still get distinct files.
        return File.createTempFile(prefix + System.currentTimeMillis(), ".jpg", newDirectory);
    }

    /**
     * Logs an Alert/Show event when a tracker exists, then builds the dialog for the given case.
     * Cases 1 to 4 only dismiss the dialog, 9 closes the screen, and 10 to 12 also hide the
     * progress spinner. Any other number shows a dialog with no title, message or buttons.
     */
    @Override
    public void mostrarAlerta(int caso) {
        Tracker t = AppMediador.getInstance().getTracker();
        if (t != null)
            t.send(new HitBuilders.EventBuilder().setCategory("Alert").setAction("Show").build());

        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        switch (caso) {
            case 1:
                builder.setTitle(R.string.alerta_titulo_crear_nuevo_en_circulo);
                builder.setMessage(R.string.alerta_mensaje_crear_nuevo_en_circulo);
                // The listener body is empty because AlertDialog dismisses itself when any of its
                // buttons is clicked.
                builder.setNegativeButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialogo1, int id) {
                    }
                });
                break;
            case 2:
                builder.setTitle(R.string.alerta_titulo_crear_nuevo_en_circulo);
                builder.setNegativeButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialogo1, int id) {
                    }
                });
                break;
            case 3:
                builder.setTitle(R.string.texto_completo_volley);
                builder.setNegativeButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialogo1, int id) {
                    }
                });
                break;
            case 4:
                builder.setTitle(R.string.texto_error_volley);
                builder.setNegativeButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialogo1, int id) {
                    }
                });
                break;
            case 9:
                builder.setTitle(R.string.titulo_solicitar_alta_finalizada);
                builder.setMessage(R.string.texto_solicitar_alta_finalizada);
                builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                        // Closes the screen once the final request has completed.
                        finish();
                    }
                });
                break;
            case 10://Problema con el Volley.Alerta
                builder.setTitle(R.string.texto_error_volley_no_responde);
                builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                        // Hides the spinner started by mostrarProgreso so the form can be used
                        // again.
                        eliminarProgreso();
                    }
                });
                break;
            case 11://Usuario repetido.Alerta
                builder.setTitle(R.string.error_usuario_repetido);
                builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                        eliminarProgreso();
                    }
                });
                break;
            case 12://email repetido.Alerta
                builder.setTitle(R.string.error_email_repetido);
                builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                        eliminarProgreso();
                    }
                });
                break;
            default:
                break;
        }
        builder.show();
    }

    @Override
    public void mostrarProgreso(CharSequence mensaje) {
        // Builds a new indeterminate spinner on each call. It stays visible until eliminarProgreso
        // or onStop dismisses it.
        barra = new ProgressDialog(this);
        barra.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        barra.setIndeterminate(true);
        barra.setMessage(mensaje);
        barra.show();
    }

    @Override
    public void eliminarProgreso() {
        // Precondition: mostrarProgreso has already run, because barra is assigned only there.
        barra.dismiss();
    }

    @Override
    public void destruirVista() {
        // Lets the presenter close this screen.
        finish();
    }

    @Override
    public String getDateOfBirth() {
        // Returns the "dd/MM/yyyy" text set by the picker, or "" when no date has been chosen.
        return etDateOfBirth.getText().toString();
    }

    private void updateLabel() {

        // Day and month are zero-padded to two digits and the year is written with four, so day 5
        // of month index 2 appears as "05/03/" followed by the year. The default locale decides
        // which digits are used.
        String myFormat = "dd/MM/yyyy";
        SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.getDefault());
        // Guards against the listener firing before onCreate has bound the field.
        if (etDateOfBirth != null) {
            etDateOfBirth.setText(sdf.format(myCalendar.getTime()));
        }

    }
}
