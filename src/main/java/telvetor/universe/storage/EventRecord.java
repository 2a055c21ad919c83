/*
 * Wraps one universe_events row as strings in COLUMNS order; setAddress writes the address to the
 * table, matching on event_id, and then mirrors it in the array.
 */
package telvetor.universe.storage;

import telvetor.universe.utils.DatabaseHelper;

public final class EventRecord {
	/**
	 * Order is positional: getValue indexes and TripRecord's INSERT without column names both
	 * depend on it.
	 */
	public static final String[][] COLUMNS = {
		{"event_id", "TEXT"},
		{"car_id", "INTEGER"},
		{"top_event_id", "INTEGER"},
		{"data", "INTEGER(8)"},
		{"type", "INTEGER"},
		{"desc", "TEXT"},
		{"latitude", "INTEGER"},
		{"longitude", "INTEGER"},
		{"address", "TEXT"},
	};		

	private DatabaseHelper db;
	private String[] values;
	
	public EventRecord(DatabaseHelper db, String[] values) {
		this.db = db;
		this.values = values;
	}

	public String getValue(final int i) {
		return values[i];
	}

	public void setAddress(final int car_id, final String address) {
		// Single quotes are doubled so the text stays inside the SQL string literal.
		String sql = "UPDATE " +
				"universe_events" +
				" SET " + COLUMNS[8][0] + "=" + 
				((address == null) ? "NULL" : "'" + address.replace("'", "''") + "'") +				
				" WHERE " + COLUMNS[0][0] + "='" + String.valueOf(values[0]).replace("'", "''") + "'";
		db.execute(sql);
		values[8] = address;
	}

	public String[] getValues() { return values; }
}
