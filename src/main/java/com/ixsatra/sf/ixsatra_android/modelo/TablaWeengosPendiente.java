/*
 * Stores client contact records (name, phones, email, dealer and model ids, comment, date) per
 * user in a local SQLite table and reads, counts and deletes them. abrir must run first: it builds
 * the DataBaseHelper and opens a writable database into db, which every other method uses, and
 * cerrar releases both. Inserts take a DatosIxsatraPendiente plus a user id. Reads rebuild
 * DatosIxsatraPendiente objects from cursor columns by position, so the table's column order must
 * match the indexes used here. Deleting one record also broadcasts a notice through AppMediador.
 */
package com.ixsatra.sf.ixsatra_android.modelo;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.ixsatra.sf.ixsatra_android.AppMediador;

import java.util.ArrayList;
import java.util.List;

public class TablaWeengosPendiente {
    // CONSTANTES PARA LA BASE DE DATOS
    public static final String NOMBRE_BD = "Ixsatra.db";
    public static final int VERSION_BD = 1;

    // CONSTANTES PARA LA TABLA
    public static final String NOMBRE_TABLA = "tablaWeengosPendiente";

    // CONSTANTES PARA LAS COLUMNAS DE LA TABLA
    public static final String COLUMNA_ID = "idIxsatraPendiente";
    public static final String COLUMNA_ID_USUARIO = "idUsuario";
    public static final String COLUMNA_NOMBRE_CLIENTE = "nombreCliente";
    public static final String COLUMNA_TELEFONO_MOVIL = "telefonoMovil";
    public static final String COLUMNA_TELEFONO_FIJO = "telefonoFijo";
    public static final String COLUMNA_EMAIL_CLIENTE = "emailCliente";
    public static final String COLUMNA_ID_CONCESIONARIO = "idConcesionario";
    public static final String COLUMNA_ID_MODELO = "idModelo";
    public static final String COLUMNA_COMENTARIOS = "comentarios";
    public static final String COLUMNA_COMENTARIO = "comentario";
    public static final String COLUMNA_FECHA = "fecha";

    // INSTANCIAS
    private Context contexto;
    private SQLiteDatabase db;
    private DataBaseHelper dataBaseHelper;

    /**
     * Only keeps the context; no database work happens until abrir builds the helper from it.
     */
    public TablaWeengosPendiente(Context context) {
        contexto = context;
    }

    //________________________________MÉTODOS PÚBLICOS________________________________//

    public TablaWeengosPendiente abrir(){
        dataBaseHelper = new DataBaseHelper(contexto);
        db = dataBaseHelper.getWritableDatabase();
        // Returning this allows chaining such as new
        // TablaWeengosPendiente(ctx).abrir().contarRegistros(id); a null result means no database
        // was obtained.
        return db != null ? this : null;
    }

    /**
     * Must follow a successful abrir, since both fields stay null until then and would throw
     * NullPointerException here.
     */
    public void cerrar(){
        dataBaseHelper.close();
        db.close();
    }

    /**
     * Every column is written from datosIxsatra, so a null argument throws before anything is
     * inserted.
     */
    public void insertarWeengosPendiente(DatosIxsatraPendiente datosIxsatra, int idUsuario){

        ContentValues valoresPorInsertar = new ContentValues();
        Log.w("usuario", Integer.toString(idUsuario));
        valoresPorInsertar.put(COLUMNA_ID_USUARIO, idUsuario);
        valoresPorInsertar.put(COLUMNA_NOMBRE_CLIENTE, datosIxsatra.getNombreCliente());
        valoresPorInsertar.put(COLUMNA_TELEFONO_MOVIL, datosIxsatra.getTelefonoMovil());
        valoresPorInsertar.put(COLUMNA_TELEFONO_FIJO, datosIxsatra.getTelefonoFijo());
        valoresPorInsertar.put(COLUMNA_EMAIL_CLIENTE, datosIxsatra.getEmailCliente());
        valoresPorInsertar.put(COLUMNA_ID_CONCESIONARIO, datosIxsatra.getIdConcesionario());
        valoresPorInsertar.put(COLUMNA_ID_MODELO, datosIxsatra.getIdModelo());
        valoresPorInsertar.put(COLUMNA_COMENTARIO, datosIxsatra.getComentario());
        valoresPorInsertar.put(COLUMNA_FECHA, datosIxsatra.getFecha());

        // SQLiteDatabase.insert reports failure by returning -1 rather than throwing, and the
        // returned row id is not read here.
        db.insert(NOMBRE_TABLA, null, valoresPorInsertar);

    }

    /**
     * Returns at most the first row stored for idUsuario, as a DatosIxsatraPendiente typed as
     * Object that callers must cast, or null when the user has no rows.
     */
    public Object obtenerIxsatraPendiente(int idUsuario){
        // Variable
        DatosIxsatraPendiente datosIxsatraPendiente = null;

        // Variables locales
        int idRegistroIxsatraPendiente;
        int idUsuarioIxsatra;
        String nombreCliente;
        String telefonoMovil;
        String telefonoFijo;
        String emailCliente;
        String idConcesionario;
        String idModelo;
        String fecha;
        String comentario;
        String sql = "SELECT * FROM " + NOMBRE_TABLA + " WHERE " +
                COLUMNA_ID_USUARIO + " = " + idUsuario + ";";

        Cursor cursor = db.rawQuery(sql, null);

        // On an empty result moveToFirst leaves the cursor after the last row, so the loop body
        // never runs and null is returned.
        cursor.moveToFirst();
        while (!cursor.isAfterLast()){
            idRegistroIxsatraPendiente = cursor.getInt(0);
            idUsuarioIxsatra = cursor.getInt(1);
            nombreCliente = cursor.getString(2);
            telefonoMovil = cursor.getString(3);
            telefonoFijo = cursor.getString(4);
            emailCliente = cursor.getString(5);
            idConcesionario = cursor.getString(6);
            idModelo = cursor.getString(7);
            fecha = cursor.getString(8);
            comentario = cursor.getString(9);

            // The constructor receives comentario before fecha, although they are read from
            // columns 9 and 8 respectively.
            datosIxsatraPendiente = new DatosIxsatraPendiente(
                    idRegistroIxsatraPendiente,
                    idUsuarioIxsatra,
                    nombreCliente,
                    telefonoMovil,
                    telefonoFijo,
                    emailCliente,
                    idConcesionario,
                    idModelo,
                    comentario,
                    fecha
            );

            cursor.moveToNext();
            // The break ends the loop after one pass, so with three matching rows only the first
            // becomes the result.
            break;
        }
        cursor.close();

        return datosIxsatraPendiente;
    }

    /**
     * Runs the same query as obtenerIxsatraPendiente but collects every matching row, in cursor
     * order, into a list typed as Object; the list is empty, not null, when the user has no rows.
     */
    public Object obtenerWeengosPendiente(int idUsuario){
        // Variable
        List<DatosIxsatraPendiente> listaWeengosPendiente;

        // Variables locales
        int idRegistroIxsatraPendiente;
        int idUsuarioIxsatra;
        String nombreCliente;
        String telefonoMovil;
        String telefonoFijo;
        String emailCliente;
        String idConcesionario;
        String idModelo;
        String fecha;
        String comentario;
        String sql = "SELECT * FROM " + NOMBRE_TABLA + " WHERE " +
                COLUMNA_ID_USUARIO + " = " + idUsuario + ";";

        Cursor cursor = db.rawQuery(sql, null);
        listaWeengosPendiente = new ArrayList<>();

        cursor.moveToFirst();
        while (!cursor.isAfterLast()){
            idRegistroIxsatraPendiente = cursor.getInt(0);
            idUsuarioIxsatra = cursor.getInt(1);
            nombreCliente = cursor.getString(2);
            telefonoMovil = cursor.getString(3);
            telefonoFijo = cursor.getString(4);
            emailCliente = cursor.getString(5);
            idConcesionario = cursor.getString(6);
            idModelo = cursor.getString(7);
            fecha = cursor.getString(8);
            comentario = cursor.getString(9);

            listaWeengosPendiente.add(
                    new DatosIxsatraPendiente(
                        idRegistroIxsatraPendiente,
                        idUsuarioIxsatra,
                        nombreCliente,
                        telefonoMovil,
                        telefonoFijo,
                        emailCliente,
                        idConcesionario,
                        idModelo,
                        comentario,
                        fecha
                )
            );

            // Advancing past the last row makes isAfterLast true, which ends the loop.
            cursor.moveToNext();
        }
        cursor.close();

        return listaWeengosPendiente;
    }

    /**
     * Deletes by the id column, then broadcasts AVISO_IXSATRA_PENDIENTE_ELIMINADO whether or not
     * any row matched, so listeners are notified even for an id that is not stored.
     */
    public void eliminarIxsatraPendiente(int idRegistroIxsatraPendiente){
        db.delete(NOMBRE_TABLA, COLUMNA_ID + "=" + idRegistroIxsatraPendiente, null);
        AppMediador.getInstance().sendBroadcast(AppMediador.AVISO_IXSATRA_PENDIENTE_ELIMINADO, null);
    }

    public void limpiarTablaWeengosPendiente(){
        // A null where clause removes every row for every user, and unlike
        // eliminarIxsatraPendiente no broadcast is sent.
        db.delete(NOMBRE_TABLA, null, null);
    }

    /**
     * Counts matching rows through the cursor's getCount, selecting only the id column; yields 0
     * when the user has no rows.
     */
    public int contarRegistros(int idUsuario){
        // Variable
        int registros;

        // Variable local
        String sql = "SELECT " + COLUMNA_ID + " FROM " + NOMBRE_TABLA + " WHERE " + COLUMNA_ID_USUARIO + " = " + idUsuario +";";

        Cursor cursor = db.rawQuery(sql, null);
        cursor.moveToFirst();
        registros = cursor.getCount();
        cursor.close();

        return registros;
    }

    //________________________________FIN DE LA CLASE________________________________//
}
