package com.ixsatra.sf.ixsatra_android.vista;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.ixsatra.sf.ixsatra_android.AppMediador;
import com.ixsatra.sf.ixsatra_android.R;
import com.ixsatra.sf.ixsatra_android.modelo.DatosModelosFinal;
import com.ixsatra.sf.ixsatra_android.modelo.DatosUsuario;
import com.ixsatra.sf.ixsatra_android.modelo.Modelo;

import java.util.ArrayList;

public class VistaSubCategoriaUno extends Activity implements IVistaSubCategoriaUno, View.OnClickListener, View.OnTouchListener {

	private AppMediador mediador;
	private TextView tvTitulo;
	//Variables que recibo del AppMediador
	private int idCategoria;
	private String nombreCategoria;
	private String foto;
	private String tengoProductos;
	private AdaptadorSubCategoriaUno adaptadorSubCategoria = null; //adaptador Lista de subCategoria uno
	private ProgressDialog pDialog;
	private ListView lista;
	//Componentes Menu Lateral
	private Button botonMenu;
	private ImageView logo;
	private ListView listaMenuLateral;
	private DrawerLayout listaMenuLateralLayout;
	private String[] textosMenu;
	private TypedArray iconosMenu;
	private AdaptadorMenuLateral adaptador;

	//Componentes marcas
	private LinearLayout linearLayoutFlechaDerechaMarcas;
	private LinearLayout linearLayoutFlechaIzquierdaMarcas;
	private LinearLayout layoutDeslizarMarcas;
	private ViewFlipper flipper;
	private ArrayList<DatosModelosFinal> datosModelosFinal;
	private ImageView[] indiceBotones;
	public int numeroIndices = 2;
	private int indiceActual = 0;
	private float downX;
	private int indiceSeleccionado = 0;
	private float upX;

	private boolean datosCacheados = false;

	//Indica que la sesión se ha cerrado desde esta vista
	private boolean tokensEliminados = false;

	//FUENTES
	private Typeface fuenteBold = Typeface.createFromAsset(AppMediador.getInstance().getApplicationContext().getAssets(), AppMediador.FUENTE_BOLD);

	//---------------------------------------------------------------------------------------------

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//Recibo la información guardada en el AppMediador en variables globales
		mediador = AppMediador.getInstance();
		mediador.setVistaSubCategoriaUno(this);
		idCategoria =  AppMediador.idCategoria;
		nombreCategoria = AppMediador.nombreCategoria;
		foto = AppMediador.foto;
		tengoProductos = AppMediador.tengoProductos;
	}

	@Override
	protected void onStart() {
		super.onStart();
		// The presenter reads preferences before the layout exists, so it must not touch views
		// here.
		mediador.getPresentadorSubCategoriaUno().tratarPreferencias();
		// The layout is inflated in onStart, not onCreate, so every return to this screen rebuilds
		// the views and the listeners.
		setContentView(R.layout.activity_vista_sub_categoria_uno);
		//Título
		tvTitulo = (TextView) findViewById(R.id.textViewTitulo);
		tvTitulo.setTypeface(fuenteBold);
		pDialog = new ProgressDialog(this);
		//Mostramos ventana de proceso
		mostrarProceso();

		//Borramos los presentadores de subCategoría dos y detalles de modelo que pudieran existir anteriormente
		mediador.removePresentadorSubCategoriaDos();
		mediador.removePresentadorDetallesModelo();

		//Damos valor al modelo por si se hubiera borrado y lo recuperamos desde SharedPreferences
		if ( mediador.getModelo() == null ) {
			mediador.setModelo(Modelo.getInstance());
			SharedPreferences sharedPref = getSharedPreferences("ixsatra_pref", Context.MODE_PRIVATE);
			mediador.getModelo().setAccess_token(sharedPref.getString(AppMediador.TOKEN_LOGIN_ON,""));
			mediador.getModelo().setRefresh_token(sharedPref.getString(AppMediador.REFRESH_TOKEN_LOGIN_ON,""));
			mediador.getModelo().setIdUsuario(Integer.parseInt(sharedPref.getString(AppMediador.ID_USUARIO_ON,"")));
			mediador.getModelo().setIdGCM(sharedPref.getString(AppMediador.ID_GCM, ""));
			//Restauro también los datos del usuario
			DatosUsuario datos = new DatosUsuario(sharedPref.getString(AppMediador.NOMBRE_USUARIO_SAVED,""), sharedPref.getString(AppMediador.APELLIDO1_USUARIO_SAVED,""), sharedPref.getString(AppMediador.APELLIDO2_USUARIO_SAVED,""),
					sharedPref.getString(AppMediador.EMPRESA_USUARIO_SAVED,""), sharedPref.getString(AppMediador.IMAGEN_USUARIO_SAVED, ""), sharedPref.getInt(AppMediador.WEENGOS_USUARIO_SAVED,0),
					sharedPref.getInt(AppMediador.POS_USUARIO_SAVED, 0), sharedPref.getInt(AppMediador.VENTAS_USUARIO_SAVED, 0), sharedPref.getInt(AppMediador.VARIACION_USUARIO_SAVED, 0),
					sharedPref.getString(AppMediador.EMAIL_USUARIO_SAVED,""), sharedPref.getString(AppMediador.BIRTHDATE_USUARIO_SAVED,""), sharedPref.getInt(AppMediador.BIRTHDATE_USUARIO_POINTS, 0));
			mediador.getModelo().setDatosUsuario(datos);
		}

		//Menú Lateral --------------------------------------------------------
		//Imagen de la subCategoría
		logo = (ImageView)findViewById(R.id.logoMarca);
		//Defino el botón del menú lateral
		botonMenu = (Button)findViewById(R.id.botonAbrirMenuLateral);
		botonMenu.setOnClickListener(this);
		//Defino los valores del menú lateral y los asigno a su layout
		textosMenu = getResources().getStringArray(R.array.textos_menu_lateral);
		iconosMenu = getResources().obtainTypedArray(R.array.iconos_menu_lateral);
		//Obtengo los datos del usuario guardados en el modelo
		String userName = mediador.getUserNameDemoOReal();
		adaptador = new AdaptadorMenuLateral(this, textosMenu, iconosMenu, (DatosUsuario) mediador.getModelo().obtenerDatosUsuario(userName));
		listaMenuLateral = (ListView)findViewById(R.id.menuLateral);
		listaMenuLateralLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		listaMenuLateralLayout.closeDrawers();
		listaMenuLateral.setAdapter(adaptador);
		//Arranco al escucha
		mediador.getPresentadorSubCategoriaUno().escucharMenuLateral();

		//Pinto el nombre de la subCategoría
		TextView nombreCategoriaUno = (TextView)findViewById(R.id.textViewTitulo);
		nombreCategoriaUno.setText(nombreCategoria);
		//Pinto la imagen de la subCategoría
		ImageLoader imageLoader = AppMediador.getInstance().getImageLoader( );
		//Extraemos el nombre de la imagen para hacer la caché de imagen y no volver a descargarla nunca más
		final String identificadorFotoBD = foto.substring(foto.lastIndexOf("/")+1);
		//Si la imagen no se encuentra cacheada, la descargo y cacheo
		if (LruBitmapCache.getInstance().getBitmap(identificadorFotoBD) == null) {
			imageLoader.get(foto, new ImageLoader.ImageListener() {
				@Override
				public void onResponse(ImageLoader.ImageContainer response, boolean arg1) {
					// A response can arrive with a null bitmap, which is then cached and set as it
					// is.
					if (response != null) {
						Bitmap picture = response.getBitmap();
						LruBitmapCache.getInstance().putBitmap(identificadorFotoBD, picture);
						logo.setImageBitmap(picture);
					}
				}
				@Override
				public void onErrorResponse(VolleyError error) {
				}
			});
		}
		//Si ya existe, la extraigo de la memoria y se la cargo al usuario
		else {
			Bitmap picture = LruBitmapCache.getInstance().getBitmap(identificadorFotoBD);
			logo.setImageBitmap(picture);
		}

		//Detecto los componentes del Layout que quiero manejar
		linearLayoutFlechaDerechaMarcas = (LinearLayout) findViewById(R.id.linearLayoutFlechaDerechaMarcas);
		linearLayoutFlechaIzquierdaMarcas = (LinearLayout) findViewById(R.id.linearLayoutFlechaIzquierdaMarcas);

		//FUNCIONALIDAD DE PINTADO DE MARCAS---------------------------------------------------------------------------------------------
		//Verificamos si hay datos que mostrar - Accede al modelo
		ArrayList<DatosModelosFinal> infoBD = (ArrayList) mediador.getModelo().obtenerModelos(idCategoria, tengoProductos);
		//Hay información en el modelo
		if (infoBD.size() > 0) {
			// Cached models are painted at once; datosCacheados tells the presenter, through
			// hayDatosCacheados, that content is already on screen before mostrarVista runs.
			datosCacheados = true;
			pintarMarcas(infoBD);
		}
		else {
			datosCacheados = false;
		}
		//Activamos a continuación la vista, sea con los datos del modelo o sin ellos
		mediador.getPresentadorSubCategoriaUno().mostrarVista(idCategoria);

		//Envío de Analytics
		Tracker t = mediador.getTracker();
		if (t != null) {
			t.setScreenName("Categories Grandchild");
			t.send(new HitBuilders.AppViewBuilder().build());
		}
	}

	/**
	 * Indica si hay datos cacheados
	 * @return true si hay datos cacheados, false si no los hay
	 */
	@Override
	public boolean hayDatosCacheados( ) {
		return datosCacheados;
	}

	//---------------------------------------------------------------------------------------------
	@Override
	protected void onPause() {
		super.onPause();
		if (tokensEliminados) {
			return;
		}
		//Guardamos en el SharedPreference los tokens de sesión además de forzar así el autologin
		SharedPreferences sharedPref = getSharedPreferences("ixsatra_pref", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPref.edit();
		// Every pause stores the session and switches on automatic login, unless eliminarTokens
		// has cleared it.
		editor.putBoolean(AppMediador.AVISO_LOGIN_ON, true);
		editor.putString(AppMediador.TOKEN_LOGIN_ON, mediador.getModelo().getAccess_token());
		editor.putString(AppMediador.REFRESH_TOKEN_LOGIN_ON, mediador.getModelo().getRefresh_token());
		editor.putString(AppMediador.ID_USUARIO_ON, Integer.toString(mediador.getModelo().getIdUsuario()));
		editor.putString(AppMediador.ID_GCM, mediador.getModelo().getIdGCM());
		//Guardo los datos
		editor.commit();
	}

	//---------------------------------------------------------------------------------------------
	@Override
	protected void onResume() {
		super.onResume();
		//Damos valor al modelo por si se hubiera borrado y lo recuperamos desde SharedPreferences
		if ( mediador.getModelo() == null ) {
			mediador.setModelo(Modelo.getInstance());
			SharedPreferences sharedPref = getSharedPreferences("ixsatra_pref", Context.MODE_PRIVATE);
			mediador.getModelo().setAccess_token(sharedPref.getString(AppMediador.TOKEN_LOGIN_ON,""));
			mediador.getModelo().setRefresh_token(sharedPref.getString(AppMediador.REFRESH_TOKEN_LOGIN_ON,""));
			mediador.getModelo().setIdUsuario(Integer.parseInt(sharedPref.getString(AppMediador.ID_USUARIO_ON,"")));
			mediador.getModelo().setIdGCM(sharedPref.getString(AppMediador.ID_GCM, ""));
			//Restauro también los datos del usuario
			DatosUsuario datos = new DatosUsuario(sharedPref.getString(AppMediador.NOMBRE_USUARIO_SAVED,""), sharedPref.getString(AppMediador.APELLIDO1_USUARIO_SAVED,""), sharedPref.getString(AppMediador.APELLIDO2_USUARIO_SAVED,""),
					sharedPref.getString(AppMediador.EMPRESA_USUARIO_SAVED,""), sharedPref.getString(AppMediador.IMAGEN_USUARIO_SAVED, ""), sharedPref.getInt(AppMediador.WEENGOS_USUARIO_SAVED,0),
					sharedPref.getInt(AppMediador.POS_USUARIO_SAVED, 0), sharedPref.getInt(AppMediador.VENTAS_USUARIO_SAVED, 0), sharedPref.getInt(AppMediador.VARIACION_USUARIO_SAVED, 0),
					sharedPref.getString(AppMediador.EMAIL_USUARIO_SAVED,""), sharedPref.getString(AppMediador.BIRTHDATE_USUARIO_SAVED,""), sharedPref.getInt(AppMediador.BIRTHDATE_USUARIO_POINTS, 0));
			mediador.getModelo().setDatosUsuario(datos);
		}
	}

	//---------------------------------------------------------------------------------------------
	//Método implementado por la interfaz IVistaSubCategoriaUno que actualiza el Adapter de la ListView perteneciente a la subCategoría Uno
	@Override
	public void setListaModelos(Object listaModelos) {
		//Pasamos la información al Adaptador de marcas
		if (listaModelos != null) {
			// lista is assigned nowhere in this class, so this call needs that field to be set
			// before it runs.
			adaptadorSubCategoria = new AdaptadorSubCategoriaUno(mediador.getApplicationContext(), (ArrayList) listaModelos);
			lista.setAdapter(adaptadorSubCategoria);
		}
		//Cerramos ventana de proceso
		eliminarProceso();
	}
	//---------------------------------------------------------------------------------------------
	//Funcionalidad para el Androind Backbutton
	@Override
	public void onBackPressed() {
		// The flag is set even when back only closes the drawer.
		AppMediador.fromBack = true;
		if(listaMenuLateralLayout.isDrawerOpen(Gravity.START)) {
			listaMenuLateralLayout.closeDrawers();
		}
		else {
			super.onBackPressed();
			//Cerramos la vista y pasamos a la anterior
			finish();
		}
	}

	//IMPLEMENTACIÓN DE INTERFACE IVistaSubCategoriaUno---------------------------------------------
	@Override
	public Object getListaModelos() {
		return lista;
	}
	//---------------------------------------------------------------------------------------------
	@Override
	public void mostrarAlerta(int caso) {
		//Obtenemos un singleton de tracker para mandar la información del evento en Analytics si necesario
		Tracker t = AppMediador.getInstance().getTracker();
		if (t != null) {
			t.send(new HitBuilders.EventBuilder()
					.setCategory("Alert")
					.setAction("Show")
					.build());
		}
		//Diferenciamos el caso de la alerta ha mostrar
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		// Alert codes: 10 means the server did not respond, 200 means there is no cached data, 201
		// means the list is empty. Cases 10, 200 and 201 close the activity when their button is
		// pressed; any other code shows a dialog with no title and no button.
		if (caso == 10) {
			builder.setTitle(R.string.texto_error_volley_no_responde);
			//Ponemos un botón para cerrar la alerta
			builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					// Cerrar ventana
					dialog.cancel();
					finish();
				}
			});
		}
		else if (caso == 200) {
			builder.setTitle(R.string.titulo_alerta_sin_datos_cacheados);
			builder.setMessage(R.string.texto_alerta_sin_datos_cacheados);
			//Ponemos un botón para cerrar la alerta
			builder.setPositiveButton(R.string.ok_alerta_sin_datos_cacheados, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					// Cerrar ventana
					dialog.cancel();
					//Cerramos la vista
					finish();
				}
			});
		}
		else if (caso == 201) {
			builder.setTitle(R.string.titulo_alerta_sin_datos_cacheados_vacio);
			builder.setMessage(R.string.texto_no_hay_productos);
			//Ponemos un botón para cerrar la alerta
			builder.setPositiveButton(R.string.ok_alerta_sin_datos_cacheados, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					// Cerrar ventana
					dialog.cancel();
					//Cerramos la vista
					finish();
				}
			});
		}

		// The dialog cannot be cancelled, so the user has to press its button to continue.
		builder.setCancelable(false);
		//Montamos y mostramos la alerta
		builder.create();
		builder.show();
	}
	//---------------------------------------------------------------------------------------------
	//INTERFACE IVistaSubCategoriaUno
	@Override
	public void destruirVista() {
		finish();
	}
	//---------------------------------------------------------------------------------------------
	//INTERFACE IVistaSubCategoriaUno
	@Override
	public void setListaMenuLateral(ListView listaMenuLateral) {
		this.listaMenuLateral = listaMenuLateral;
	}
	//---------------------------------------------------------------------------------------------
	//INTERFACE IVistaSubCategoriaUno
	@Override
	public ListView getListaMenuLateral( ) {
		return this.listaMenuLateral;
	}
	//---------------------------------------------------------------------------------------------
	//INTERFACE IVistaSubCategoriaUno
	@Override
	public void setListaMenuLateralLayout(DrawerLayout listaMenuLateralLayout) {
		this.listaMenuLateralLayout = listaMenuLateralLayout;
	}
	//---------------------------------------------------------------------------------------------
	//INTERFACE IVistaSubCategoriaUno
	@Override
	public DrawerLayout getListaMenuLateralLayout() {
		return listaMenuLateralLayout;
	}
	//---------------------------------------------------------------------------------------------
	//INTERFACE IVistaSubCategoriaUno
	@Override
	public void eliminarTokens() {
		SharedPreferences sharedPref = getSharedPreferences("ixsatra_pref", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPref.edit();
		// Clears the tokens and the automatic login flag, but the user id and the GCM id are kept.
		tokensEliminados = true;
		editor.putBoolean(AppMediador.AVISO_LOGIN_ON, false);
		editor.putString(AppMediador.TOKEN_LOGIN_ON, "");
		editor.putString(AppMediador.REFRESH_TOKEN_LOGIN_ON, "");
		//Guardo los datos
		editor.commit();
	}
	//---------------------------------------------------------------------------------------------
	//INTERFACE IVistaSubCategoriaUno
	@Override
	public void mostrarProceso() {
		//Mostramos ventana de proceso
		if (!pDialog.isShowing()) {
			pDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			pDialog.setMessage(AppMediador.getInstance().getResources().getText(R.string.texto_procesando));
			pDialog.setIndeterminate(true);
			pDialog.setCancelable(false);
			pDialog.show();
		}
	}
	//---------------------------------------------------------------------------------------------
	//INTERFACE IVistaSubCategoriaUno
	@Override
	public void eliminarProceso() {
		//Cerramos ventana de proceso
		if (pDialog.isShowing())
		{
			pDialog.dismiss();
		}
	}

	//IMPLEMENTACIÓN DE INTERFACE OnClickListener---------------------------------------------------
	@Override
	public void onClick(View v) {
		switch(v.getId()) {
			//Acciones a realizar cuando el usuario pulsa el botón del menú lateral
			case R.id.botonAbrirMenuLateral :
				mediador.getPresentadorSubCategoriaUno().lanzarMenuLateral();
				break;
			default:
				break;
		}
	}

	//IMPLEMENTACIÓN DE INTERFACE IVistaSubCategoriaUno--------------------------------------------------
	//Obtengo la foto de la CAT
	@Override
	public String getFotoCat( ) {
		return foto;
	}

	/**
	 * Método que fuerza el que la lista se refresque
	 */
	@Override
	public void repintarLista( ) {
		lista.invalidateViews();
	}

	@Override
	public void pintarMarcas(Object marcas) {

		// User data is saved here so onStart and onResume can rebuild the model from preferences
		// if it has been cleared.
		SharedPreferences sharedPref = getSharedPreferences("ixsatra_pref", Context.MODE_PRIVATE);
		//Guardamos los datos del usuario en las preferencias
		final DatosUsuario datos = mediador.getModelo().getDatosUsuario();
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
			//Guardo los datos
			editor.commit();
		}

		datosModelosFinal = (ArrayList<DatosModelosFinal>) marcas;
		// numeroIndices drives the number of flipper children, the indicator array and the swipe
		// bounds, so it must be reset every time the list is replaced.
		numeroIndices = datosModelosFinal.size();

		//No hay información en el modelo
		if ( numeroIndices == 0 ) {
			// An empty list shows alert 201, whose button closes the activity.
			mostrarAlerta(201);
		}
		//Hay información en el modelo
		else {
			// A single model hides both arrows. This uses the references looked up in onStart,
			// because the lookups below come after this check.
			if (numeroIndices == 1) {
				linearLayoutFlechaDerechaMarcas.setVisibility(View.INVISIBLE);
				linearLayoutFlechaIzquierdaMarcas.setVisibility(View.INVISIBLE);
			}
			//Detecto los componentes del Layout que quiero manejar
			layoutDeslizarMarcas = (LinearLayout) findViewById(R.id.linearLayoutHorizontalFlipperMarcas);
			//Detecto los componentes del Layout que quiero manejar
			linearLayoutFlechaDerechaMarcas = (LinearLayout) findViewById(R.id.linearLayoutFlechaDerechaMarcas);
			linearLayoutFlechaIzquierdaMarcas = (LinearLayout) findViewById(R.id.linearLayoutFlechaIzquierdaMarcas);
			//Obtenemos el ViewFlipper
			flipper = (ViewFlipper) findViewById(R.id.viewFlipperMarcas);
			//Establecemos el evento onTouch para el flipper, que recorrerá los pases con el dedo hacia los lados
			flipper.setOnTouchListener(this);
			indiceBotones = new ImageView[numeroIndices];

			final Context context = mediador.getApplicationContext();
			LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			//Eliminamos todas las vista del LinearLayout y del ViewFlipper antes de volver a dibujarlos
			layoutDeslizarMarcas.removeAllViews();
			flipper.removeAllViews();

			//Cargamos una vista por cada modelo de forma dinámica en el flipper
			for (int i=0; i<numeroIndices; i++){
				final View vistaMarcas = inflater.inflate(R.layout.item_marcas, flipper, false);
				final ImageView logoMarca = (ImageView)vistaMarcas.findViewById(R.id.imagenMarcaMarcas);
				final TextView textoMarca = (TextView)vistaMarcas.findViewById(R.id.textoMarcaMarcas);
				// Indicators are built only for two or more models; the array entries stay null
				// otherwise, which actualizarIndices relies on.
				if (numeroIndices > 1) {
					indiceBotones[i] = new ImageView(mediador.getApplicationContext());
					if (i == indiceActual) {
						indiceBotones[i].setImageResource(R.drawable.ic_indicador_actual_marcas);
					}
					else {
						indiceBotones[i].setImageResource(R.drawable.ic_indicador_inactivo_marcas);
					}
					indiceBotones[i].setPadding(10, 10, 10, 10);
					layoutDeslizarMarcas.addView(indiceBotones[i]);
				}
				textoMarca.setText(datosModelosFinal.get(i).getModelo());
				textoMarca.setTypeface(fuenteBold);

				//Seteamos la imagen en el logo
				String url = datosModelosFinal.get(i).getImagen();
				final ImageLoader imageLoader = AppMediador.getInstance().getImageLoader( );
				//Extraemos el nombre de la imagen para hacer la caché de imagen y no volver a descargarla nunca más
				final String identificadorFotoBD = url.substring(url.lastIndexOf("/")+1);
				//Si la imagen no se encuentra cacheada, la descargo y cacheo
				if (LruBitmapCache.getInstance().getBitmap(identificadorFotoBD) == null) {
					imageLoader.get(url, new ImageLoader.ImageListener() {
						@Override
						public void onResponse(ImageLoader.ImageContainer response, boolean arg1) {
							if (response != null) {
								Bitmap picture = response.getBitmap();
								LruBitmapCache.getInstance().putBitmap(identificadorFotoBD, picture);
								logoMarca.setImageBitmap(picture);
							}
						}
						@Override
						public void onErrorResponse(VolleyError error) {
							// On a failed download the placeholder is shown and nothing is cached,
							// so the next repaint tries the download again.
							logoMarca.setImageResource(R.drawable.placeholder_marcas);
						}
					});
				}
				//Si ya existe, la extraigo de la memoria y se la cargo al usuario
				else {
					Bitmap picture = LruBitmapCache.getInstance().getBitmap(identificadorFotoBD);
					logoMarca.setImageBitmap(picture);
				}
				flipper.addView(vistaMarcas);
			}
			//Situamos el flipper en la marca seleccionada
			tratarPosicionMarca();

			//Menú Lateral --------------------------------------------------------
			// The side menu is rebuilt for the same user as in onStart (the demo user in a demo session).
			adaptador = new AdaptadorMenuLateral(this, textosMenu, iconosMenu, (DatosUsuario) mediador.getModelo().obtenerDatosUsuario(mediador.getUserNameDemoOReal()));
			listaMenuLateral = (ListView)findViewById(R.id.menuLateral);
			listaMenuLateralLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
			listaMenuLateral.setAdapter(adaptador);
			//Arranco al escucha
			mediador.getPresentadorSubCategoriaUno().escucharMenuLateral();
		}
		//Cerramos ventana de proceso
		eliminarProceso();
	}

	@Override
	public void setIndiceSeleccionado(int indice) {
		indiceSeleccionado = indice;
	}

	@Override
	public int getIndiceActual() {
		return indiceActual;
	}

	/**
	 * Método privado que nos sitúa en la posición indiceSeleccionado del flipper
	 */
	private void tratarPosicionMarca () {
		// Animations are cleared before jumping so the restored position appears at once instead
		// of fading in, and are then set again so that swipes fade.
		flipper.setInAnimation(null);
		flipper.setOutAnimation(null);
		// indiceSeleccionado must be lower than the number of children just added; the flipper and
		// the indicator array are indexed by the same value.
		indiceActual = indiceSeleccionado;
		flipper.setDisplayedChild(indiceSeleccionado);
		flipper.setInAnimation(AnimationUtils.loadAnimation(mediador.getApplicationContext(), R.anim.abc_fade_in));
		flipper.setOutAnimation(AnimationUtils.loadAnimation(mediador.getApplicationContext(), R.anim.abc_fade_out));
		actualizarIndices();
	}

	/**
	 * Método privado que actualiza los indices de cada uno de los categorías desplegadas
	 */
	private void actualizarIndices () {
		// With a single model no indicator views are created and indiceBotones holds only nulls,
		// so this check prevents a NullPointerException.
		if (numeroIndices > 1) {
			for (int i=0; i<numeroIndices; i++){
				if (i == indiceActual){
					indiceBotones[i].setImageResource(R.drawable.ic_indicador_actual_marcas);
				}
				else {
					indiceBotones[i].setImageResource(R.drawable.ic_indicador_inactivo_marcas);
				}
			}
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		//Miramos si se ha pulsado el icono con el dedo
		if(event.getAction()==MotionEvent.ACTION_DOWN) {
			downX = event.getX();
		}
		//Miramos si se ha soltado el pulsado de la pantalla
		else if(event.getAction()==MotionEvent.ACTION_UP) {
			//Controla la animación para que el dedo se desplaze hacia la izquierda o derecha tanto para atrás como hacia adelante
			upX = event.getX();
			//Vamos hacia delante
			if(downX-upX > 50 && numeroIndices > 1) {
				// A leftward swipe of more than 50 pixels advances; at the last item showNext
				// wraps the flipper to the first child, so indiceActual resets to 0 to stay
				// aligned with the displayed child.
				if (indiceActual < numeroIndices-1 ){
					flipper.showNext();
					indiceActual++;
					actualizarIndices();
				}
				else {
					flipper.showNext();
					indiceActual=0;
					actualizarIndices();
				}
			}
			//Vamos para atrás
			else if(upX-downX > 50 && numeroIndices > 1) {
				// A rightward swipe of more than 50 pixels goes back; from the first item
				// showPrevious wraps to the last child, so indiceActual becomes size-1 (with 4
				// models, 0 becomes 3).
				if (indiceActual > 0){
					flipper.showPrevious();
					indiceActual--;
					actualizarIndices();
				}
				else {
					flipper.showPrevious();
					indiceActual=datosModelosFinal.size()-1;
					actualizarIndices();
				}
			}
			//Navegación: si el modelo tiene productos se muestran, si no se pasa a la siguiente categoría
			else if ( datosModelosFinal.size() > 0 ){
				// The comparison is case sensitive and only the exact text "SI" opens products;
				// any other value, including an empty string, goes to the next category level, and
				// a null value throws here.
				if (datosModelosFinal.get(indiceActual).getTengoProductos().equals("SI")) {
					mediador.getPresentadorSubCategoriaUno().lanzarVistaProductos(datosModelosFinal.get(indiceActual).getId(), datosModelosFinal.get(indiceActual).getModelo(), datosModelosFinal.get(indiceActual).getImagen());
				}
				else {
					mediador.getPresentadorSubCategoriaUno().lanzarSiguienteCategoria(datosModelosFinal.get(indiceActual).getId(), datosModelosFinal.get(indiceActual).getModelo(), datosModelosFinal.get(indiceActual).getImagen(), datosModelosFinal.get(indiceActual).getTengoProductos());
				}
			}
			//Damos valor la indice seleccionado
			indiceSeleccionado = indiceActual;
		}
		// Returning true consumes every event so the flipper receives the later ACTION_UP; without
		// the initial ACTION_DOWN being consumed, the release would not be delivered here.
		return true;
	}
}
