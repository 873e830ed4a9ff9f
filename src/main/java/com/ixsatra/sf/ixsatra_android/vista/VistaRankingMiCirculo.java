/*
 * Activity that shows the user's circle ranking for one month or for every month, as the view half
 * of a presenter reached through the AppMediador singleton. onCreate registers the activity with
 * the mediator. onStart inflates the layout, binds the views and fonts, rebuilds the Modelo from
 * the "ixsatra_pref" SharedPreferences when the mediator has none, and asks the presenter to load
 * the dates. Picking a spinner entry or pressing search shows a blocking progress dialog and asks
 * the presenter for the ranking, which comes back through setListaRanking; that fills the list and
 * closes the dialog. Each pause writes the session tokens to preferences unless eliminarTokens has
 * already cleared them.
 */
package com.ixsatra.sf.ixsatra_android.vista;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.ixsatra.sf.ixsatra_android.AppMediador;
import com.ixsatra.sf.ixsatra_android.R;
import com.ixsatra.sf.ixsatra_android.modelo.DatosRankingMiCirculo;
import com.ixsatra.sf.ixsatra_android.modelo.DatosUsuario;
import com.ixsatra.sf.ixsatra_android.modelo.Modelo;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Vista del ranking del círculo
 */
public class VistaRankingMiCirculo extends Activity implements
		IVistaRankingMiCirculo, View.OnClickListener, AdapterView.OnItemSelectedListener{
	/**
	 * Atributo que recoge el mediador de la vista
	 */
	private AppMediador appMediador;
	/**
	 * Atributo que controla la lista del menú lateral
	 */
	private ListView listaMenuLateral;
	/**
	 * Atributo que controla la lista del menú lateral con funcionalidades del DrawerLayout
	 */
	private DrawerLayout listaMenuLateralLayout;
	/**
	 * Atributo que contiene los textos del menú lateral
	 */
	private String[] textosMenu;
	/**
	 * Atributo que contiene los iconos del menú lateral
	 */
	private TypedArray iconosMenu;	
	/**
	 * Atributo que maneja el adaptador del menú lateral
	 */
	private AdaptadorMenuLateral adaptador;
	/**
	 * Atributo que controla la selección en el spinner de fechas
	 */
	private Spinner fechas;
	/**
	 * Atributo que controla el EditText de buscar persona
	 */
	private EditText textoBuscarPersona;
	/**
	 * Atributo que controla el botón de búsqueda de las persona
	 */
	private Button botonBuscar;
	/**
	 * Atributo que controla el botón de menú
	 */
	private Button botonMenu;
	/**
	 * Atributo que controla la lista de Ranking del Círculo
	 */
	private ListView listaRanking;
	/**
	 * Atributo que controla el texto del título de la vista (no del menú lateral)
	 */
	private TextView tituloDetalleMiPerfil;
	/**
	 * Atributo que controla la primera línea de textos de la vista
	 */
	private TextView textView;
	/**
	 * Atributo que controla la segunda línea de textos de la vista
	 */
	private TextView textView2;
	/**
	 * Atributo que controla la tercera línea de textos de la vista
	 */
	private TextView textView3;
	/**
	 * Atributo que controla el mensaje de que no hay datos en el ranking del círculo
	 */
	private TextView textViewRankingVacio;
	/**
	 * Atributo de información sobre la fuente regular de la aplicación
	 */
	private Typeface fuenteRegular = Typeface.createFromAsset(AppMediador.getInstance()
			.getApplicationContext().getAssets(), AppMediador.FUENTE_REGULAR);
	/**
	 * Atributo de información sobre la fuente bold de la aplicación
	 */
	private Typeface fuenteBold = Typeface.createFromAsset(AppMediador.getInstance().getApplicationContext()
			.getAssets(), AppMediador.FUENTE_BOLD);
	/**
	 * Atributo que contiene el diálogo de espera
	 */
	private ProgressDialog pDialog;
	/**
	 * Atributo que contiene la fecha seleccionada en el spinner, tal como la recibe el presentador
	 */
	private String fechaSeleccionada = "0";
	/**
	 * Set by eliminarTokens and checked by onPause. Once the tokens have been blanked in
	 * preferences, later pauses must not write the in-memory tokens back, or the cleared session
	 * would return on the next start. It is never reset, so it lasts for the life of this activity
	 * instance.
	 */
	private boolean tokensEliminados = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registering this activity with the mediator in onCreate lets the presenter call back
		// into it before onStart binds the views.
		appMediador = AppMediador.getInstance();
		appMediador.setVistaRankingMiCirculo(this);
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		
		// Runs before setContentView, so the presenter's preference handling must not depend on
		// any view of this activity.
		appMediador.getPresentadorRankingMiCirculo().tratarPreferencias();
		
		// The layout is inflated again on every start, so each view field below is looked up again
		// and always points at the current hierarchy.
		setContentView(R.layout.activity_vista_ranking_mi_circulo);
		
		// The dialog is built once and kept across restarts. It must exist before mostrarProceso,
		// which calls isShowing on it without a null check.
		if (pDialog == null)
			pDialog = new ProgressDialog(this);
		
		// The progress dialog stays up until eliminarProceso runs, normally through
		// setListaRanking once the presenter returns data.
		mostrarProceso();
		
		appMediador.removePresentadorMarcas();
		
		listaRanking = (ListView)findViewById(R.id.listaRankingMiCirculo);
		
		textoBuscarPersona = (EditText)findViewById(R.id.textoBuscarPersonaRankingMiCirculo);
		
		botonBuscar = (Button)findViewById(R.id.botonBuscarPersonaRankingMiCirculo);
		botonBuscar.setOnClickListener(this);
		
		botonMenu = (Button)findViewById(R.id.botonMenuRankingMiCirculo);
		botonMenu.setOnClickListener(this);
		
		textosMenu = getResources().getStringArray(R.array.textos_menu_lateral);  
		
		iconosMenu = getResources().obtainTypedArray(R.array.iconos_menu_lateral); 
		
		// Si el modelo no existe, conseguimos los datos de SharedPreferences
		if (appMediador.getModelo() == null){
			
			appMediador.setModelo(Modelo.getInstance());
			
			SharedPreferences sharedPref = getSharedPreferences("ixsatra_pref", Context.MODE_PRIVATE);
			
			appMediador.getModelo().setAccess_token(sharedPref.getString(AppMediador.TOKEN_LOGIN_ON, ""));
			
			appMediador.getModelo().setRefresh_token(sharedPref.getString(AppMediador.REFRESH_TOKEN_LOGIN_ON, ""));

			// The user id is stored as a string and parsed here, so the stored value must be a
			// numeric string for this line to succeed.
			appMediador.getModelo().setIdUsuario(Integer.parseInt(sharedPref.getString(AppMediador.ID_USUARIO_ON, "")));
			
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
					sharedPref.getInt(AppMediador.BIRTHDATE_USUARIO_POINTS, 0));
			
			appMediador.getModelo().setDatosUsuario(datos);
		}
		
		// Chooses the user name the model is asked for; the resulting DatosUsuario feeds the
		// header of the side-menu adapter.
		String userName = appMediador.getUserNameDemoOReal();
			
		adaptador = new AdaptadorMenuLateral(this, textosMenu, iconosMenu, 
				(DatosUsuario)appMediador.getModelo().obtenerDatosUsuario(userName));
		
		listaMenuLateral = (ListView)findViewById(R.id.menuLateralRankingMiCirculo);
		
		listaMenuLateralLayout = (DrawerLayout)findViewById(R.id.drawer_layout_ranking_mi_circulo);
		
		// Starts every visit with the side menu closed, even if it was open when the activity last
		// stopped.
		listaMenuLateralLayout.closeDrawers();
		
		listaMenuLateral.setAdapter(adaptador);
		
		// Called only after listaMenuLateral and listaMenuLateralLayout have been assigned, so the
		// interface getters give the presenter the views of the freshly inflated layout.
		appMediador.getPresentadorRankingMiCirculo().escucharMenuLateral();
		
		fechas = (Spinner)findViewById(R.id.spinnerFechaRankingMiCirculo);
		
		// The listener is attached before cargarFechas runs, so a selection made once the spinner
		// gets its entries reaches onItemSelected.
		fechas.setOnItemSelectedListener(this);
		
		tituloDetalleMiPerfil = (TextView)findViewById(R.id.tituloDetalleMiPerfil);
		textView = (TextView)findViewById(R.id.textView);
		textView2 = (TextView)findViewById(R.id.textView2);
		textView3 = (TextView)findViewById(R.id.textView3);
		textViewRankingVacio = (TextView)findViewById(R.id.textViewRankingVacio);
		
		// Se settean el resto de elementos con las fuentes Bold o Regular
		tituloDetalleMiPerfil.setTypeface(fuenteBold);
		textView.setTypeface(fuenteRegular);
		textViewRankingVacio.setTypeface(fuenteRegular);
		textView2.setTypeface(fuenteBold);
		textView3.setTypeface(fuenteBold);
		botonBuscar.setTypeface(fuenteRegular);
		textoBuscarPersona.setTypeface(fuenteRegular);
		
		appMediador.getPresentadorRankingMiCirculo().cargarFechas();
		
		// Screen tracking is skipped when the mediator has no tracker.
		Tracker t = appMediador.getTracker();
		if (t != null)
		{
			t.setScreenName("Ranking Circle");
		    t.send(new HitBuilders.AppViewBuilder().build());
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// After eliminarTokens this returns early, leaving the cleared values in preferences as
		// they are.
		if (tokensEliminados) {
			return;
		}
		// Cuando se está en otro activity o en otra app, se guarda los tokens en SharedPreferences
		SharedPreferences sharedPref = getSharedPreferences(
		        "ixsatra_pref", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPref.edit();
		// Marks the login as active, so the stored tokens and user id below can be used to restore
		// the session the next time the model is missing.
		editor.putBoolean(AppMediador.AVISO_LOGIN_ON, true);
		editor.putString(AppMediador.TOKEN_LOGIN_ON, 
				appMediador.getModelo().getAccess_token());
		editor.putString(AppMediador.REFRESH_TOKEN_LOGIN_ON, 
				appMediador.getModelo().getRefresh_token());
		editor.putString(AppMediador.ID_USUARIO_ON, 
				Integer.toString(appMediador.getModelo().getIdUsuario()));
		editor.putString(AppMediador.ID_GCM, appMediador.getModelo().getIdGCM());
		// commit writes synchronously, so the values are on disk before the activity moves further
		// through its lifecycle.
		editor.commit();		
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Si el modelo no existe, conseguimos los datos de SharedPreferences
		if (appMediador.getModelo() == null){
			
			appMediador.setModelo(Modelo.getInstance());
			
			SharedPreferences sharedPref = getSharedPreferences("ixsatra_pref", Context.MODE_PRIVATE);
			
			appMediador.getModelo().setAccess_token(sharedPref.getString(AppMediador.TOKEN_LOGIN_ON, ""));
			
			appMediador.getModelo().setRefresh_token(sharedPref.getString(AppMediador.REFRESH_TOKEN_LOGIN_ON, ""));

			appMediador.getModelo().setIdUsuario(Integer.parseInt(sharedPref.getString(AppMediador.ID_USUARIO_ON, "")));
			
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
					sharedPref.getInt(AppMediador.BIRTHDATE_USUARIO_POINTS, 0));
			
			appMediador.getModelo().setDatosUsuario(datos);
		}
	}

	@Override
	public void onClick(View v) {
		// Only the menu and search buttons register this listener; any other id falls through to
		// default.
		switch(v.getId()){
		case R.id.botonMenuRankingMiCirculo:
			appMediador.getPresentadorRankingMiCirculo().lanzarMenuLateral();
			break;
		case R.id.botonBuscarPersonaRankingMiCirculo:
			// The dialog is shown before the request so the user cannot act on the screen while
			// the ranking loads.
			mostrarProceso();
			InputMethodManager imm = (InputMethodManager)getSystemService(
				      Context.INPUT_METHOD_SERVICE);
			    // Hides the soft keyboard from the focused view so it does not cover the result
			    // list.
			    if (imm.isActive()) {
			        imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
			    }
			// The search reuses the last period chosen in the spinner, so searching "Ana" after
			// picking "ENE-2016" asks for that month filtered by the text, and before any month
			// pick it sends "0".
			appMediador.getPresentadorRankingMiCirculo().mostrarRanking(
					fechaSeleccionada, 
					textoBuscarPersona.getText().toString());
			break;
		default:
			break;
		}
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {
		mostrarProceso();
		// Position 0 is the "all" entry that setSpinnerFechas always puts first; it is sent to the
		// presenter as "0".
		if(position == 0){
			fechaSeleccionada = "0";
			appMediador.getPresentadorRankingMiCirculo().mostrarRanking("0");
		} else{
			String fecha = "0";
			String fechaEscogida = fechas.getSelectedItem().toString();
			// English month prefixes JAN, APR, AUG and DEC are turned into the Spanish ENE, ABR,
			// AGO and DIC. Other prefixes are kept as they are. For example, "JAN-2016" becomes
			// "ENE-2016". Each label must have at least three characters.
			if(fechaEscogida.substring(0, 3).equals("ENE")|| fechaEscogida.substring(0, 3).equals("JAN"))
				fecha = fechaEscogida.replaceAll(fechaEscogida.substring(0, 3), "ENE");
			else if(fechaEscogida.substring(0, 3).equals("FEB")|| fechaEscogida.substring(0, 3).equals("FEB"))
				fecha = fechaEscogida.replaceAll(fechaEscogida.substring(0, 3), "FEB");
			else if(fechaEscogida.substring(0, 3).equals("MAR")|| fechaEscogida.substring(0, 3).equals("MAR"))
				fecha = fechaEscogida.replaceAll(fechaEscogida.substring(0, 3), "MAR");
			else if(fechaEscogida.substring(0, 3).equals("ABR")|| fechaEscogida.substring(0, 3).equals("APR"))
				fecha = fechaEscogida.replaceAll(fechaEscogida.substring(0, 3), "ABR");
			else if(fechaEscogida.substring(0, 3).equals("MAY")|| fechaEscogida.substring(0, 3).equals("MAY"))
				fecha = fechaEscogida.replaceAll(fechaEscogida.substring(0, 3), "MAY");
			else if(fechaEscogida.substring(0, 3).equals("JUN")|| fechaEscogida.substring(0, 3).equals("JUN"))
				fecha = fechaEscogida.replaceAll(fechaEscogida.substring(0, 3), "JUN");
			else if(fechaEscogida.substring(0, 3).equals("JUL")|| fechaEscogida.substring(0, 3).equals("JUL"))
				fecha = fechaEscogida.replaceAll(fechaEscogida.substring(0, 3), "JUL");
			else if(fechaEscogida.substring(0, 3).equals("AGO")|| fechaEscogida.substring(0, 3).equals("AUG"))
				fecha = fechaEscogida.replaceAll(fechaEscogida.substring(0, 3), "AGO");
			else if(fechaEscogida.substring(0, 3).equals("SEP")|| fechaEscogida.substring(0, 3).equals("SEP"))
				fecha = fechaEscogida.replaceAll(fechaEscogida.substring(0, 3), "SEP");
			else if(fechaEscogida.substring(0, 3).equals("OCT")|| fechaEscogida.substring(0, 3).equals("OCT"))
				fecha = fechaEscogida.replaceAll(fechaEscogida.substring(0, 3), "OCT");
			else if(fechaEscogida.substring(0, 3).equals("NOV")|| fechaEscogida.substring(0, 3).equals("NOV"))
				fecha = fechaEscogida.replaceAll(fechaEscogida.substring(0, 3), "NOV");
			else if(fechaEscogida.substring(0, 3).equals("DIC")|| fechaEscogida.substring(0, 3).equals("DEC"))
				fecha = fechaEscogida.replaceAll(fechaEscogida.substring(0, 3), "DIC");
			// Saved so that the search button repeats the request for this period.
			fechaSeleccionada = fecha;
			appMediador.getPresentadorRankingMiCirculo().mostrarRanking(fecha);
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
		
	}
	
	@SuppressWarnings("unchecked")
	@Override
	public void setListaRanking(Object ranking){
		ArrayList<DatosRankingMiCirculo> datos = (ArrayList<DatosRankingMiCirculo>) ranking;
		// With an empty list, the "no data" text is shown and the list keeps whatever adapter it
		// had before.
		if(datos.size()>0){
			textViewRankingVacio.setVisibility(View.GONE);
			AdaptadorRankingMiCirculo adaptador = new AdaptadorRankingMiCirculo(
					AppMediador.getInstance().getApplicationContext(), datos);
			listaRanking.setAdapter(adaptador);
		} else
			textViewRankingVacio.setVisibility(View.VISIBLE);
		// Closes the dialog opened by onStart, onClick or onItemSelected in both branches.
		eliminarProceso();
	}

	@Override
	public void setSpinnerFechas() {
		// Conseguimos la fecha inicial del ranking
		String fechaInicial = appMediador.getModelo().getFechaInicialRanking();
		int mes = Integer.parseInt(fechaInicial.substring(0, 2));
		int ano = Integer.parseInt(fechaInicial.substring(3, 7));
		List<String> lista = new ArrayList<String>();
		
		// Se añade el primero al spinner y se mira cuando llegamos al mes actual
		lista.add(appMediador.getApplicationContext().getString(R.string.texto_todos));
		Calendar c = Calendar.getInstance();
		int anoActual = c.get(Calendar.YEAR);
		// Calendar months run from 0, while j counts from 1, so each case compares mesActual with
		// j minus 1.
		int mesActual = c.get(Calendar.MONTH);
		// The outer loop walks the years from the start year to the current one, and ano moves
		// along with i to label entries. Worked example for a start of "03-2015" and a current
		// date in June 2016: the first pass adds March to December 2015, case 12 resets mes to 1,
		// and the second pass adds January to June 2016 and then stops, giving 1 plus 16 entries.
		for(int i = ano; i <= anoActual; i++){
			for(int j = mes; j < 13; j++){
				switch(j){
				case 1:
					lista.add(appMediador.getApplicationContext().getString(R.string.texto_enero) + 
							"-" + Integer.toString(ano));
					// Assigning 13 ends the inner loop after the current month's entry, so no
					// future month of the current year is listed.
					if(mesActual == 0 && anoActual == i)
						j=13;
					break;
				case 2:
					lista.add(appMediador.getApplicationContext().getString(R.string.texto_febrero) + 
							"-" + Integer.toString(ano));
					if(mesActual == 1 && anoActual == i)
						j=13;
					break;
				case 3:
					lista.add(appMediador.getApplicationContext().getString(R.string.texto_marzo) + 
							"-" + Integer.toString(ano));
					if(mesActual == 2 && anoActual == i)
						j=13;
					break;
				case 4:
					lista.add(appMediador.getApplicationContext().getString(R.string.texto_abril) + 
							"-" + Integer.toString(ano));
					if(mesActual == 3 && anoActual == i)
						j=13;
					break;
				case 5:
					lista.add(appMediador.getApplicationContext().getString(R.string.texto_mayo) + 
							"-" + Integer.toString(ano));
					if(mesActual == 4 && anoActual == i)
						j=13;
					break;
				case 6:
					lista.add(appMediador.getApplicationContext().getString(R.string.texto_junio) + 
							"-" + Integer.toString(ano));
					if(mesActual == 5 && anoActual == i)
						j=13;
					break;
				case 7:
					lista.add(appMediador.getApplicationContext().getString(R.string.texto_julio) + 
							"-" + Integer.toString(ano));
					if(mesActual == 6 && anoActual == i)
						j=13;
					break;
				case 8:
					lista.add(appMediador.getApplicationContext().getString(R.string.texto_agosto) + 
							"-" + Integer.toString(ano));
					if(mesActual == 7 && anoActual == i)
						j=13;
					break;
				case 9:
					lista.add(appMediador.getApplicationContext().getString(R.string.texto_septiembre) + 
							"-" + Integer.toString(ano));
					if(mesActual == 8 && anoActual == i)
						j=13;
					break;
				case 10:
					lista.add(appMediador.getApplicationContext().getString(R.string.texto_octubre) + 
							"-" + Integer.toString(ano));
					if(mesActual == 9 && anoActual == i)
						j=13;
					break;
				case 11:
					lista.add(appMediador.getApplicationContext().getString(R.string.texto_noviembre) + 
							"-" + Integer.toString(ano));
					if(mesActual == 10 && anoActual == i)
						j=13;
					break;
				case 12:
					lista.add(appMediador.getApplicationContext().getString(R.string.texto_diciembre) + 
							"-" + Integer.toString(ano));
					if(mesActual == 11 && anoActual == i)
						j=13;
					// After December the next year starts in January instead of at the initial
					// month.
					mes = 1;
					break;
				}
			}	
			ano++;
		}
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(
				this, 
				android.R.layout.simple_spinner_item, 
				lista);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item); 
		// Setting a new adapter replaces any earlier list of dates.
		fechas.setAdapter(adapter);
	}
	
	private void mostrarProceso() {
		// Calling this while the dialog is already up does nothing, so overlapping requests share
		// one dialog.
		if (!pDialog.isShowing()){
			pDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			pDialog.setMessage(AppMediador.getInstance().getResources().getText(
					R.string.texto_procesando));
			pDialog.setIndeterminate(true);
			// The dialog cannot be dismissed by the user and goes away only through
			// eliminarProceso.
			pDialog.setCancelable(false);
			pDialog.show();
		}
	}
	
	@Override
	public void eliminarProceso() {
		if (pDialog.isShowing()){
			pDialog.dismiss();
		}
	}
	
	@Override
	public void mostrarAlerta(final int caso) {
		// Every alert, whatever its case, is logged as an event when a tracker exists.
		Tracker t = AppMediador.getInstance().getTracker();
		if (t != null)
		{
		    t.send(
		    		new HitBuilders.EventBuilder()
		    		  .setCategory("Alert")
		    		  .setAction("Show")
		    		  .build());
		}
		
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		
		switch(caso){
		// Este caso significa que intentó entrar al ranking pero no estaba conectado ni tenía los datos del ranking cacheados
		case 10:
				builder.setTitle(R.string.titulo_alerta_cacheo_ixsatra);
				builder.setMessage(R.string.texto_alerta_acceder_ranking_necesita_internet);
				builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
						finish();
					}
				});
			break;
		}

		// Not cancelable, so the user must use the dialog's button to leave it.
		builder.setCancelable(false);
		builder.create();
        
        builder.show();
	}
	
	/**
	 * Lets the presenter close this screen.
	 */
	@Override
	public void destruirVista() {
		this.finish();
	}
	
	/**
	 * The menu getters and setters expose the side-menu views to the presenter; a setter replaces
	 * the field until the next onStart assigns it again.
	 */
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
		SharedPreferences sharedPref = getSharedPreferences(
		        "ixsatra_pref", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPref.edit();
		editor.putBoolean(AppMediador.AVISO_LOGIN_ON, false);
		editor.putString(AppMediador.TOKEN_LOGIN_ON, "");
		editor.putString(AppMediador.REFRESH_TOKEN_LOGIN_ON, "");
		editor.commit();		
	}
	
	@Override
	public void onBackPressed() {
		// The back key first closes an open side menu and leaves the activity only when the menu
		// is already closed.
		if(listaMenuLateralLayout.isDrawerOpen(Gravity.START)){
			listaMenuLateralLayout.closeDrawers();
		}
		else {
			super.onBackPressed();
			// Calls finish explicitly after the default back handling so the activity does not
			// stay in the back stack.
			finish();
		}
	}
}
