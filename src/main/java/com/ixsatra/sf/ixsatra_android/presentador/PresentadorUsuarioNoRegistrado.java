/*
 * Handles the actions of the sign-in screen for a user who has not logged in yet. Entering
 * validates the three fields and posts a password-grant token request; on success it stores the
 * credentials and opens the brands view, and on timeout or no connection it lets the user in only
 * if the typed values match the stored ones. Loading companies posts the group name and waits for
 * the model's broadcast before opening the access-request view. Password reminders go through a
 * tagged JSON request helper, and every view, the model, the preferences and the queue are reached
 * through the AppMediador singleton.
 */
package com.ixsatra.sf.ixsatra_android.presentador;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.NoConnectionError;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.ixsatra.sf.ixsatra_android.AppMediador;
import com.ixsatra.sf.ixsatra_android.R;
import com.ixsatra.sf.ixsatra_android.Tags;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Presentador para la vista "VistaUsuarioNoRegistrado"
 */

public class PresentadorUsuarioNoRegistrado implements IPresentadorUsuarioNoRegistrado
{
	//Parametros
	private String TAG = PresentadorUsuarioNoRegistrado.class.getSimpleName();
	/**
	 * Tags passed to addToRequestQueue with each request, one for the company lookup and one for
	 * the login.
	 */
	private String tag_peticion_solicitar_acceso = "peticion_solicitar_acceso";
	private String tag_peticion_login = "peticion_login";
	/**
	 * Set by cargarEmpresas and read later by receptorDatos. If cargarEmpresas runs twice before
	 * the broadcast arrives, the later group name is the one passed on.
	 */
	String stringEmpresa = "";	//String empresa para recuperar la informacion
	
	// "ENTRAR" de la vista.
	@Override
	public void tratarEntrar() 
	{
		//Si no se introduce un nombre de usuario
		if (AppMediador.getInstance().getVistaUsuarioNoRegistrado().getUsuario().length()<1){
			//Mostrar alerta de usuario incorrecto
			AppMediador.getInstance().getVistaUsuarioNoRegistrado().mostrarAlerta(1);
		}//Si no se introduce una password
		else if (AppMediador.getInstance().getVistaUsuarioNoRegistrado().getPassword().length()<1){
			//Mostrar alerta de password incorrecta
			AppMediador.getInstance().getVistaUsuarioNoRegistrado().mostrarAlerta(2);
		}//Si no se introduce una empresa
		else if (AppMediador.getInstance().getVistaUsuarioNoRegistrado().getGrupoEmpresarial().length()<1){
			//Mostrar alerta de empresa incorrecta
			AppMediador.getInstance().getVistaUsuarioNoRegistrado().mostrarAlerta(5);
		}else{	//En caso contrario, se lleva a cabo la conexion con el servidor
			// This progress dialog is removed in every branch of both listeners below.
			AppMediador.getInstance().getVistaUsuarioNoRegistrado().mostrarProgreso(AppMediador.getInstance().getResources().getText(R.string.texto_realizando_login));
			
			//Lanzar peticion al servidor para realizar el login
			StringRequest peticionLogin = new StringRequest(com.android.volley.Request.Method.POST,
					"https://api.backend.example/oauth/v2/token", new Response.Listener<String>(){
	
					// The model parses the raw response and reports whether the login was
					// accepted. Credentials are persisted only on true.
					@Override
					public void onResponse(String response) {
	
						//Enviar datos al modelo
						if (AppMediador.getInstance().getModelo().login(response) == true){
	
							// Stores the three typed values and clears the demo flag. commit
							// writes synchronously, so the offline fallback in the error listener
							// can compare against these values on a later attempt.
							SharedPreferences sharedPreferences = AppMediador.getInstance().getSharedPreferences("ixsatra_pref", Context.MODE_PRIVATE);
							SharedPreferences.Editor editor = sharedPreferences.edit();
							editor.putString(AppMediador.USUARIO_IXSATRA, AppMediador.getInstance().getVistaUsuarioNoRegistrado().getUsuario());
							editor.putString(AppMediador.PASSWORD_IXSATRA, AppMediador.getInstance().getVistaUsuarioNoRegistrado().getPassword());
							editor.putString(AppMediador.GRUPO_IXSATRA, AppMediador.getInstance().getVistaUsuarioNoRegistrado().getGrupoEmpresarial());
							editor.putBoolean(AppMediador.SOY_USER_DEMO, false);
							editor.commit();
	
							// A second editor on the same preferences file sets the stay-logged-in
							// flag.
							SharedPreferences sharedPref = AppMediador.getInstance().getSharedPreferences("ixsatra_pref", Context.MODE_PRIVATE);
							SharedPreferences.Editor editorSiempreLogeado = sharedPref.edit();
							editorSiempreLogeado.putBoolean(AppMediador.SIEMPRE_LOGEADO, true);
							editorSiempreLogeado.commit();
	
							//Eliminar progreso
							AppMediador.getInstance().getVistaUsuarioNoRegistrado().eliminarProgreso();
	
							// The brands view is launched with the login view as its origin before
							// that view is destroyed.
							AppMediador.getInstance().launchActivity(AppMediador.getInstance().getVistaParaMarcas(), AppMediador.getInstance().getVistaUsuarioNoRegistrado(), null);
							AppMediador.getInstance().getVistaUsuarioNoRegistrado().destruirVista();
						}else{
							// The model rejected the response, so the dialog is closed and alert 4
							// is shown.
							AppMediador.getInstance().getVistaUsuarioNoRegistrado().eliminarProgreso();
	
							//Mostrar alerta de credenciales incorrectas
							AppMediador.getInstance().getVistaUsuarioNoRegistrado().mostrarAlerta(4);
						}
					}
				}, new Response.ErrorListener() {
	
					@Override
					public void onErrorResponse(VolleyError error) {						
						// Closing the dialog first means no error branch below leaves it open.
						AppMediador.getInstance().getVistaUsuarioNoRegistrado().eliminarProgreso();

						VolleyLog.d(TAG, "Error: " + error.getMessage());
						// Offline path. Absent preferences default to "", but empty fields never
						// reach this point because tratarEntrar rejects any field of length below
						// 1. This branch neither sets SIEMPRE_LOGEADO nor destroys the login view.
						if( (error instanceof TimeoutError) || (error instanceof NoConnectionError) ){

							SharedPreferences sharedPreferences = AppMediador.getInstance().getSharedPreferences("ixsatra_pref", Context.MODE_PRIVATE);

							String user_ = sharedPreferences.getString(AppMediador.USUARIO_IXSATRA, "");
							String pass_ = sharedPreferences.getString(AppMediador.PASSWORD_IXSATRA, "");
							String gr_ = sharedPreferences.getString(AppMediador.GRUPO_IXSATRA, "");

							// All three values must match exactly and case-sensitively. For
							// example, stored "ana" with typed "Ana" falls through to alert 4.
							if( (user_.equals(AppMediador.getInstance().getVistaUsuarioNoRegistrado().getUsuario()))
									&& 	(pass_.equals(AppMediador.getInstance().getVistaUsuarioNoRegistrado().getPassword()))
									&&	(gr_.equals(AppMediador.getInstance().getVistaUsuarioNoRegistrado().getGrupoEmpresarial()))){

								AppMediador.getInstance().launchActivity(AppMediador.getInstance().getVistaParaMarcas(), AppMediador.getInstance().getVistaUsuarioNoRegistrado(), null);
							}else{
								AppMediador.getInstance().getVistaUsuarioNoRegistrado().mostrarAlerta(4);
							}
						}else{

							// For any other error, the status code is turned into a string, and
							// only 401 has its body examined.
							NetworkResponse networkResponse = error.networkResponse;
							String errorValue = String.valueOf(networkResponse.statusCode);

							// Any status other than 401 shows alert 4, the same alert as rejected
							// credentials.
							if(errorValue.equals("401")){
								// The body is decoded with the platform default charset, and the
								// substrings are tested in order, so the first match wins. A body
								// containing both "Low Version" and "Organization is locked"
								// yields 222, and a 401 matching none of them yields 225.
								String errorMessage = new String(networkResponse.data);
								if(errorMessage.contains("Low Version")){
									AppMediador.getInstance().getVistaUsuarioNoRegistrado().mostrarAlerta(222);
								}else{
									if(errorMessage.contains("user account is locked")){
										AppMediador.getInstance().getVistaUsuarioNoRegistrado().mostrarAlerta(11);
									}else{
										if(errorMessage.contains("Organization not found")){
											AppMediador.getInstance().getVistaUsuarioNoRegistrado().mostrarAlerta(224);
										}else{
											if(errorMessage.contains("Organization is locked")){
												AppMediador.getInstance().getVistaUsuarioNoRegistrado().mostrarAlerta(223);
											}else{
												AppMediador.getInstance().getVistaUsuarioNoRegistrado().mostrarAlerta(225);
											}
										}
									}
								}
							}else{
								AppMediador.getInstance().getVistaUsuarioNoRegistrado().mostrarAlerta(4);
							}
						}
					}
				}) {
	
				// Declares a form-encoded body, which matches the map built in getParams.
				@Override
				public Map<String, String> getHeaders() throws AuthFailureError {
					HashMap<String, String> headers = new HashMap<String, String>();
					headers.put("Content-Type", "application/x-www-form-urlencoded");
					return headers;
				}
	
				@Override
				protected Map<String, String> getParams() {
					// Volley reads these values when it builds the request body, so the fields are
					// taken from the view at that moment.
					Map<String, String> params = new HashMap<String, String>();
					params.put("client_id", "YOUR_CLIENT_ID");
					params.put("client_secret", "YOUR_CLIENT_SECRET");
					params.put("username", AppMediador.getInstance().getVistaUsuarioNoRegistrado().getUsuario());
					params.put("password", AppMediador.getInstance().getVistaUsuarioNoRegistrado().getPassword());
					params.put("grant_type", "password");
					params.put("empresa", AppMediador.getInstance().getVistaUsuarioNoRegistrado().getGrupoEmpresarial());  
					// Sends the app version and the device language; a server reply containing
					// "Low Version" is handled in the 401 branch above.
					params.put("appVersion", AppMediador.getInstance().obtenerNombreVersion());
					params.put("locale", AppMediador.getInstance().getDeviceLanguage());  
					return params;
				}
	
			};
			//Añadir la peticion a la cola global de peticiones
			AppMediador.getInstance().addToRequestQueue(peticionLogin, tag_peticion_login);
		}
	}
	
	
	// "SOLICITAR-ACCESO" de la vista.
	@Override
	public void tratarSolicitarAcceso() 
	{
		// Opens the access-request view with no arguments, unlike receptorDatos, which passes the
		// group name in a Bundle.
		AppMediador.getInstance().launchActivity(AppMediador.getInstance().getVistaParaSolicitarAcceso(), AppMediador.getInstance().getVistaUsuarioNoRegistrado(), null);		
	}
	

	/**
	 * Carga las empresas del grupo empresarial indicado y, al recibirlas, abre la vista de solicitud de acceso
	 */
	@Override
	public void cargarEmpresas(final String empresa) 
	{
		// Kept in a field because receptorDatos is an instance field and cannot see this
		// parameter.
		stringEmpresa = empresa;
		
		//Mostrar diálogo de progreso
		AppMediador.getInstance().getVistaUsuarioNoRegistrado().mostrarProgreso(AppMediador.getInstance().getResources().getText(R.string.texto_procesando));
		
		
		//Petición json para recuperar las empresas del grupo empresarial
		StringRequest peticionJsonEmpresas = new StringRequest(com.android.volley.Request.Method.POST, "http://api.backend.example/api/alta/altas/empresas", new Response.Listener<String>() {

			// The receiver is registered before the model receives the response, so an
			// AVISO_EMPRESAS_CARGADAS broadcast sent while the model processes it can still be
			// caught. The progress dialog stays open until that broadcast arrives.
			@Override
			public void onResponse(final String response) {
				
				//Registrar broadcast receiver
				AppMediador.getInstance().registerReceiver(receptorDatos, new String[] {AppMediador.AVISO_EMPRESAS_CARGADAS});
				
				// Nothing in this listener advances the screen; that happens only in
				// receptorDatos.
				AppMediador.getInstance().getModelo().cargarEmpresas(response);				
			}
		}, new Response.ErrorListener() {
            // Closes the dialog, then chooses the alert: 12 for a timeout or no connection, 13 for
            // any other failure.
            @Override
            public void onErrorResponse(VolleyError error) {
                AppMediador.getInstance().getVistaUsuarioNoRegistrado().eliminarProgreso();
                VolleyLog.d(TAG, "Error: " + error.getMessage());
                
                if( (error instanceof TimeoutError) || (error instanceof NoConnectionError) ){            	
                	AppMediador.getInstance().getVistaUsuarioNoRegistrado().mostrarAlerta(12);
                }else{
                	AppMediador.getInstance().getVistaUsuarioNoRegistrado().mostrarAlerta(13);
                }
            }
        }) {
			// The server receives the group name under the key "matriz".
			@Override
			protected Map<String, String> getParams() {
				Map<String, String> params = new HashMap<String, String>();
                params.put("matriz", empresa);
                return params;
			}

           
        };
		
		//Añadir la peticion a la cola global de peticiones
		AppMediador.getInstance().addToRequestQueue(peticionJsonEmpresas, tag_peticion_solicitar_acceso);
	}
	
	/**
	 * Broadcast Receiver para recoger los broadcasts cuando un servicio lanza datos para ser recogidos
	 */
	private BroadcastReceiver receptorDatos = new BroadcastReceiver() {

		// Runs for each action it is registered for, here only AVISO_EMPRESAS_CARGADAS.
		@Override
		public void onReceive(Context context, Intent intent) {

			String tipo = intent.getAction();
			
			//Recibir un aviso cuando las empresas han sido cargadas
			if (tipo.equals(AppMediador.AVISO_EMPRESAS_CARGADAS)){
				//Cerrar diálogo esperando por Volley y por el servicio
				AppMediador.getInstance().getVistaUsuarioNoRegistrado().eliminarProgreso();
				
				// The "empresa" key carries stringEmpresa into the access-request view.
				Bundle args = new Bundle();
				args.putString("empresa", stringEmpresa);
				//Launch activity Solicitar Acceso
				AppMediador.getInstance().launchActivity(AppMediador.getInstance().getVistaParaSolicitarAcceso(), AppMediador.getInstance().getVistaUsuarioNoRegistrado(), args);
			}

			// Unregisters after any delivery, whether or not the action matched, so each
			// successful company response registers it again.
			AppMediador.getInstance().unRegisterReceiver(receptorDatos);
		}
		
	};

	/**
	 * Wraps an inner object holding the email and locale as a string under the key "json", giving
	 * a body such as {"json":"{\"email\":…,\"locale\":\"es\"}"}.
	 */
	@Override
	public void rememberPassword(String email) 
	{
		String subUrl = "api/resets/password";
		
        JSONObject obj = new JSONObject();
		try {
			obj.put("email", email);
			obj.put("locale", AppMediador.getInstance().getDeviceLanguage());
			
		} catch (JSONException e) {
			
			// If put fails, that key is missing, and the request is still sent.
			e.printStackTrace();
		}
        
        JSONObject jsonObject = new JSONObject();
		try 
		{
			jsonObject.put("json", obj.toString());
			
		}catch (JSONException e) {
			
			e.printStackTrace();
		}
        
        // The outcome is reported through the helper's broadcast or error handler, not here.
        makeJSONObjectRequest(AppMediador.REQUEST_REMEMBER_PASSWORD, 
				com.android.volley.Request.Method.POST,
				"http://api.backend.example/" + subUrl, 
				jsonObject);

	}
	
	
//METODOS PRIVADOS	
	/**
	 * Método para las peticiones de tipo Json
	 * @param tag Cadena que identifica el tipo de respuesta que ha devuelto la petición
	 * @param verb El tipo de petición (POST, GET o DELETE...)
	 * @param url La URL de la petición
	 * @param obj El objeto Json
	 */
	private void makeJSONObjectRequest(final String tag, int verb, final String url, final JSONObject obj){
		
		//Volley Request
		JsonObjectRequest requestRegister = new JsonObjectRequest( verb, url, obj,
		    new Response.Listener<JSONObject>()
		    {
		        // On success, broadcasts REQUEST_OK together with the tag, so listeners can tell
		        // which request finished.
		        @Override
		        public void onResponse(JSONObject response)
		        {
		        	if (tag.equals(AppMediador.REQUEST_REMEMBER_PASSWORD)){
		        	}

		        	AppMediador.getInstance().volleySendBroadcast(Tags.REQUEST_OK, tag);
		        }
		  
		    }, new Response.ErrorListener()
		 {
	        @Override
	        public void onErrorResponse(VolleyError error)
	        {
	        	// The log tag combines the class name and the request tag, for example
	        	// "PresentadorUsuarioNoRegistrado_" followed by the tag value.
	        	Log.e(TAG + "_" + tag, "Error: " + error.getMessage() + "\nCause: " + error.getCause());
	            // The error is passed on together with the tag, so the mediator can route it by
	            // request type.
	            AppMediador.getInstance().volleyErrorResponse(tag, error);

	        }
	    }) {

			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				
				
				// Only the REMEMBER_PASSWORD tag adds an Accept header; any other tag sends an
				// empty header map.
				HashMap<String, String> headers = new HashMap<String, String>();
				
				if (tag.equals(AppMediador.REQUEST_REMEMBER_PASSWORD)){
										
					headers.put("Accept", "application/json");
					
				}
		        
		        return headers;
	        }
			
	    };
	    
	    //Añadir la petición a la cola global de peticiones
	    AppMediador.getInstance().addToRequestQueue(requestRegister, tag);
	}

	
}
