package com.ixsatra.sf.ixsatra_android.modelo;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

/**
 * Access class for the brands table; abrir() must be called first.
 */
public class TablaMarcas {

	    private DataBaseHelper dataBaseHelper;
	    private SQLiteDatabase db;
	    private Context contexto;


	    public TablaMarcas(Context contexto){
	    	this.contexto = contexto;
	    }
	    public TablaMarcas abrir(){
	        dataBaseHelper = new DataBaseHelper(contexto);
	        db = dataBaseHelper.getWritableDatabase();

	        return (db == null) ? null :  this;
	    }

	    public void cerrar(){
	        dataBaseHelper.close();
	        db.close();
	    }


	// DATOS BASE TABLA MARCAS
	    public static final int VERSION_BD = 1;
	    public static final String NOMBRE_BD = "Ixsatra.db";
	    public static final String NOMBRE_TABLA = "tablaMarcas";
	    
	    public static final String COLUMNA_ID_USUARIO = "idUsuario";
	    public static final String COLUMNA_IDMARCA = "idMarca";
	    public static final String COLUMNA_NOMBRE = "nombre";
	    public static final String COLUMNA_URL_IMAGEN = "urlImagen";
	    public static final String COLUMNA_TENGO_PRODUCTOS = "tengoProductos";
	    
	    /**
	     * Sustituye la información de todas las MARCAS
	     * @param datos Objeto resultado que hay que castear con ArrayList<DatosMarcas>
	     */
	    public void insertarInformacion(Object datos, int idUsuario) {
	    	// Clears the brands of all users before inserting those of idUsuario.
	    	limpiarTablaMarcas();
	    	ArrayList<DatosMarcas> listaMarcas = (ArrayList<DatosMarcas>) datos;
			for(int i = 0; i<listaMarcas.size();i++) {
				ContentValues valores = new ContentValues();
		    	
		        valores.put(COLUMNA_ID_USUARIO, idUsuario);
		        valores.put(COLUMNA_IDMARCA, listaMarcas.get(i).getId());
		        valores.put(COLUMNA_NOMBRE, listaMarcas.get(i).getMarca());
		        valores.put(COLUMNA_URL_IMAGEN, listaMarcas.get(i).getImagen());
		        valores.put(COLUMNA_TENGO_PRODUCTOS, listaMarcas.get(i).getTengoProductos());
		     
				db.insert(NOMBRE_TABLA, null, valores);   	
	    	}
	    }
	    
	    /**
	     * Obtiene todas las marcas disponibles para el usuario que se especifique por su id de usuario
	     * @param idUsuario ID del usuario
	     * @return Todas las marcas devueltas en un ArrayList<DatosMarcas>
	     */
	   
	    public Object obtenerMarcas(int idUsuario) {
	    	String query = "SELECT * FROM "+NOMBRE_TABLA+" WHERE "+COLUMNA_ID_USUARIO +" = "+idUsuario+";";
	    	
	    	ArrayList<DatosMarcas> listaMarcas = new ArrayList<DatosMarcas>();
	    	Cursor cursor = db.rawQuery(query, null);
	    	cursor.moveToFirst();
			
			while (cursor.isAfterLast() == false) {
				int respIDMarcaold = cursor.getInt(1);
				String respMarcaOld = cursor.getString(2);
				String respImagenMarcaOld = cursor.getString(3);
				// tengoProductos is read back as text, whatever type getTengoProductos() stored.
				String respTengoMarca = cursor.getString(4);
				
				listaMarcas.add(new DatosMarcas(respIDMarcaold,respMarcaOld,respImagenMarcaOld,respTengoMarca));
	    		                //Toca siguiente
				cursor.moveToNext();
			    }
			    cursor.close();
	    	return listaMarcas;
	    }
	    /**
	     * Obtiene las marcas de un usuario especificado por su id en el orden de ids indicado
	     * @param idUsuario
	     * @param idsOrden
	     * @return Las marcas ordenadas segun el criterio especificado; se omiten las que no se encuentran
	     */
	    
public Object obtenerMarcasOrdenadas(int idUsuario, ArrayList<Integer> idsOrden) {
	    	
	    	ArrayList<DatosMarcas> listaMarcas = new ArrayList<DatosMarcas>();
	    	
	    	Cursor cursor;
	    	// One query per requested id keeps the result in idsOrden order; ids with no row are
	    	// skipped, and duplicate ids produce duplicate entries.
	    	for(int i = 0; i<idsOrden.size(); i++){
	    		
	    		String query = "SELECT * FROM "+NOMBRE_TABLA+" WHERE "+COLUMNA_ID_USUARIO +" = "+idUsuario+" AND "+COLUMNA_IDMARCA+ " = "+idsOrden.get(i)+";";
			       		        
			        cursor = db.rawQuery(query, null);
			        cursor.moveToFirst();
			 		        
			        if (cursor.isAfterLast() == false) {
						int respIDMarcaold = cursor.getInt(1);
						String respMarcaOld = cursor.getString(2);
						String respImagenMarcaOld = cursor.getString(3);
						String respTengoMarca = cursor.getString(4);
						
						listaMarcas.add(new DatosMarcas(respIDMarcaold,respMarcaOld,respImagenMarcaOld,respTengoMarca));
			        }
		    		                
					cursor.close();
	    	}
	    	return listaMarcas;
	    }
	    	    /**
	     * Da de baja todas las marcas disponibles
	     */
	    
	    public void limpiarTablaMarcas() {
	    	db.delete(NOMBRE_TABLA, null,null);
	    }
	    
	
	
	}
