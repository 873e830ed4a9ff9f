/*
 * Defines and creates the SQLite database behind the sample store. It holds three tables:
 * measurement samples, a service-control table with a device id and mode, and a name/value
 * userPass table. Every caller shares one helper from getInstance. SQLiteOpenHelper runs onCreate
 * the first time the file is opened and onUpgrade when DATABASE_VERSION is raised. The upgrade
 * drops all three tables and rebuilds them through onCreate, so stored rows do not survive a
 * version bump.
 */
package com.ixsatra.sf.ixsatra_android.coberturaapi.DataBase;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class MySQLiteHelper extends SQLiteOpenHelper {

    /**
     * Column names are public so data-access code can build ContentValues and queries with exactly
     * the names used in the create statements below.
     */
    public static final String SAMPLE_DATA_TABLE = "sampledata";
    public static final String COLUMN_SAMPLE_DATA_ID = "_id";
    public static final String COLUMN_SAMPLE_DATA_SIGNAL_STRENGTH = "signalStrength";
    public static final String COLUMN_SAMPLE_DATA_CARRIER = "carrier";
    public static final String COLUMN_SAMPLE_DATA_NETWORK_TYPE = "networkType";
    public static final String COLUMN_SAMPLE_DATA_SPEED_TEST_RESULT = "speedTestResult";
    public static final String COLUMN_SAMPLE_DATA_MODEL = "model";
    public static final String COLUMN_SAMPLE_DATA_MANUFACTURE = "manufacture";
    public static final String COLUMN_SAMPLE_DATA_BOARD = "board";
    public static final String COLUMN_SAMPLE_DATA_OS = "os";
    public static final String COLUMN_SAMPLE_DATA_OS_RELEASE = "os_release";
    public static final String COLUMN_SAMPLE_DATA_SPEED_SERVER_ID = "speedServerId";
    public static final String COLUMN_SAMPLE_DATA_APP_ID = "appID";
    public static final String COLUMN_SAMPLE_DATA_LONGITUDE = "longitude";
    public static final String COLUMN_SAMPLE_DATA_LATITUDE = "latitude";

    public static final String SERVICE_CONTROL_TABLE = "servicecontrol";
    public static final String COLUMN_SERVICE_CONTROL_ID = "id";
    public static final String COLUMN_SERVICE_CONTROL_MODE = "mode";
    public static final String COLUMN_SERVICE_CONTROL_DEV_ID = "devID";

    /**
     * Raising DATABASE_VERSION above the version stored in an existing file makes SQLiteOpenHelper
     * call onUpgrade on the next open.
     */
    private static final String DATABASE_NAME = "coberturapi.db";
    private static final int DATABASE_VERSION = 1;

    /**
     * AUTOINCREMENT on _id lets inserts leave the id out and read the assigned value back from
     * insert's return value.
     */
    private static final String DATABASE_CREATE_TABLE_SAMPLE_DATA = "create table "
            + SAMPLE_DATA_TABLE + "(" + COLUMN_SAMPLE_DATA_ID
            + " INTEGER PRIMARY KEY AUTOINCREMENT, "
            + COLUMN_SAMPLE_DATA_LATITUDE + " REAL, "
            + COLUMN_SAMPLE_DATA_LONGITUDE + " REAL, "
            + COLUMN_SAMPLE_DATA_SIGNAL_STRENGTH + " REAL, "
            + COLUMN_SAMPLE_DATA_CARRIER + " TEXT, "
            + COLUMN_SAMPLE_DATA_NETWORK_TYPE + " TEXT, "
            + COLUMN_SAMPLE_DATA_SPEED_TEST_RESULT + " INTEGER, "
            + COLUMN_SAMPLE_DATA_MODEL + " TEXT, "
            + COLUMN_SAMPLE_DATA_MANUFACTURE + " TEXT, "
            + COLUMN_SAMPLE_DATA_BOARD + " TEXT, "
            + COLUMN_SAMPLE_DATA_OS + " TEXT, "
            + COLUMN_SAMPLE_DATA_OS_RELEASE + " TEXT, "
            + COLUMN_SAMPLE_DATA_SPEED_SERVER_ID + " INTEGER, "
            + COLUMN_SAMPLE_DATA_APP_ID + " TEXT"
            + ");";
    private static final String DATABASE_CREATE_TABLE_PASSWORD = "create table userPass("
            + "name"
            + " text, " + "value" + " text );";
    private static final String DATABASE_CREATE_TABLE_SERVICE_CONTROL = "create table "
            + SERVICE_CONTROL_TABLE
            + "("
            + COLUMN_SERVICE_CONTROL_ID
            + " integer primary key autoincrement, "
            + COLUMN_SERVICE_CONTROL_DEV_ID
            + " text, "
            + COLUMN_SERVICE_CONTROL_MODE + " text );";

    /**
     * Created lazily, then shared, so every caller of getInstance works through the same helper
     * and the same underlying database.
     */
    private static MySQLiteHelper mInstance = null;

    public static MySQLiteHelper getInstance(Context activityContext) {
        if (mInstance == null) {
            // Storing the application context rather than the caller's keeps this long-lived
            // singleton from holding an activity alive.
            mInstance = new MySQLiteHelper(activityContext.getApplicationContext());
        }

        return mInstance;
    }

    private MySQLiteHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase database) {
        database.execSQL(DATABASE_CREATE_TABLE_SAMPLE_DATA);
        database.execSQL(DATABASE_CREATE_TABLE_SERVICE_CONTROL);
        // userPass must exist before initPassword inserts into it, so it is created first.
        database.execSQL(DATABASE_CREATE_TABLE_PASSWORD);
        initPassword(database);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.v(MySQLiteHelper.class.getName(),
                "Upgrading database from version " + oldVersion + " to "
                        + newVersion + ", which will destroy all old data");
        // No table references another, so the drop order does not matter; IF EXISTS keeps the
        // upgrade from failing when a table is missing.
        db.execSQL("DROP TABLE IF EXISTS " + SAMPLE_DATA_TABLE);
        db.execSQL("DROP TABLE IF EXISTS " + SERVICE_CONTROL_TABLE);
        db.execSQL("DROP TABLE IF EXISTS userPass");
        onCreate(db);
    }

    /**
     * Inserts one row named "password" into userPass. It takes the database as a parameter so that
     * onCreate can call it while the database is still being created.
     */
    public static void initPassword(SQLiteDatabase db) {
        ContentValues newEntry = new ContentValues();
        newEntry.put("name", "password");
        newEntry.put("value", "");
        db.insert("userPass", null, newEntry);
    }

}
