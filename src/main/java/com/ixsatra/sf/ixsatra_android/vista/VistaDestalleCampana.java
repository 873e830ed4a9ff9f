/*
 * Activity that shows one campaign's detail: onCreate reads the campaign id and logo URL from the
 * launching intent, registers itself with the AppMediador singleton and sends a screen hit. Each
 * onStart re-inflates the layout, shows a blocking spinner, rebuilds the model from shared
 * preferences if it is missing, loads the logo, and fills the text and campaign image from the
 * model's getDetalleCampanaBD result through setInformacion, which then closes the spinner. The
 * button with id botonAtrasCampana asks the mediator to download the campaign PDF. onPause writes
 * the tokens and user id back to the same preferences, and mostrarAlerta shows a dialog chosen by
 * a numeric case.
 */
package com.ixsatra.sf.ixsatra_android.vista;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.ixsatra.sf.ixsatra_android.AppMediador;
import com.ixsatra.sf.ixsatra_android.R;
import com.ixsatra.sf.ixsatra_android.modelo.DatosDetalleCampana;
import com.ixsatra.sf.ixsatra_android.modelo.DatosUsuario;
import com.ixsatra.sf.ixsatra_android.modelo.Modelo;

public class VistaDestalleCampana extends Activity implements IVistaDetalleCampana, View.OnClickListener {

	AppMediador appMediador;
	int idDetalleCampana;
	private TextView titulo, subtitulo, informacion, condiciones, tv1;
	private ImageView foto, logo;
	/**
	 * urlPdf and tituloPDF are what onClick passes to descargarPDF; tituloPDF keeps "documento"
	 * only until setInformacion replaces it with the campaign title.
	 */
	private String nombreDocumento = "", urlPdf = "", tituloPDF = "documento";
	private String fotoLogo;
	
	private Button botonAtras;
	private ProgressDialog pDialog;
	
	/**
	 * These fonts load while the activity instance is constructed, before onCreate, so the
	 * AppMediador singleton and its application context must already exist at that point.
	 */
	private Typeface fuenteRegular= Typeface.createFromAsset(AppMediador.getInstance().getApplicationContext().getAssets(),  AppMediador.FUENTE_REGULAR);
	private Typeface fuenteSemiBold= Typeface.createFromAsset(AppMediador.getInstance().getApplicationContext().getAssets(),  AppMediador.FUENTE_SEMIBOLD);
	private Typeface fuenteBold= Typeface.createFromAsset(AppMediador.getInstance().getApplicationContext().getAssets(),  AppMediador.FUENTE_BOLD);
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		appMediador = AppMediador.getInstance();
		// Gives the mediator a reference to this screen as its campaign-detail view.
		appMediador.setVistaDetalleCampana(this);
		
		// Falls back to 0 when the intent carries no "idCampana" extra, and that 0 is still used
		// for the model lookup in onStart.
		idDetalleCampana =  getIntent().getIntExtra("idCampana", 0);
		fotoLogo = getIntent().getStringExtra("logo");
	    
	    // ENVIAMOS POR ANALITYCS
    	Tracker t = appMediador.getTracker();
    	// Analytics is optional: with no tracker the screen hit is skipped.
    	if(t!=null){
    		t.setScreenName("Campaign");
    		t.send(new HitBuilders.AppViewBuilder().build());
    	}
		
	}

	@Override
	protected void onStart(){
		super.onStart();
		// The layout is set in onStart rather than onCreate, so every return to the foreground
		// re-inflates it, rebinds all view fields and creates a fresh ProgressDialog.
		setContentView(R.layout.activity_vista_destalle_campana);
		
		tv1 = (TextView) findViewById(R.id.textView);
		
		pDialog = new ProgressDialog(this);
		
		// The spinner is shown before any data is bound; setInformacion dismisses it once the text
		// and image requests are set up.
		mostrarProceso();
		
		// EN EL CASO DE RESTAURAR LA APP TRAS HABERLA SACADO DE LA MEMORIA
	    if(appMediador.getModelo()==null){
	    	// INSTANCIAMOS EL MODELO
			appMediador.setModelo(Modelo.getInstance());
			
			//Cargamos el token del usuario en el mismo modelo
			SharedPreferences sharedPref = this.getSharedPreferences("ixsatra_pref", MODE_PRIVATE);
			
			// Missing preference keys give empty strings for the tokens, so the rebuilt model
			// always holds non-null values.
			appMediador.getModelo().setAccess_token(sharedPref.getString(AppMediador.TOKEN_LOGIN_ON,""));
			appMediador.getModelo().setRefresh_token(sharedPref.getString(AppMediador.REFRESH_TOKEN_LOGIN_ON, ""));
			// Requires the id to have been saved as a decimal string, which is the form onPause
			// writes with Integer.toString.
			appMediador.getModelo().setIdUsuario(Integer.parseInt(sharedPref.getString(AppMediador.ID_USUARIO_ON, "")));
			appMediador.getModelo().setIdGCM(sharedPref.getString(AppMediador.ID_GCM, ""));
						
			// The user profile is rebuilt field by field from saved preferences; numeric fields
			// default to 0 when never saved.
			DatosUsuario datos = new DatosUsuario(sharedPref.getString(AppMediador.NOMBRE_USUARIO_SAVED, ""),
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
					    sharedPref.getInt(AppMediador.BIRTHDATE_USUARIO_POINTS, 0));
			
			appMediador.getModelo().setDatosUsuario(datos);
			
	    }
		
		
		// eliminamos el presentador del detalle de modelos de marcas
		appMediador.removePresentadorModelosMarca();
		
		titulo = (TextView) findViewById(R.id.textoTituloCampana);
		subtitulo = (TextView) findViewById(R.id.textoSubtituloCampana);
		informacion = (TextView) findViewById(R.id.textoInformacionCampana);
		condiciones = (TextView) findViewById(R.id.textoCondicionesDetalleCampana);
		foto = (ImageView) findViewById(R.id.imagenDetallesCampana);
		logo = (ImageView) findViewById(R.id.logoMarcaCampana);
		botonAtras = (Button) findViewById(R.id.botonAtrasCampana);
		botonAtras.setOnClickListener(this);
		
		ImageLoader imageLoader = AppMediador.getInstance().getImageLoader();
		// The cache key is the text after the last slash, so "a/b/logo.png" gives "logo.png"; a
		// URL with no slash gives lastIndexOf -1, plus 1 is 0, and the whole string becomes the
		// key.
		final String identificadorFotoBD = fotoLogo.substring(fotoLogo.lastIndexOf("/")+1);
		
		// A cached bitmap is shown at once; only a cache miss starts a Volley request.
		if(LruBitmapCache.getInstance().getBitmap(identificadorFotoBD)==null){				
			
			imageLoader.get(fotoLogo, new ImageLoader.ImageListener() {

	            @Override
	            public void onResponse(ImageLoader.ImageContainer response, boolean arg1) {

	                if (response != null) {
	                	Bitmap picture = response.getBitmap();
	                	// Stores the downloaded bitmap under the short key so later visits to any
	                	// campaign with the same logo file skip the network.
	                	LruBitmapCache.getInstance().putBitmap(identificadorFotoBD, picture);
	                    logo.setImageBitmap(picture);
	                }
	            }

	            @Override
	            public void onErrorResponse(VolleyError arg0) {
	            	// On a failed download the logo slot shows the loading spinner drawable as a
	            	// placeholder.
	            	logo.setImageResource(R.drawable.spinner_ixsatra_loading_modelos);
	            }
	        });  
			
		}else{
			logo.setImageBitmap(LruBitmapCache.getInstance().getBitmap(identificadorFotoBD));			
		}
		
		tv1.setTypeface(fuenteBold);
		titulo.setTypeface(fuenteBold);
		subtitulo.setTypeface(fuenteRegular);
		informacion.setTypeface(fuenteRegular);
		condiciones.setTypeface(fuenteRegular);
		
		// HACEMOS LA PETICION AL MODELO PARA OBTENER LOS DATOS DE LA CAMPAÑA SOLICITADA
		setInformacion(appMediador.getModelo().getDetalleCampanaBD(idDetalleCampana));
		
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		
		 // commit writes synchronously, so the tokens and user id are stored before the activity
		 // can be destroyed; these are the keys onStart and onResume read back when the model is
		 // gone.
		 SharedPreferences sharedPref = this.getSharedPreferences("ixsatra_pref", MODE_PRIVATE);
		 SharedPreferences.Editor editor = sharedPref.edit();
		 // Flags a logged-in session for other screens that read AVISO_LOGIN_ON.
		 editor.putBoolean(AppMediador.AVISO_LOGIN_ON, true);
		 editor.putString(AppMediador.TOKEN_LOGIN_ON, appMediador.getModelo().getAccess_token());
		 editor.putString(AppMediador.REFRESH_TOKEN_LOGIN_ON, appMediador.getModelo().getRefresh_token());
		 editor.putString(AppMediador.ID_USUARIO_ON, Integer.toString(appMediador.getModelo().getIdUsuario()));
		 editor.putString(AppMediador.ID_GCM, appMediador.getModelo().getIdGCM());
		 editor.commit();	
		
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		 // EN EL CASO DE RESTAURAR LA APP TRAS HABERLA SACADO DE LA MEMORIA
	    if(appMediador.getModelo()==null){
	    	// INSTANCIAMOS EL MODELO
			appMediador.setModelo(Modelo.getInstance());
			
			//Cargamos el token del usuario en el mismo modelo
			SharedPreferences sharedPref = this.getSharedPreferences("ixsatra_pref", MODE_PRIVATE);
			
			appMediador.getModelo().setAccess_token(sharedPref.getString(AppMediador.TOKEN_LOGIN_ON,""));
			appMediador.getModelo().setRefresh_token(sharedPref.getString(AppMediador.REFRESH_TOKEN_LOGIN_ON, ""));
			appMediador.getModelo().setIdUsuario(Integer.parseInt(sharedPref.getString(AppMediador.ID_USUARIO_ON, "")));
			appMediador.getModelo().setIdGCM(sharedPref.getString(AppMediador.ID_GCM, ""));
						
			DatosUsuario datos = new DatosUsuario(sharedPref.getString(AppMediador.NOMBRE_USUARIO_SAVED, ""),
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
					    sharedPref.getInt(AppMediador.BIRTHDATE_USUARIO_POINTS, 0));
			
			appMediador.getModelo().setDatosUsuario(datos);
			
	    }
	}
	
	@Override
	public void setInformacion(Object datos) {
		
		// The object must be a DatosDetalleCampana; any other type throws ClassCastException here.
		DatosDetalleCampana detalles = (DatosDetalleCampana) datos;
		titulo.setText(detalles.getTitulo());
		subtitulo.setText(detalles.getSubtitulo());
		informacion.setText(detalles.getContenido());
		condiciones.setText(detalles.getCondiciones());
		
		ImageLoader imageLoader = AppMediador.getInstance().getImageLoader();
		String fotoCampana = detalles.getImagen();
		// Same key rule as the logo: text after the last slash of the image URL.
		final String identificadorFotoBD = fotoCampana.substring(fotoCampana.lastIndexOf("/")+1);
		
		if(LruBitmapCache.getInstance().getBitmap(identificadorFotoBD)==null){				
			
			imageLoader.get(fotoCampana, new ImageLoader.ImageListener() {

	            @Override
	            public void onResponse(ImageLoader.ImageContainer response, boolean arg1) {

	                if (response != null) {
	                	Bitmap picture = response.getBitmap();
	                	LruBitmapCache.getInstance().putBitmap(identificadorFotoBD, picture);
	                    foto.setImageBitmap(picture);

	                }
	            }

	            // A failed campaign image download leaves the ImageView as it was.
	            @Override
	            public void onErrorResponse(VolleyError arg0) {

	            }
	        });
			
		}else{
			foto.setImageBitmap(LruBitmapCache.getInstance().getBitmap(identificadorFotoBD));			
		}
		
		
		// guardamos la url del pdf a descargar
		urlPdf = detalles.getDocumento();
		// A missing document arrives as the literal text "null", not a null reference; then the
		// button is disabled and made INVISIBLE, which keeps its layout space, otherwise it is
		// re-enabled and shown.
		if (urlPdf.equals("null")) {
			// si no hay url para el pdf no mostramos el boton
			botonAtras.setEnabled(false);
			botonAtras.setVisibility(View.INVISIBLE);
		} else {
			botonAtras.setEnabled(true);
			botonAtras.setVisibility(View.VISIBLE);
		
		}

		tituloPDF = detalles.getTitulo();		
		
		// Closes the spinner opened in onStart, so the screen becomes usable once the data is
		// bound.
		eliminarProceso();
	}

	@Override
	public void onClick(View v) {
		// Only the PDF button is handled; clicks from any other view do nothing.
		switch (v.getId()) {
		case R.id.botonAtrasCampana: {
			// descargamos el pdf
			appMediador.descargarPDF(urlPdf, tituloPDF);
			break;
		}
		}
		
		
	}
	
	// Metodos para mostrar ProgressDialog
		private void mostrarProceso() {
			// The guard stops a second show when onStart runs again while the dialog is still
			// open.
			if(!pDialog.isShowing()){
				pDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				pDialog.setMessage(AppMediador.getInstance().getResources().getText(R.string.texto_procesando));
				pDialog.setIndeterminate(true);
				// Not cancellable, so the user cannot dismiss it; only eliminarProceso or leaving
				// the activity closes it.
				pDialog.setCancelable(false);
				pDialog.show();
			}
		}
		
		@Override
		public void eliminarProceso(){
			// Safe to call repeatedly, since an already-hidden dialog is left alone.
			if(pDialog.isShowing()){
				pDialog.dismiss();
			}
			
		}
		

	
	@Override
	public void mostrarAlerta(int caso){
		
		// Every alert, whatever its case, sends one "Alert/Show" analytics event when a tracker
		// exists.
		Tracker t = AppMediador.getInstance().getTracker();
    	if(t!=null){
    		t.send(new HitBuilders.EventBuilder()
    		.setCategory("Alert")
    		.setAction("Show")
    		.build());
    	}
		
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		
		// Case 10 is the only one whose OK button also closes the activity; cases 19, 20 and 21
		// just close the dialog.
		if(caso == 10){
		
		builder.setTitle(R.string.texto_error_volley_no_responde);
		builder.setPositiveButton("OK",new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
				// Closes the detail screen, so the user returns to the previous activity.
				finish();
				
			}
		});
		
		} else if (caso == 19) {
			builder.setTitle(R.string.texto_error_descargar);
			builder.setPositiveButton("OK",new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int id) {
					dialog.cancel();
	
					
				}
			});
		} else if (caso ==20){
			builder.setTitle(R.string.texto_pdf_descargado);
			builder.setPositiveButton("OK",new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int id) {
					dialog.cancel();
	
					
				}
			});
		} else if (caso ==21){
			builder.setTitle(R.string.texto_pdf_no_asociado);
			builder.setPositiveButton("OK",new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int id) {
					dialog.cancel();	
				}
			});
		}
		
		// The dialog is built and shown for every case value, including ones not matched above.
		AlertDialog alert = builder.create();
		alert.show();
	}
	
	/**
	 * Lets the mediator close this screen from outside through the view interface.
	 */
	@Override
	public void destruirVista(){
		
		// Forzamos el cierre de una Activity
		finish();
		
	}




}
