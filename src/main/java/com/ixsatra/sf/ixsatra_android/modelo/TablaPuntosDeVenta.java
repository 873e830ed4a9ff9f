package com.ixsatra.sf.ixsatra_android.modelo;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

/**
 * Cache of sales points keyed by category, in the shared "Ixsatra.db".
 */
public class TablaPuntosDeVenta {

	/* Constantes */
	public static final int VERSION_BD   = 1;
	public static final String NOMBRE_BD = "Ixsatra.db";
	public static final String NOMBRE_TABLA = "tablaPuntosDeVenta";
	public static final String COLUMNA_ID_CATEGORIA = "idCategoria";
	public static final String COLUMNA_ID_PUNTO_VENTA = "idPuntoVenta";
	public static final String COLUMNA_NOMBRE_PUNTO_VENTA = "nombrePuntoVenta";
	
	/* Variables privadas */
	private DataBaseHelper dataBaseHelper;
	private SQLiteDatabase db;
	
	/* Contexto de la actividad que llama a la clase */
	private Context contexto;
	
	/**
	 * Constructor
	 */
	public TablaPuntosDeVenta(Context context) {
		this.contexto = context;
	}
	
	/**
	 * Metodo para instanciar la clase DataBaseHelper y abrir la base de datos
	 * 
	 * @return	Esta misma instancia con la base de datos abierta. Si hay 
	 * 			error devuelve null
	 * 
	 */
	public TablaPuntosDeVenta abrir() {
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
	 * Metodo para insertar en la tabla tablaPuntosDeVenta los puntos de venta de una categoría,
	 * sustituyendo los que hubiera previamente para esa categoría.
	 * 
	 * 
	 */
	public void insertarPuntosDeVenta(ArrayList<DatosConcesionario> data, int category) {
		
		// Only this category's rows are replaced. An empty list leaves the category empty. There
		// is no transaction around the delete and the inserts.
		db.delete(NOMBRE_TABLA, COLUMNA_ID_CATEGORIA+"="+category, null);
		
		for (int a = 0; a < data.size(); a++) {
			ContentValues values = new ContentValues();
			values.put(COLUMNA_ID_CATEGORIA, category);
			values.put(COLUMNA_ID_PUNTO_VENTA, data.get(a).getIdConcesionario());
			values.put(COLUMNA_NOMBRE_PUNTO_VENTA, data.get(a).getNombreConcesionario());
			db.insert(NOMBRE_TABLA, null, values);
		}
		
	}
	
	/**
	 * Método para obtener de la tabla tablaPuntosDeVenta la información que se ha pedido
	 * 
	 * @param category			campo COLUMNA_ID_CATEGORIA de la tabla que filtra los puntos de venta en función de la
	 * 							categoría correspondiente
	 * @return localizedPoints	ArrayList	Devuelve un ArrayList de objetos DatosConcesionario para cada uno de los puntos de venta obtenidos
	 * 
	 */
	public Object obtenerPuntosDeVenta(int category) {
		
		String sql = "SELECT * FROM " + NOMBRE_TABLA + " WHERE " + COLUMNA_ID_CATEGORIA  + " = " + category + ";";
		
		Cursor cursor = db.rawQuery(sql, null);
		
		ArrayList<DatosConcesionario> localizedPoints = new ArrayList<DatosConcesionario>();
		
		cursor.moveToFirst(); // Nos situamos al principio de los datos devueltos
		
		// Crear un acceso a todos los datos devueltos desde la BD
		while(cursor.isAfterLast() == false) {
			
			// Columns 1 and 2 are read by position (idPuntoVenta, nombrePuntoVenta), which relies
			// on the column order at table creation.
			localizedPoints.add(new DatosConcesionario(cursor.getInt(1), cursor.getString(2)));
			cursor.moveToNext(); // Avanzar al siguiente
			
		}
		
		cursor.close(); // Libera el recurso y finaliza la consulta
								
		return localizedPoints; // Devolver el ArrayList
		
	}
	
	/**
	 * Método para vaciar la tabla tablaPuntosDeVenta de registros
	 * 
	 */
	public void limpiarTablaPuntosDeVenta() {
		
		db.delete(NOMBRE_TABLA, null, null);
		
	}

}
