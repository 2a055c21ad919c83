/*
 * Wraps one universe_top_events row, a trip, as strings in COLUMNS order, together with its track
 * points in a per-trip table named from the row id and its events in universe_events linked by
 * top_event_id. Writers build SQL text with quotes doubled, run it through the helper and mirror
 * the change in the values array. Track points become speed-coloured segments on the first
 * getSegments or getColors call and are cached; start and end points are parsed from "lat;lon"
 * text and cached. insertEvent adds an event only when its id is new and ORs the event type into
 * the msg and read columns.
 */
package telvetor.universe.storage;

import android.database.Cursor;

import com.google.android.maps.GeoPoint;

import java.util.ArrayList;

import telvetor.universe.utils.DatabaseHelper;

public final class TripRecord {
	public static final String[][] COLUMNS = {
		{"id","INTEGER PRIMARY KEY"},
		{"server_id","INTEGER"},
		{"car_id","INTEGER"},
		{"type","INTEGER"},			
		{"address_b","TEXT"},
		{"address_e","TEXT"},
		{"data_b","TEXT"},
		{"data_e","TEXT"},
		{"msg","INTEGER"},
		{"read","INTEGER"},
		{"start_point", "TEXT"},
		{"end_point", "TEXT"},
		{"statistics", "TEXT"},
	};
	public static final int COLUMN_COUNT = COLUMNS.length;

	/**
	 * Column order of the track table: loadSegments reads by position 0 to 2 and insertTrackPoint
	 * writes in the same order.
	 */
	public static final String[][] TRACK_COLUMNS	 = {
		{"latitude","INTEGER"},
		{"longitude","INTEGER"},
		{"speed","INTEGER"},
	};	
	/**
	 * Built on the first getter call and reused afterwards.
	 */
	private GeoPoint startPoint, endPoint;
	
	/**
	 * Each segment is a list of GeoPoints; colors holds one entry per segment at the same index.
	 */
	private ArrayList segments;
	private ArrayList colors;	

	private DatabaseHelper db;
	private String[] values;
	
	public TripRecord(DatabaseHelper db, String[] values) {
		this.db = db;
		this.values = values;
	}

	private static String escape(final String v) {
		// String.valueOf turns null into the text "null"; doubling quotes keeps the value inside
		// the literal.
		return String.valueOf(v).replace("'", "''");
	}

	private String trackTable() {
		// Quoted as an identifier with inner double quotes doubled, e.g. id 7 gives
		// "universe_track_points_7".
		return "\"universe_track_points_" + String.valueOf(values[0]).replace("\"", "\"\"") + "\"";
	}

	// splits the track into segments, each drawn in one colour chosen by speed
	private void loadSegments() {		
		final Cursor c = db.query("SELECT * FROM " + trackTable(), null);
		if (c != null) {
			// With no rows, segments stays null, so each later getSegments call queries again and
			// returns null.
			if (c.moveToFirst()) {
				colors = new ArrayList();
				segments = new ArrayList();
				do {
					final int lat = c.getInt(0);
					final int lon = c.getInt(1);
					final int speed = c.getInt(2);
					final int color;
					// Bands: below 10, 10 to 24, 25 to 89, and 90 or more.
					if (speed < 10) 
						color = 0xE22412;
					else if (speed < 25) 
						color = 0xFAE500;
					else if (speed < 90) 
						color = 0x4DAE03;
					else 
						color = 0x0095A2;
					final GeoPoint point = new GeoPoint(lat, lon);

					final int last = segments.size() - 1;
					if (last >= 0) {
						// A colour change starts a new segment that begins with the previous
						// segment's last point, so drawn lines join; speeds 5, 8, 30 give red [p1,
						// p2] and green [p2, p3].
						if (((Integer)colors.get(last)).intValue() != color) {
							final ArrayList cur = new ArrayList();
							colors.add(color);
							cur.add(((ArrayList)segments.get(last)).get(((ArrayList)segments.get(last)).size()-1));								
							cur.add(point);
							segments.add(cur);
						} else {
							((ArrayList)segments.get(last)).add(point);
						}
					} else {
						colors.add(color);
						final ArrayList cur = new ArrayList();
						cur.add(point);
						segments.add(cur);							
					}
				} while (c.moveToNext());
			}
			c.close();
		}
	}

	public String getValue(final int i) {
		return values[i];
	}

	public EventRecord findEvent(final String id) {
		final String eventID = EventRecord.COLUMNS[0][0];
		final String topID = EventRecord.COLUMNS[2][0];
		final String stopID = values[0];
		EventRecord record = null;
		// Matches both the event id and this trip's id, returning the first match or null.
		final Cursor c = db.query("SELECT * FROM " +
			"universe_events" + " WHERE " + 
			eventID + "='" + (id == null ? null : id.replace("'", "''")) + "' AND " + topID + "='" + 
			escape(stopID) + "'", null);
		if (c != null) {
			if (c.moveToFirst()) {								
				// Cursor columns are copied by position, so the table must not have more columns
				// than EventRecord.COLUMNS.
				final String[] bar = new String[EventRecord.COLUMNS.length];
				for (int i = 0; i < c.getColumnCount(); i++) 
					bar[i] = c.getString(i);				
				record = new EventRecord(db, bar);
			}
			c.close();
		}
		return record;
	}	
	
	public void insertTrackPoint(final int lat, final int lon, final int speed) {
		final String sql = "INSERT INTO " + trackTable() + " VALUES ( " +						
				"'" + lat + "', " +
				"'" + lon + "', " +
				"'" + speed  + "'" +
				")";
		db.execute(sql);
	}

	public void setColumn(final int index, final String value) {
		// index picks both the column name and the array slot to update.
		String sql = "UPDATE " +
				"universe_top_events" +
				" SET " + COLUMNS[index][0] + "="				
				+ ((value == null) ? "NULL" : "'" + value.replace("'", "''") + "'") +
				" WHERE " + COLUMNS[0][0] + "='" + escape(values[0]) + "'";
		db.execute(sql);
		values[index] = value;
	}

	/**
	 * atts is in EventRecord column order and is changed in place: slot 2 is set to this trip's
	 * id.
	 */
	public void insertEvent(final String[] atts) {
		final String event_id = atts[0];		
		final String key = EventRecord.COLUMNS[0][0];

		boolean hasEvent = false;
		Cursor c = db.query("SELECT * FROM " + "universe_events" + " WHERE " + key + "='"
				+ (event_id == null ? null : event_id.replace("'", "''")) + "'", null);
		if (c != null) {
			if (c.moveToFirst())
				hasEvent = true;
			c.close();
		}

		if (!hasEvent) {
			atts[2] = values[0];

			final StringBuilder sql = new StringBuilder();
			sql.append("INSERT INTO ");
			sql.append("universe_events");
			sql.append(" VALUES ( ");
			for (int i = 0; i < atts.length; i++) {
				sql.append(((atts[i] == null) ? "NULL" : "'" + atts[i].replace("'", "''") + "'"));
				if (i < (atts.length - 1))
					sql.append(", ");
			}
			sql.append(")");
			db.execute(sql.toString());

			// A non-zero type is ORed into msg and read, e.g. msg 1 and type 4 store 5; values[8]
			// and values[9] must hold integers or parsing throws.
			final int event_type = Integer.valueOf(atts[4]);
			if (event_type != 0) {
				final int msg = Integer.valueOf(values[8]);
				final int read = Integer.valueOf(values[9]);			
				setColumn(8, String.valueOf(event_type | msg));
				setColumn(9, String.valueOf(event_type | read));
			}
		}
	}

	public String[] getValues() {
		return values;
	}

	/**
	 * Returns null, not an empty list, when the trip has no events.
	 */
	public ArrayList findEvents() {
		final String id = values[0];
		final String key = EventRecord.COLUMNS[2][0];
		ArrayList arr = null;

		final Cursor c = db.query("SELECT * FROM " +
				"universe_events" + " WHERE " + 
				key + "='" + escape(id) + "'", null);
		if (c != null) {
			if (c.moveToFirst()) {
				arr = new ArrayList(c.getCount());
				do {
					final String[] bar = new String[EventRecord.COLUMNS.length];
					for (int i = 0; i < c.getColumnCount(); i++) 
						bar[i] = c.getString(i);				
					arr.add(new EventRecord(db, bar));
				} while (c.moveToNext());
			}
			c.close();
		}
		return arr;		
	}

	public void updateValues(final String[] atts) {
		// The new array replaces the old one; atts[0] is the key for WHERE and atts may not be
		// longer than COLUMNS.
		values = atts;
		final StringBuilder sql = new StringBuilder();
		sql.append("UPDATE ");
		sql.append("universe_top_events");
		sql.append(" SET ");
		for (int i = 1; i < values.length; i++) {
			sql.append(COLUMNS[i][0]);
			sql.append("=");
			sql.append((values[i] == null) ? "NULL" : "'" + values[i].replace("'", "''") + "'");
			if (i < (values.length - 1))
				sql.append(", ");
		}			
		sql.append(" WHERE ");
		sql.append(COLUMNS[0][0]);
		sql.append("='");
		sql.append(escape(values[0]));
		sql.append("'");
		db.execute(sql.toString());
	}

	public void deleteTrackPoints() {
		db.execute("DELETE FROM " + trackTable());
	}

	public ArrayList getSegments() {
		if (null == segments)
			loadSegments();
		return segments;
	}

	public GeoPoint getEndPoint() {
		// A null end column gives a null point.
		if (values[11] == null) return null;
		if (endPoint == null) {
			String[] cd = values[11].split(";");
			endPoint = new GeoPoint(Integer.valueOf(cd[0]), Integer.valueOf(cd[1]));
		}
		return endPoint;
	}

	public GeoPoint getStartPoint() {
		if (startPoint == null) {
			// values[10] must hold "lat;lon" text.
			String[] cd = values[10].split(";");
			startPoint = new GeoPoint(Integer.valueOf(cd[0]), Integer.valueOf(cd[1]));
		}
		return startPoint;
	}

	public ArrayList getColors() {
		if (null == segments)
			loadSegments();
		return colors;
	}
	
	public String[] getStatistics() {
		// The statistics column is ';'-separated text.
		return values[12].split(";");
	}
}
