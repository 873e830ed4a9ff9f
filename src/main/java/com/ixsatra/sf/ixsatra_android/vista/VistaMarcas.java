/*
 * Shows the user's brands as swipeable pages in a ViewFlipper, with indicator dots and a side menu
 * drawer, and keeps the shared model and login preferences in step with the screen. onCreate
 * rebuilds the model from "ixsatra_pref" when it is missing and saves the tokens. onStart rebuilds
 * the layout, shows a progress dialog, drops other screens' presenters, and either asks the
 * presenter for brands after 50 ms or repaints the cached list. pintarMarcas builds one page per
 * brand, loads logos through LruBitmapCache or Volley, and dismisses the dialog. onTouch turns
 * horizontal moves over 50 px into page changes and shorter ones into taps that open the current
 * brand.
 */
package com.ixsatra.sf.ixsatra_android.vista;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog.Builder;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.ImageLoader.ImageContainer;
import com.android.volley.toolbox.ImageLoader.ImageListener;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.ixsatra.sf.ixsatra_android.AppMediador;
import com.ixsatra.sf.ixsatra_android.R;
import com.ixsatra.sf.ixsatra_android.modelo.DatosMarcas;
import com.ixsatra.sf.ixsatra_android.modelo.DatosUsuario;
import com.ixsatra.sf.ixsatra_android.modelo.Modelo;

import java.util.ArrayList;

public class VistaMarcas extends Activity implements IVistaMarcas, OnClickListener, OnTouchListener {
	
	private AppMediador appMediador;
	private AdaptadorMenuLateral adaptador;
	
	private TextView tvTitulo;
	
	/**
	 * Runs when the activity object is built, before onCreate, so the mediator singleton must
	 * already hold an application context at that point.
	 */
	private Typeface fuenteBold = Typeface.createFromAsset(AppMediador.getInstance().getApplicationContext().getAssets(), 
			AppMediador.FUENTE_BOLD);
	
	private LinearLayout linearLayoutFlechaDerechaMarcas;
	private LinearLayout linearLayoutFlechaIzquierdaMarcas;
	private LinearLayout layoutDeslizarMarcas;
	
	private String [] textosMenu;
	
	private TypedArray iconosMenu;
	
	private ListView listaMenuLateral;
	
	private DrawerLayout listaMenuLateralLayout;
	
	private Button botonMenu;
	 
	/**
	 * Replaced by the brand count in pintarMarcas; the dot array, swipe wrap-around and tap
	 * handling all depend on it.
	 */
	public int numeroIndices = 2;  

	/**
	 * X positions of ACTION_DOWN and ACTION_UP, compared in onTouch to tell a swipe from a tap.
	 */
	private float downX;
	private float upX;
	
	private ImageView[] indiceBotones;
	/**
	 * indiceActual is the page on screen; indiceSeleccionado is the page tratarPosicionMarca jumps
	 * to after a repaint, copied from indiceActual on each touch release or set through
	 * setIndiceSeleccionado.
	 */
	private int indiceActual = 0;
	private int indiceSeleccionado = 0;
	private ViewFlipper flipper;
	
	/**
	 * Overwritten in onCreate with the intent's "caso" extra, which is null when the intent
	 * carries no such extra; onStart only paints the cached brands when it is null.
	 */
	private String casoVista = "";
	
	private ProgressDialog pDialog;
	
	private ArrayList<DatosMarcas> datosMarcas;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
		// Cleared on every creation, so a new activity asks the presenter for brands in onStart
		// unless the flag is set again before then.
		AppMediador.fromBack = false;
		
		//Obtenemos el objeto del mediador.
		appMediador = AppMediador.getInstance();
		appMediador.setVistaMarcas(this);
		
		// When the shared model is gone, tokens, user id, GCM id and user details are rebuilt from
		// the "ixsatra_pref" preferences before anything reads them.
		if (appMediador.getModelo() == null)
		{
			appMediador.setModelo(Modelo.getInstance());
			
			SharedPreferences sharedPref = getSharedPreferences("ixsatra_pref", Context.MODE_PRIVATE);
			
			appMediador.getModelo().setAccess_token(sharedPref.getString(AppMediador.TOKEN_LOGIN_ON, ""));
			appMediador.getModelo().setRefresh_token(sharedPref.getString(AppMediador.REFRESH_TOKEN_LOGIN_ON, ""));
			// The stored user id must be a numeric string; Integer.parseInt throws
			// NumberFormatException on the empty default.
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
		
		// Runs whether the model was just rebuilt or already present, so the saved tokens always
		// match the model's current ones.
		SharedPreferences sharedPref = getSharedPreferences("ixsatra_pref", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPref.edit();
		editor.putString(AppMediador.TOKEN_LOGIN_ON, appMediador.getModelo().getAccess_token());
		editor.putString(AppMediador.REFRESH_TOKEN_LOGIN_ON, appMediador.getModelo().getRefresh_token());
		editor.commit();
		
		casoVista = getIntent().getStringExtra("caso");
		
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		
		// With a live model its login state is saved; without one, only tokens, user id and GCM id
		// are restored here, not the user details that onCreate also rebuilds.
		if (appMediador.getModelo() != null)
		{
			SharedPreferences sharedPref = getSharedPreferences("ixsatra_pref", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = sharedPref.edit();
			editor.putBoolean(AppMediador.AVISO_LOGIN_ON, true);
			editor.putString(AppMediador.TOKEN_LOGIN_ON, appMediador.getModelo().getAccess_token());
			editor.putString(AppMediador.REFRESH_TOKEN_LOGIN_ON, appMediador.getModelo().getRefresh_token());
			editor.putString(AppMediador.ID_USUARIO_ON, Integer.toString(appMediador.getModelo().getIdUsuario()));
			editor.putString(AppMediador.ID_GCM, appMediador.getModelo().getIdGCM());
			editor.commit();
		} else {
			//Si no se puede acceder al modelo volvemos a instanciar lo necesario.
			appMediador.setModelo(Modelo.getInstance());
			SharedPreferences sharedPref = getSharedPreferences("ixsatra_pref", Context.MODE_PRIVATE);
						
			appMediador.getModelo().setAccess_token(sharedPref.getString(AppMediador.TOKEN_LOGIN_ON, ""));
			appMediador.getModelo().setRefresh_token(sharedPref.getString(AppMediador.REFRESH_TOKEN_LOGIN_ON, ""));
			appMediador.getModelo().setIdUsuario(Integer.parseInt(sharedPref.getString(AppMediador.ID_USUARIO_ON, "")));
			appMediador.getModelo().setIdGCM(sharedPref.getString(AppMediador.ID_GCM, ""));
		}
		
		//Tratamos las preferencias.
		appMediador.getPresentadorMarcas().tratarPreferencias();
		
		setTitle(R.string.title_activity_vista_marcas); 
		
		// The content view is set again on every start, so every view field below is looked up
		// anew and earlier references refer to the replaced layout.
		setContentView(R.layout.vista_marcas);
		
		tvTitulo = (TextView)findViewById(R.id.imageView);

		tvTitulo.setTypeface(fuenteBold);
		
		// An old dialog still showing from an earlier start is dismissed before a new one is made,
		// so only one spinner is left on screen.
		if (pDialog != null && pDialog.isShowing()) {
			pDialog.dismiss();
		}
		pDialog = new ProgressDialog(this);
		
		mostrarProceso();
		
		// Drops the presenters of the other screens each time this screen starts.
		appMediador.removePresentadorCreandoNuevoEnCirculo();
		appMediador.removePresentadorDetalleCampana();
		appMediador.removePresentadorDetalleMensaje();
		appMediador.removePresentadorDetalleMiPerfil();
		appMediador.removePresentadorDetallePersonaMiCirculo();
		appMediador.removePresentadorDetallesModelo();
		appMediador.removePresentadorEnvioDatosCliente();
		appMediador.removePresentadorEstadisticasPersonaGDA();
		appMediador.removePresentadorMensajesEnviados();
		appMediador.removePresentadorModelosMarca();
		appMediador.removePresentadorPersonasMiCirculo();
		appMediador.removePresentadorRankingGDA();
		appMediador.removePresentadorRankingMiCirculo();
		appMediador.removePresentadorSolicitarAcceso();
		appMediador.removePresentadorSplashInicial();
		
		//Asignamos a los botones del menú.
		botonMenu = (Button)findViewById(R.id.botonMenuMarcas); 
		botonMenu.setOnClickListener(this);
		
		textosMenu = getResources().getStringArray(R.array.textos_menu_lateral);
		iconosMenu = getResources().obtainTypedArray(R.array.iconos_menu_lateral);
		
		//Posicionamientos para la vista padre.
		linearLayoutFlechaDerechaMarcas = (LinearLayout)findViewById(R.id.linearLayoutFlechaDerechaMarcas);
		linearLayoutFlechaIzquierdaMarcas = (LinearLayout)findViewById(R.id.linearLayoutFlechaIzquierdaMarcas);
		
		//Importamos la lista lateral.
		listaMenuLateral = (ListView)findViewById(R.id.menuLateral);
		
		listaMenuLateralLayout = (DrawerLayout)findViewById(R.id.drawer_layout);
		
		// The drawer is closed so a return to this screen shows the brand pages, not the open
		// menu.
		if (listaMenuLateralLayout != null) {
			listaMenuLateralLayout.closeDrawers();
		}
		
		// With no "caso" extra the brands already held in the model are painted at once, as long
		// as a saved user is found under the stored user name.
		if (casoVista == null) {
			
			//Obtenemos los datos del usuario guardado.
			SharedPreferences sharedPref = getSharedPreferences("ixsatra_pref", Context.MODE_PRIVATE);
			
			DatosUsuario datos = 
					(DatosUsuario) appMediador.getModelo().obtenerDatosUsuario(
							sharedPref.getString(AppMediador.USUARIO_IXSATRA, ""));
			
			if (datos != null) {
				//Obtenemos el id de usuario
				datos.getIdUser();
				//Obtenemos los datos a pintar.
				pintarMarcas(appMediador.getModelo().getListadoMarcas());
			}
			
		}
		
		if (!AppMediador.fromBack) {
		
			// The request is posted on the main thread's Handler and runs 50 ms later, after
			// onStart has returned and the content view is in place.
			new Handler().postDelayed(new Runnable() {
			    @Override
			    public void run() {
					appMediador.getPresentadorMarcas().mostrarMarcas();
			    }
			}, 50);
		
		} else {
			// Back from a sub-category: the brands already loaded are painted again (a demo session
			// has no cached paint above) and the flag is cleared, so the next start asks the server.
			AppMediador.fromBack = false;
			pintarMarcas(appMediador.getModelo().getListadoMarcas());
		}
		
		// Enviando datos a Google Analytics
        Tracker t = appMediador.getTracker();
        if(t != null) {
            t.setScreenName("Categories");
            t.send(new HitBuilders.AppViewBuilder().build());
        }
		
	}
	
	@Override
	public String getCasoVista() {
		return casoVista;
	}
	
	/**
	 * Jumps to the selected page without animation: the animations are removed before
	 * setDisplayedChild and the fade in and fade out are loaded again afterwards, so only later
	 * swipes animate. For example, with indiceSeleccionado 2 the flipper shows child 2 at once and
	 * dot 2 is lit.
	 */
	private void tratarPosicionMarca() {
		
		flipper.setInAnimation(null);
		flipper.setOutAnimation(null);
		indiceActual = indiceSeleccionado;
		flipper.setDisplayedChild(indiceSeleccionado);
		
		flipper.setInAnimation(AnimationUtils.loadAnimation(
                appMediador.getApplicationContext(), 
                R.anim.abc_fade_in));
	flipper.setOutAnimation(AnimationUtils.loadAnimation(
	                appMediador.getApplicationContext(), 
	                R.anim.abc_fade_out));	
		actualizarIndices();
        tratarFlechas();
		
	}
	
	@SuppressLint("InflateParams")
	@Override
	public void pintarMarcas(Object marcas) {
		
		// Saves name, surnames, company, image URL and the four counters of the current user;
		// email, birthdate and points are not written here.
		SharedPreferences sharedPref = getSharedPreferences("ixsatra_pref", Context.MODE_PRIVATE);
		
		DatosUsuario datos = appMediador.getModelo().getDatosUsuario();
		
		if (datos != null) {
			
			SharedPreferences.Editor editor = sharedPref.edit();
			editor.putString(AppMediador.NOMBRE_USUARIO_SAVED, datos.getNombre());
			editor.putString(AppMediador.APELLIDO1_USUARIO_SAVED, datos.getApellido1());
			editor.putString(AppMediador.APELLIDO2_USUARIO_SAVED, datos.getApellido2());
			editor.putString(AppMediador.EMPRESA_USUARIO_SAVED, datos.getEmpresa());
			editor.putString(AppMediador.IMAGEN_USUARIO_SAVED, datos.getUrlImagen());
			editor.putInt(AppMediador.WEENGOS_USUARIO_SAVED, datos.getWeengos());
			editor.putInt(AppMediador.POS_USUARIO_SAVED, datos.getPosicionActual());
			editor.putInt(AppMediador.VENTAS_USUARIO_SAVED, datos.getTotalVentas());
			editor.putInt(AppMediador.VARIACION_USUARIO_SAVED, datos.getVariacion());
			editor.commit();
			
		}

		if (appMediador.getModelo() != null) {
			// The id falls back to "0" here, so a missing stored id gives user 0 instead of an
			// exception.
			appMediador.getModelo().setIdUsuario(Integer.parseInt(sharedPref.getString(AppMediador.ID_USUARIO_ON, "0")));
		}
		
		// Pending weengos start sending only when no sending presenter is registered yet; with
		// none pending that presenter is removed.
		if (AppMediador.getInstance().getModelo().contarWeengosPendiente() > 0){
			if (!appMediador.hayPresentadorEnviarWeengosPendientes()) {
				appMediador.getPresentadorEnviarWeengosPendientes().enviarWeengosPendientes();
			}
		} else {
			appMediador.removePresentadorEnviarWeengosPendientes();
		}
		
		// Unchecked cast: the argument must be an ArrayList of DatosMarcas or a ClassCastException
		// is thrown.
		datosMarcas = (ArrayList<DatosMarcas>) marcas;
		
		numeroIndices = datosMarcas.size();
		
		// An empty list shows alert 200 and builds no pages; the progress dialog is still
		// dismissed at the end.
		if (numeroIndices == 0) {
			
			mostrarAlerta(200);
			
		} else {
			
			// With one brand both arrows are hidden and, further down, no indicator dots are
			// created.
			if (numeroIndices == 1) {
				linearLayoutFlechaDerechaMarcas.setVisibility(View.INVISIBLE);
				linearLayoutFlechaIzquierdaMarcas.setVisibility(View.INVISIBLE);
			}
			
			layoutDeslizarMarcas = (LinearLayout)findViewById(R.id.linearLayoutHorizontalFlipperMarcas);
			
			//Posicionamientos para la vista padre.
			linearLayoutFlechaDerechaMarcas = (LinearLayout)findViewById(R.id.linearLayoutFlechaDerechaMarcas);
			linearLayoutFlechaIzquierdaMarcas = (LinearLayout)findViewById(R.id.linearLayoutFlechaIzquierdaMarcas);
			
			flipper = (ViewFlipper) findViewById(R.id.viewFlipperMarcas);
			flipper.setOnTouchListener(this);
			
			// For a single brand the array has one slot that stays null, which is why
			// actualizarIndices checks numeroIndices > 1.
			indiceBotones = new ImageView[numeroIndices];
			
			final Context ctx = appMediador.getApplicationContext();
			
			final LayoutInflater inflater = (LayoutInflater) getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
	
			// Both containers are emptied so a repaint does not add a second set of pages and
			// dots.
			layoutDeslizarMarcas.removeAllViews();
			
			flipper.removeAllViews();
			
			for (int i = 0; i < numeroIndices; i++) {
				
				// Inflated with the flipper as parent only for its layout params; attachToRoot is
				// false because the page is added explicitly further down.
				View vistaMarcas = inflater.inflate(R.layout.item_marcas, flipper, false);
				
				final ImageView logoMarca = (ImageView) vistaMarcas.findViewById(R.id.imagenMarcaMarcas);
				TextView textoMarca = (TextView) vistaMarcas.findViewById(R.id.textoMarcaMarcas);
				
				if (numeroIndices > 1) {
					indiceBotones[i] = new ImageView(ctx);
					// The lit dot follows indiceActual as it stood before this repaint;
					// tratarPosicionMarca sets it again after the loop.
					if (i == indiceActual){	
						indiceBotones[i].setImageResource(R.drawable.ic_indicador_actual_marcas);
					} else {
						indiceBotones[i].setImageResource(R.drawable.ic_indicador_inactivo_marcas);
					}
					indiceBotones[i].setPadding(10, 10, 10, 10);
					layoutDeslizarMarcas.addView(indiceBotones[i]);
				}
				
				textoMarca.setText(datosMarcas.get(i).getMarca());
				textoMarca.setTypeface(fuenteBold);
		        
				final String url = datosMarcas.get(i).getImagen();
				final ImageLoader imageLoader = AppMediador.getInstance().getImageLoader();
		        //Debe cogerse el nombre del fichero para guardarlo en la caché.
		        final String identificadorFotoBD = url.substring(url.lastIndexOf("/") + 1);
				
				//Mostramos la imagen.
				if (LruBitmapCache.getInstance().getBitmap(identificadorFotoBD) == null) {
					
					// On a cache miss Volley loads the image; the callback stores the bitmap under
					// the same key so the next repaint reads it from LruBitmapCache.
					imageLoader.get(url, new ImageListener() {

				        @Override
				        public void onResponse(ImageContainer response, boolean arg1) {
				        	
				        	if (response != null) {
				        		Bitmap picture = response.getBitmap();
				        		//Añadimos nueva imagen a la caché.
				        		LruBitmapCache.getInstance().putBitmap(identificadorFotoBD, picture);
				        		logoMarca.setImageBitmap(picture);
				        	}
				        	
				        }

				        @Override
				        public void onErrorResponse(VolleyError arg0) {
				            
				    		// A failed load leaves the placeholder logo on the page.
				    		logoMarca.setImageResource(R.drawable.placeholder_marcas);
				        	
				        }

				    });
					
				} else {
					logoMarca.setImageBitmap(LruBitmapCache.getInstance().getBitmap(identificadorFotoBD));
				}
				
				flipper.addView(vistaMarcas);
				
				tratarFlechas();
				
			}
			
			// Run once after all pages exist, so setDisplayedChild has every child to choose from.
			tratarPosicionMarca();
			
			//Creamos la lista del menú lateral.
			String userName = appMediador.getUserNameDemoOReal();
	
			// The menu adapter gets the user data stored under the demo or real user name that the
			// mediator returns.
			adaptador = new AdaptadorMenuLateral(this, textosMenu, iconosMenu, (DatosUsuario) appMediador.getModelo().obtenerDatosUsuario(userName));
			
			listaMenuLateral.setAdapter(adaptador);
			
			// Runs after the adapter is set, so the presenter sets up the menu with its items in
			// place.
			appMediador.getPresentadorMarcas().escucharMenuLateral();
			
		}
		
		eliminarProceso();
		
	}

	@Override
	public void destruirVista() {
		finish();
	}


	@Override
	public void onClick(View v) {
		
		// The menu button is the only view registered with this listener; any other id is ignored.
		switch (v.getId()) {
		    
		    case R.id.botonMenuMarcas:
		    	
		    	appMediador.getPresentadorMarcas().lanzarMenuLateral();
		    	
		    	break;

		}
		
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

	private void actualizarIndices (){
		
		// Dots exist only when there are two or more brands; with one brand the array slot is
		// null.
		if (numeroIndices > 1) {
				
			for(int i = 0; i < numeroIndices; i++){
	        	
	        	if (i == indiceActual){
	        		indiceBotones[i].setImageResource(R.drawable.ic_indicador_actual_marcas);
	        	} else {
	        		indiceBotones[i].setImageResource(R.drawable.ic_indicador_inactivo_marcas);
	        	}
		    		
		    }
		    	
		}
		
	}
	
	private void tratarFlechas(){
		
	}
	
	@Override
	public void onBackPressed() {   

		// Back first closes an open drawer; only with the drawer closed does it ask whether to
		// exit.
		if(listaMenuLateralLayout.isDrawerOpen(Gravity.START)) {
			listaMenuLateralLayout.closeDrawers();
		} else {	    
		  	showAlertExit();
		}
		
	}
	
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		
		// Returning true for ACTION_DOWN keeps the later ACTION_UP of the same gesture coming to
		// this listener.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {

	        downX = event.getX();

	    } else if (event.getAction() == MotionEvent.ACTION_UP) {

	        upX = event.getX();

	        // A leftward move over 50 px goes to the next page, e.g. down at 300 and up at 200
	        // gives 100. From the last page showNext wraps to the first child, so indiceActual is
	        // reset to 0 to match.
	        if (downX - upX > 50 && numeroIndices > 1) {

			    if (indiceActual < numeroIndices - 1) {
			    	flipper.showNext();
			    	indiceActual++;
			    	actualizarIndices();
			    } else {
			    	flipper.showNext();
			    	indiceActual = 0;
			    	actualizarIndices();
			    }
			    
			    tratarFlechas();

	        } else if (upX - downX > 50 && numeroIndices > 1) {

	        	if (indiceActual > 0) {
			    	flipper.showPrevious();
			    	indiceActual--;
			    	actualizarIndices();
			    } else {
			    	flipper.showPrevious();
			    	indiceActual = datosMarcas.size() - 1;
			    	actualizarIndices();
			    }
	        	
	        	tratarFlechas();
				  
	        } else {
	        	if (datosMarcas.size() > 0){
		        	
		        	if (datosMarcas.get(indiceActual).getTengoProductos().equals("SI")){
		        		appMediador.getPresentadorMarcas().lanzarVistaModelosMarca(datosMarcas.get(indiceActual).getId(), datosMarcas.get(indiceActual).getMarca(), datosMarcas.get(indiceActual).getImagen());
		        	} else {
		        		appMediador.getPresentadorMarcas().lanzarSubCategoriaUno(datosMarcas.get(indiceActual).getId(), datosMarcas.get(indiceActual).getMarca(), datosMarcas.get(indiceActual).getImagen(), datosMarcas.get(indiceActual).getTengoProductos());
		        	}
	        	
	        	}
	        	
	        }
	        
	        // Keeps the selection equal to the page on screen, so a later repaint through
	        // tratarPosicionMarca returns to it.
	        indiceSeleccionado = indiceActual;
	        
	    }
		
		return true;
		
	}

	@Override
	public void setIndiceSeleccionado(int indice) {
		indiceSeleccionado = indice;
	}
	
	@Override
	public void mostrarAlerta(int caso) {	
		
		// Enviando datos a Google Analytics
        Tracker t = AppMediador.getInstance().getTracker();
        if(t != null) {
            t.send(new HitBuilders.EventBuilder().setCategory("Alert").setAction("Show").build());
        }
        
		Builder builder = new Builder(this);
		
		// Codes 10 and 92 show the same "no response" title, and their OK button closes this
		// activity.
		if (caso == 10) {
			
			builder.setTitle(R.string.texto_error_volley_no_responde);
			builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
				

			    @Override
			    public void onClick(DialogInterface dialog, int id) {
			    	
			    	dialog.cancel();
			    	finish();
			    	
			    }
			    
			});
			
		} else if (caso == 92) {
			
			builder.setTitle(R.string.texto_error_volley_no_responde);
			builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
				

			    @Override
			    public void onClick(DialogInterface dialog, int id) {
			    	
			    	dialog.cancel();
			    	finish();
			    	
			    }
			    
			});
			
		}
		// Code 11 shows the blocked-user title; OK runs the model's exit handling and then kills
		// the app's own process.
		if (caso == 11) {
				builder.setTitle(R.string.texto_error_usuario_bloqueado);
				builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {

				    @Override
				    public void onClick(DialogInterface dialog, int id) {
				    	dialog.cancel();
				    	//Tratamos la salida del usuario.
				    	AppMediador.getInstance().getModelo().tratarSalir();
				    	
				    	//Nos cargamos el proceso y la vista.
				    	int idProceso = android.os.Process.myPid();
				    	android.os.Process.killProcess(idProceso);
				    	finish();
				    }
				});
		}else if (caso == 200) {
			
				builder.setTitle(R.string.texto_aviso);
				
				builder.setMessage(R.string.texto_no_hay_categorias);
			
				builder.setPositiveButton(R.string.ok_alerta_sin_datos_cacheados, new DialogInterface.OnClickListener() {

				    @Override
				    public void onClick(DialogInterface dialog, int id) {
				    	dialog.cancel();
				    }
				    
				});
			
		}
		
		// The alerts cannot be dismissed with back or an outside touch; only their buttons close
		// them.
		builder.setCancelable(false);
		
		builder.create();
		
		builder.show();
		
	}
	
	private void mostrarProceso() {
		
		// Skips setup if the spinner is already up, so repeated calls do not stack dialogs.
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
		
		// Safe to call when no dialog is showing, as pintarMarcas does on every paint.
		if(pDialog.isShowing()){
			pDialog.dismiss();
		}
		
	}
	
	@Override
	public void eliminarTokens () {
		SharedPreferences sharedPref = getSharedPreferences("ixsatra_pref", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPref.edit();
		editor.putBoolean(AppMediador.AVISO_LOGIN_ON, false);
		editor.putString(AppMediador.TOKEN_LOGIN_ON, "");
		editor.putString(AppMediador.REFRESH_TOKEN_LOGIN_ON, "");
		editor.commit();
	}
	
	@Override
	public int getIndiceActual() {
		return indiceActual;
	}

	/**
	 * Confirm ends this activity; cancel only closes the dialog.
	 */
	private void showAlertExit() {
		
		Builder builder = new Builder(this);
		
		builder.setTitle(R.string.title_alert_exit_app);
		
		builder.setPositiveButton(R.string.ok_alert_exit_app, new DialogInterface.OnClickListener() {
		    
			@Override
			public void onClick(DialogInterface dialog, int id) {
		    	finish();
		    }
		    
		});
		
		builder.setNegativeButton(R.string.cancel_alert_exit_app, new DialogInterface.OnClickListener() {

		    @Override
		    public void onClick(DialogInterface dialog, int id) {
		    	dialog.cancel();
		    }
		    
		});
		
		builder.create();
		
		builder.show();
		
	}

}
