/*
 * Gives access to a detail table keyed by idIxsatra, with column names held as constants and a
 * database handle opened by abrir(). insertarDetalleIxsatra and obtenerDetalleIxsatra only loop
 * over their input or cursor without storing or returning anything. limpiarTablaDetalleIxsatra is
 * the only method that changes the table, deleting every row.
 */
package com.ixsatra.sf.ixsatra_android.modelo;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

/**
 * Access class for the ixsatra detail table; abrir() must be called first.
 */
public class TablaDetalleIxsatra {

	    private DataBaseHelper dataBaseHelper;
	    private SQLiteDatabase db;
	    private Context contexto;


	    /**
	     * Only keeps the context; the database opens later in abrir().
	     */
	    public TablaDetalleIxsatra(Context contexto){
	    	this.contexto = contexto;
	    }
	    /**
	     * Creates the helper and writable database that the query and delete methods use through
	     * the db field.
	     */
	    public TablaDetalleIxsatra abrir(){
	        dataBaseHelper = new DataBaseHelper(contexto);
	        db = dataBaseHelper.getWritableDatabase();

	        // Returns this for chaining, or null when no database was obtained.
	        return (db == null) ? null :  this;
	    }

	    /**
	     * Needs the handles set by abrir().
	     */
	    public void cerrar(){
	        dataBaseHelper.close();
	        db.close();
	    }


	// DATOS BASE TABLA DETALLE IXSATRA
	    public static final int VERSION_BD = 1;
	    public static final String NOMBRE_BD = "Ixsatra.db";
	    public static final String NOMBRE_TABLA = "tablaDetalleIxsatra";  
	    
	    /**
	     * Key column used by obtenerDetalleIxsatra to select rows.
	     */
	    public static final String COLUMNA_ID_IXSATRA = "idIxsatra"; 
	    public static final String COLUMNA_FECHA = "fecha";
	    public static final String COLUMNA_ESTADO = "estado";
	    public static final String COLUMNA_NOMBRE = "nombre";
	    public static final String COLUMNA_EMAIL = "email";
	    public static final String COLUMNA_TELEFONO_MOVIL = "telefonoMovil";
	    public static final String COLUMNA_TELEFONO_FIJO = "telefonoFijo";
	    public static final String COLUMNA_IDENTIFICADOR = "identificador";
	    public static final String COLUMNA_MARCA = "marca";
	    public static final String COLUMNA_MODELO = "modelo";
	    public static final String COLUMNA_CONCESIONARIO = "concesionario";
	    public static final String COLUMNA_IMAGEN_MARCA = "imagenMarca";
	    public static final String COLUMNA_IMAGEN_MODELO = "imagenModelo";
	  
	    /**
	     * Recorre los datos recibidos sin guardar nada en la tabla
	     * @param datos ArrayList<String>
	     */
	    
	    public void insertarDetalleIxsatra(ArrayList<String> datos) {
	    	
			// An empty list skips the loop entirely.
			for(int i = 0; i<datos.size();i++) {
				// Each iteration creates an empty ContentValues and puts nothing in it.
				ContentValues valores = new ContentValues();
	    	}
	    }
	   
	    /**
	     * Recorre los registros del ixsatra indicado sin devolver nada
	     * @param idIxsatra
	     */
	   
	    public void obtenerDetalleIxsatra(String idIxsatra) {
	    	
	    	String query = "SELECT * FROM "+NOMBRE_TABLA+" WHERE "+COLUMNA_ID_IXSATRA +" = ?;"; 
	    	// The id is bound as a parameter, so it is compared as text.
	    	Cursor cursor = db.rawQuery(query, new String[]{String.valueOf(idIxsatra)});
	    	
			cursor.moveToFirst();
			

			// Each row is only stepped past; no column is read.
			while (cursor.isAfterLast() == false) {
				cursor.moveToNext();
			    }
			    cursor.close();
	    	
	    	
	    }
	    	    /**
	     * Da de baja todos los weengos de la base de datos
	     */
	    
	    public void limpiarTablaDetalleIxsatra() {
	    	// A null where clause makes SQLite delete every row.
	    	db.delete(NOMBRE_TABLA, null,null);
	    }
	    
	    
	    

	    
	
	}
