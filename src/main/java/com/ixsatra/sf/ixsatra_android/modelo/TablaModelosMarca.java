package com.ixsatra.sf.ixsatra_android.modelo;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.ixsatra.sf.ixsatra_android.AppMediador;

import java.util.ArrayList;

/**
 * Table that caches all the products belonging to a specific brand.
 */
public class TablaModelosMarca {

	/* Constantes */
	public static final int VERSION_BD   = 1;
	/**
	 * Same shared "Ixsatra.db" file as the other Tabla* classes.
	 */
	public static final String NOMBRE_BD = "Ixsatra.db";
	public static final String NOMBRE_TABLA = "tablaModelosMarca";
	public static final String COLUMNA_IDMARCA = "idMarca";
	public static final String COLUMNA_IDMODELO = "idModelo";
	public static final String COLUMNA_NOMBRE = "nombre";
	public static final String COLUMNA_URL_IMAGEN = "urlImagen";
	public static final String COLUMNA_INFO_EXTRA = "infoExtra";
    public static final String COLUMNA_PRECIO_BASE = "precioBase";
    public static final String COLUMNA_NUMERO_CUOTAS_BASE = "numeroCuotasBase";
    public static final String COLUMNA_PRECIO_CUOTA_BASE = "precioCuotaBase";
    public static final String COLUMNA_NOMBRE_MAS_VENDIDO = "nombreMasVendido";
    public static final String COLUMNA_PRECIO_MAS_VENDIDO = "precioMasVendido";
    public static final String COLUMNA_NUMERO_CUOTAS_MAS_VENDIDO = "numeroCuotasMasVendido";
    public static final String COLUMNA_PRECIO_CUOTA_MAS_VENDIDO = "precioCuotaMasVendido";
    public static final String COLUMNA_TENGO_PRODUCTOS = "tengoProductos";
    public static final String COLUMNA_SOY_PRODUCTO = "soyProducto";
    public static final String COLUMNA_URL_PDF = "urlPdf";
    public static final String COLUMNA_TIPO = "tipo";
    public static final String COLUMNA_DESCRIPCION = "descripcion";
	public static final String COLUMNA_URL_PRODUCT = "urlProduct";
	
	/* Variables privadas */
	private DataBaseHelper dataBaseHelper;
	private SQLiteDatabase db;
	
	/* Contexto de la actividad que llama a la clase */
	private Context contexto;
	
	/**
	 * Constructor
	 */
	public TablaModelosMarca(Context context) {
		this.contexto = context;
	}
	
	/**
	 * Metodo para instanciar la clase DataBaseHelper y abrir la base de datos
	 * 
	 * @return	Esta misma instancia con la base de datos abierta. Si hay 
	 * 			error devuelve null
	 * 
	 */
	public TablaModelosMarca abrir() {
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
	 * Método para insertar en la tabla tablaModelosMarca la información de los productos recibidos
	 * 
	 * 
	 */
	public void insertarModelosMarca(ArrayList<DatosModelosFinal> data, int categoryId) {
		// Replaces only the cached rows for this categoryId; other categories are kept. An empty
		// list leaves the category empty. There is no transaction around the delete and the
		// inserts.
		db.delete(NOMBRE_TABLA, COLUMNA_IDMARCA+"="+categoryId, null); // Delete all the products present in the database that belong to the id of the category passed.
		for (int a = 0; a < data.size(); a++) {
			ContentValues values = new ContentValues();
			// Every row gets the categoryId argument in idMarca, whatever brand the item itself
			// carries.
			values.put(COLUMNA_IDMARCA, categoryId);
			values.put(COLUMNA_IDMODELO, data.get(a).getId());
			values.put(COLUMNA_NOMBRE, data.get(a).getModelo());
			values.put(COLUMNA_URL_IMAGEN, data.get(a).getImagen());
			values.put(COLUMNA_INFO_EXTRA, data.get(a).getInfoExtra());
            values.put(COLUMNA_PRECIO_BASE, data.get(a).getPrecioBase());
            values.put(COLUMNA_NUMERO_CUOTAS_BASE, data.get(a).getNumeroCuotasBase());
            values.put(COLUMNA_PRECIO_CUOTA_BASE, data.get(a).getPrecioCuotaBase());
            values.put(COLUMNA_NOMBRE_MAS_VENDIDO, data.get(a).getNombreMasVendido());
            values.put(COLUMNA_PRECIO_MAS_VENDIDO, data.get(a).getPrecioMasVendido());
            values.put(COLUMNA_NUMERO_CUOTAS_MAS_VENDIDO, data.get(a).getNumeroCuotasMasVendido());
            values.put(COLUMNA_PRECIO_CUOTA_MAS_VENDIDO, data.get(a).getPrecioCuotaMasVendido());
            values.put(COLUMNA_TENGO_PRODUCTOS, data.get(a).getTengoProductos());
            values.put(COLUMNA_SOY_PRODUCTO, data.get(a).getSoyProducto());
            values.put(COLUMNA_URL_PDF, data.get(a).getUrlPdf());
            values.put(COLUMNA_TIPO, data.get(a).getTipo());
            values.put(COLUMNA_DESCRIPCION, data.get(a).getDescripcion());
			values.put(COLUMNA_URL_PRODUCT, data.get(a).getUrlProduct());
			db.insert(NOMBRE_TABLA, null, values);
		}
	}
	
	/**
	 * Método para obtener de la tabla tablaModelosMarca la información del producto que se ha pedido
	 * 
	 * @param categoryId	campo COLUMNA_IDMARCA de la tabla que filtra los productos en función de la marca
	 * 						o categoría de modelos correspondiente 
	 * @return data	ArrayList	Devuelve un ArrayList de objetos DatosModelosFinal para cada uno de los modelos obtenidos
	 * 
	 */
	public Object obtenerModelosMarca(int categoryId, String isProduct) {
		// Returns an ArrayList<DatosModelosFinal> as Object. isProduct is bound as a string, so it
		// must match the stored soyProducto text exactly, for example the same spelling and case.
		String sql = "SELECT * FROM " + NOMBRE_TABLA + " WHERE " + COLUMNA_IDMARCA + " = " + categoryId + " AND " + COLUMNA_SOY_PRODUCTO + " = ?;";
		Cursor cursor = db.rawQuery(sql, new String[] { String.valueOf(isProduct) });
		ArrayList<DatosModelosFinal> data = new ArrayList<DatosModelosFinal>();
		cursor.moveToFirst(); // Nos situamos al principio de los datos devueltos
		while(cursor.isAfterLast() == false) {
			// This looks up the like state per row through AppMediador, so that singleton and its
			// model must be ready. Cursor column 1 is idModelo, read by position.
			boolean meGusta = AppMediador.getInstance().getModelo().recuperarMeGustaEspecifico (AppMediador.getInstance().getModelo().getIdUsuario(), cursor.getInt(1));
			// Columns 1 to 17 are read by position, skipping column 0 (idMarca). This depends on
			// the column order at table creation matching the insert order above.
			data.add(new DatosModelosFinal(cursor.getInt(1), cursor.getString(2), cursor.getString(3), meGusta, cursor.getString(4), cursor.getString(5), cursor.getString(6), cursor.getString(7), cursor.getString(8), cursor.getString(9), cursor.getString(10), cursor.getString(11), cursor.getString(12), cursor.getString(13), cursor.getString(14), cursor.getString(15), cursor.getString(16) , cursor.getString(17)));
			cursor.moveToNext(); // Avanzar al siguiente
		}
		cursor.close(); // Libera el recurso y finaliza la consulta

		return data; // Devolver el ArrayList
	}

    /**
     * Returns null when no row matches. If several categories cache the same idModelo, the loop
     * keeps the last row.
     */
    public Object obtenerModeloMarca(int idModelo) {
        String sql = "SELECT * FROM " + NOMBRE_TABLA + " WHERE " + COLUMNA_IDMODELO + " = " + idModelo + ";";
        Cursor cursor = db.rawQuery(sql, null);
        DatosModelosFinal obj = null;
        cursor.moveToFirst(); // Nos situamos al principio de los datos devueltos
        while(cursor.isAfterLast() == false) {
            boolean meGusta = AppMediador.getInstance().getModelo().recuperarMeGustaEspecifico (AppMediador.getInstance().getModelo().getIdUsuario(), cursor.getInt(1));
            obj = new DatosModelosFinal(cursor.getInt(1), cursor.getString(2), cursor.getString(3), meGusta, cursor.getString(4), cursor.getString(5), cursor.getString(6), cursor.getString(7), cursor.getString(8), cursor.getString(9), cursor.getString(10), cursor.getString(11), cursor.getString(12), cursor.getString(13), cursor.getString(14), cursor.getString(15), cursor.getString(16), cursor.getString(17));
            cursor.moveToNext(); // Avanzar al siguiente
        }
        cursor.close(); // Libera el recurso y finaliza la consulta

        return obj; // Devolver el objeto
    }
	
	/**
	 * Método para vaciar la tabla tablaModelosMarca de registros
	 * 
	 */
	public void limpiarTablaModelosMarca() {
		db.delete(NOMBRE_TABLA, null, null);
	}

}
