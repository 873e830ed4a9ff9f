/*
 * Shows the models and campaigns of one brand, whose id, name and logo URL are copied from static
 * AppMediador fields in onCreate, where the activity also registers itself in AppMediador. Each
 * onStart rebuilds the layout, restores the shared Modelo from "ixsatra_pref" if it is missing,
 * shows any cached models and campaigns at once, and then asks the presenter for the brand's data.
 * That data comes back through setListaModelos and setListaCampanas. Campaigns sit in a
 * ViewFlipper that changes page on a horizontal swipe and opens the campaign's details on a tap,
 * with a row of dots marking the current page. The Modelo's tokens are written to the preferences
 * on every pause unless eliminarTokens has cleared them first.
 */
package com.ixsatra.sf.ixsatra_android.vista;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.ixsatra.sf.ixsatra_android.AppMediador;
import com.ixsatra.sf.ixsatra_android.R;
import com.ixsatra.sf.ixsatra_android.modelo.DatosDetalleCampana;
import com.ixsatra.sf.ixsatra_android.modelo.DatosModelosFinal;
import com.ixsatra.sf.ixsatra_android.modelo.DatosUsuario;
import com.ixsatra.sf.ixsatra_android.modelo.Modelo;

import java.util.ArrayList;

/**
 * Vista que muestra los modelos de una marca.
 * 
 */
public class VistaModelosMarca extends Activity implements
	IVistaModelosMarca, View.OnClickListener, View.OnTouchListener {

	/**
	 * Shared singleton; presenter calls, the Modelo, the image loader and the tracker are all
	 * reached through it.
	 */
	private AppMediador appMediador;
	/**
	 * Current step of the four-colour cycle in tratarColorFondoListadoCampanas; onStart resets it
	 * to 0.
	 */
	private int colorFondoListadoCampanas;
	/**
	 * Brand id, name and logo URL, copied from AppMediador in onCreate; foto is also passed on
	 * when a campaign's details are opened.
	 */
	private int idMarca;
	private String marca;
	private String foto;
	private LinearLayout linearLayoutFlechaDerechaCampanas;
	private LinearLayout linearLayoutFlechaIzquierdaCampanas;
	private LinearLayout layoutDeslizarMarcas;
	// Layout con el viewFlipper para poder tocarlo y cambiar de campaña con un swipe.
	private RelativeLayout fondoListadoCampanas;
	// ViewFlipper que contiene los diferentes elementos de campañas que se pueden deslizar.
	private ViewFlipper flipper;
	// Indica el número de indices.
	public int numeroIndices = 0;
	// Variable para controlar un swipe por parte del usuario.
	private float downX, upX;
	// Indica el índice actual.
	private int indiceActual = 0;
	// Array con los distintos imageView para indicar en qué índice nos encontramos.
	private ImageView[] indiceBotones;
	// Campañas pertenecientes a una marca concreta.
	private ArrayList<DatosDetalleCampana> datosCampanas;
	// ListView en la que se muestran los modelos para la marca.
	private ListView listaModelosMarca;
	// Adaptador de la lista de modelos.
	private AdaptadorListaModelos adaptadorModelos = null;
	private ImageView logo;
	private Button botonMenu;
	// Datos del menu lateral
	private String textosMenu[];
	/**
	 * Drawer icons, paired by position with textosMenu inside AdaptadorMenuLateral.
	 */
	private TypedArray iconosMenu;
	// Adaptador de la lista de opciones del menú lateral.
	private AdaptadorMenuLateral adaptador;
	// ListView con los items del menú lateral.
	private ListView listaMenuLateral;
	// Layout "generador" del menú lateral.
	private DrawerLayout listaMenuLateralLayout;
	// ProgressDialog que se muestra mientras se cargan los datos.
	private ProgressDialog pDialog;
	// Título de la vista
	private TextView tituloMarcaModelos;
	// Datos cacheados o no al entrar, para mostrar una alerta si no hay datos.
	private boolean datosCacheados = false;
	/**
	 * Set by eliminarTokens so that onPause stops writing the Modelo's tokens back over the
	 * cleared ones.
	 */
	private boolean tokensEliminados = false;
	/**
	 * Bold font loaded from the app assets when the activity object is constructed; used for the
	 * title and every campaign caption.
	 */
	private Typeface fuenteBold = Typeface.createFromAsset(AppMediador.getInstance().getApplicationContext().getAssets(),
			AppMediador.FUENTE_BOLD);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Cleared here; onStart reads it to choose between showing cached data and skipping it.
		AppMediador.fromDeatil = false;
		appMediador = AppMediador.getInstance();
		appMediador.setVistaModelosMarca(this);
		idMarca = AppMediador.idFromPSC;
		marca = AppMediador.marcaFromPSC;
		foto = AppMediador.fotoFromPSC;
		Log.i("Hi", "onCreate: ");
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// Establecemos a nulo para poder cargar toda la marca de nuevo.
		adaptadorModelos = null;
		appMediador.getPresentadorModelosMarca().tratarPreferencias();
		// The layout is inflated in onStart rather than onCreate, so every view reference below is
		// looked up again on each start.
		setContentView(R.layout.activity_vista_modelos_marca);
		// Título de la vista
		tituloMarcaModelos = (TextView) findViewById(R.id.tituloMarcaModelos);
		tituloMarcaModelos.setTypeface(fuenteBold);
		// ProgressDialog
		pDialog = new ProgressDialog(this);
		// The spinner stays up until eliminarProceso runs, either from the cache path below or at
		// the end of setListaCampanas.
		mostrarProceso();
		// Campañas de la marca.
		fondoListadoCampanas = (RelativeLayout) findViewById(R.id.fondoListadoCampanas);
		fondoListadoCampanas.setBackgroundColor(Color.parseColor("#00162a"));
		// Color inicial del fondo de las campañas.
		colorFondoListadoCampanas = 0;
		// Drops the presenters of the other screens that AppMediador holds before this screen
		// makes its own requests.
		appMediador.removePresentadorDetalleCampana();
		appMediador.removePresentadorDetallesModelo();
		appMediador.removePresentadorSubCategoriaUno();
		appMediador.removePresentadorEnvioDatosCliente();
		// Logo la marca
		logo = (ImageView) findViewById(R.id.logoModelosMarca);
		// Menú lateral
		botonMenu = (Button) findViewById(R.id.botonMenuModelosMarca);
		botonMenu.setOnClickListener(this);
		textosMenu = getResources().getStringArray(R.array.textos_menu_lateral);
		iconosMenu = getResources().obtainTypedArray(R.array.iconos_menu_lateral);
		// When the shared Modelo is missing, it is rebuilt from the values saved in "ixsatra_pref",
		// the same keys that onPause writes. The user id is stored as a string and parsed back to
		// an int.
		if(appMediador.getModelo()==null){
			appMediador.setModelo(Modelo.getInstance());
			SharedPreferences sharedPref = this.getSharedPreferences("ixsatra_pref", Context.MODE_PRIVATE);
			appMediador.getModelo().setAccess_token(sharedPref.getString(AppMediador.TOKEN_LOGIN_ON, ""));
			appMediador.getModelo().setRefresh_token(sharedPref.getString(AppMediador.REFRESH_TOKEN_LOGIN_ON, ""));
			appMediador.getModelo().setIdUsuario(Integer.parseInt(sharedPref.getString(AppMediador.ID_USUARIO_ON, "")));
			appMediador.getModelo().setIdGCM(sharedPref.getString(AppMediador.ID_GCM, ""));
			DatosUsuario datos = new DatosUsuario(sharedPref.getString(AppMediador.NOMBRE_USUARIO_SAVED, ""),
					sharedPref.getString(AppMediador.APELLIDO1_USUARIO_SAVED, ""),sharedPref.getString(AppMediador.APELLIDO2_USUARIO_SAVED, ""),sharedPref.getString(AppMediador.EMPRESA_USUARIO_SAVED, ""),
					sharedPref.getString(AppMediador.IMAGEN_USUARIO_SAVED, ""),sharedPref.getInt(AppMediador.WEENGOS_USUARIO_SAVED, 0),
					sharedPref.getInt(AppMediador.POS_USUARIO_SAVED, 0),sharedPref.getInt(AppMediador.VENTAS_USUARIO_SAVED, 0),
					sharedPref.getInt(AppMediador.VARIACION_USUARIO_SAVED, 0),sharedPref.getString(AppMediador.EMAIL_USUARIO_SAVED, ""),sharedPref.getString(AppMediador.BIRTHDATE_USUARIO_SAVED, ""),
					sharedPref.getInt(AppMediador.BIRTHDATE_USUARIO_POINTS, 0));
			appMediador.getModelo().setDatosUsuario(datos);
		}
		// The returned name selects, through obtenerDatosUsuario, whose data fills the drawer
		// header.
		String userName = appMediador.getUserNameDemoOReal();
		adaptador = new AdaptadorMenuLateral(this, textosMenu, iconosMenu, 
				(DatosUsuario) appMediador.getModelo().obtenerDatosUsuario(userName));
		listaMenuLateral = (ListView) findViewById(R.id.menuLateralModelosMarca);
		listaMenuLateralLayout = (DrawerLayout) findViewById(R.id.drawer_layout_modelos_marca);
		// The drawer starts closed each time the layout is rebuilt.
		listaMenuLateralLayout.closeDrawers();
		listaMenuLateral.setAdapter(adaptador);
		// The presenter wires up the drawer's item clicks.
		appMediador.getPresentadorModelosMarca().escucharMenuLateral();
		// Lista de modelos de la marca.
		listaModelosMarca = (ListView)findViewById(R.id.listaModelosMarca);
		((TextView)findViewById(R.id.tituloMarcaModelos)).setText(marca);
		// Recuperamos la imagen de caché si es que la hay.
		final ImageLoader imageLoader = AppMediador.getInstance().getImageLoader();
		// The cache key is the text after the last '/', so "a/b/logo.png" is stored as "logo.png";
		// a URL with no '/' gives lastIndexOf -1, so the index is 0 and the whole string becomes
		// the key.
		final String identificadorFotoBD = foto.substring(foto.lastIndexOf("/")+1);
		if(LruBitmapCache.getInstance().getBitmap(identificadorFotoBD)==null){
			// On a cache miss, Volley fetches the image asynchronously; the bitmap is stored under
			// the same key and shown when onResponse arrives, and an error leaves the logo empty.
			imageLoader.get(foto, new ImageLoader.ImageListener() {
				@Override
				public void onResponse(ImageLoader.ImageContainer response,
						boolean arg1) {
					if (response != null) {
						Bitmap picture = response.getBitmap();
						LruBitmapCache.getInstance().putBitmap(identificadorFotoBD, picture);
						logo.setImageBitmap(picture);
					}
				}
				@Override
				public void onErrorResponse(VolleyError arg0){
				}
			});
		}else{
			logo.setImageBitmap(LruBitmapCache.getInstance().getBitmap(identificadorFotoBD));
		}
		// Flechas de la fila de campañas.
		linearLayoutFlechaIzquierdaCampanas = (LinearLayout) findViewById(R.id.linearLayoutFlechaIzquierdaCampanas);
		linearLayoutFlechaDerechaCampanas = (LinearLayout) findViewById(R.id.linearLayoutFlechaDerechaCampanas);
		// Comprobamos que no vaya desde detalle campaña
		if(!AppMediador.fromDeatil){
			// Comprobamos si hay datos de la marca en cache.
			ArrayList<DatosModelosFinal> infoBD = (ArrayList<DatosModelosFinal>) appMediador.getModelo().obtenerModelos(idMarca, "SI");
			// Cached models are shown at once and set datosCacheados; campaigns are looked up in
			// the cache only when models were found.
			if(infoBD.size()>0){
				datosCacheados = true;
				// Se recargan los modelos
				setListaModelos(infoBD);
				ArrayList<DatosDetalleCampana> infoBDCampanas = (ArrayList<DatosDetalleCampana>) appMediador.getModelo().obtenerCampanasMarca(idMarca);
				if(infoBDCampanas.size()>0){
					setListaCampanas(infoBDCampanas);
				}
			}
			// Se elimina el progreso.
			eliminarProceso();
		}else{
			// When arriving from the detail screen, nothing is shown from the cache and the
			// spinner waits for the presenter's data.
			datosCacheados = false;
		}
		// Se piden los datos de la marca.
		appMediador.getPresentadorModelosMarca().mostrarVista(idMarca);
		// Reports a "Products" screen view, but only when a tracker is available.
		Tracker t = appMediador.getTracker();
		if(t!=null){
			t.setScreenName("Products");
			t.send(new HitBuilders.AppViewBuilder().build());
		}
	}
	
	/**
	 * Tells the presenter whether cached models were put on screen by the last onStart. It is
	 * false when none were found or when arriving from the detail screen.
	 */
	@Override
	public boolean hayDatosCacheados() {
		return datosCacheados;
	}
	
	/**
	 * Saves the access and refresh tokens, the user id (as a string, matching the parse in
	 * onStart) and the GCM id, and sets AVISO_LOGIN_ON. commit writes synchronously before the
	 * pause completes. The adapter is reset so the next list builds a fresh one.
	 */
	@Override
	protected void onPause(){
		super.onPause();
		// After eliminarTokens, the values still held in the Modelo must not overwrite the cleared
		// preferences.
		if (tokensEliminados) {
			return;
		}
		// Guardamos el token que tiene cargado el Modelo.
		SharedPreferences sharedPref = this.getSharedPreferences("ixsatra_pref", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPref.edit();
		editor.putBoolean(AppMediador.AVISO_LOGIN_ON, true);
		editor.putString(AppMediador.TOKEN_LOGIN_ON, appMediador.getModelo().getAccess_token());
		editor.putString(AppMediador.REFRESH_TOKEN_LOGIN_ON, appMediador.getModelo().getRefresh_token());
		editor.putString(AppMediador.ID_USUARIO_ON, Integer.toString(appMediador.getModelo().getIdUsuario()));
		editor.putString(AppMediador.ID_GCM, appMediador.getModelo().getIdGCM());
		editor.commit();
		adaptadorModelos = null;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Repeats the restore done in onStart; when the activity resumes from a pause without
		// being stopped, onStart does not run again.
		if(appMediador.getModelo()==null){
			appMediador.setModelo(Modelo.getInstance());
			SharedPreferences sharedPref = this.getSharedPreferences("ixsatra_pref", Context.MODE_PRIVATE);
			appMediador.getModelo().setAccess_token(sharedPref.getString(AppMediador.TOKEN_LOGIN_ON, ""));
			appMediador.getModelo().setRefresh_token(sharedPref.getString(AppMediador.REFRESH_TOKEN_LOGIN_ON, ""));
			appMediador.getModelo().setIdUsuario(Integer.parseInt(sharedPref.getString(AppMediador.ID_USUARIO_ON, "")));
			appMediador.getModelo().setIdGCM(sharedPref.getString(AppMediador.ID_GCM, ""));
			DatosUsuario datos = new DatosUsuario(sharedPref.getString(AppMediador.NOMBRE_USUARIO_SAVED, ""),
					sharedPref.getString(AppMediador.APELLIDO1_USUARIO_SAVED, ""),sharedPref.getString(AppMediador.APELLIDO2_USUARIO_SAVED, ""),sharedPref.getString(AppMediador.EMPRESA_USUARIO_SAVED, ""),
					sharedPref.getString(AppMediador.IMAGEN_USUARIO_SAVED, ""),sharedPref.getInt(AppMediador.WEENGOS_USUARIO_SAVED, 0),
					sharedPref.getInt(AppMediador.POS_USUARIO_SAVED, 0),sharedPref.getInt(AppMediador.VENTAS_USUARIO_SAVED, 0),
					sharedPref.getInt(AppMediador.VARIACION_USUARIO_SAVED, 0),sharedPref.getString(AppMediador.EMAIL_USUARIO_SAVED, ""),sharedPref.getString(AppMediador.BIRTHDATE_USUARIO_SAVED, ""),
					sharedPref.getInt(AppMediador.BIRTHDATE_USUARIO_POINTS, 0));
			appMediador.getModelo().setDatosUsuario(datos);
		}
	}

	@Override
	public String getUrlLogo() {
		return foto;
	}

	@Override
	public int getIdMarca() {
		return idMarca;
	}
	
	@Override
	public String getMarca() {
		return marca;
	}

	@Override
	public void onClick(View v) {
		// Only the menu button is registered with this listener; any other id is ignored.
		switch (v.getId()) {
		case R.id.botonMenuModelosMarca:
			appMediador.getPresentadorModelosMarca().lanzarMenuLateral();
			break;
		}
	}

	@Override
	public void setListaModelos(Object listaModelos) {
		ArrayList<DatosModelosFinal> datos = (ArrayList<DatosModelosFinal>) listaModelos;
		// An empty list raises alert 201, whose button finishes the activity.
		if(datos.size()==0){
			mostrarAlerta(201);
		}else{
			// The adapter is null after each onStart and onPause, so the first list after either
			// builds a fresh adapter with the user's liked model ids. Later lists reuse it through
			// recargarVista.
			if(adaptadorModelos==null){
				ArrayList<Integer> idModelos = (ArrayList<Integer>) appMediador.getModelo().recuperarMeGusta(appMediador.getModelo().getIdUsuario());
				if(listaModelos!=null){
					adaptadorModelos = new AdaptadorListaModelos(AppMediador.getInstance().getApplicationContext(), (ArrayList<DatosModelosFinal>) listaModelos, idModelos);
				}
				listaModelosMarca.setAdapter(adaptadorModelos);
			}else{
				adaptadorModelos.recargarVista((ArrayList<DatosModelosFinal>) listaModelos);
			}
		}
	}
	
	@Override
	public Object getListaModelos(){
		// Returns the ListView itself, not the data, typed as Object.
		return listaModelosMarca;
	}
	
	@Override
	public void recargarListaMeGusta(){
		// Expects setListaModelos to have built the adapter since the last onStart or onPause.
		adaptadorModelos.recargarVista();
	}
	
	@Override
	public void repintarLista(){
		// notifyDataSetChanged rebinds the rows and invalidateViews redraws the visible ones; it
		// needs the same adapter as recargarListaMeGusta.
		adaptadorModelos.notifyDataSetChanged();
		listaModelosMarca.invalidateViews();
	}

	@Override
	public void setListaCampanas(Object listaCampanas) {
		datosCampanas = (ArrayList<DatosDetalleCampana>) listaCampanas;
		// Each new list restarts at the first campaign, so the index and the dots begin there.
		indiceActual = 0;
		numeroIndices = (datosCampanas.size());
		// With no campaigns, the whole strip is hidden and no touch listener is attached to the
		// flipper.
		if(numeroIndices==0){
			fondoListadoCampanas.setVisibility(View.GONE);
		}else{
			// With a single campaign, the arrows and dots are hidden, and any swipe falls through
			// to the tap branch of onTouch.
			if(numeroIndices==1){
				linearLayoutFlechaDerechaCampanas.setVisibility(View.INVISIBLE);
				linearLayoutFlechaIzquierdaCampanas.setVisibility(View.INVISIBLE);
			}
			fondoListadoCampanas.setVisibility(View.VISIBLE);
			layoutDeslizarMarcas = (LinearLayout) findViewById(R.id.linearLayoutHorizontalFlipperModelosCampanas);
			linearLayoutFlechaDerechaCampanas = (LinearLayout) findViewById(R.id.linearLayoutFlechaDerechaCampanas);
			linearLayoutFlechaIzquierdaCampanas = (LinearLayout) findViewById(R.id.linearLayoutFlechaIzquierdaCampanas);
			flipper = (ViewFlipper) findViewById(R.id.viewFlipperModelosCampana);
			// Definimos el escuchador al flipper para los swipes.
			flipper.setOnTouchListener(this);
			// Creamos el array donde irán los índices
			indiceBotones = new ImageView[numeroIndices];
			Context mContext = AppMediador.getInstance().getApplicationContext();
			// The inflater comes from this activity's getSystemService; the application context
			// only supplies the service name constant.
			LayoutInflater inflater = (LayoutInflater) getSystemService(mContext.LAYOUT_INFLATER_SERVICE);
			// Vaciamos el viewFlipper y el layout con los índices
			layoutDeslizarMarcas.removeAllViews();
			// Emptying both containers keeps a repeated call from stacking a second set of pages
			// and dots.
			flipper.removeAllViews();
			// Si el número de índices es mayor que uno se pintan. Si no, no.
			if(numeroIndices>1){
				layoutDeslizarMarcas.setVisibility(View.VISIBLE);
			}else{
				layoutDeslizarMarcas.setVisibility(View.GONE);
			}
			// Each campaign gets one flipper page and, when there is more than one campaign, one
			// dot. For example, three campaigns give three pages and three dots, with the first
			// dot on.
			for(int i = 0; i<numeroIndices; i++){
				// The flipper is passed as parent only for layout parameters; the page is attached
				// by addView at the end of the loop.
				View vistaCampanas = inflater.inflate(R.layout.item_menu_campana, flipper, false);
				final ImageView imagenCampana;
				final TextView textoCampana;
				imagenCampana = (ImageView) vistaCampanas.findViewById(R.id.imagenCampanaModelosMarcas);
				textoCampana = (TextView) vistaCampanas.findViewById(R.id.tituloCampanaModelosMarcas);
				// Se agregan los indices a la fila de campañas
				if(numeroIndices > 1){
					indiceBotones[i] = new ImageView(appMediador.getApplicationContext());
					if(i==indiceActual){
						indiceBotones[i].setImageResource(R.drawable.boton_on_menu_campanas_inferior);
					}else{
						indiceBotones[i].setImageResource(R.drawable.boton_off_menu_campanas_inferior);
					}
					// Padding of 10 px spaces the dots in the row.
					indiceBotones[i].setPadding(10, 10, 10, 10);
					layoutDeslizarMarcas.addView(indiceBotones[i]);
				}
				// Titles longer than 35 characters drop to text size 14.
				if(datosCampanas.get(i).getTitulo().length() > 35){
					textoCampana.setTextSize(14);
				}
				textoCampana.setText(datosCampanas.get(i).getTitulo());
				textoCampana.setTypeface(fuenteBold);
				String url = datosCampanas.get(i).getImagen();
				final ImageLoader imageLoader = AppMediador.getInstance().getImageLoader();
				// Recuperamos la imagen de caché si es que la hay.
				final String identificadorFotoBD = url.substring(url.lastIndexOf("/")+1);
				if(LruBitmapCache.getInstance().getBitmap(identificadorFotoBD)==null){
					imageLoader.get(url, new ImageLoader.ImageListener() {
						@Override
						public void onResponse(ImageLoader.ImageContainer response, boolean arg1) {
							if (response != null) {
								Bitmap picture = response.getBitmap();
								LruBitmapCache.getInstance().putBitmap(identificadorFotoBD, picture);
								imagenCampana.setImageBitmap(picture);
							}
						}
						@Override
						public void onErrorResponse(VolleyError arg0){
						}
					});
				}else{
					imagenCampana.setImageBitmap(LruBitmapCache.getInstance().getBitmap(identificadorFotoBD));
				}
				// Se añade la vistaCampana al Flipper
				flipper.addView(vistaCampanas);
			}
		}
		// Se elimina el progress anterior.
		eliminarProceso();
	}

	/**
	 * Measures horizontal movement between ACTION_DOWN and ACTION_UP. A movement of more than 40
	 * px to the left shows the next page and more than 40 px to the right shows the previous one,
	 * both wrapping. Anything else counts as a tap and opens the details of campaign indiceActual.
	 * Returning true consumes the whole gesture, so the flipper also receives the UP event.
	 * Example: downX 300 and upX 200 give 100 > 40; with three campaigns at index 2, this wraps to
	 * the first page and indiceActual becomes 0.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			downX = event.getX();
		}else if (event.getAction() == MotionEvent.ACTION_UP) {
			upX = event.getX();
			// Deslizamos izquierda
			if (downX - upX > 40 && numeroIndices > 1){
				// Animación derecha izquierda.
				flipper.setInAnimation(AnimationUtils.loadAnimation(appMediador.getApplicationContext(),
						R.anim.for_left_to_right1));
				flipper.setOutAnimation(AnimationUtils.loadAnimation(appMediador.getApplicationContext(),
						R.anim.for_right_to_left1));
				// showNext is called in both branches because ViewFlipper wraps past its last
				// child by itself; only the index has to be wrapped by hand to stay in step.
				if(indiceActual < numeroIndices-1){
					flipper.showNext();
					indiceActual++;
					actualizarIndices();
				}else{
					flipper.showNext();
					indiceActual = 0;
					actualizarIndices();
				}
			}
			// Deslizamos derecha
			else if (upX - downX > 40 && numeroIndices > 1){
				// Animación izquierda derecha.
				flipper.setInAnimation(AnimationUtils.loadAnimation(appMediador.getApplicationContext(),
						R.anim.for_left_to_right));
				flipper.setOutAnimation(AnimationUtils.loadAnimation(appMediador.getApplicationContext(),
						R.anim.for_right_to_left));
				// At index 0, showPrevious moves to the last child, so the index is set to size -
				// 1 to match.
				if(indiceActual > 0){
					flipper.showPrevious();
					indiceActual--;
					actualizarIndices();
				}else{
					flipper.showPrevious();
					indiceActual = datosCampanas.size() -1;
					actualizarIndices();
				}
			}
			// Si no hay deslizamiento y hay alguna campaña se muestran los detalles de la campaña.
			else{
				if (datosCampanas.size()>0){
					// The campaign's id and the brand's logo URL go to the presenter, which opens
					// the detail screen.
					appMediador.getPresentadorModelosMarca().lanzarVistaDetallesCampana(datosCampanas.get(indiceActual).getId(),foto);
				}
			}
		}
		return true;
	}
	
	/**
	 * Applies the colour for the current step and advances the step. Steps 0, 1 and 2 increment,
	 * and step 3 wraps to 0, so four calls pass through all four colours. A value outside 0-3
	 * changes nothing.
	 */
	private void tratarColorFondoListadoCampanas(){
		switch (colorFondoListadoCampanas) {
			case 0:
				fondoListadoCampanas.setBackgroundColor(Color.parseColor("#00162a"));
				colorFondoListadoCampanas = colorFondoListadoCampanas + 1;
				break;
			case 1:
				fondoListadoCampanas.setBackgroundColor(Color.parseColor("#4b748e"));
				colorFondoListadoCampanas = colorFondoListadoCampanas + 1;
				break;
			case 2:
				fondoListadoCampanas.setBackgroundColor(Color.parseColor("#63b12c"));
				colorFondoListadoCampanas = colorFondoListadoCampanas + 1;
				break;
			case 3:
				fondoListadoCampanas.setBackgroundColor(Color.parseColor("#dc412d"));
				colorFondoListadoCampanas = 0;
				break;
		}
	}
	
	private void actualizarIndices(){
		// The dot array is only filled when there is more than one campaign, hence the guard. Then
		// only the dot at indiceActual is switched on.
		if(numeroIndices > 1){
			for (int i = 0; i < numeroIndices; i++) {
				if (i==indiceActual){
					indiceBotones[i].setImageResource(R.drawable.boton_on_menu_campanas_inferior);
				}else{
					indiceBotones[i].setImageResource(R.drawable.boton_off_menu_campanas_inferior);
				}
			}
		}
	}

	@Override
	public void mostrarProceso() {
		// Skips setup when the dialog is already showing, so repeated calls do not show it again.
		// Because it cannot be cancelled, the user waits until eliminarProceso.
		if(!pDialog.isShowing()){
			pDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			pDialog.setMessage(AppMediador.getInstance().getResources().getText(R.string.texto_procesando));
			pDialog.setIndeterminate(true);
			pDialog.setCancelable(false);
			pDialog.show();
		}
	}

	@Override
	public void eliminarProceso() {
		// Does nothing when the dialog is hidden, so both onStart's cache path and
		// setListaCampanas may call it.
		if(pDialog.isShowing()){
			pDialog.dismiss();
		}
	}
	
	@Override
	public void mostrarAlerta(int caso) {
		// An Alert/Show event is sent before every alert, whatever the code.
		Tracker t = AppMediador.getInstance().getTracker();
		if(t!=null){
			t.send(new HitBuilders.EventBuilder()
		 		.setCategory("Alert")
		 		.setAction("Show")
		 		.build());
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		// Codes 10, 200 and 201 each set their own text and an OK button that closes the dialog
		// and finishes the activity. Code 201 is the one setListaModelos sends for an empty list.
		if(caso==10){
			builder.setTitle(R.string.texto_error_volley_no_responde);
			builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
							dialog.cancel();
							VistaModelosMarca.this.finish();
						}
			});
		}else if(caso==200){
			builder.setTitle(R.string.titulo_alerta_sin_datos_cacheados);
			builder.setMessage(R.string.texto_alerta_sin_datos_cacheados);
			builder.setPositiveButton(R.string.ok_alerta_sin_datos_cacheados, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
							dialog.cancel();
							VistaModelosMarca.this.finish();
						}
			});
		}else if(caso==201){
			builder.setTitle(R.string.titulo_alerta_sin_datos_cacheados_vacio);
			builder.setMessage(R.string.texto_no_hay_productos);
			builder.setPositiveButton(R.string.ok_alerta_sin_datos_cacheados, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
							dialog.cancel();
							VistaModelosMarca.this.finish();
						}
			});
		}
		// Not cancellable, so the back key does not dismiss the alert.
		builder.setCancelable(false);
		builder.create();
		builder.show();
	}

	@Override
	public void destruirVista() {
		// Lets the presenter close this screen.
		this.finish();
	}

	@Override
	public ListView getListaMenuLateral() {
		return listaMenuLateral;
	}

	@Override
	public void setListaMenuLateral(ListView listaMenuLateral) {
		// Replaces only the reference; the next onStart looks the view up again from the layout.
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

	/**
	 * Empties the access and refresh tokens and sets AVISO_LOGIN_ON to false, while the user id
	 * and GCM id stay stored. The flag is set first, so the following onPause leaves these values
	 * alone. The tokens held in the Modelo itself are not touched here.
	 */
	@Override
	public void eliminarTokens() {
		tokensEliminados = true;
		SharedPreferences sharedPref = this.getSharedPreferences("ixsatra_pref", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPref.edit();
		editor.putBoolean(AppMediador.AVISO_LOGIN_ON, false);
		editor.putString(AppMediador.TOKEN_LOGIN_ON, "");
		editor.putString(AppMediador.REFRESH_TOKEN_LOGIN_ON, "");
		editor.commit();
	}

	@Override
	public void onBackPressed() {
		// When the drawer is open, the back key only closes it; otherwise it runs the default
		// handling and then finishes the activity.
		if(listaMenuLateralLayout.isDrawerOpen(Gravity.START)){
			listaMenuLateralLayout.closeDrawers();
		}else{
			super.onBackPressed();
			this.finish();
		}
	}
}
