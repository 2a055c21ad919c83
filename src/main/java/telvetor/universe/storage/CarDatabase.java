/*
 * Builds the local SQLite store: the constructor makes six tables through the helper and loads the
 * single user row as a UserRecord tagged with the device id. resetDatabase closes that record,
 * drops every table listed in sqlite_master and runs the same creation again, so getUser returns a
 * new record afterwards. Transactions are plain SQL statements sent through the same helper.
 */
package telvetor.universe.storage;

import android.content.Context;
import android.database.Cursor;

import telvetor.universe.utils.DatabaseHelper;

public final class CarDatabase {	
	private Context context;
	private DatabaseHelper db;
	private UserRecord userTable;
	public String deviceId;		

	public CarDatabase(Context context, final String deviceId) {
		this.deviceId = deviceId;
		this.context = context;
		db = new DatabaseHelper(this.context);
		createTables();
	}

	private void createTables() {
		db.createTable("universe_user", UserRecord.COLUMNS, false);		
		db.createTable("universe_cars", CarRecord.COLUMNS, false);
		db.createTable("universe_events", EventRecord.COLUMNS, false);
		db.createTable("universe_top_events", TripRecord.COLUMNS, false);
		db.createTable("universe_car_settings", CarSettings.COLUMNS, false);
		db.createTable("universe_car_counters", CarCounters.COLUMNS, false);
		// UserRecord reads the user row in its constructor, so the tables must exist first;
		// accountId is set only afterwards.
		userTable = new UserRecord(db);
		userTable.accountId = deviceId;
	}

	public UserRecord getUser() {
		return userTable;
	}

	public void resetDatabase() {		
		db.closed = false;
		try {
			if (null != userTable) 
				userTable.close();			
		} catch (Exception e) { }
		// Stays null until createTables below builds a new record.
		userTable = null;

		// drop every table, then build the schema again
		final Cursor c = db.query("select 'drop table ' || name || ';' from sqlite_master where type = 'table';", null);
		if (c != null)
		{
			if (c.moveToFirst())			
			    for (int i = 0; i < c.getCount(); i++) {
			    	final String query = c.getString(0);
			    	db.execute(query);
			    	c.moveToNext();			    			    
			    }
		    c.close();
		}
		
		// The tables are empty now, so the new UserRecord inserts an all-NULL user row.
		createTables();
	}

	public void blockAccess() {
		db.closed = true;
	}

	public void close() {
		db.close();
	}

	/**
	 * BEGIN and COMMIT or ROLLBACK are issued as raw SQL and must be paired by the caller.
	 */
	public void beginTransaction() {
		db.execute("BEGIN");
	}

	public void commitTransaction() {
		db.execute("COMMIT");
	}

	public void rollbackTransaction() {
		db.execute("ROLLBACK");
	}
}
