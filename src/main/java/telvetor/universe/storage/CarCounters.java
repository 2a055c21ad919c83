/*
 * Keeps the counter rows of one car in the universe_car_counters table, with an in-memory list of
 * String[] rows in column order. getCounterRows fills the list on first use and later calls reuse
 * it. deleteCounter and addCounter write to the table and also change the list, but only once the
 * list exists, so a list read earlier still matches the table.
 */
package telvetor.universe.storage;

import android.content.ContentValues;
import android.database.Cursor;

import java.util.ArrayList;

import telvetor.universe.utils.DatabaseHelper;

public final class CarCounters {

    /**
     * Positions here are the positions in each cached row: 0 is the row id that deleteCounter
     * matches, and 1 is the car key that selects rows.
     */
    public static final String[][] COLUMNS = {
            {"id", "INTEGER PRIMARY KEY"}, {"car_id", "TEXT"}, {"name", "TEXT"}, {"mileage", "TEXT"}, {"left_mileage", "TEXT"}, {"flags",
            "TEXT"},
    };

    private DatabaseHelper database;
    /**
     * Null until the first getCounterRows; after that an empty list means the car has no counters,
     * and the table is not queried again.
     */
    private ArrayList counterRows;
    private String carId;

    public CarCounters(final DatabaseHelper database, final String carId) {
        this.database = database;
        this.carId = carId;
    }

    public ArrayList getCounterRows() {
        if (counterRows == null) {
            counterRows = new ArrayList();
            // A quote in the car key is doubled, so a'b is matched as 'a''b'.
            final Cursor cursor = database.query("SELECT * FROM universe_car_counters WHERE " + COLUMNS[1][0] + "='" + String.valueOf(carId).replace("'", "''") + "'", null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    do {
                        final String[] values = new String[COLUMNS.length];
                        for (int i = 0; i < values.length; i++) {
                            values[i] = cursor.getString(i);
                        }
                        counterRows.add(values);
                    } while (cursor.moveToNext());
                }
                cursor.close();
            }
        }
        // No rows are reported as null rather than as an empty list.
        if (counterRows.size() == 0) {
            return null;
        }
        return counterRows;
    }

    public void deleteCounter(final String id) {
        if (counterRows != null) {
            for (int i = 0, size = counterRows.size(); i < size; i++) {
                // Only the first cached row with this id is dropped; the table delete below runs
                // either way.
                if ((((String[]) counterRows.get(i))[0]).compareTo(id) == 0) {
                    counterRows.remove(i);
                    break;
                }
            }
        }
        database.execute("DELETE FROM universe_car_counters WHERE " + COLUMNS[0][0] + "='" + String.valueOf(id).replace("'", "''") + "'");
    }

    /**
     * userdata, when given, replaces values[5]. values[0] and values[1] are not inserted: the row
     * uses this object's car, and values[0] receives the new row id. The same array is then kept
     * in the cache if the rows were loaded; otherwise the next getCounterRows reads it from the
     * table with the others.
     */
    public void addCounter(final String[] values, final byte[] userdata) {
        if (userdata != null) {
            values[5] = com.google.android.gms.c.b.a(userdata);
        }
        final ContentValues row = new ContentValues();
        row.put(COLUMNS[1][0], carId);
        row.put(COLUMNS[2][0], values[2]);
        row.put(COLUMNS[3][0], values[3]);
        row.put(COLUMNS[4][0], values[4]);
        row.put(COLUMNS[5][0], values[5]);
        database.insertRow("universe_car_counters", row);
        final Cursor cursor = database.query("select last_insert_rowid()", null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                values[0] = cursor.getString(0);
            }
            cursor.close();
        }
        if (counterRows != null) {
            counterRows.add(values);
        }
    }
}
