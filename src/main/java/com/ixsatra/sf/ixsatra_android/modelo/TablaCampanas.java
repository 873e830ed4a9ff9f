/*
 * Stores campaign rows in one SQLite table and reads them back as DatosDetalleCampana objects.
 * abrir() obtains a writable database from DataBaseHelper into the shared db field, which every
 * query and write uses, so abrir() must run first and cerrar() last. insertarCampanas replaces a
 * category's rows by calling limpiarCampanasDeCategoria before inserting. Both readers rebuild
 * objects from fixed column positions 1 to 7. obtenerCampanas also drops rows whose fechaFin is
 * not later than the current minute.
 */
package com.ixsatra.sf.ixsatra_android.modelo;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

	public class TablaCampanas {

	    /**
	     * Both fields stay null until abrir() runs, so any other method called before it fails on
	     * a null reference.
	     */
	    private DataBaseHelper dataBaseHelper;
	    private SQLiteDatabase db;
	    private Context contexto;


	    /**
	     * Only keeps the context; no database is opened here.
	     */
	    public TablaCampanas(Context contexto){
	    	this.contexto = contexto;
	    }
	    public TablaCampanas abrir(){
	        dataBaseHelper = new DataBaseHelper(contexto);
	        db = dataBaseHelper.getWritableDatabase();

	        // Returns this so the call can be chained, for example new TablaCampanas(ctx).abrir(),
	        // or null when no database was obtained.
	        return (db == null) ? null :  this;
	    }

	    public void cerrar(){
	        // Closes the helper and the database handle obtained in abrir(), so it needs a prior
	        // abrir() call.
	        dataBaseHelper.close();
	        db.close();
	    }
	    


	// DATOS BASE TABLA CAMPANAS
	    public static final int VERSION_BD = 1;
	    public static final String NOMBRE_BD = "Ixsatra.db";
	    public static final String NOMBRE_TABLA = "tablaCampanas";  
	    public static final String COLUMNA_ID_CATEGORIA = "idCategoria";
	    public static final String COLUMNA_ID_CAMPANA = "idCampana";
	    public static final String COLUMNA_URL_IMAGEN = "urlImagen";
	    public static final String COLUMNA_TITULO = "titulo";
	    public static final String COLUMNA_SUBTITULO = "subtitulo";
	    public static final String COLUMNA_CONTENIDO = "contenido";
	    public static final String COLUMNA_CONDICIONES = "condiciones";
	    public static final String COLUMNA_DOCUMENTO = "documento";
	    public static final String COLUMNA_FECHA_FIN = "fechaFin";

	    
	    /**
	     * Introduce las campañas de una categoría, borrando antes las que ya tuviera
	     * @param datos campañas a guardar
	     * @param idCategoria categoría a la que pertenecen
	     */
	    
	    public void insertarCampanas(ArrayList<DatosDetalleCampana> datos,int idCategoria) {
	    	
	    	// Clearing the category first makes this a replacement rather than an append, so
	    	// running the same list twice does not duplicate rows.
	    	limpiarCampanasDeCategoria(idCategoria);
			// An empty list still runs the clearing step above, which leaves the category with no
			// campaigns.
			for(int i = 0; i<datos.size();i++) {
				ContentValues valores = new ContentValues();
		    	
		        valores.put(COLUMNA_ID_CATEGORIA, idCategoria);
		        valores.put(COLUMNA_ID_CAMPANA, datos.get(i).getId());
		        valores.put(COLUMNA_URL_IMAGEN, datos.get(i).getImagen());
		        valores.put(COLUMNA_TITULO, datos.get(i).getTitulo());
		        valores.put(COLUMNA_SUBTITULO, datos.get(i).getSubtitulo());
		        valores.put(COLUMNA_CONTENIDO, datos.get(i).getContenido());
		        valores.put(COLUMNA_CONDICIONES, datos.get(i).getCondiciones());
		        valores.put(COLUMNA_DOCUMENTO, datos.get(i).getDocumento());
		        valores.put(COLUMNA_FECHA_FIN, datos.get(i).getFechaFin());

    
				db.insert(NOMBRE_TABLA, null, valores);   	
	    	}
	    }
	    
	   
	   
	    public Object obtenerCampanas(int idCategoria) {
	    	
	    	ArrayList<DatosDetalleCampana> listaCampanas = new ArrayList<DatosDetalleCampana>();
	    	
	    	SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
			Calendar c = Calendar.getInstance();						
			// The current time is formatted to match the text stored in fechaFin. The fields are
			// zero-padded and run from year down to minute, so a plain text comparison orders the
			// values in time.
			String fechaHoy = sdf.format(c.getTime());
	    	
	    	// The comparison is strict, so a campaign whose fechaFin equals the current minute is
	    	// already left out.
	    	String query = "SELECT * FROM "+NOMBRE_TABLA+" WHERE "+COLUMNA_ID_CATEGORIA+" = "+idCategoria+" AND "+COLUMNA_FECHA_FIN + " > '"+fechaHoy+"';"; 

	    	Cursor cursor = db.rawQuery(query, null);
	    	
			cursor.moveToFirst();
			while (cursor.isAfterLast() == false) {
	
				// Columns are read by position: 1 campaign id, 2 image URL, 3 title, 4 subtitle, 5
				// content, 6 conditions and 7 document. Column 0 (category) and the end date are
				// not read back.
				int respIDPromo = cursor.getInt(1);
				String respUrlPromo = cursor.getString(2);
				String respNombrePromo = cursor.getString(3);
				String respSubPromo = cursor.getString(4);
				String respDetallePromo = cursor.getString(5);
				String respInfoPromo = cursor.getString(6);
				String respDocPromo = cursor.getString(7);
						
				// The constructor takes values in a different order from the columns: id, title,
				// subtitle, content, image URL, document, conditions.
				listaCampanas.add(new DatosDetalleCampana(respIDPromo,respNombrePromo,respSubPromo,respDetallePromo,respUrlPromo,respDocPromo, respInfoPromo));		        		                
				cursor.moveToNext();
			    }
			    cursor.close();
			    return listaCampanas;
	    	
	    }
		    
	    public Object obtenerCampana(int idCampana) {
	    	
	    	// Stays null when no row has this campaign id.
	    	DatosDetalleCampana info = null;
	    	String query = "SELECT * FROM "+NOMBRE_TABLA+" WHERE "+COLUMNA_ID_CAMPANA+" = "+idCampana+";"; 

	    	Cursor cursor = db.rawQuery(query, null);
	    	
			cursor.moveToFirst();
					
			// Every matching row overwrites info, so if the id is stored under two categories, the
			// last row the cursor returns wins.
			while (cursor.isAfterLast() == false) {
			
				int respIDPromo = cursor.getInt(1);
				String respUrlPromo = cursor.getString(2);
				String respNombrePromo = cursor.getString(3);
				String respSubPromo = cursor.getString(4);
				String respDetallePromo = cursor.getString(5);
				String respInfoPromo = cursor.getString(6);
				String respDocPromo = cursor.getString(7);
				
				info = new DatosDetalleCampana(respIDPromo,respNombrePromo,respSubPromo,respDetallePromo,respUrlPromo,respDocPromo,respInfoPromo);
									        		                
				cursor.moveToNext();	    
			}
			cursor.close();
			return info;
	    	
	    }
	    
	    /**
	     * Da de baja todas las campañas de la base de datos
	     */
	    
	    public void limpiarTablaCampanas() {
	    	// A null where clause makes SQLite delete every row in the table.
	    	db.delete(NOMBRE_TABLA, null,null);
	    }
	    /**
	     * Da de baja todas las campañas de una categoria concreta
	     */
	    
	    public void limpiarCampanasDeCategoria(int idCategoria) {
	    	
	    	// Deletion goes by campaign id within this category, so a campaign id shared with
	    	// another category is kept there.
	    	String query = "SELECT * FROM "+NOMBRE_TABLA+" WHERE "+COLUMNA_ID_CATEGORIA+" = "+idCategoria+";"; 

	    	Cursor cursor = db.rawQuery(query, null);
	    	
			cursor.moveToFirst();
			while (cursor.isAfterLast() == false) {
		    	
				int respIDPromoDBW = cursor.getInt(1);   	
				// Each delete removes every row with this campaign id in the category. A later
				// duplicate row from the cursor therefore deletes nothing more.
				db.delete(NOMBRE_TABLA, COLUMNA_ID_CAMPANA + " = " + respIDPromoDBW + " AND " + COLUMNA_ID_CATEGORIA + " = " + idCategoria,null);
						        		                
				cursor.moveToNext();
			    }
			    cursor.close();
	    }
	 

	
	
	}
