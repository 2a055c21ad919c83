/*
 * Holds one feed entry: a header carries its text in data with a null record, while a trip or
 * parking carries its TripRecord with null data.
 */
package telvetor.universe.adapters;

import telvetor.universe.storage.TripRecord;

final class TopItem {
    public int type;
    public String[] data;
    public TripRecord record;

    public TopItem(TopAdapter topAdapter, int type, String[] data, TripRecord record) {
        this.type = type;
        this.data = data;
        this.record = record;
    }
}
