/*
 * Compares two EventRecords by the millisecond timestamp in value field 3, parsed as a long.
 */
package telvetor.universe.adapters;

import java.util.Comparator;

import telvetor.universe.storage.EventRecord;

// Orders events newest first.
final class EventTimeComparator
implements Comparator {
    EventTimeComparator(EventAdapter eventAdapter) {
    }

    @Override
    public final int compare(Object first, Object second) {
        EventRecord firstEvent = (EventRecord)first;
        EventRecord secondEvent = (EventRecord)second;
        long time = Long.valueOf(firstEvent.getValues()[3]);
        // Only the sign matters: with times 100 and 200 this returns 10, so the later event sorts
        // first; a field that is not a number throws NumberFormatException out of the sort.
        return time < Long.valueOf(secondEvent.getValues()[3]) ? 10 : (time > Long.valueOf(secondEvent.getValues()[3]) ? -10 : 0);
    }
}
