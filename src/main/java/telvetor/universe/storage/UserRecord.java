/*
 * Holds the single universe_user row as strings plus a cache of CarRecord objects keyed by serial
 * (CarRecord column 4). Construction reads the first row or, when there is none or the query
 * throws, inserts an all-NULL row and leaves every value null. addCar stores a car only when its
 * serial is in neither the cache nor the table and then raises count_car; getCurrentCar finds
 * current_car in the cache or builds and caches a record. queryCars sizes its result from
 * count_car, and close saves the current car before closing the helper.
 */
package telvetor.universe.storage;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.Iterator;

import telvetor.universe.utils.DatabaseHelper;

public final class UserRecord {
	public static final String[][] COLUMNS = {
		{"pin", "TEXT"},
		{"ssid", "TEXT"},
		{"count_car", "TEXT"},
		{"current_car", "TEXT"},
		{"is_demo", "TEXT"},		
	};	
	
	private DatabaseHelper db;
	public String accountId;
	private String[] values;
	private ArrayList cars;	

	public UserRecord(DatabaseHelper db) {
		this.db = db;
		loadUser();
	}   

	private void loadUser() {		
		Cursor c = null;
		values  = new String[COLUMNS.length];		
		try {
			// A failed query leaves c null, which leads to the insert branch below.
			c = db.query("SELECT * FROM universe_user", null);
		} catch (Exception e) {
			e.printStackTrace();			
		}
		if (c != null && c.moveToFirst()) {
			// Copied by position; the table must not have more columns than COLUMNS.
			for (int i = 0; i < c.getColumnCount(); i++)
				values[i] = c.getString(i);
		} else {
			String sql;
			sql = "INSERT INTO universe_user VALUES (";
			for (int i = 0; i < COLUMNS.length; i++) {
				sql += "NULL";
				if (i < (COLUMNS.length - 1))
					sql += ", ";
			}
			sql += ")";
			db.execute(sql);
		}
		if (c != null)
			c.close();
	}

	public String getValue(final int i) {
		return values[i];
	}

	public CarRecord getCurrentCar() {
		CarRecord rec = null;
		// current_car holds a car serial matched against CarRecord column 4. A match from the cache
		// is reused; otherwise a new CarRecord is built and cached.
		if (values[3] != null) {
			final String serial = values[3];
			boolean hasCar = false;
			if (null != cars) {
				// The loop stops on a match, so rec is left holding the matching car.
				for (final Iterator i = cars.iterator(); i.hasNext() && !hasCar;) {  
					rec = (CarRecord) i.next();
					if (rec.getValue(4).compareTo(serial) == 0) 
						hasCar = true;
				}
			} else {
				cars = new ArrayList(10);				
			}
			if (!hasCar) {								
				com.google.android.gms.c.b.a("new Car create " + cars.size());
				rec = new CarRecord(db, serial);				
				cars.add(rec);
			}
		}		
		return rec;
	}

	public void setValue(final int i, final String v) {
		// The UPDATE has no WHERE clause, so it writes every row of universe_user, which holds the
		// single user row.
		values[i] = v;
		final String sql = "UPDATE universe_user" +
				" SET " + COLUMNS[i][0] + 
				"=" + ((values[i] == null) ? "NULL" : "'" + values[i].replace("'", "''") + "'");				
		db.execute(sql);
	}

	public void addCar(final String[] atts) {
		// atts[4] is the car serial. It is checked against the cache, then the table, and only a
		// new car raises count_car.
		final String serial = atts[4];
		boolean hasCar = false;
		if (cars != null) {
			for (final Iterator i = cars.iterator(); i.hasNext() && !hasCar;) {  
				final CarRecord rec = (CarRecord)i.next();
				if (rec.getValue(4).compareTo(serial) == 0)
					hasCar = true;
			}
		}
		if (!hasCar) {
			final Cursor cur = db.query("SELECT * FROM universe_cars" +  
					" WHERE " + CarRecord.COLUMNS[4][0] + 
					"='" + (serial == null ? null : serial.replace("'", "''")) + "'", null);
			// A serial already in the table but not cached is neither cached nor counted again.
			if (cur.moveToFirst()) {
				hasCar = true;
			}
			cur.close();
		}
		if (!hasCar) {
			final CarRecord rec = new CarRecord(db, atts);			
			if (cars == null)
				cars = new ArrayList(10);
			cars.add(rec);		
			int count = 0;			
			// A null count is read as 0, so null becomes "1" and "2" becomes "3".
			if (values[2] != null) {
				count = Integer.parseInt(values[2]);
			}
			count++;			
			setValue(2, String.valueOf(count));
		}
	}		

	public String[][] queryCars(final int[] cols) {
		com.google.android.gms.c.b.a(" " + values[2]);
		// count_car fixes the row count, so it must equal the number of rows in universe_cars for
		// every row to fit.
		String[][] out = new String[Integer.parseInt(values[2])][cols.length];		
		String sql = "SELECT ";
		for (int i = 0; i < cols.length; i++) {			
			// cols are indexes into CarRecord.COLUMNS, and the output columns follow their order.
			sql += CarRecord.COLUMNS[cols[i]][0];
			if (i < (cols.length - 1))
				sql += ", ";
		}
		sql += " FROM universe_cars";
		com.google.android.gms.c.b.a("select " + sql);
		final Cursor c = db.query(sql, null);
		if (c != null) {
			if (c.moveToFirst()) {				
				int i = 0;				
				do {				
					com.google.android.gms.c.b.a("fields " + i);
					for (int j = 0; j < c.getColumnCount(); j++)
						out[i][j] = c.getString(j);	
					i++;
				} while (c.moveToNext());
			}
			c.close();
		}
		return out;
	}	

	public void close() {
		// getCurrentCar may build and cache a record first; errors from saveRow are ignored and
		// the helper is closed either way.
		CarRecord rec = getCurrentCar();
		if (rec != null) 
			try { 
				rec.saveRow();			
			} catch (Exception e) {}
		
		com.google.android.gms.c.b.a("swap");
		db.close();
	}	
}
