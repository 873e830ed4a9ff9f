/*
 * Data-access layer for stored samples, working over the shared MySQLiteHelper database. A caller
 * constructs it and calls open to obtain the writable database. It then inserts with
 * createSampleData or createASampleDataFromResults, reads with getAllSamples or getAllData, and
 * removes with deleteSampleData; rows are turned back into SampleData through cursorToSample.
 * Alongside the table it keeps a "nosodb" count in the "library_references" shared preferences.
 * The count rises in createASampleDataFromResults and falls in deleteSampleData when a row is
 * actually removed.
 */
package com.ixsatra.sf.ixsatra_android.coberturaapi.DataBase;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;

public class SampleDataSource {

	/**
	 * Null until open is called; every insert and query method dereferences it.
	 */
	private SQLiteDatabase database;
	private MySQLiteHelper myDBHelper;
	/**
	 * Element 0 is the table name, not a column; only that element is read, as the table argument
	 * in deleteSampleData.
	 */
	private String[] dbColumns = { MySQLiteHelper.SAMPLE_DATA_TABLE,
			MySQLiteHelper.COLUMN_SAMPLE_DATA_ID,
			MySQLiteHelper.COLUMN_SAMPLE_DATA_LONGITUDE,
			MySQLiteHelper.COLUMN_SAMPLE_DATA_LATITUDE,
			MySQLiteHelper.COLUMN_SAMPLE_DATA_SIGNAL_STRENGTH,
			MySQLiteHelper.COLUMN_SAMPLE_DATA_CARRIER,
			MySQLiteHelper.COLUMN_SAMPLE_DATA_NETWORK_TYPE,
			MySQLiteHelper.COLUMN_SAMPLE_DATA_SPEED_TEST_RESULT,
			MySQLiteHelper.COLUMN_SAMPLE_DATA_MODEL,
			MySQLiteHelper.COLUMN_SAMPLE_DATA_MANUFACTURE,
			MySQLiteHelper.COLUMN_SAMPLE_DATA_BOARD,
			MySQLiteHelper.COLUMN_SAMPLE_DATA_OS,
			MySQLiteHelper.COLUMN_SAMPLE_DATA_OS_RELEASE,
			MySQLiteHelper.COLUMN_SAMPLE_DATA_SPEED_SERVER_ID,
			MySQLiteHelper.COLUMN_SAMPLE_DATA_APP_ID };
	/**
	 * The order here fixes the cursor indexes used in cursorToSample and the key indexes used in
	 * createSampleData; any reordering must be mirrored in both.
	 */
	private String[] realdbColumns = { MySQLiteHelper.COLUMN_SAMPLE_DATA_ID,
			MySQLiteHelper.COLUMN_SAMPLE_DATA_LONGITUDE,
			MySQLiteHelper.COLUMN_SAMPLE_DATA_LATITUDE,
			MySQLiteHelper.COLUMN_SAMPLE_DATA_SIGNAL_STRENGTH,
			MySQLiteHelper.COLUMN_SAMPLE_DATA_CARRIER,
			MySQLiteHelper.COLUMN_SAMPLE_DATA_NETWORK_TYPE,
			MySQLiteHelper.COLUMN_SAMPLE_DATA_SPEED_TEST_RESULT,
			MySQLiteHelper.COLUMN_SAMPLE_DATA_MODEL,
			MySQLiteHelper.COLUMN_SAMPLE_DATA_MANUFACTURE,
			MySQLiteHelper.COLUMN_SAMPLE_DATA_BOARD,
			MySQLiteHelper.COLUMN_SAMPLE_DATA_OS,
			MySQLiteHelper.COLUMN_SAMPLE_DATA_OS_RELEASE,
			MySQLiteHelper.COLUMN_SAMPLE_DATA_SPEED_SERVER_ID,
			MySQLiteHelper.COLUMN_SAMPLE_DATA_APP_ID };
	
	private Context dbContext;

	public SampleDataSource(Context context) {
		dbContext=context;
		myDBHelper = MySQLiteHelper.getInstance(context);
	}

	public void open() throws SQLException {
		// On first use, getWritableDatabase creates or upgrades the file through MySQLiteHelper's
		// onCreate and onUpgrade.
		database = myDBHelper.getWritableDatabase();
	}

	public void close() {
		// The helper is the singleton shared through getInstance, so this closes the database it
		// holds rather than one private to this object.
		myDBHelper.close();
	}

	public void createASampleDataFromResults(Location myLocation,
			HashMap<String, String> devInf, long result, int speedServerID) {
		// Coordinates arrive as doubles and are narrowed to float. signalStrength arrives as a
		// string and is parsed, so a missing or non-numeric value throws before anything is
		// inserted. result is narrowed to int, keeping only its low 32 bits.
		SampleData newSample = createSampleData(
				(float) myLocation.getLongitude(),
				(float) myLocation.getLatitude(),
				Float.valueOf(devInf.get("signalStrength")),
				devInf.get("carrier"), devInf.get("networkType"), (int) result,
				devInf.get("model"), devInf.get("manufacture"),
				devInf.get("board"), devInf.get("os"),
				devInf.get("os_release"), speedServerID, devInf.get("appID"));

		Log.e("SampleData","inserted: "+ newSample.toString());
		// The counter is raised only on this path; calling createSampleData directly inserts a row
		// without counting it.
		incrementCounter();
		
	}

	private void incrementCounter(){
		// Reads the current "nosodb" value (0 when absent), adds one and commits synchronously;
		// for example, 4 becomes 5.
		dbContext.getSharedPreferences("library_references",
				Context.MODE_PRIVATE)
				.edit()
				.putInt("nosodb", dbContext.getSharedPreferences("library_references",
						Context.MODE_PRIVATE).getInt("nosodb", 0)+1).commit();
	}

	private void decrementCounter(){
		// The same read-modify-commit as incrementCounter, with minus one; for example, 5 becomes
		// 4.
		dbContext.getSharedPreferences("library_references",
				Context.MODE_PRIVATE)
				.edit()
				.putInt("nosodb", dbContext.getSharedPreferences("library_references",
						Context.MODE_PRIVATE).getInt("nosodb", 0)-1).commit();
	}
	
	public SampleData createSampleData(float longitude, float latitude,
			float signalStrength, String carrier, String networkType,
			int speedTestResult, String model, String manufacture,
			String board, String os, String os_release, int speedServerId,
			String appId) {
		// Index 0 (_id) is skipped so that SQLite assigns the id through AUTOINCREMENT.
		ContentValues values = new ContentValues();
		values.put(realdbColumns[1], longitude);
		values.put(realdbColumns[2], latitude);
		values.put(realdbColumns[3], signalStrength);
		values.put(realdbColumns[4], carrier);
		values.put(realdbColumns[5], networkType);
		values.put(realdbColumns[6], speedTestResult);
		values.put(realdbColumns[7], model);
		values.put(realdbColumns[8], manufacture);
		values.put(realdbColumns[9], board);
		values.put(realdbColumns[10], os);
		values.put(realdbColumns[11], os_release);
		values.put(realdbColumns[12], speedServerId);
		values.put(realdbColumns[13], appId);

		// insert returns the new row id, which the query below uses to read the stored row back.
		long insertId = database.insert(MySQLiteHelper.SAMPLE_DATA_TABLE, null,
				values);
		Cursor cursor = database.query(MySQLiteHelper.SAMPLE_DATA_TABLE,
				realdbColumns,
				MySQLiteHelper.COLUMN_SAMPLE_DATA_ID + " = " + insertId, null,
				null, null, null);
		// The returned SampleData reflects the stored row, including its assigned id, and takes
		// its devID from shared preferences.
		cursor.moveToFirst();
		SampleData newSample = cursorToSample(cursor);
		cursor.close();
		return newSample;

	}

	public void deleteSampleData(SampleData sampleToDel) {
		Log.e("delete","SelfCard deleted with id: "+ sampleToDel.getId());
		// The id is cast to int for the where clause, so it matches exactly only while the id
		// stays within int range.
		int rowchanges = database.delete(dbColumns[0],
				MySQLiteHelper.COLUMN_SAMPLE_DATA_ID + "="
						+ Integer.toString((int)sampleToDel.getId()), null);
		Log.e("delete","row changes: "+ rowchanges);
		// Decrementing only when a row was removed stops a repeated delete of the same sample from
		// lowering the count twice.
		if(rowchanges!=0)
			decrementCounter();
	}

	/**
	 * Expects the cursor to sit on a row with the realdbColumns layout; indexes 0 to 13 line up
	 * with that array.
	 */
	private SampleData cursorToSample(Cursor cursor) {
		// Building through the context reads the device id from shared preferences, since the
		// table stores none.
		SampleData sampleData = new SampleData(dbContext);
		sampleData.setId(cursor.getLong(0));
		sampleData.setLongitude(cursor.getFloat(1));
		sampleData.setLatitude(cursor.getFloat(2));
		sampleData.setSignalStrength(cursor.getFloat(3));
		sampleData.setCarrier(cursor.getString(4));
		sampleData.setNetworkType(cursor.getString(5));
		sampleData.setSpeedTestResult(cursor.getInt(6));
		sampleData.setModel(cursor.getString(7));
		sampleData.setManufacture(cursor.getString(8));
		sampleData.setBoard(cursor.getString(9));
		sampleData.setOs(cursor.getString(10));
		sampleData.setOs_release(cursor.getString(11));
		sampleData.setSpeedServerId(cursor.getInt(12));
		sampleData.setAppId(cursor.getString(13));

		return sampleData;
	}

	public ArrayList<SampleData> getAllSamples() {
		ArrayList<SampleData> res = new ArrayList<SampleData>();
		Cursor cursor = database.query(MySQLiteHelper.SAMPLE_DATA_TABLE,
				realdbColumns, null, null, null, null, null);
		// On an empty table moveToFirst finds no row and isAfterLast is true at once, so the loop
		// is skipped and an empty list is returned.
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			SampleData sampleData = cursorToSample(cursor);
			res.add(sampleData);
			cursor.moveToNext();
		}

		cursor.close();
		return res;
	}
	
	/**
	 * Returns one toString line per stored sample, each ending in a newline, or an empty string
	 * when the table is empty.
	 */
	public String getAllData(){
		String res ="";
		Cursor cursor = database.query(MySQLiteHelper.SAMPLE_DATA_TABLE,
				realdbColumns, null, null, null, null, null);
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			SampleData sampleData = cursorToSample(cursor);
			res+=sampleData.toString()+"\n";
			cursor.moveToNext();
		}

		cursor.close();
		return res;
	}
}
