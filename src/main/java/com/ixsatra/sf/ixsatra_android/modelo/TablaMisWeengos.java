package com.ixsatra.sf.ixsatra_android.modelo;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.util.ArrayList;

/**
 * Wrapper over the "tablaMisWeengos" table. abrir() must be called before any other method,
 * because every query goes through the db field it sets; cerrar() releases it.
 */
public class TablaMisWeengos {

	/* Constantes */
	public static final int VERSION_BD   = 1;
	/**
	 * The same file name is declared in every Tabla* class, so all these tables live in one
	 * database opened through DataBaseHelper.
	 */
	public static final String NOMBRE_BD = "Ixsatra.db";
	public static final String NOMBRE_TABLA = "tablaMisWeengos";
	public static final String COLUMNA_ID_USUARIO = "idUsuario";
	public static final String COLUMNA_ID_IXSATRA = "idIxsatra";
	public static final String COLUMNA_MODELO = "modelo";
	public static final String COLUMNA_NOMBRE_CLIENTE = "nombreCliente";
    public static final String COLUMNA_IDENTIFICADOR = "identificador";
    public static final String COLUMNA_MARCA = "marca";
	public static final String COLUMNA_IMAGEN_MARCA = "imagenMarca";
	public static final String COLUMNA_IMAGEN_MODELO = "imagenModelo";
	public static final String COLUMNA_ESTADO = "estado";
    public static final String COLUMNA_FECHA = "fecha";
	public static final String COLUMNA_NOMBRE = "nombre";
	public static final String COLUMNA_TELEFONO_MOVIL = "telefonoMovil";
	public static final String COLUMNA_TELEFONO_FIJO = "telefonoFijo";
	public static final String COLUMNA_EMAIL = "email";
	public static final String COLUMNA_CONCESIONARIO = "concesionario";
    public static final String COLUMNA_ID_MODELO = "idModelo";
	public static final String COLUMNA_COMENTARIO = "comentario";
	public static final String COLUMN_NEW_COMMENTS = "newComments";
	public static final String COLUMN_SOLD_IMAGE = "soldImage";
	public static final String COLUMNA_COMENTARIOS = "comentarios";
	
	/* Variables privadas */
	private DataBaseHelper dataBaseHelper;
	private SQLiteDatabase db;
	
	/* Contexto de la actividad que llama a la clase */
	private Context contexto;
	
	/**
	 * Constructor
	 */
	public TablaMisWeengos(Context context) {
		this.contexto = context;
	}
	
	/**
	 * Metodo para instanciar la clase DataBaseHelper y abrir la base de datos
	 * 
	 * @return	Esta misma instancia con la base de datos abierta. Si hay 
	 * 			error devuelve null
	 * 
	 */
	public TablaMisWeengos abrir() {
		dataBaseHelper = new DataBaseHelper(contexto);
		db = dataBaseHelper.getWritableDatabase();
		// Callers that chain calls on the result must check for null first.
		if (db == null) return null;
		else return this;
	}
	
	/**
	 * Metodo para cerrar la base de datos y liberar recursos
	 */
	public void cerrar() {
		// Calling this before abrir() throws NullPointerException, because both fields are still
		// null.
		dataBaseHelper.close();
		db.close();
	}
	
	/**
	 * Insertar filas dentro de la tabla tablaMisWeengos.
	 *
	 */
	public void insertarMisWeengos(ArrayList<DatosMisWeengosFinal> datos, int idUsuario) {
					
		// The whole table is wiped, for every user, not only for idUsuario. After this call the
		// table holds exactly the rows in datos, all tagged with this idUsuario. An empty list
		// therefore leaves the table empty.
		limpiarTablaMisWeengos();
		
		// There is no transaction, so each insert commits on its own. A failure midway leaves a
		// partially refilled table after the delete has already run.
		for (int a = 0; a < datos.size(); a++) { // Realizar las sentencias SQL para insertar en la tabla todos los Weengos.
		
			ContentValues valores = new ContentValues(); // Sets the values of the columns
			valores.put(COLUMNA_ID_USUARIO, idUsuario);
			valores.put(COLUMNA_ID_IXSATRA, datos.get(a).getId());
			valores.put(COLUMNA_MODELO, datos.get(a).getModelo());
            valores.put(COLUMNA_NOMBRE_CLIENTE, datos.get(a).getNombreApellidos());
            valores.put(COLUMNA_ESTADO, datos.get(a).getEstado());
            valores.put(COLUMNA_IDENTIFICADOR, datos.get(a).getIdIxsatra());
			valores.put(COLUMNA_MARCA, datos.get(a).getMarca());
			valores.put(COLUMNA_IMAGEN_MARCA, datos.get(a).getImagenMarca());
			valores.put(COLUMNA_IMAGEN_MODELO, datos.get(a).getImagenModelo());
            valores.put(COLUMNA_FECHA, datos.get(a).getFecha());
			valores.put(COLUMNA_NOMBRE, datos.get(a).getNombre());
			valores.put(COLUMNA_TELEFONO_MOVIL, datos.get(a).getTelefonoMovil());
			valores.put(COLUMNA_TELEFONO_FIJO, datos.get(a).getTelefonoFijo());
			valores.put(COLUMNA_EMAIL, datos.get(a).getCorreo());
			valores.put(COLUMNA_CONCESIONARIO, datos.get(a).getConcesionario());
            valores.put(COLUMNA_ID_MODELO, datos.get(a).getIdModelo());
			valores.put(COLUMNA_COMENTARIO, datos.get(a).getComentario());
			// newComments is stored as whatever the getter returns. updateIxsatraViewed writes the
			// text "false" into the same column, so readers compare strings.
			valores.put(COLUMN_SOLD_IMAGE, datos.get(a).getSoldImage());
			valores.put(COLUMN_NEW_COMMENTS, datos.get(a).getNewComments());
			valores.put(COLUMNA_COMENTARIOS, datos.get(a).getComentarios());

			// insert returns the new row id, or -1 when the row could not be written. The loop
			// keeps going either way and only logs the value.
			long d = db.insert(NOMBRE_TABLA, null, valores); // Creates a row in the table.
			Log.i(""+d, "insertarMisWeengos: ");
		}
		
	}
	
	/**
	 * 
	 * Retrieves all the Weengos belonging to a particular user.
	 * @return data
	 * ArrayList<DatosMisWeengosFinal> data
	 * 
	 */
	public Object obtenerMisWeengos(int idUsuario, int idModelo, String filtro) {
		
		// Returns an ArrayList<DatosMisWeengosFinal> typed as Object, so callers must cast it.
		// idModelo 0 means no model filter. filtro "0" means no text filter.
		String sql;

        if (idModelo == 0) {
            sql = "SELECT * FROM " + NOMBRE_TABLA + " WHERE " + COLUMNA_ID_USUARIO + " = " + idUsuario +";";
        } else {
            sql = "SELECT * FROM " + NOMBRE_TABLA + " WHERE " + COLUMNA_ID_USUARIO + " = " + idUsuario + " AND " + COLUMNA_ID_MODELO + " = "+idModelo+";";
        }

        ArrayList<DatosMisWeengosFinal> misWeengos = new ArrayList<DatosMisWeengosFinal>();

		Cursor cursor = db.rawQuery(sql, null);
		
		cursor.moveToFirst(); // Nos situamos al principio de los datos devueltos
		
		// Crear un acceso a todos los datos devueltos desde la BD, porque se podrán repetir valores
		while(cursor.isAfterLast() == false) {

			// Column 3 is read by position, so this relies on the physical column order defined
			// where the table is created. The match is case-insensitive and on a substring. filtro
			// must not be null, and a NULL value in that column throws NullPointerException.
			if(filtro.equals("0") || cursor.getString(3).toLowerCase().contains(filtro.toLowerCase())) {

				int id = cursor.getInt(cursor.getColumnIndex("idIxsatra"));
				String modelo = cursor.getString(cursor.getColumnIndex("modelo"));
				String nombreApellidos = cursor.getString(cursor.getColumnIndex("nombreCliente"));
				int estado = cursor.getInt(cursor.getColumnIndex("estado"));
				String idIxsatra = cursor.getString(cursor.getColumnIndex("identificador"));
				String marca = cursor.getString(cursor.getColumnIndex("marca"));
				String imagenMarca = cursor.getString(cursor.getColumnIndex("imagenMarca"));
				String imagenModelo = cursor.getString(cursor.getColumnIndex("imagenModelo"));
				String fecha = cursor.getString(cursor.getColumnIndex("fecha"));
				String nombre = cursor.getString(cursor.getColumnIndex("nombre"));
				String telefonoMovil = cursor.getString(cursor.getColumnIndex("telefonoMovil"));
				String telefonoFijo = cursor.getString(cursor.getColumnIndex("telefonoFijo"));
				String correo = cursor.getString(cursor.getColumnIndex("email"));
				String concesionario = cursor.getString(cursor.getColumnIndex("concesionario"));
				int idModeloBD = cursor.getInt(cursor.getColumnIndex("idModelo"));
				String comentario = cursor.getString(cursor.getColumnIndex("comentario"));
				String soldImage = cursor.getString(cursor.getColumnIndex("soldImage"));
				String mNewComments = cursor.getString(cursor.getColumnIndex("newComments"));
				String comentarios = cursor.getString(cursor.getColumnIndex("comentarios"));

				// estado is passed twice, in two parameter slots of the constructor, so both slots
				// always get the same value here.
				DatosMisWeengosFinal obj = new DatosMisWeengosFinal(id, nombre, modelo, estado, idIxsatra, marca, imagenMarca, imagenModelo, estado, fecha, nombreApellidos, telefonoMovil, telefonoFijo, correo, concesionario, comentario, comentarios, idModeloBD, soldImage, mNewComments);

				misWeengos.add(obj);

			}
			
			cursor.moveToNext(); // Avanzar al siguiente
			
		}
		
		cursor.close(); // Libera el recurso y finaliza la consulta
								
		return misWeengos; // Devolver el ArrayList
		
	}

	/**
	 * Matches on idIxsatra only, not on user, so every row with that id is updated. Returns the
	 * number of rows changed, which is 0 when there is no match.
	 */
	public int updateComments(int ixsatraId, String comment){
        int res=0;

		ContentValues values = new ContentValues();

		values.put(COLUMNA_COMENTARIOS, comment);

		res=db.update(NOMBRE_TABLA, values, "idIxsatra = ?",new String[] { String.valueOf(ixsatraId) });

		return res;
	}

	/**
	 * Writes the text "false", not a boolean, into newComments for every row with this idIxsatra.
	 * Returns the number of rows changed.
	 */
	public int updateIxsatraViewed(int ixsatraId){
        int res=0;
        ContentValues values = new ContentValues();

        values.put(COLUMN_NEW_COMMENTS, "false");

        res=db.update(NOMBRE_TABLA, values, "idIxsatra = ?",new String[] { String.valueOf(ixsatraId) });

        return res;
	}
	
	public void limpiarTablaMisWeengos() {
		db.delete(NOMBRE_TABLA, null, null);
	}

	/**
	 * Returns null when no row matches both idUsuario and idIxsatra. The "1" limit keeps only the
	 * first match if duplicates exist.
	 */
	public DatosMisWeengosFinal getIxsatraById(int idUsuario, int idIxsatra){
		DatosMisWeengosFinal ixsatra =null;

		Cursor cursor = db.query(NOMBRE_TABLA, null, COLUMNA_ID_USUARIO + "=? AND " + COLUMNA_ID_IXSATRA + "=?",
				new String[] { String.valueOf(idUsuario), String.valueOf(idIxsatra) }, null, null, null, "1");

		if (cursor != null && cursor.moveToFirst()) {
			int id = cursor.getInt(cursor.getColumnIndex("idIxsatra"));
			String modelo = cursor.getString(cursor.getColumnIndex("modelo"));
			String nombreApellidos = cursor.getString(cursor.getColumnIndex("nombreCliente"));
			int estado = cursor.getInt(cursor.getColumnIndex("estado"));
			String idIxsatra2 = cursor.getString(cursor.getColumnIndex("identificador"));
			String marca = cursor.getString(cursor.getColumnIndex("marca"));
			String imagenMarca = cursor.getString(cursor.getColumnIndex("imagenMarca"));
			String imagenModelo = cursor.getString(cursor.getColumnIndex("imagenModelo"));
			String fecha = cursor.getString(cursor.getColumnIndex("fecha"));
			String nombre = cursor.getString(cursor.getColumnIndex("nombre"));
			String telefonoMovil = cursor.getString(cursor.getColumnIndex("telefonoMovil"));
			String telefonoFijo = cursor.getString(cursor.getColumnIndex("telefonoFijo"));
			String correo = cursor.getString(cursor.getColumnIndex("email"));
			String concesionario = cursor.getString(cursor.getColumnIndex("concesionario"));
			int idModeloBD = cursor.getInt(cursor.getColumnIndex("idModelo"));
			String comentario = cursor.getString(cursor.getColumnIndex("comentario"));
			String soldImage = cursor.getString(cursor.getColumnIndex("soldImage"));
			String mNewComments = cursor.getString(cursor.getColumnIndex("newComments"));
			String comentarios = cursor.getString(cursor.getColumnIndex("comentarios"));

			// As in obtenerMisWeengos, estado fills two constructor slots.
			ixsatra = new DatosMisWeengosFinal(id, nombre, modelo, estado, idIxsatra2, marca, imagenMarca, imagenModelo, estado, fecha, nombreApellidos, telefonoMovil, telefonoFijo, correo, concesionario, comentario, comentarios, idModeloBD, soldImage, mNewComments);

		}

		if (cursor != null) {
			cursor.close(); // Libera el recurso y finaliza la consulta
		}

		return ixsatra;
	}

}
