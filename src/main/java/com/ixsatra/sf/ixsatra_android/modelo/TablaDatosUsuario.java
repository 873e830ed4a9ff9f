/*
 * Keeps one user's profile in a SQLite table and manages a password value in a separate userPass
 * table. abrir() sets the shared db field that every other method uses. insertarDatosUsuario
 * clears the table before inserting, so afterwards it holds exactly one user row.
 * aumentarEnUnoWeengosEnviados finds that row through the user name saved in the "ixsatra_pref"
 * shared preferences, reads the weengos count and writes it back plus one. updatePass and getPass
 * both address the userPass row whose name column is "password".
 */
package com.ixsatra.sf.ixsatra_android.modelo;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.ixsatra.sf.ixsatra_android.AppMediador;

public class TablaDatosUsuario {

	    private DataBaseHelper dataBaseHelper;
	    /**
	     * Both fields are null until abrir() runs.
	     */
	    private SQLiteDatabase db;
	    private Context contexto;


	    /**
	     * Only keeps the context; no database is opened here.
	     */
	    public TablaDatosUsuario(Context contexto){
	    	this.contexto = contexto;
	    }
	    public TablaDatosUsuario abrir(){
	        dataBaseHelper = new DataBaseHelper(contexto);
	        db = dataBaseHelper.getWritableDatabase();

	        // Returns this for chaining, or null when no database was obtained.
	        return (db == null) ? null :  this;
	    }

	    public void cerrar(){
	        // Closing relies on the handles created in abrir().
	        dataBaseHelper.close();
	        db.close();
	    }


	// DATOS BASE TABLA DE DATOS DE USUARIO
	    public static final int VERSION_BD = 1;
	    public static final String NOMBRE_BD = "Ixsatra.db";
	    public static final String NOMBRE_TABLA = "tablaDatosUsuario";
	    
	    public static final String COLUMNA_USER_NAME = "userName";
	    public static final String COLUMNA_ID_USUARIO = "idUsuario";
	    public static final String COLUMNA_NOMBRE = "nombre";
	    public static final String COLUMNA_APELLIDO1 = "apellido";
	    public static final String COLUMNA_APELLIDO2 = "apellido2";
	    public static final String COLUMNA_EMPRESA = "empresa";
	    public static final String COLUMNA_URL_IMAGEN = "urlImagen";
	    public static final String COLUMNA_WEENGOS = "weengos";
	    public static final String COLUMNA_POSICION_ACTUAL = "posicionActual";
	    public static final String COLUMNA_TOTAL_VENTAS = "totalVentas";
	    public static final String COLUMNA_VARIACION = "variacion";
	    public static final String COLUMNA_POINTS = "points";
	    /**
	     * Borra todos los datos guardados e introduce los del usuario
	     * @param datos DatosUsuario
	     */
	    
	    public void insertarDatosUsuario(DatosUsuario datos) {
	    	    	
	    	// Deleting every row first is what keeps the table to the single user just received.
	    	limpiarDatosUsuario();    	
	        ContentValues valores = new ContentValues();
	    	
	    	valores.put(COLUMNA_USER_NAME, datos.getUserName());
	    	valores.put(COLUMNA_ID_USUARIO, datos.getIdUser());
	    	valores.put(COLUMNA_NOMBRE, datos.getNombre());
	    	valores.put(COLUMNA_APELLIDO1, datos.getApellido1());
	    	valores.put(COLUMNA_APELLIDO2, datos.getApellido2());
	    	valores.put(COLUMNA_EMPRESA, datos.getEmpresa());
	    	valores.put(COLUMNA_URL_IMAGEN, datos.getUrlImagen());
	    	valores.put(COLUMNA_WEENGOS, datos.getWeengos());
	    	valores.put(COLUMNA_POSICION_ACTUAL, datos.getPosicionActual());
	    	valores.put(COLUMNA_TOTAL_VENTAS, datos.getTotalVentas());
	    	valores.put(COLUMNA_VARIACION, datos.getVariacion());
	    	// ContentValues keeps one value per key, so this second put of idUsuario stores the
	    	// same value again.
	    	valores.put(COLUMNA_ID_USUARIO, datos.getIdUser());
	    	valores.put(COLUMNA_POINTS, datos.getPoints());	    	
			db.insert(NOMBRE_TABLA, null, valores); 

	    }
	   
	    /**
	     * Devuelve el último resultado de DatosUsuario segun el username pasado como parametro
	     * @param userName
	     * @return (DatosUsuario) null si no hay ninguno
	     */
	    
	    public Object obtenerDatosUsuario(String userName) {
	    	DatosUsuario info = null;
	    	
	    	String query = "SELECT * FROM "+NOMBRE_TABLA+" WHERE "+COLUMNA_USER_NAME+" = ?;"; 

	    	// String.valueOf turns a null user name into the text "null", which is then bound as
	    	// the parameter.
	    	Cursor cursor = db.rawQuery(query, new String[]{String.valueOf(userName)});
	    	cursor.moveToFirst();
					
			while (cursor.isAfterLast() == false) {
			    // The arguments are taken by position and not in column order. Index 0 (user name)
			    // and index 1 (user id) are passed near the end, and index 8 goes last.
			    info = new DatosUsuario(cursor.getString(2), cursor.getString(3), cursor.getString(4), cursor.getString(5),
					cursor.getString(6), cursor.getInt(7), cursor.getInt(9), cursor.getInt(10), cursor.getInt(11),
					cursor.getString(0), cursor.getInt(1), cursor.getString(12), cursor.getString(13), cursor.getInt(8));

				// Later matching rows overwrite info, so the last row the cursor returns is the
				// one returned.
				cursor.moveToNext();		    
			}
			cursor.close();
			return info;
	    	    }
	    
	    /**
	     * Borra todos los datos de la tabla
	     */
	    
	    public void limpiarDatosUsuario() {
	    	db.delete(NOMBRE_TABLA, null,null);
	    }
	    
	    /**
	     * Aumenta en uno el campo Weengos del usuario guardado en las preferencias
	     */
	    public void aumentarEnUnoWeengosEnviados() {
	    	
	    	SharedPreferences preferences = AppMediador.getInstance().getSharedPreferences("ixsatra_pref", 0);	    	
	    	// The saved user name is what picks the row to update.
	    	String idTemp = preferences.getString(AppMediador.USUARIO_IXSATRA, "");
	    	
	    	String query = "SELECT "+COLUMNA_WEENGOS+" FROM "+NOMBRE_TABLA+" WHERE "+COLUMNA_USER_NAME+" = ?;";
	    	String [] whereArgs = {String.valueOf(idTemp)};
	    	
	    	Cursor cursor = db.rawQuery(query, whereArgs);
	    	cursor.moveToFirst();
					
			// When no row matches the saved user name, nothing is updated.
			if (cursor.isAfterLast() == false) {

				int totalWeengos = (int) cursor.getInt(0);
				// The increment is done in Java and then written back, for example 4 read becomes
				// 5 stored.
				totalWeengos++;
				ContentValues valores = new ContentValues();
				valores.put(COLUMNA_WEENGOS, totalWeengos);
				// Reuses the same whereArgs, so every row with that user name receives the new
				// count.
				db.update(NOMBRE_TABLA, valores, COLUMNA_USER_NAME+"=?", whereArgs);						        		                
			    }
			    cursor.close();
	    }
		public int updatePass(String password){
		    String where = "name = ?";
		    String [] whereArgs = {"password"};
		    
		    ContentValues args = new ContentValues();
		    args.put("value", password);
		    
		    // Returns the number of rows changed. If no "password" row exists this is 0, and no
		    // row is inserted.
		    return db.update("userPass", args, where, whereArgs );	
		}
		
		
		public String getPass(){
			String pass = null;
		    String [] columns = null;
		    String where = "name = ?";
		    String [] whereArgs = {"password"};


		    Cursor cursor = db.query("userPass", columns, where, whereArgs, null, null, null);
		    
		    // Only an exact single match yields a value; zero rows or two or more rows leave pass
		    // as null.
		    if(cursor.getCount() == 1){
			    cursor.moveToFirst();		    	
		    	String temp = new String();
		   
		    	temp =	cursor.getString(cursor.getColumnIndex("value"));
		    	pass=temp;
		    }
		    
		    return pass;
		}

	    
	
	
	}
