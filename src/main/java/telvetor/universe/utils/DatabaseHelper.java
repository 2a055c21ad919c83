/*
 * Wraps one SQLite database named db_telvetor_universe at version 1 and runs raw queries, SQL
 * commands, inserts, updates and table creation on it. The writable handle is opened on first use
 * and cached. Every operation is skipped while closed is true, and query then returns null. The
 * schema hooks are empty, so tables come only from createTable.
 */
package telvetor.universe.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public final class DatabaseHelper extends SQLiteOpenHelper {
	
	/**
	 * Callers set this to block access. close does not set it, so a later call after close simply
	 * reopens the database.
	 */
	public boolean closed = false;
	private SQLiteDatabase database = null;
	
	public DatabaseHelper(Context databaseContext) {
		super(databaseContext, "db_telvetor_universe", null, 1);
	}
	
	@Override
	public final void onCreate(SQLiteDatabase db) {}
	
	@Override
	public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {}
	
	/** Opens the writable database on first use */
	private SQLiteDatabase getDatabase() {
		if (database == null) {
			database = getWritableDatabase();
		}
		return database;
	}
	
	public final Cursor query(String query, String[] selectionArgs) {
		Cursor cursor = null;
		if (!closed) {
			if (database == null) getDatabase();
			cursor = database.rawQuery(query, selectionArgs);
		}
		return cursor;
	}
	
	public final void execute(String command) {
		if (!closed) {
			if (database == null) getDatabase();
			database.execSQL(command);
		}
	}
	
	public final void insertRow(String what, ContentValues dbValues) {
		if (!closed) {
			if (database == null) getDatabase();
			database.insert(what, null, dbValues);
		}
	}
	
	public final void updateRows(String what, ContentValues dbValues, String whereClause) {
		if (!closed) {
			if (database == null) getDatabase();
			// Null whereArgs means whereClause must carry its values inline. A null whereClause
			// updates every row.
			database.update(what, dbValues, whereClause, null);
		}
	}
	
	public final void createTable(String tableName, String[][] fields, boolean dropExisting) {
		if (!closed) {
			if (database == null) getDatabase();
			
			String createStatement = "CREATE TABLE IF NOT EXISTS " + tableName + "(";
			// Example: table cars with fields {{"id","INTEGER"},{"name","TEXT"}} yields CREATE
			// TABLE IF NOT EXISTS cars(id INTEGER, name TEXT).
			for (int i = 0; i < fields.length; i++) {
				createStatement += (fields[i][0] + " " + fields[i][1]);
				if (i < fields.length-1) {
					createStatement += ", ";
				}
			}
			createStatement += ")";
			// The drop runs before the create so the table is rebuilt with the given fields.
			// Without it, IF NOT EXISTS leaves an existing table unchanged.
			if (dropExisting) database.execSQL("DROP TABLE IF EXISTS " + tableName);
			database.execSQL(createStatement);
		}
	}
	
	@Override
	public final void close() {
		if (database != null) {
			database.close();
			// Clearing the cache makes the next operation open a fresh handle through getDatabase.
			database = null;
		}
		super.close();
	}
}
