/*
 * Owns the app's local SQLite file "Ixsatra.db" through SQLiteOpenHelper, which calls onCreate
 * when the file has no schema and onUpgrade when the stored version is below VERSION_BD. onCreate
 * creates ten tables, each with IF NOT EXISTS. onUpgrade copies the rows of the "me gusta" models
 * table and the brand order table into memory, drops all ten tables, recreates them through
 * onCreate and writes the saved rows back. After an upgrade, every other table is empty.
 */
package com.ixsatra.sf.ixsatra_android.modelo;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

public class DataBaseHelper extends SQLiteOpenHelper {

    public static final String NOMBRE_BD = "Ixsatra.db"; //Nombre de la base de datos

    /**
     * Raising this number above the version stored in an installed database triggers onUpgrade on
     * the next open, which clears every table except the two whose rows it copies.
     */
    public static final int VERSION_BD = 34; //Versión de la base de datos

    public static final String NOMBRE_TABLA_ME_GUSTA_MODELOS = "tablaMeGustaModelos"; //Nombre de la tabla "Me Gusta" modelos
    public static final String NOMBRE_TABLA_PUNTOS_DE_VENTA = "tablaPuntosDeVenta"; //Nombre de la tabla puntos de venta
    public static final String NOMBRE_TABLA_DATOS_USUARIO = "tablaDatosUsuario"; //Nombre de la tabla con la información del usuario
    public static final String NOMBRE_TABLA_MARCAS = "tablaMarcas"; //Nombre de la tabla con la información de las marcas
    public static final String NOMBRE_TABLA_CAMPANAS = "tablaCampanas"; //Nombre de la tabla con la información de las campañas
    public static final String NOMBRE_TABLA_MODELOS_MARCA = "tablaModelosMarca"; //Nombre de la tabla con la información de los modelos por marcas
    public static final String NOMBRE_TABLA_WEENGOS_PENDIENTE = "tablaWeengosPendiente"; //Nombre de la tabla con la información temporal de un ixsatra
    public static final String NOMBRE_TABLA_MIS_WEENGOS = "tablaMisWeengos"; //Nombre de la tabla con la información de los weengos del usuario

    public static final String NOMBRE_TABLA_ORDEN_MARCAS = "tablaOrdenMarcas"; //Nombre de la tabla con los datos temporales para ordenar las marcas
    public static final String NOMBRE_TABLA_FILTRO_MODELOS = "tablaFiltroModelos"; //Nombre de la tabla con la lista de modelos para elegir el filtro

    /*
     * Constructor de la clase
     */

    DataBaseHelper(Context contexto) {
        // The constructor is package-private, so only classes in the modelo package can open the
        // database; the null factory selects the default cursor.
        super(contexto, NOMBRE_BD, null, VERSION_BD);
    }

    /*
     * Método para crear las tablas de la base de datos en caso de que no existan
     *
     * @see
     * android.database.sqlite.SQLiteOpenHelper#onCreate(android.database.sqlite
     * .SQLiteDatabase)
     */

    @Override
    public void onCreate(SQLiteDatabase db) {
        String sql;

        // These rows have no key or uniqueness constraint, so the same person and model pair can
        // be stored more than once.
        sql = "CREATE TABLE IF NOT EXISTS " + NOMBRE_TABLA_ME_GUSTA_MODELOS + " (idPersona integer NOT NULL, idModelo integer NOT NULL);";
        db.execSQL(sql);

        // Every column except email and birthdate is NOT NULL, so inserts must supply all the
        // others.
        sql = "CREATE TABLE IF NOT EXISTS " + NOMBRE_TABLA_DATOS_USUARIO + " (userName TEXT NOT NULL, idUsuario integer NOT NULL, nombre TEXT NOT NULL, apellido TEXT NOT NULL, apellido2 TEXT NOT NULL, empresa TEXT NOT NULL, urlImagen TEXT NOT NULL, weengos integer NOT NULL, points integer NOT NULL, posicionActual integer NOT NULL, totalVentas integer NOT NULL, variacion integer NOT NULL, email TEXT, birthdate TEXT);";
        db.execSQL(sql);

        sql = "CREATE TABLE IF NOT EXISTS " + NOMBRE_TABLA_MARCAS + " (idUsuario integer NOT NULL, idMarca integer NOT NULL, nombre TEXT NOT NULL, urlImagen TEXT NOT NULL, tengoProductos TEXT NOT NULL);";
        db.execSQL(sql);

        sql = "CREATE TABLE IF NOT EXISTS " + NOMBRE_TABLA_MODELOS_MARCA + " (idMarca integer NOT NULL, idModelo integer NOT NULL, nombre TEXT NOT NULL, urlImagen TEXT NOT NULL, infoExtra TEXT NOT NULL, precioBase TEXT NOT NULL, numeroCuotasBase TEXT NOT NULL, precioCuotaBase TEXT NOT NULL, nombreMasVendido TEXT NOT NULL, precioMasVendido TEXT NOT NULL, numeroCuotasMasVendido TEXT NOT NULL, precioCuotaMasVendido TEXT NOT NULL, tengoProductos TEXT NOT NULL, soyProducto TEXT NOT NULL, urlPdf TEXT, tipo TEXT, descripcion TEXT, urlProduct TEXT);";
        db.execSQL(sql);

        sql = "CREATE TABLE IF NOT EXISTS " + NOMBRE_TABLA_CAMPANAS + " (idCategoria integer NOT NULL, idCampana integer NOT NULL, urlImagen TEXT NOT NULL, titulo TEXT NOT NULL, subtitulo TEXT NOT NULL, contenido TEXT NOT NULL, condiciones TEXT NOT NULL, documento TEXT NOT NULL, fechaFin TEXT NOT NULL);";
        db.execSQL(sql);

        sql = "CREATE TABLE IF NOT EXISTS " + NOMBRE_TABLA_PUNTOS_DE_VENTA + " (idCategoria integer NOT NULL, idPuntoVenta integer NOT NULL, nombrePuntoVenta TEXT NOT NULL);";
        db.execSQL(sql);

        // This is the only table with a generated key: SQLite assigns idIxsatraPendiente when an
        // insert omits it.
        sql = "CREATE TABLE IF NOT EXISTS " + NOMBRE_TABLA_WEENGOS_PENDIENTE + " (idIxsatraPendiente integer PRIMARY KEY AUTOINCREMENT, idUsuario integer NOT NULL, nombreCliente TEXT NOT NULL, telefonoMovil TEXT NOT NULL, telefonoFijo TEXT NOT NULL, emailCliente TEXT NOT NULL, idConcesionario TEXT NOT NULL, idModelo TEXT NOT NULL, fecha TEXT NOT NULL, comentario TEXT NOT NULL);";
        db.execSQL(sql);

        sql = "CREATE TABLE IF NOT EXISTS " + NOMBRE_TABLA_MIS_WEENGOS + " (idUsuario integer NOT NULL, idIxsatra integer NOT NULL, modelo TEXT NOT NULL, nombreCliente TEXT NOT NULL, estado integer NOT NULL, identificador TEXT NOT NULL, marca TEXT NOT NULL, imagenMarca TEXT NOT NULL, imagenModelo TEXT NOT NULL, fecha TEXT NOT NULL, nombre TEXT NOT NULL, telefonoMovil TEXT NOT NULL, telefonoFijo TEXT NOT NULL, email TEXT NOT NULL, concesionario TEXT NOT NULL, idModelo integer NOT NULL, comentario TEXT NOT NULL, soldImage TEXT NOT NULL, newComments TEXT NOT NULL, comentarios TEXT NOT NULL);";
        db.execSQL(sql);

        sql = "CREATE TABLE IF NOT EXISTS " + NOMBRE_TABLA_ORDEN_MARCAS + " (idPersona integer NOT NULL, idMarca integer NOT NULL, orden integer NOT NULL);";
        db.execSQL(sql);

        sql = "CREATE TABLE IF NOT EXISTS " + NOMBRE_TABLA_FILTRO_MODELOS + " (idUsuario integer NOT NULL, idModelo integer NOT NULL, modelo TEXT NOT NULL);";
        db.execSQL(sql);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        // These lists hold the rows of the two preserved tables while the tables are dropped;
        // ordenMarcas and ordenesMarcas are parallel, so index i of one matches index i of the
        // other.
        ArrayList<DatosMeGustan> listaGusta = new ArrayList<>();
        ArrayList<DatosMeGustan> ordenMarcas = new ArrayList<>();
        ArrayList<Integer> ordenesMarcas = new ArrayList<>();

        String sql;

        // SELECT * returns columns in their creation order, which is why column 0 is read as
        // idPersona and column 1 as idModelo. Both preserved tables must exist when this runs,
        // since the reads happen before onCreate.
        sql = "SELECT * FROM " + NOMBRE_TABLA_ME_GUSTA_MODELOS + ";";

        Cursor cursor = db.rawQuery(sql, null);
        // On an empty table moveToFirst fails and isAfterLast is already true, so the loop body
        // never runs and the list stays empty.
        cursor.moveToFirst();

        while (!cursor.isAfterLast()) {

            int idPersona = cursor.getInt(0);
            int idModelo = cursor.getInt(1);

            DatosMeGustan objetoGusta = new DatosMeGustan(idPersona, idModelo);

            listaGusta.add(objetoGusta);


            cursor.moveToNext();
        }

        cursor.close();

        sql = "SELECT * FROM " + NOMBRE_TABLA_ORDEN_MARCAS + ";";

        cursor = db.rawQuery(sql, null);

        cursor.moveToFirst();

        while (!cursor.isAfterLast()) {

            int idPersona = cursor.getInt(0);
            int idMarca = cursor.getInt(1);
            int orden = cursor.getInt(2);

            // The brand id is stored as the second constructor argument and read back later
            // through getIdModelo(), with its orden value kept at the same index in ordenesMarcas.
            DatosMeGustan objetoOrden = new DatosMeGustan(idPersona, idMarca);

            ordenMarcas.add(objetoOrden);
            ordenesMarcas.add(orden);

            cursor.moveToNext();
        }

        cursor.close();

        // The drops happen only after both cursors are closed, and all ten tables are dropped,
        // including the two just copied.
        sql = "DROP TABLE IF EXISTS " + NOMBRE_TABLA_ME_GUSTA_MODELOS + ";";
        db.execSQL(sql);

        sql = "DROP TABLE IF EXISTS " + NOMBRE_TABLA_DATOS_USUARIO + ";";
        db.execSQL(sql);

        sql = "DROP TABLE IF EXISTS " + NOMBRE_TABLA_MARCAS + ";";
        db.execSQL(sql);

        sql = "DROP TABLE IF EXISTS " + NOMBRE_TABLA_MODELOS_MARCA + ";";
        db.execSQL(sql);

        sql = "DROP TABLE IF EXISTS " + NOMBRE_TABLA_CAMPANAS + ";";
        db.execSQL(sql);

        sql = "DROP TABLE IF EXISTS " + NOMBRE_TABLA_PUNTOS_DE_VENTA + ";";
        db.execSQL(sql);

        sql = "DROP TABLE IF EXISTS " + NOMBRE_TABLA_WEENGOS_PENDIENTE + ";";
        db.execSQL(sql);

        sql = "DROP TABLE IF EXISTS " + NOMBRE_TABLA_MIS_WEENGOS + ";";
        db.execSQL(sql);

        sql = "DROP TABLE IF EXISTS " + NOMBRE_TABLA_ORDEN_MARCAS + ";";
        db.execSQL(sql);

        sql = "DROP TABLE IF EXISTS " + NOMBRE_TABLA_FILTRO_MODELOS + ";";
        db.execSQL(sql);

        // This recreates every table empty with the current schema before the saved rows are
        // written back.
        onCreate(db);

        boolean regEncontrado;

        // An INSERT with no VALUES rows is invalid SQL, so the statement is built only when at
        // least one row was saved.
        if(listaGusta.size() > 0) {
            regEncontrado = true;
        }
        else {
            regEncontrado = false;
        }

        if (regEncontrado) {

            // All saved rows go into one multi-row statement; two rows (1,5) and (1,7) give INSERT
            // INTO 'tablaMeGustaModelos' ('idPersona', 'idModelo') VALUES (1, 5), (1, 7);
            sql = "INSERT INTO '" + NOMBRE_TABLA_ME_GUSTA_MODELOS + "' ('idPersona', 'idModelo') VALUES";

            for (int i = 0; i < listaGusta.size(); i++) {

                if (i != 0) {
                    sql += ",";
                }

                sql += " (" + listaGusta.get(i).getIdPersona() + ", " + listaGusta.get(i).getIdModelo() + ")";

            }

            sql += ";";

            db.execSQL(sql);
        }

        regEncontrado = ordenMarcas.size() > 0;

        if(regEncontrado) {

            sql = "INSERT INTO '" + NOMBRE_TABLA_ORDEN_MARCAS + "' ('idPersona', 'idMarca', 'orden') VALUES";

            for (int i = 0; i < ordenMarcas.size(); i++) {

                if(i != 0) {
                    sql += ",";
                }

                // Index i in both lists gives one row, so person 3 with brand 8 at order 2 gives
                // (3, 8, 2).
                sql += " (" + ordenMarcas.get(i).getIdPersona() + ", " + ordenMarcas.get(i).getIdModelo() + ", " + String.valueOf(ordenesMarcas.get(i)) + ")";
            }

            sql += ";";

            db.execSQL(sql);
        }
    }
}
