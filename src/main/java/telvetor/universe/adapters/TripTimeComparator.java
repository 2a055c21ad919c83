/*
 * Compares two TripRecords by the millisecond start time in value field 6, parsed as a long.
 */
package telvetor.universe.adapters;

import java.util.Comparator;

import telvetor.universe.storage.TripRecord;

// Orders trips and parkings newest first.
final class TripTimeComparator
implements Comparator {
    TripTimeComparator(TopAdapter topAdapter) {
    }

    @Override
    public final int compare(Object first, Object second) {
        TripRecord firstRecord = (TripRecord)first;
        TripRecord secondRecord = (TripRecord)second;
        long time = Long.valueOf(firstRecord.getValue(6));
        // Only the sign matters: with times 100 and 200 this returns 10, so the later record sorts
        // first; a field that is not a number throws NumberFormatException out of the sort.
        return time < Long.valueOf(secondRecord.getValue(6)) ? 10 : (time > Long.valueOf(secondRecord.getValue(6)) ? -10 : 0);
    }
}
