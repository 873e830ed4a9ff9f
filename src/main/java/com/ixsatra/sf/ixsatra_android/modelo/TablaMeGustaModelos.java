package com.ixsatra.sf.ixsatra_android.modelo;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.ixsatra.sf.ixsatra_android.AppMediador;

import java.util.ArrayList;

/**
 * Access class for the per-person liked models; abrir() must be called first.
 */
public class TablaMeGustaModelos {

	    private DataBaseHelper dataBaseHelper;
	    private SQLiteDatabase db;
	    private Context contexto;


	    public TablaMeGustaModelos(Context contexto){
	    	this.contexto = contexto;
	    }
	    public TablaMeGustaModelos abrir(){
	        dataBaseHelper = new DataBaseHelper(contexto);
	        db = dataBaseHelper.getWritableDatabase();

	        return (db == null) ? null :  this;
	    }

	    public void cerrar(){
	        dataBaseHelper.close();
	        db.close();  
	    }


	// DATOS BASE TABLA ME GUSTA MODELOS
	    public static final int VERSION_BD = 1;
	    public static final String NOMBRE_BD = "Ixsatra.db";
	    public static final String NOMBRE_TABLA = "tablaMeGustaModelos";  
	    public static final String COLUMNA_IDPERSONA = "idPersona";
	    public static final String COLUMNA_IDMODELO = "idModelo";  
	    
	    /**
	     * Guarda que a la persona le gusta el modelo y avisa del cambio
	     * @param idPersona
	     * @param idModelo
	     */
	  
	    public void agregarMeGusta(int idPersona, int idModelo) {
	    	
	    	ContentValues valores = new ContentValues();
	    	
	    	valores.put(COLUMNA_IDPERSONA, idPersona);
	    	valores.put(COLUMNA_IDMODELO, idModelo);
	        
			// No duplicate check here; adding the same pair twice stores two rows unless the
			// schema prevents it.
			db.insert(NOMBRE_TABLA, null, valores);   
			AppMediador med = AppMediador.getInstance();
			// Listeners are notified after the write so they reread current state.
			med.sendBroadcast(AppMediador.AVISO_ME_GUSTA_PROCESADO, null);
	    }
	    
	    
	    
	    public void eliminarMeGusta(int idPersona, int idModelo) {
	    	
	    	// Removes every row for the pair, so duplicates disappear together.
	    	db.delete(NOMBRE_TABLA, COLUMNA_IDPERSONA +"="+idPersona+" AND "+COLUMNA_IDMODELO+"="+idModelo, null);  
			AppMediador med = AppMediador.getInstance();
			med.sendBroadcast(AppMediador.AVISO_ME_GUSTA_PROCESADO, null);
	    }
	    
	    
	    /**
	     * Comprueba si al cliente le gusta el modelo especificado en los parámetros
	     * @param idCliente, idModelo
	     * @return 
	     * true si el modelo está marcado como MeGusta
	     * false si no lo está
	     */
	    
	    public boolean obtenerMeGustaEspecifico(int idCliente, int idModelo) {
	    	
	    	boolean esPromoFavorita = false;
	    	
	    	String query = "SELECT * FROM "+NOMBRE_TABLA+" WHERE "+COLUMNA_IDPERSONA+" = "+idCliente+" AND "+COLUMNA_IDMODELO+" = "+idModelo+";"; 
    	
	    	Cursor cursor = db.rawQuery(query, null);
			cursor.moveToFirst();
	    	
			// True when at least one row matches.
			if(cursor.isAfterLast() == false){
				esPromoFavorita = true;
			}
			return esPromoFavorita;
	    }
	    
	    /**
	     * Obtiene los ids de todos los modelos marcados como MeGusta del cliente
	     * @param idCliente
	     * @return ArrayList<Integer> con los ids de los modelos
	     */
	    
	    
	    public Object obtenerMeGusta(int idCliente) {
	    	
	    	int favPromo;
	    	ArrayList<Integer> promosFavoritas= new ArrayList<Integer>();
	    	
	    	String query = "SELECT "+COLUMNA_IDMODELO+" FROM "+NOMBRE_TABLA+" WHERE "+COLUMNA_IDPERSONA+" = "+idCliente+";"; 
    	
	    	Cursor cursor = db.rawQuery(query, null);
			cursor.moveToFirst();
			while (cursor.isAfterLast() == false) {
	    	
			favPromo = cursor.getInt(0);
			promosFavoritas.add(favPromo);
			cursor.moveToNext();
		    }
		    cursor.close();
		    return promosFavoritas;
	    }
	    
	    
/**
 * Appends every stored pair to the caller's list without clearing it first; column 0 is the person
 * and 1 the model.
 */
public void obtenerTodosMeGustan(ArrayList<DatosMeGustan> meGustan) {
		    	
		    	int idPersona, idModelo;
		    	
		    	String query = "SELECT * FROM "+NOMBRE_TABLA+";"; 
	    	
		    	Cursor cursor = db.rawQuery(query, null);
				cursor.moveToFirst();
				while (cursor.isAfterLast() == false) {
		    	
				idPersona = cursor.getInt(0);
				idModelo = cursor.getInt(1);
				meGustan.add(new DatosMeGustan(idPersona, idModelo));
				cursor.moveToNext();
			    }
			    cursor.close();
		    }
		    	

	    /**
	     * Inserts as-is without clearing, so existing pairs may be duplicated.
	     */
	    public void insertarMeGustan(ArrayList<DatosMeGustan> meGustan) {
	    	
	    	for(int i = 0; i<meGustan.size(); i++) {
		    	ContentValues valores = new ContentValues();
		    	
		    	valores.put(COLUMNA_IDPERSONA, meGustan.get(i).getIdPersona());
		    	valores.put(COLUMNA_IDMODELO, meGustan.get(i).getIdModelo());
		        
				db.insert(NOMBRE_TABLA, null, valores);   
				
			}
	    }		    	

	    /**
	     * Obtiene los ids de los modelos que le gustan al cliente
	     * @param idCliente
	     * @return Los ids separados por comas entre corchetes, p. ej. "[1,2]"
	     *
	     */
	    public String obtenerStringProductosMeGusta(int idCliente){
	    	
	    	String stringMeGustan = "[";
	    	String query = "SELECT * FROM "+NOMBRE_TABLA+" WHERE "+COLUMNA_IDPERSONA + " = "+idCliente+";";
	       		        
	        Cursor cursor = db.rawQuery(query, null);
	        int cont = 0;
	        
	        cursor.moveToFirst();
	        while (cursor.isAfterLast() == false) {
	        	// The first id is written without a comma; no rows yields "[]", and ids 3 and 7
	        	// give "[3,7]".
	        	if(cont == 0){
	        		stringMeGustan += Integer.toString(cursor.getInt(1));
	        		cont++;
	        	}else{
	        		stringMeGustan += ","+Integer.toString(cursor.getInt(1));
	        	}
				cursor.moveToNext();
		    }
	    	
			stringMeGustan += "]";			
			
			return stringMeGustan;
	    }
	
	    
	    

	    
	
	}
