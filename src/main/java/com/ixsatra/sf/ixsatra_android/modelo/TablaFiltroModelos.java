package com.ixsatra.sf.ixsatra_android.modelo;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

	/**
	 * Access class for the saved model filters per user; abrir() must be called first.
	 */
	public class TablaFiltroModelos {

	    private DataBaseHelper dataBaseHelper;
	    private SQLiteDatabase db;
	    private Context contexto;


	    public TablaFiltroModelos(Context contexto){
	    	this.contexto = contexto;
	    }
	    public TablaFiltroModelos abrir(){
	        dataBaseHelper = new DataBaseHelper(contexto);
	        db = dataBaseHelper.getWritableDatabase();

	        return (db == null) ? null :  this;
	    }

	    public void cerrar(){
	        dataBaseHelper.close();
	        db.close();
	    }


	// DATOS BASE TABLA FILTRO MODELOS
	    public static final int VERSION_BD = 1;
	    public static final String NOMBRE_BD = "Ixsatra.db";
	    public static final String NOMBRE_TABLA = "tablaFiltroModelos";
	    
	    public static final String COLUMNA_ID_USUARIO = "idUsuario";
	    public static final String COLUMNA_ID_MODELO = "idModelo";
	    public static final String COLUMNA_MODELO = "modelo";
	    
		/**
		 * Borra todos los filtros de modelos guardados
		 */

		public void limpiarTabla(){
		    db.delete(NOMBRE_TABLA, null,null);
		}
		/**
		 * Obtiene el filtro de modelos elegido anteriormente por el usuario a través de su id de usuario.
		 * @param idUsuario Id de usuario
		 * @return Un Object que hay que castear usando ArrayList<DatosModelosFinal>
		 */
	    
	    public Object obtenerFiltroModelos(int idUsuario){
	    	
	    	// Only columns 1 (model id) and 2 (model name) are read; the other DatosModelosFinal
	    	// fields are set to null and false.
	    	String query = "SELECT * FROM "+NOMBRE_TABLA+" WHERE "+COLUMNA_ID_USUARIO +" = "+idUsuario+";";
	    	ArrayList<DatosModelosFinal> filtro = new ArrayList<DatosModelosFinal>();
	    	
	    	
	    	Cursor cursor = db.rawQuery(query, null);
	    	cursor.moveToFirst();
	    	
	    	while (cursor.isAfterLast() == false) {
				
				int respIdModelo = cursor.getInt(1);
				String respModelo = cursor.getString(2);
				
				filtro.add(new DatosModelosFinal(respIdModelo,respModelo,null,false));
				cursor.moveToNext();
			}
			cursor.close();
			
	    	return filtro;
	    }

		/**
		 * Sustituye los filtros guardados por los modelos indicados
		 * @param filtro Objeto que hay que castear con ArrayList<DatosModelosFinal>
		 * @param idUsuario Id de usuario
		 */
	    public void insertarFiltroModelos(Object filtro, int idUsuario) {
	    	// Clears filters of every user, not just idUsuario, before inserting.
	    	limpiarTabla();
	    	// Unchecked cast; passing anything other than ArrayList<DatosModelosFinal> fails at
	    	// this line or on element access.
	    	ArrayList<DatosModelosFinal> datos = (ArrayList<DatosModelosFinal>) filtro;
			for(int i = 0; i<datos.size();i++) {
				ContentValues valores = new ContentValues();
		    	
		        valores.put(COLUMNA_ID_USUARIO, idUsuario);
		        valores.put(COLUMNA_ID_MODELO, datos.get(i).getId());
		        valores.put(COLUMNA_MODELO, datos.get(i).getModelo());
		     
				db.insert(NOMBRE_TABLA, null, valores);   	
	    	}
	    }
	}
