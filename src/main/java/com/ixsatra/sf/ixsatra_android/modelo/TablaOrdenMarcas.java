package com.ixsatra.sf.ixsatra_android.modelo;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

/**
 * Per-user ordering of brands. The orden column starts at 1 and grows by one for each brand added.
 */
public class TablaOrdenMarcas {

	/* Constantes */
	public static final int VERSION_BD   = 1;
	/**
	 * Same shared "Ixsatra.db" file as the other Tabla* classes.
	 */
	public static final String NOMBRE_BD = "Ixsatra.db";
	public static final String NOMBRE_TABLA = "tablaOrdenMarcas";
	public static final String COLUMNA_IDPERSONA = "idPersona";
	public static final String COLUMNA_IDMARCA = "idMarca";
	public static final String COLUMNA_ORDEN = "orden";
	
	/* Variables privadas */
	private DataBaseHelper dataBaseHelper;
	private SQLiteDatabase db;
	
	/* Contexto de la actividad que llama a la clase */
	private Context contexto;
	
	/**
	 * Constructor
	 */
	public TablaOrdenMarcas(Context context) {
		this.contexto = context;
	}
	
	/**
	 * Metodo para instanciar la clase DataBaseHelper y abrir la base de datos
	 * 
	 * @return	Esta misma instancia con la base de datos abierta. Si hay 
	 * 			error devuelve null
	 * 
	 */
	public TablaOrdenMarcas abrir() {
		dataBaseHelper = new DataBaseHelper(contexto);
		db = dataBaseHelper.getWritableDatabase();
		if (db == null) return null;
		else return this;
	}
	
	/**
	 * Metodo para cerrar la base de datos y liberar recursos
	 */
	public void cerrar() {
		dataBaseHelper.close();
		db.close();
	}
	
	/**
	 * Sincronizar datos de la tabla de la orden de marcas
	 *
	 * 
	 */
	public void insertarOrdenMarcas(int idPersona, ArrayList<DatosMarcas> datos) {
		
		// New brands are appended after the highest stored orden. For example, a highest orden of 3
		// plus 2 new brands gives orden 4 and 5. Existing rows keep their orden, so gaps can remain after
		// deletions.
		int ultimoOrden = (int) DatabaseUtils.longForQuery(db, "SELECT IFNULL(MAX(" + COLUMNA_ORDEN + "), 0) FROM " + NOMBRE_TABLA + " WHERE " + COLUMNA_IDPERSONA + " = " + idPersona + ";", null);
		String listaIdsMarcas = "(";
		
		for (int a = 0; a < datos.size(); a++) {
			
			// ************* Inicio - Algoritmo para buscar si la clave primaria de los registros ya existe en la tabla *************
			
			String sql = "SELECT " + COLUMNA_IDPERSONA + " FROM " + NOMBRE_TABLA + " WHERE " + 
						 COLUMNA_IDPERSONA + " = " + idPersona + " AND "
						 + COLUMNA_IDMARCA + " = " + datos.get(a).getId() + ";"; // Creamos la consulta SELECT
			
			Cursor cursor = db.rawQuery(sql, null); // Consultar registros de la tabla que coincidan con la marca en cuestión.
			
			cursor.moveToFirst(); // Colocar el puntero de la BD al principio de la información devuelta
			
			listaIdsMarcas += Integer.toString(datos.get(a).getId()); // Ir rellenando la cadena
			
			// This builds an SQL list such as "(4,7,9)" for the NOT IN delete below.
			if ((a + 1) < datos.size()) listaIdsMarcas += ","; // Separador en caso de que todavía haya marcas en las que iterar.
			
			// ************* Fin - Algoritmo para buscar si la clave primaria de los registros ya existe en la tabla *************
			
			if(cursor.isAfterLast()) { // La clave primaria de este registro no existe. Hay que insertarlo.
				
				// ************* Inicio - Algoritmo para insertar registros *************
				
				ContentValues values = new ContentValues(); // Creamos el registro con la fila a insertar en la BD
				values.put(COLUMNA_IDPERSONA, idPersona);
				values.put(COLUMNA_IDMARCA, datos.get(a).getId());
				values.put(COLUMNA_ORDEN, ultimoOrden + 1);
				
				db.insert(NOMBRE_TABLA, null, values); // Ejecutamos la sentencia de inserción
				
				ultimoOrden++;
				
				// ************* Fin - Algoritmo para insertar registros *************
				
			}
			
			cursor.close(); // Libera el recurso y finaliza la consulta
			
		}
		
		listaIdsMarcas += ")"; // Cerrar la query introducida
		
		// ************* Inicio - Algoritmo para eliminar registros *************
		
		if(listaIdsMarcas.length() > 2) {
		
			String sql = "DELETE FROM " + NOMBRE_TABLA + " WHERE " +
						 COLUMNA_IDMARCA + " NOT IN " + listaIdsMarcas + " AND " +
						 COLUMNA_IDPERSONA + " = " + idPersona + ";"; // Crear la query
			
			// Removes this user's brands that are absent from datos. This must run after the
			// insert loop so the id list is complete.
			db.execSQL(String.format(sql)); // Ejecutar la query
		
		}
		
		// ************* Fin - Algoritmo para eliminar registros *************
		
	}

	/**
	 * Método para cambiar el orden de las marcas y se almacene en la BD.
	 * @param idUser
	 * @param mData
	 */
	public void cambiarOrdenMarcas(int idUser, Object mData){
		// The unchecked cast requires mData to be an ArrayList<DatosMarcas>. List position a
		// becomes orden a+1. Brands with no stored row are silently skipped by the update.
		ArrayList<DatosMarcas> data = (ArrayList<DatosMarcas>) mData;

		for (int a=0; a<data.size(); a++ ) {
			ContentValues values1 = new ContentValues();
			values1.put(COLUMNA_ORDEN, a + 1);
			db.update(NOMBRE_TABLA, values1, COLUMNA_IDMARCA + "=" + Integer.toString(data.get(a).getId()) + " AND " + COLUMNA_IDPERSONA + "=" + Integer.toString(idUser), null);
		}
	}
	
	/**
	 * Método para obtener el orden de las marcas de la tabla tablaOrdenMarcas en función del usuario concreto
	 * 
	 */
	public void obtenerOrdenMarcas(int idPersona, ArrayList<Integer> data) {
		
		String sql = "SELECT " + COLUMNA_IDMARCA + " FROM " + NOMBRE_TABLA + " WHERE " +
		 		     COLUMNA_IDPERSONA + " = " + idPersona + " ORDER BY " + COLUMNA_ORDEN + ";";
		
		Cursor cursor = db.rawQuery(sql, null);
		
		cursor.moveToFirst(); // Nos situamos al principio de los datos devueltos
		
		// Crear un acceso a todos los datos devueltos desde la BD, porque se podrán repetir valores
		while(cursor.isAfterLast() == false) {
			
			data.add(cursor.getInt(0));
			cursor.moveToNext(); // Avanzar al siguiente
			
		}
		
		cursor.close(); // Libera el recurso y finaliza la consulta
		
	}
	
	/**
	 * Método para contar las marcas registradas para el usuario concreto
	 * 
	 */
	public int contarRegistros(int idPersona) {
		
		String sql = "SELECT " + COLUMNA_IDMARCA + " FROM " + NOMBRE_TABLA + " WHERE " +
					 COLUMNA_IDPERSONA + " = " + idPersona + ";"; // Crear la query
					
		Cursor cursor = db.rawQuery(sql, null);
		
		// getCount does not depend on this move. An empty result gives 0.
		cursor.moveToFirst(); // Situarse al principio del cursor
		
		int count = cursor.getCount();
 		
		cursor.close(); // Libera el recurso y finaliza la consulta
		
		return count;
		
	}

}
