/*
 * Holds one row of universe_cars as a String array in COLUMNS order and writes it back by
 * position. One constructor loads the row with a given car_server_id; the other inserts a new row
 * from given values. The key at index 4 ties the car to its other data: CarSettings and
 * CarCounters are built lazily with it, and this car's top events are read from
 * universe_top_events and cached as TripRecord objects. Edits made through setValue or setInfo
 * stay in memory until saveRow updates the whole row.
 */
package telvetor.universe.storage;

import android.database.Cursor;

import java.util.ArrayList;

import telvetor.universe.utils.DatabaseHelper;

public final class CarRecord {

    /**
     * Order must match the universe_cars column order, since rows are inserted and read by
     * position. Index 4 is the key used in every WHERE clause. Index 6 holds the info.
     */
    public static final String[][] COLUMNS = {
            {"mark", "TEXT"}, {"phone", "TEXT"}, {"nomer", "TEXT"}, {"current_track", "TEXT"}, {"car_server_id", "TEXT"},
            {"mode",
                    "INTEGER"},
            {"info", "TEXT"},};

    private DatabaseHelper database;
    /**
     * The row in COLUMNS order; null stands for SQL NULL both when read and when written.
     */
    private String[] values;
    /**
     * Once set, this cache rather than values[6] is what saveRow stores.
     */
    private String[] info;


    /**
     * Null until getEvents finds at least one event for this car.
     */
    private ArrayList topEvents;
    private CarSettings settings;
    private CarCounters counters;
    private StatsSnapshot ledger;

    public int course;
    public int longitudeE6;
    public int latitudeE6;

    /**
     * If no row has this key, every value stays null.
     */
    public CarRecord(final DatabaseHelper database, final String carId) {
        this.database = database;
        ledger = new StatsSnapshot();
        loadRow(carId);
    }

    /**
     * The given array becomes this record's row without a copy, so later changes by the caller
     * show through.
     */
    public CarRecord(final DatabaseHelper database, final String[] values) {
        this.database = database;
        this.values = values;
        ledger = new StatsSnapshot();

        String sql = "INSERT INTO universe_cars VALUES (";
        for (int i = 0; i < this.values.length; i++) {
            // Inner quotes are doubled and null becomes NULL: {"a'b", null} gives VALUES ('a''b',
            // NULL).
            sql += (this.values[i] == null ? "NULL" : ("'" + this.values[i].replace("'", "''") + "'"));
            if (i < this.values.length - 1) {
                sql += ", ";
            }
        }
        sql += ")";
        this.database.execute(sql);
    }

    private void loadRow(final String carId) {
        values = new String[COLUMNS.length];
        Cursor cursor = null;
        try {
            // A failed query is printed and treated like a missing row.
            cursor = database.query("SELECT * FROM universe_cars WHERE " + COLUMNS[4][0] + "='" + String.valueOf(carId).replace("'", "''") + "'", null);
        } catch (final Exception e) {
            e.printStackTrace();
        }
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                // Only the first matching row is read.
                for (int i = 0; i < cursor.getColumnCount(); i++) {
                    values[i] = cursor.getString(i);
                }
            }
            cursor.close();
        }
    }

    public String getValue(final int index) {
        return values[index];
    }

    /**
     * Changes memory only; saveRow writes it to the table.
     */
    public void setValue(final int index, final String value) {
        values[index] = value;
    }

    /**
     * The info is parsed once and cached, so a later setValue(6, ...) is not seen here until
     * setInfo replaces the cache. "a;b;;" gives ["a", "b"] because split drops trailing empty
     * strings. Returns null when the column is null.
     */
    public String[] getInfo() {
        if (info != null) {
            return info;
        }
        final String infoString = values[6];
        if (infoString == null) {
            return null;
        } else {
            info = infoString.split(";");
            return info;
        }
    }

    public void setInfo(final String[] values) {
        info = values;
    }

    /**
     * Nulls are replaced in the caller's array itself, which then becomes the cache.
     */
    public void setInfoNonNull(final String[] values) {
        for (int i = 0; i < values.length; i++) {
            if (values[i] == null) {
                values[i] = "";
            }
        }
        info = values;
    }

    /**
     * Built once with the key as it is now, so a later setValue(4, ...) does not reach it;
     * getCounters works the same way.
     */
    public CarSettings getSettings() {
        if (settings == null) {
            settings = new CarSettings(database, values[4]);
        }
        return settings;
    }

    public CarCounters getCounters() {
        if (counters == null) {
            counters = new CarCounters(database, values[4]);
        }
        return counters;
    }

    /**
     * Searches the cached events first, comparing the column at index key with value. On a miss,
     * or before getEvents has run, it queries this car's events for that column value and wraps
     * the first row in a TripRecord, which is not added to the cache. Returns null when neither
     * finds one.
     */
    public TripRecord findEvent(final int key, final String value) {
        TripRecord result = null;
        if (topEvents != null) {
            for (int i = 0; i < topEvents.size(); i++) {
                final TripRecord event = (TripRecord) topEvents.get(i);
                if (event.getValue(key).compareTo(value) == 0) {
                    result = event;
                    break;
                }
            }
        }
        if (result == null) {
            // Event column 2 holds the car key, so only this car's events match.
            final Cursor cursor = database.query("SELECT * FROM universe_top_events WHERE " + TripRecord.COLUMNS[2][0] + "='" + String.valueOf(values[4]).replace("'", "''") + "' AND "
                            + TripRecord.COLUMNS[key][0] + "='" + String.valueOf(value).replace("'", "''") + "'",
                    null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    final String[] values = new String[TripRecord.COLUMNS.length];
                    for (int i = 0; i < cursor.getColumnCount(); i++) {
                        values[i] = cursor.getString(i);
                    }
                    result = new TripRecord(database, values);
                }
                cursor.close();
            }
        }
        return result;
    }

    /**
     * With no events the cache stays null, null is returned, and the next call queries again.
     */
    public ArrayList getEvents() {
        if (topEvents == null) {
            final Cursor cursor = database.query(
                    "SELECT * FROM universe_top_events WHERE " + TripRecord.COLUMNS[2][0] + "='" + String.valueOf(values[4]).replace("'", "''") + "'", null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    topEvents = new ArrayList();
                    do {
                        final String[] values = new String[TripRecord.COLUMN_COUNT];
                        for (int i = 0; i < cursor.getColumnCount(); i++) {
                            values[i] = cursor.getString(i);
                        }
                        topEvents.add(new TripRecord(database, values));
                    } while (cursor.moveToNext());
                }
                cursor.close();
            }
        }
        return topEvents;
    }

    public void addEvent(final String[] eventValues) {
        // Before getEvents has loaded, only the table gets the event, and getEvents will read it
        // from there.
        if (topEvents != null) {
            topEvents.add(new TripRecord(database, eventValues));
        }

        // The id column is written as NULL and eventValues[0] is skipped; the id read back below
        // replaces it.
        String sql = "INSERT INTO universe_top_events VALUES ( NULL,";
        for (int i = 1; i < eventValues.length; i++) {
            sql += eventValues[i] == null ? "NULL" : ("'" + eventValues[i].replace("'", "''") + "'");
            if (i < eventValues.length - 1) {
                sql += ", ";
            }
        }
        sql += ")";

        database.execute(sql);
        // The id of the row just inserted names the track table: with id 42 it is
        // universe_track_points_42.
        final Cursor cursor = database.query("select last_insert_rowid()", null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                eventValues[0] = cursor.getString(0);
            }
            cursor.close();
        }

        // each event gets its own table of track points, named after the event's row id
        sql = "CREATE TABLE universe_track_points_" + eventValues[0] + "(";
        for (int i = 0; i < TripRecord.TRACK_COLUMNS.length; i++) {
            sql += TripRecord.TRACK_COLUMNS[i][0] + " " + TripRecord.TRACK_COLUMNS[i][1];
            if (i < TripRecord.TRACK_COLUMNS.length - 1) {
                sql += ", ";
            }
        }
        sql += ")";
        database.execute(sql);
    }

    public void saveRow() {
        // The info is copied back to index 6 first so it is saved with the row.
        if (info != null) {
            final String infoString = com.google.android.gms.c.b.a(info);
            values[6] = infoString;
        }
        String sql = "UPDATE universe_cars SET ";
        // Every column is written in COLUMNS order, so values must hold one entry per column.
        for (int i = 0; i < values.length; i++) {
            sql += COLUMNS[i][0] + "=" + (values[i] == null ? "NULL" : ("'" + values[i].replace("'", "''") + "'"));
            if (i < values.length - 1) {
                sql += ", ";
            }
        }
        // The key comes from values[4] as it is now, so changing index 4 before saving makes the
        // update look for rows with the new key.
        sql += " WHERE " + COLUMNS[4][0] + "='" + String.valueOf(values[4]).replace("'", "''") + "'";
        database.execute(sql);
    }

    /**
     * Made in each constructor; this class never stores it in the table.
     */
    public StatsSnapshot getLedger() {
        return ledger;
    }
}
