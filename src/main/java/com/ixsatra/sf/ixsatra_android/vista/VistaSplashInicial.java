/*
 * Splash screen activity that runs the app's startup sequence. It applies the stored language,
 * loads any saved access and refresh tokens into the shared model, styles four text views and
 * registers a receiver that shows incoming messages as toasts. When the device is not registered
 * on the server, a background thread asks Google Cloud Messaging for an id and writes it to the
 * idGCM field, which a delayed runnable on the main thread later reads. With the always-logged-in
 * flag set, the presenter handles login at once; otherwise login is shown after SPLASH_TIME_OUT
 * and the screen closes.
 */
package com.ixsatra.sf.ixsatra_android.vista;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gcm.GCMRegistrar;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.ixsatra.sf.ixsatra_android.AppMediador;
import com.ixsatra.sf.ixsatra_android.CommonUtilities;
import com.ixsatra.sf.ixsatra_android.R;
import com.ixsatra.sf.ixsatra_android.coberturaapi.CAServiceManager;
import com.ixsatra.sf.ixsatra_android.modelo.Modelo;

import java.io.IOException;
import java.util.Locale;

public class VistaSplashInicial extends Activity implements IVistaSplashInicial {

	/**
	 * Delay in milliseconds before the login screen is shown: 3500 means 3.5 seconds.
	 */
	private static int SPLASH_TIME_OUT = 3500;
	private AppMediador appMediador ;
	private TextView tv1;
	private TextView tv2;
	private TextView tv3;
	private TextView tv4;
	/**
	 * Starts empty, so guardarIdGCM saves nothing unless the registration thread has stored an id
	 * before the delayed runnable runs.
	 */
	private String idGCM = "";


	/**
	 * Both typefaces are built when the activity object is constructed, through the mediator
	 * singleton, so AppMediador.getInstance() must already return a usable instance by then.
	 */
	private Typeface fuenteRegular = Typeface.createFromAsset(
			AppMediador.getInstance().getApplicationContext().getAssets(),
			AppMediador.FUENTE_REGULAR);
	private Typeface fuenteBold = Typeface.createFromAsset(
			AppMediador.getInstance().getApplicationContext().getAssets(),
			AppMediador.FUENTE_BOLD);



	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		/**
		 * Poner la aplicación en el idioma elegido por el usuario
		 */
		tratarPreferencias();

		// Registering this view with the mediator lets other components reach it, for example to
		// call destruirVista.
		appMediador = (AppMediador) getApplication();
		appMediador.setVistaSplashInicial(this);

		//Inicializar el modelo si la aplicación aún no lo tiene.
		if(!appMediador.estaModelo()){
			appMediador.setModelo(Modelo.getInstance());
			SharedPreferences sharedPref = getSharedPreferences(
					"ixsatra_pref", MODE_PRIVATE);
			appMediador.getModelo().setAccess_token(sharedPref.getString(AppMediador.TOKEN_LOGIN_ON, ""));
			appMediador.getModelo().setRefresh_token(sharedPref.getString(AppMediador.REFRESH_TOKEN_LOGIN_ON, ""));
		}

		setContentView(R.layout.activity_vista_splash_inicial);
		tv1 = (TextView)findViewById(R.id.textView2);
		tv2 = (TextView)findViewById(R.id.textInicialVoy);
		tv3 = (TextView)findViewById(R.id.textInicialVengo);
		tv4 = (TextView)findViewById(R.id.textView4);
		tv1.setTypeface(fuenteBold);
		tv2.setTypeface(fuenteRegular);
		tv3.setTypeface(fuenteRegular);
		tv4.setTypeface(fuenteRegular);
		CAServiceManager.startCAService(this);
		// Mientras se ve el inicio, cada mensaje que llega se avisa también con un toast.
		registerReceiver(mHandleMessageReceiver, new IntentFilter(CommonUtilities.DISPLAY_MESSAGE_ACTION));


		// register() makes a blocking network call, so it runs on its own thread rather than on
		// the main thread.
		if(GCMRegistrar.isRegisteredOnServer(AppMediador.getInstance().getApplicationContext()))
			Log.v("GCM","MODELO: estoy registrado");
		else {
			Log.v("GCM", "MODELO: no estoy registrado");

			Thread thread = new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						GoogleCloudMessaging gcm;
						gcm= GoogleCloudMessaging.getInstance(appMediador.getApplicationContext());
						String registrationId = "";

						try{
							registrationId = gcm.register("YOUR_GCM_SENDER_ID");
							idGCM = registrationId;
							Log.d("idGCM bueno",registrationId);
							// An empty id is not put into the model.
							if(registrationId.length()>0)
								appMediador.getModelo().setIdGCM(registrationId);
						}catch (IOException e){
							e.printStackTrace();
						}

					} catch (Exception bug) {
						bug.printStackTrace();
					}
				}
			});
			thread.start();

		}

		/**
		 * Cargar el presentador y hacer las peticiones que carguen la pantalla inicial.
		 */

		SharedPreferences sharedPref = getSharedPreferences(
				"ixsatra_pref", MODE_PRIVATE);
		// In this branch login is handed to the presenter immediately, with no delay, and the
		// activity neither saves idGCM nor calls finish here.
		if(sharedPref.getBoolean(AppMediador.SIEMPRE_LOGEADO, false)){
			AppMediador.getInstance().getPresentadorSplashInicial().tratarLogin();

		}else{
			new Handler().postDelayed(new Runnable() {


				public void run() {
					// Tras la espera, mostrar el login y cerrar la pantalla de inicio.
					appMediador.getPresentadorSplashInicial().mostrarLogin();
					// Saves whatever idGCM holds at this moment; if registration has not finished
					// within the 3.5 seconds it is still empty and nothing is written.
					guardarIdGCM(idGCM);
					finish();

				}
			}, SPLASH_TIME_OUT);
		}

	}

	/**
	 * The "NULL" default routes a first run to the device language. For example, with nothing
	 * stored and a device locale of es_ES, "Español" is saved and Spanish is applied; with fr_FR,
	 * "English" is saved. After the first run the stored value is always "English" or "Español".
	 */
	private void tratarPreferencias() {
		SharedPreferences sharedPref = getSharedPreferences(
				"ixsatra_pref", MODE_PRIVATE);
		String idiomaElegido = sharedPref.getString(AppMediador.IDIOMA_SELECCIONADO_POR_USUARIO, "NULL");

		Locale locale;
		switch (idiomaElegido){
			case "English" : {
				SharedPreferences.Editor editor = sharedPref.edit();
				editor.putString(AppMediador.IDIOMA_SELECCIONADO_POR_USUARIO, "English");
				editor.commit();
				locale = new Locale("en", "EN");
				break;
			}
			case "Español" : {
				SharedPreferences.Editor editor = sharedPref.edit();
				editor.putString(AppMediador.IDIOMA_SELECCIONADO_POR_USUARIO, "Español");
				editor.commit();
				locale = new Locale("es", "ES");
				break;
			}
			default:
				//comprobar el idioma por defecto y establecerlo.
				String defaultLanguage = Locale.getDefault().toString();
				Log.v("lang",defaultLanguage);
				if(defaultLanguage.equals("es_ES") || defaultLanguage.equals("es_es")){
					locale = new Locale("es", "ES");
					SharedPreferences.Editor editor = sharedPref.edit();
					editor.putString(AppMediador.IDIOMA_SELECCIONADO_POR_USUARIO, "Español");
					editor.commit();
				}else{
					locale = new Locale("en", "EN");
					SharedPreferences.Editor editor = sharedPref.edit();
					editor.putString(AppMediador.IDIOMA_SELECCIONADO_POR_USUARIO, "English");
					editor.commit();
				}

		}

		// Setting both the default locale and the resource configuration makes strings loaded
		// afterwards use the chosen language, which is why onCreate calls this before
		// setContentView.
		Locale.setDefault(locale);
		Configuration config = new Configuration();
		config.locale = locale;
		AppMediador.getInstance().getApplicationContext().getResources().updateConfiguration(config, null);
	}


	/**
	 * Guarda el id de GCM en las preferencias si no está vacío.
	 * @param idGCM Nuevo id
	 */
	private void guardarIdGCM(String idGCM){
		if(idGCM.length()>0){
			Log.v("guardo idGCM",idGCM);
			SharedPreferences sharedPref = getSharedPreferences(
					"ixsatra_pref", MODE_PRIVATE);
			SharedPreferences.Editor editor = sharedPref.edit();
			editor.putString(AppMediador.ID_GCM,idGCM);
			editor.commit();
		}
	}

	@Override
	public void destruirVista() {
		finish();
	}

	@Override
	protected void onDestroy() {
		// Matches the registerReceiver call in onCreate; without it the receiver would stay
		// registered after the activity is destroyed.
		unregisterReceiver(mHandleMessageReceiver);
		super.onDestroy();
	}

	private final BroadcastReceiver mHandleMessageReceiver =
			new BroadcastReceiver() {
				@Override
				public void onReceive(Context context, Intent intent) {
					String newMessage = intent.getStringExtra(CommonUtilities.EXTRA_MESSAGE);
					// The wake lock is held only while the toast is being shown.
					WakeLocker.acquire(appMediador.getApplicationContext());
					Toast.makeText(appMediador.getApplicationContext(), "New Message: " + newMessage, Toast.LENGTH_LONG).show();
					WakeLocker.release();
				}
			};
}
