/*
 * Activity that shows a notification message and lets the user forward it through one of two
 * buttons. The two typefaces are built from assets when the instance is constructed, before
 * onCreate runs, so the AppMediador singleton must already exist by then. onCreate inflates the
 * layout, applies those typefaces to four text views, fills the message from the current model or
 * from saved preferences, and registers the activity as click listener of both buttons. onClick
 * then builds a send intent for the pressed button's id and starts it.
 */
package com.ixsatra.sf.ixsatra_android.vista;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.ixsatra.sf.ixsatra_android.AppMediador;
import com.ixsatra.sf.ixsatra_android.R;

public class Notificaciones extends Activity implements View.OnClickListener{


    private AppMediador appMediador;
    private Typeface fuenteRegular = Typeface.createFromAsset(AppMediador.getInstance().getApplicationContext().getAssets(), AppMediador.FUENTE_REGULAR);
    private Typeface fuenteBold = Typeface.createFromAsset(AppMediador.getInstance().getApplicationContext().getAssets(), AppMediador.FUENTE_BOLD);
    private TextView mensajeNotificacion;
    private Button botonWhatsapp;
    private Button botonCorreo;
    private TextView textView;
    private TextView textView2;
    private TextView textView4;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        appMediador = AppMediador.getInstance();
        setContentView(R.layout.activity_notificaciones);

        mensajeNotificacion = (TextView)findViewById(R.id.mensajeNotificacion);
        mensajeNotificacion.setTypeface(fuenteRegular);
        textView2 = (TextView)findViewById(R.id.textView2);
        textView2.setTypeface(fuenteBold);
        textView4 = (TextView)findViewById(R.id.textView4);
        textView4.setTypeface(fuenteRegular);
        textView = (TextView)findViewById(R.id.textView);
        textView.setTypeface(fuenteBold);

        // With no model loaded, the text comes from the "ixsatra_pref" preferences, showing "-"
        // when nothing was saved under that key.
        if(appMediador.getModelo() != null) {
            mensajeNotificacion.setText(appMediador.getModelo().getMensajeNotificacion());
        }else{
            // Sin modelo cargado se recupera el último mensaje guardado
            SharedPreferences sharedPref = this.getSharedPreferences("ixsatra_pref", 0);
            mensajeNotificacion.setText(sharedPref.getString(AppMediador.MENSAJE_NOTIFICACION_SAVED, "-"));
        }
        botonWhatsapp = (Button)findViewById(R.id.botonWhatsAppNotificaciones);
        botonWhatsapp.setOnClickListener(this);
        botonCorreo = (Button)findViewById(R.id.botonCorreoNotificaciones);
        botonCorreo.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        Intent sendIntent;
        switch(v.getId()){
            case R.id.botonWhatsAppNotificaciones:
                try {
                    sendIntent = new Intent();
                    sendIntent.setAction(Intent.ACTION_SEND);
                    // The shared text comes from the model, not from the view, so it can differ
                    // from what is displayed when the text was loaded from preferences; with no
                    // model loaded the call throws and lands in the catch below.
                    sendIntent.putExtra(Intent.EXTRA_TEXT, appMediador.getModelo().getMensajeNotificacion());
                    sendIntent.setType("text/plain");
                    // setPackage limits resolution to that one app package; if it is not
                    // installed, startActivity throws and the catch below handles it.
                    sendIntent.setPackage("com.whatsapp");
                    startActivity(sendIntent);
                } catch(Exception e) {
                    // Any failure is only printed; the user gets no feedback and the activity
                    // stays as it is.
                    e.printStackTrace();
                }
                break;
            case R.id.botonCorreoNotificaciones:

                // The Gmail branch has no try block: if Gmail is missing,
                // the exception reaches the caller uncaught.
                sendIntent = new Intent(Intent.ACTION_VIEW);

                sendIntent.setType("plain/text");
                // setClassName targets one compose activity explicitly, so no app chooser appears.
                sendIntent.setClassName("com.google.android.gm", "com.google.android.gm.ComposeActivityGmail");
                sendIntent.putExtra(Intent.EXTRA_SUBJECT, "IXSATRA.");
                // Unlike the other branch, this sends the text on screen, which is the saved
                // preference value or "-" when no model was loaded.
                sendIntent.putExtra(Intent.EXTRA_TEXT, mensajeNotificacion.getText().toString());

                startActivity(sendIntent);
                break;
            default:
                break;
        }
    }

}
