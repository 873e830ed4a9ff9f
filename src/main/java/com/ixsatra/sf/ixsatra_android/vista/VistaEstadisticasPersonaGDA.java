/*
 * Android activity that shows one person's statistics: full name, weengos, sales, ranking position
 * with its change, a ring-framed round profile photo and a line chart filtered by year. onCreate
 * registers the activity with the AppMediador singleton and reads the idPersona extra; onStart
 * binds the views, rebuilds the model from the "ixsatra_pref" preferences if the mediator has
 * none, shows a progress dialog and asks the presenter to load that person's data. setInformacion,
 * reached through the view interface, fills the texts, loads the photo and builds the year
 * spinner, whose selection asks the presenter for the chart and dismisses the dialog. Tokens are
 * written back to preferences on pause unless eliminarTokens cleared them first.
 */
package com.ixsatra.sf.ixsatra_android.vista;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.media.ThumbnailUtils;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.ImageLoader.ImageContainer;
import com.android.volley.toolbox.ImageLoader.ImageListener;
import com.github.mikephil.charting.charts.LineChart;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.ixsatra.sf.ixsatra_android.AppMediador;
import com.ixsatra.sf.ixsatra_android.R;
import com.ixsatra.sf.ixsatra_android.modelo.DatosUsuario;
import com.ixsatra.sf.ixsatra_android.modelo.Modelo;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Passive view for the GDA statistics presenter, which it reaches only through AppMediador; it
 * also listens to the menu button and the year spinner itself.
 */
public class VistaEstadisticasPersonaGDA extends Activity implements IVistaEstadisticasPersonaGDA,
        OnClickListener, OnItemSelectedListener {
	
	private AppMediador appMediador;
	
	private DrawerLayout listaMenuLateralLayout;
	private Button botonMenu;
	private ListView listaMenuLateral;
	private AdaptadorMenuLateral adaptador;
	private String[] textosMenu;
	private TypedArray iconosMenu;
	
	private TextView nombre;
	private TextView weengos;
	private TextView ventas;
	private TextView ranking;
	private TextView cambioRanking;
	private ImageView flechaRanking;
	private ImageView foto;
	/**
	 * Person whose statistics are shown; 0 when the launching intent has no "idPersona" extra.
	 */
	private int idPersona;
	private LineChart vistaGrafica;
	private Spinner filtroAno;
	
	// Elementos visuales
	private TextView tituloDetalleMiPerfil;
	private TextView textView;
	private TextView textView2;
	private TextView textView3;
	private TextView textView4;
	private TextView textView5;
	private ProgressDialog pDialog;
	/**
	 * Set by eliminarTokens so that onPause stops writing the in-memory tokens back over the
	 * cleared preferences.
	 */
	private boolean tokensEliminados = false;
	/**
	 * Loaded while the activity object is being constructed, so AppMediador.getInstance() must
	 * already return a live application before this activity is created.
	 */
	private Typeface fuenteRegular = Typeface.createFromAsset(AppMediador.getInstance().getApplicationContext().
            getAssets(), AppMediador.FUENTE_REGULAR);
	private Typeface fuenteBold = Typeface.createFromAsset(AppMediador.getInstance().getApplicationContext().
            getAssets(), AppMediador.FUENTE_BOLD);
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		appMediador = AppMediador.getInstance();
		appMediador.setVistaEstadisticasPersonaGDA(this);
		// Read here rather than in onStart so the id is fixed for the activity's lifetime even
		// though onStart runs again after each stop.
		idPersona = getIntent().getIntExtra("idPersona", 0);
		setContentView(R.layout.activity_vista_estadisticas_persona_gd);
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// Runs before any view is bound, so the presenter may not touch this activity's widgets
		// during this call.
		appMediador.getPresentadorEstadisticasPersonaGDA().tratarPreferencias();
		// A new dialog is built on every start; it stays up, non-cancelable, until eliminarProceso
		// or a spinner selection dismisses it.
		pDialog = new ProgressDialog(this);
		mostrarProceso();
		appMediador.removePresentadorRankingGDA();
		
		nombre = (TextView)findViewById(R.id.nombreEstadisticas);
		weengos = (TextView)findViewById(R.id.textWeengosEstadisticas);
		ventas = (TextView)findViewById(R.id.textVentasEstadisticas);
		ranking = (TextView)findViewById(R.id.textRankingEstadisticas);
		cambioRanking = (TextView)findViewById(R.id.textCambioRankingEstadisticas);
		foto = (ImageView)findViewById(R.id.fotoEstadisticas);
		flechaRanking = (ImageView)findViewById(R.id.imagenFlechaEstadisticas);
		botonMenu = (Button)findViewById(R.id.botonMenuEstadisticas);
		botonMenu.setOnClickListener(this);
		
		textosMenu = getResources().getStringArray(R.array.textos_menu_lateral);
		iconosMenu = getResources().obtainTypedArray(R.array.iconos_menu_lateral);
		// The model can be missing when the activity starts with no model set in the mediator; it
		// is then rebuilt entirely from what earlier sessions saved in preferences.
		if(appMediador.getModelo() == null)
        {	
        	appMediador.setModelo(Modelo.getInstance());
        	SharedPreferences sharedPref = getSharedPreferences("ixsatra_pref", Context.MODE_PRIVATE);
        	appMediador.getModelo().setAccess_token(sharedPref.getString(AppMediador.TOKEN_LOGIN_ON, ""));
        	appMediador.getModelo().setRefresh_token(sharedPref.getString(AppMediador.REFRESH_TOKEN_LOGIN_ON, ""));
        	// Assumes the user id was saved earlier: with the empty default, Integer.parseInt
        	// throws NumberFormatException and the start fails.
        	appMediador.getModelo().setIdUsuario(Integer.parseInt(sharedPref.getString(AppMediador.ID_USUARIO_ON, 
        			"")));
        	appMediador.getModelo().setIdGCM(sharedPref.getString(AppMediador.ID_GCM, ""));
        	// Missing profile entries fall back to empty strings and zero counts, so the side menu
        	// can still be built from a partially saved profile.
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
		
		String userName = appMediador.getUserNameDemoOReal();
    	// The side menu shows the logged-in user's data (demo or real name chosen by the
    	// mediator), not the person whose statistics this screen shows.
    	adaptador = new AdaptadorMenuLateral(this, textosMenu, iconosMenu, 
    			(DatosUsuario)appMediador.getModelo().obtenerDatosUsuario(userName) );
    	listaMenuLateral = (ListView)findViewById(R.id.menuLateralEstadisticasPersonaGDA);
    	listaMenuLateralLayout = (DrawerLayout)findViewById(R.id.drawer_layout_estadisticas_persona_gda);
    	// Closing the drawers on each start means a drawer left open before the activity was
    	// stopped is shown closed when it returns.
    	listaMenuLateralLayout.closeDrawers();
    	listaMenuLateral.setAdapter(adaptador);
    	// Must follow setAdapter, since the presenter attaches its item listener to the list bound
    	// just above.
    	appMediador.getPresentadorEstadisticasPersonaGDA().escucharMenuLateral();
    	
    	filtroAno = (Spinner)findViewById(R.id.spinnerEstadisticasFiltrar);
    	filtroAno.setOnItemSelectedListener(this);
    	vistaGrafica = (LineChart)findViewById(R.id.layoutGraficaEstadisticas);
    	
    	tituloDetalleMiPerfil = (TextView)findViewById(R.id.tituloDetalleMiPerfil);
    	textView = (TextView)findViewById(R.id.textView);
    	textView5 = (TextView)findViewById(R.id.textView5);
    	textView3 = (TextView)findViewById(R.id.textView3);
    	textView2 = (TextView)findViewById(R.id.textView2);
    	textView4 = (TextView)findViewById(R.id.textView4);
    	tituloDetalleMiPerfil.setTypeface(fuenteBold);
    	textView2.setTypeface(fuenteBold);
    	textView.setTypeface(fuenteRegular);
    	textView3.setTypeface(fuenteRegular);
    	textView4.setTypeface(fuenteRegular);
    	textView5.setTypeface(fuenteRegular);
    	nombre.setTypeface(fuenteRegular);
    	weengos.setTypeface(fuenteRegular);
    	ventas.setTypeface(fuenteRegular);
    	ranking.setTypeface(fuenteRegular);
    	cambioRanking.setTypeface(fuenteRegular);
    	
		// Requested last, after every view and the spinner listener exist, so the presenter's
		// callbacks (setInformacion, getFoto, getLayoutGrafica) find them bound.
		appMediador.getPresentadorEstadisticasPersonaGDA().cargarDatos(idPersona);
		
		// The screen view is reported on every start, not only on creation; nothing is sent when
		// the mediator has no tracker.
		Tracker t = appMediador.getTracker();
        if (t != null) { 
            t.setScreenName("Detail Ranking");              
            t.send(new HitBuilders.AppViewBuilder().build());
        }
	}

	@Override
	protected void onPause() {
		super.onPause();
		// After eliminarTokens this returns early, so a logout is not undone by re-saving the
		// tokens still held in the model.
		if (tokensEliminados) {
			return;
		}
		SharedPreferences sharedPref = getSharedPreferences("ixsatra_pref", Context.MODE_PRIVATE);
		Editor editor = sharedPref.edit();
		// Marks a stored login and saves the tokens, user id and GCM id so a later start can
		// rebuild the model from preferences.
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
		// Repeats the rebuild from onStart so the model is present whenever the activity resumes
		// with none set in the mediator, including the same parseInt requirement on the saved user
		// id.
		if(appMediador.getModelo() == null)
        {	
        	appMediador.setModelo(Modelo.getInstance());
        	SharedPreferences sharedPref = getSharedPreferences("ixsatra_pref", Context.MODE_PRIVATE);
        	appMediador.getModelo().setAccess_token(sharedPref.getString(AppMediador.TOKEN_LOGIN_ON, ""));
        	appMediador.getModelo().setRefresh_token(sharedPref.getString(AppMediador.REFRESH_TOKEN_LOGIN_ON, ""));
        	appMediador.getModelo().setIdUsuario(Integer.parseInt(sharedPref.getString(AppMediador.ID_USUARIO_ON, 
        			"")));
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
	public ImageView getFoto() {
		return foto;
	}

	/**
	 * Fills the header from the model's GDA member data, then starts the asynchronous photo load
	 * and finally rebuilds the year spinner.
	 */
	@Override
	public void setInformacion() {
		final DatosUsuario datos = appMediador.getModelo().getDatosMiembroGDA();
		// Parts are joined with single spaces, so an empty second surname leaves a trailing space.
		nombre.setText(datos.getNombre() + " " + datos.getApellido1() + " " + datos.getApellido2());
		weengos.setText(Integer.toString(datos.getWeengos()));
		ventas.setText(Integer.toString(datos.getTotalVentas()));
		ranking.setText(Integer.toString(datos.getPosicionActual()));
		
		// Zero change shows "=" in black and hides the arrow; INVISIBLE keeps the arrow's layout
		// space so the text does not shift.
		if( datos.getVariacion() == 0 ) {
			cambioRanking.setText("=");
			cambioRanking.setTextColor(Color.BLACK);
			flechaRanking.setVisibility(View.INVISIBLE);
		}
		else if( datos.getVariacion() > 0 ) {
			// Positive changes get an explicit plus sign, e.g. 3 becomes "+3" in green with the up
			// arrow.
			cambioRanking.setText("+" + Integer.toString( datos.getVariacion() ));
			cambioRanking.setTextColor(Color.parseColor("#63b12c"));
			flechaRanking.setVisibility(View.VISIBLE);
			flechaRanking.setImageResource(R.drawable.flecha_sube_ranking);
		}
		else{
			// Negative values already carry their minus sign from Integer.toString, e.g. -2 shows
			// as "-2" in red with the down arrow.
			cambioRanking.setText(Integer.toString( datos.getVariacion() ));
			cambioRanking.setTextColor(Color.parseColor("#dc412d"));
			flechaRanking.setVisibility(View.VISIBLE);
			flechaRanking.setImageResource(R.drawable.flecha_baja_ranking);
		}
		

		String urlFoto = datos.getUrlImagen();
		ImageLoader imageLoader = AppMediador.getInstance().getImageLoader();
		// Volley may call onResponse first with a null bitmap while the request is pending and
		// again when it arrives; only a non-null bitmap is cropped and ringed.
		imageLoader.get(urlFoto, new ImageListener(){
			@Override
			public void onResponse(ImageContainer response, boolean esInmediata) {
				if (response.getBitmap() != null) {
					Bitmap cuadrada = response.getBitmap();
					// Center-crops to a 130×130 square, so the circle below has radius 65 centered
					// at (65, 65).
					cuadrada = ThumbnailUtils.extractThumbnail(cuadrada, 130, 130);
					    	
			    	Bitmap redonda = Bitmap.createBitmap(cuadrada.getWidth(), 
			    			cuadrada.getHeight(), Config.ARGB_8888);
					
					Canvas canvas = new Canvas(redonda);

				    final Paint paint = new Paint();
				    paint.setFlags(Paint.ANTI_ALIAS_FLAG);
				    final Rect rect = new Rect(0, 0, cuadrada.getWidth(),
				    		cuadrada.getHeight());

				    paint.setAntiAlias(true);
				    // Starts from a fully transparent canvas so the corners outside the circle
				    // stay see-through.
				    canvas.drawARGB(0, 0, 0, 0);
				    canvas.drawCircle(cuadrada.getWidth()/2,
				    		cuadrada.getHeight()/2, cuadrada.getWidth()/2, paint);
				    // SRC_IN keeps the photo's pixels only where the circle was just painted,
				    // which crops the square photo to a disc.
				    paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
				    canvas.drawBitmap(cuadrada, rect, rect, paint);
				    
				    Paint arcoExteriorInterno = new Paint();
					arcoExteriorInterno.setColor(Color.WHITE);
					// White ring stroke is a tenth of the width, 13 px for the 130 px thumbnail.
					arcoExteriorInterno.setStrokeWidth(cuadrada.getWidth() / 10);
					arcoExteriorInterno.setStyle(Style.STROKE);
					arcoExteriorInterno.setFlags(Paint.ANTI_ALIAS_FLAG);
					arcoExteriorInterno.setAntiAlias(true);
					
					RectF ovalInterno = new RectF();
					// Both ovals are inset by width/31 (130/31 = 4 in integer division) and end at
					// 96.8% (about 125.8), keeping the strokes mostly inside the bitmap.
					ovalInterno.set(cuadrada.getWidth() / 31, cuadrada.getHeight() / 31, cuadrada.getWidth() * 0.968f, cuadrada.getHeight() * 0.968f);			
					// Angles count clockwise from three o'clock, so a start of -90 begins the ring
					// at twelve o'clock.
					canvas.drawArc(ovalInterno, -90, 360, false, arcoExteriorInterno);
					
					Paint arcoExterior = new Paint();
					arcoExterior.setColor(Color.parseColor("#a0c6ea"));
					arcoExterior.setStrokeWidth(cuadrada.getWidth() / 15);
					arcoExterior.setStyle(Style.STROKE);
					arcoExterior.setFlags(Paint.ANTI_ALIAS_FLAG);
					arcoExterior.setAntiAlias(true);
					
					RectF oval = new RectF();
					oval.set(cuadrada.getWidth() / 31, cuadrada.getHeight() / 31, cuadrada.getWidth() * 0.968f, cuadrada.getHeight() * 0.968f);
					
					int totalWeengos = datos.getWeengos();
					int ventasLogradas = datos.getTotalVentas();
					
					// A zero ixsatra total would divide by zero in the sweep, so that case skips
					// the split and draws the whole ring in the blue color.
					if( totalWeengos != 0){
						// Blue sweep is the sales share of weengos in integer degrees: 30 sales of
						// 120 weengos gives 30 * 360 / 120 = 90, a quarter turn clockwise from the
						// top; the product is int, so it stays exact only while sales * 360 fits
						// in an int.
						canvas.drawArc(oval, -90, ventasLogradas * 360 / totalWeengos, false, arcoExterior);
						
						Paint arcoExterior2 = new Paint();
						arcoExterior2.setColor(Color.parseColor("#868685"));
						arcoExterior2.setStrokeWidth(cuadrada.getWidth() / 15);
						arcoExterior2.setStyle(Style.STROKE);
						arcoExterior2.setFlags(Paint.ANTI_ALIAS_FLAG);
						arcoExterior2.setAntiAlias(true);
						
						// The gray sweep is the blue one minus 360, e.g. 90 - 360 = -270, which
						// draws counterclockwise from the top and covers exactly the part of the
						// ring the blue arc left empty.
						canvas.drawArc(oval, -90, ventasLogradas * 360 / totalWeengos - 360, false, arcoExterior2);
					}
					else{
						canvas.drawArc(oval, -90, 360, false, arcoExterior);
					}
					
			    	foto.setImageBitmap(redonda);
				}
				else {
					// Reached for the pending null response, so the view holds no bitmap until the
					// real image arrives.
					foto.setImageBitmap(response.getBitmap());	
				}
			}
			
			@Override
			public void onErrorResponse(VolleyError error){
				Log.e("imagen", "Image Load Error: " + error.getMessage());
				// On a failed load the default picture is set and then read back through the
				// view's drawing cache, so the ring is drawn at the view's size rather than at 130
				// px.
				foto.setImageResource(R.drawable.foto_perfil_defento);
				
				foto.buildDrawingCache();
		    	Bitmap bmap = foto.getDrawingCache();
		    	
		    	Bitmap redonda = Bitmap.createBitmap(bmap.getWidth(), 
		    			bmap.getHeight(), Config.ARGB_8888);
				
				Canvas canvas = new Canvas(redonda);

			    final Paint paint = new Paint();
			    paint.setFlags(Paint.ANTI_ALIAS_FLAG);
			    final Rect rect = new Rect(0, 0, bmap.getWidth(),
			    	bmap.getHeight());

			    paint.setAntiAlias(true);
			    canvas.drawARGB(0, 0, 0, 0);
			    canvas.drawCircle(bmap.getWidth()/2,
			    		bmap.getHeight()/2, bmap.getWidth()/2, paint);
			    paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
			    canvas.drawBitmap(bmap, rect, rect, paint);
			    
			    Paint arcoExteriorInterno = new Paint();
				arcoExteriorInterno.setColor(Color.WHITE);
				arcoExteriorInterno.setStrokeWidth(bmap.getWidth() / 10);
				arcoExteriorInterno.setStyle(Style.STROKE);
				arcoExteriorInterno.setFlags(Paint.ANTI_ALIAS_FLAG);
				arcoExteriorInterno.setAntiAlias(true);
				
				RectF ovalInterno = new RectF();
				ovalInterno.set(bmap.getWidth() / 31, bmap.getHeight() / 31, bmap.getWidth() * 0.968f, bmap.getHeight() * 0.968f);			
				canvas.drawArc(ovalInterno, -90, 360, false, arcoExteriorInterno);
				
				Paint arcoExterior = new Paint();
				arcoExterior.setColor(Color.parseColor("#a0c6ea"));
				arcoExterior.setStrokeWidth(foto.getWidth() / 15);
				arcoExterior.setStyle(Style.STROKE);
				arcoExterior.setFlags(Paint.ANTI_ALIAS_FLAG);
				arcoExterior.setAntiAlias(true);
				
				RectF oval = new RectF();
				oval.set(bmap.getWidth() / 31, bmap.getHeight() / 31, bmap.getWidth() * 0.968f, bmap.getHeight() * 0.968f);
				
				int totalWeengos = datos.getWeengos();
				int ventasLogradas = datos.getTotalVentas();
				
				// Same split as the success path: sweep ventas * 360 / weengos in blue, the
				// remainder in gray, and a full blue ring when weengos is 0.
				if( totalWeengos != 0){
					canvas.drawArc(oval, -90, ventasLogradas * 360 / totalWeengos, false, arcoExterior);
					
					Paint arcoExterior2 = new Paint();
					arcoExterior2.setColor(Color.parseColor("#868685"));
					arcoExterior2.setStrokeWidth(bmap.getWidth() / 15);
					arcoExterior2.setStyle(Style.STROKE);
					arcoExterior2.setFlags(Paint.ANTI_ALIAS_FLAG);
					arcoExterior2.setAntiAlias(true);
					
					canvas.drawArc(oval, -90, ventasLogradas * 360 / totalWeengos - 360, false, arcoExterior2);
				}
				else{
					canvas.drawArc(oval, -90, 360, false, arcoExterior);
				}
				
		    	foto.setImageBitmap(redonda);
			}
		});
		
		// The spinner is rebuilt each time the data arrives, which replaces its adapter and its
		// current selection.
		setSpinnerAnos();
	}
	
	@Override
	public void setSpinnerAnos() {
		// Builds the entry for "all" followed by every year from the model's first statistics year
		// up to the current calendar year, ascending; with a first year two years back the list
		// has four entries.
		int ano = appMediador.getModelo().getPrimerAnoEstadisticas();
		List<String> lista = new ArrayList<String>();
		lista.add(appMediador.getApplicationContext().getString(R.string.texto_todos));
		int anoActual = Calendar.getInstance().get(Calendar.YEAR);
		// Both i and ano advance by one per pass, so ano always equals the year being added; if
		// the first year is after the current one, only the "all" entry remains.
		for (int i = ano; i <= anoActual; i++) {
			lista.add(Integer.toString(ano));
			ano += 1;
		}
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, lista);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		filtroAno.setAdapter(adapter);
	}
	
	@Override
	public Object getLayoutGrafica() {
		return vistaGrafica;
	}

	@Override
	public void onClick(View v) {
		// Only the menu button is registered with this listener; any other id is ignored.
		switch (v.getId()) {
		case R.id.botonMenuEstadisticas: 
			appMediador.getPresentadorEstadisticasPersonaGDA().lanzarMenuLateral();
		break;
		default: break;
		}
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		String filtro;
		if (position == 0) filtro = "todos"; else filtro = filtroAno.getSelectedItem().toString();
		appMediador.getPresentadorEstadisticasPersonaGDA().mostrarGrafica(filtro);
		eliminarProceso();
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {}
	
	private void mostrarProceso()
    {		
		// Guarded so a dialog already on screen is not reconfigured or shown twice.
		if ( !pDialog.isShowing()) {		
			pDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			pDialog.setMessage(AppMediador.getInstance().getResources().getText(R.string.texto_procesando));
			pDialog.setIndeterminate(true);
			pDialog.setCancelable(false);
			pDialog.show();
		}
    }
	
	@Override
	public void eliminarProceso() {
		if (pDialog.isShowing())
			pDialog.dismiss();
	}
	
	@Override
	public void mostrarAlerta(final int caso) {
		Tracker t = AppMediador.getInstance().getTracker();
        if (t != null) { 
           t.send(new HitBuilders.EventBuilder()
           .setCategory("Alert")
           .setAction("Show")
           .build());
        }
	    AlertDialog.Builder builder = new AlertDialog.Builder(this);
	    if(caso==10)
	    {    	
	    	builder.setTitle(R.string.texto_error_volley_no_responde);
	    	builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					dialog.cancel();
					finish();
				}
			});
	    }
	    builder.create();
		builder.show();
	}

	@Override
	public void destruirVista() {
		finish();
	}
	
	@Override
	public ListView getListaMenuLateral() {
		return listaMenuLateral;
	}

	@Override
	public void setListaMenuLateral(ListView listaMenuLateral) {
		this.listaMenuLateral = listaMenuLateral;
	}

	@Override
	public DrawerLayout getListaMenuLateralLayout() {
		return listaMenuLateralLayout;
	}

	@Override
	public void setListaMenuLateralLayout(DrawerLayout listaMenuLateralLayout) {
		this.listaMenuLateralLayout = listaMenuLateralLayout;
	}
	
	@Override
	public void eliminarTokens() {
		tokensEliminados = true;
		SharedPreferences sharedPref = getSharedPreferences("ixsatra_pref", Context.MODE_PRIVATE);
		Editor editor = sharedPref.edit();
		// Clearing the login flag and both tokens means a later model rebuild from preferences
		// starts with empty tokens.
		editor.putBoolean(AppMediador.AVISO_LOGIN_ON, false);
		editor.putString(AppMediador.TOKEN_LOGIN_ON, "");
		editor.putString(AppMediador.REFRESH_TOKEN_LOGIN_ON, "");
		editor.commit();
	}
	
	@Override
	public void onBackPressed() {	   
		if (listaMenuLateralLayout.isDrawerOpen(Gravity.START)) {
			listaMenuLateralLayout.closeDrawers();
		}
		else
		{
			super.onBackPressed();
			this.finish();
		}
	}
}
