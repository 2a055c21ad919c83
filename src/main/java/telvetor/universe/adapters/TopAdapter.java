/*
 * Builds a feed of trips and parkings grouped under date headers from TripRecords. setItems sorts
 * records newest first with TripTimeComparator and inserts a header whenever the local day
 * changes, wrapping every entry in a TopItem of type 1 for travel, 2 for parking or 3 for a
 * header. getView draws each type in its own layout; when an address field is missing it enqueues
 * command 22 for that record on the application's ServerSync and keeps the view in pendingViews.
 * onCommandResult then drops that entry and redraws on success, so the row is bound again.
 * setItems must run before getView or onCommandResult, since it creates pendingViews.
 */
package telvetor.universe.adapters;

import android.content.Context;
import android.text.format.DateFormat;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.TimeZone;

import telvetor.universe.R;
import telvetor.universe.UniverseMobClient;
import telvetor.universe.storage.TripRecord;
import telvetor.universe.utils.EventMessage;
import telvetor.universe.utils.CarCommands;
import telvetor.universe.utils.ServerSync;

public final class TopAdapter
extends BaseAdapter
implements CarCommands {
    /**
     * TopItems in display order; each header is followed by at least one record from its day.
     */
    private ArrayList elements;
    private Context context;
    /**
     * Maps a record to the view that requested its address, holding at most one open request per
     * record.
     */
    private HashMap pendingViews;
    private ServerSync tracker;

    public TopAdapter(Context context) {
        this.elements = new ArrayList();
        this.context = context;
        // The application context must be a UniverseMobClient, or this cast throws
        // ClassCastException.
        this.tracker = ((UniverseMobClient)this.context.getApplicationContext()).getServerSync();
    }

    // An unread event of a kind shows its unread icon, a read one its read icon, none hides the indicator.
    private static void updateIndicators(View view, int readFlags, int unreadFlags) {
        // The four arrays are parallel by index: slot 1 shows alarm flag 1, slot 3 shows message
        // flag 4, and slot 2 shows warning flag 2. Example: readFlags 5 with unreadFlags 1 gives
        // an unread alarm, a read message and an invisible warning slot.
        int[] indicatorIds = new int[]{R.id.jp_top_level_inicator_1, R.id.jp_top_level_inicator_3, R.id.jp_top_level_inicator_2};
        int[] eventFlags = new int[]{1, 4, 2};
        int[] readIcons = new int[]{R.drawable.jp_indicator_alarm_read, R.drawable.jp_indicator_message_read, R.drawable.jp_indicator_warning_read};
        int[] unreadIcons = new int[]{R.drawable.jp_indicator_alarm_nread, R.drawable.jp_indicator_message_nread, R.drawable.jp_indicator_warning_nread};
        for (int index = 0; index < eventFlags.length; ++index) {
            ImageView imageView = (ImageView)view.findViewById(indicatorIds[index]);
            if ((eventFlags[index] & unreadFlags) != 0) {
                imageView.setImageResource(unreadIcons[index]);
                imageView.setVisibility(View.VISIBLE);
            } else if ((eventFlags[index] & readFlags) != 0) {
                imageView.setImageResource(readIcons[index]);
                imageView.setVisibility(View.VISIBLE);
            } else {
                // INVISIBLE, so the slot keeps its space and the other icons do not shift.
                imageView.setVisibility(View.INVISIBLE);
            }
        }
    }

    public final long getOldestTimestamp() {
        // Entries are newest first and the last entry is always a record, never a header, so this
        // returns field 6 of the oldest record, or -1 for an empty feed.
        return this.elements.size() == 0 ? -1 : Long.valueOf(((TopItem)this.elements.get(this.elements.size() - 1)).record.getValue(6));
    }

    @Override
    public final void onCommandResult(int command, int transport, int result, Object[] arguments) {
        // The entry is removed whatever the result, so after a failed lookup the next bind of that
        // row asks again. Only a successful command 22 whose view was still pending triggers a
        // redraw; results for requests made before the last setItems find no view.
        View view = (View)this.pendingViews.remove(arguments[0]);
        if (command == 22 && result == 0 && view != null) {
            this.notifyDataSetChanged();
        }
    }

    @Override
    public final void onPollResult(int poll, long result, Object[] arguments) {
    }

    public final void setItems(ArrayList records) {
        // Sorting a copy leaves the caller's list in its own order.
        ArrayList sorted = new ArrayList(records);
        // A fresh map forgets earlier requests, so rows whose address is still missing ask again
        // when they are bound.
        this.pendingViews = new HashMap();
        this.elements.clear();
        if (sorted.size() > 0) {
            Collections.sort(sorted, new TripTimeComparator(this));
            // The first sorted record is the newest, so its start time labels the first header.
            long firstTime = Long.valueOf(((TripRecord)sorted.get(0)).getValue(6));
            // Whole local days since the epoch, in the device's zone that the headers are formatted
            // in: 86,400,000 ms per day after the zone's offset at that time.
            long currentDay = (firstTime + TimeZone.getDefault().getOffset(firstTime)) / DateUtils.DAY_IN_MILLIS;
            String[] header = new String[]{(String)DateFormat.format((CharSequence)"dd MMMM yyyy, EEEE", (long)firstTime)};
            this.elements.add(new TopItem(this, 3, header, null));
            for (TripRecord record : (ArrayList<TripRecord>)sorted) {
                String[] values = record.getValues();
                long time = Long.valueOf(values[6]);
                // Example with a zero offset: 90,000,000 ms is day 1 and 80,000,000 ms is day 0,
                // so a record at the second time that follows one at the first gets a new header.
                long day = (time + TimeZone.getDefault().getOffset(time)) / DateUtils.DAY_IN_MILLIS;
                // Records are newest first, so an earlier day starts a new date header.
                if (currentDay > day) {
                    String[] dayHeader = new String[]{(String)DateFormat.format((CharSequence)"dd MMMM yyyy, EEEE", (long)time)};
                    this.elements.add(new TopItem(this, 3, dayHeader, null));
                } else {
                    // When a record's day is not earlier, the current header day is kept, so
                    // currentDay never moves forward.
                    day = currentDay;
                }
                // Field 3 equal to "2" marks a parking; every other value is drawn as a travel.
                int type = values[3].compareTo("2") == 0 ? 2 : 1;
                this.elements.add(new TopItem(this, type, null, record));
                currentDay = day;
            }
        }
        sorted.clear();
        this.notifyDataSetChanged();
        this.notifyDataSetChanged();
    }

    /**
     * Replaces the data of the item at position, which for a header is the text it shows; position
     * must lie within the feed.
     */
    public final void setItemData(String[] data, int position) {
        ((TopItem)this.elements.get(position)).data = data;
        this.notifyDataSetChanged();
    }

    @Override
    public final Context getContext() {
        return this.context;
    }

    @Override
    public final void release() {
    }

    @Override
    public final int getCount() {
        return this.elements.size();
    }

    @Override
    public final Object getItem(int position) {
        return null;
    }

    @Override
    public final long getItemId(int position) {
        return 0;
    }

    @Override
    public final int getItemViewType(int position) {
        // Types 1, 2 and 3 map to view types 0, 1 and 2, within the count of three from
        // getViewTypeCount, so ListView only hands back a view inflated for the same type.
        return ((TopItem)this.elements.get(position)).type - 1;
    }

    @Override
    public final View getView(int position, View view, ViewGroup viewGroup) {
        TopItem topItem = (TopItem)this.elements.get(position);
        if (view == null) {
            // Headers (type 3) keep this default data layout.
            int layoutId = R.layout.jp_top_element_data;
            LayoutInflater inflater = (LayoutInflater)this.context.getSystemService("layout_inflater");
            switch (topItem.type) {
                default: {
                    break;
                }
                case 2: {
                    layoutId = R.layout.jp_top_element_parking;
                    break;
                }
                case 1: {
                    layoutId = R.layout.jp_top_element_traveling;
                    break;
                }
            }
            view = inflater.inflate(layoutId, null);
            view.setTag(R.id.jp_element_type, (Object)topItem.type);
        }
        switch (topItem.type) {
            default: {
                break;
            }
            case 3: {
                ((TextView)view.findViewById(R.id.jp_top_data_text)).setText((CharSequence)topItem.data[0]);
                break;
            }
            case 2: {
                String[] values = topItem.record.getValues();
                TextView addressView = (TextView)view.findViewById(R.id.jp_top_address_parking);
                // Field 4 holds the parking address, or null until it has been looked up.
                if (values[4] == null) {
                    // Requests the missing address once; the list is refreshed when it arrives.
                    if (this.pendingViews.get(topItem.record) == null) {
                        this.pendingViews.put(topItem.record, view);
                        EventMessage message = new EventMessage(this, 22);
                        message.arguments[0] = topItem.record;
                        message.priority = 1;
                        this.tracker.enqueue(message);
                    }
                    addressView.setText((CharSequence)this.context.getString(R.string.car_page_text_not_data));
                } else {
                    addressView.setText((CharSequence)values[4]);
                }
                TextView timeView = (TextView)view.findViewById(R.id.jp_top_tv_parking_time);
                // Statistic 0 is the duration in minutes. Example: 1565 minutes is 26 hours,
                // giving 1 day, 2 hours and 5 minutes, each followed by its unit word; 0 minutes
                // adds nothing and falls back to the less-than-a-minute text.
                int minutes = Integer.valueOf(topItem.record.getStatistics()[0]);
                StringBuilder builder = new StringBuilder();
                int hours = minutes / 60;
                int days = hours / 24;
                int restHours = hours % 24;
                int restMinutes = minutes % 60;
                if (days > 0) {
                    builder.append(days);
                    builder.append(" ");
                    if (days == 1) {
                        builder.append(this.context.getString(R.string.designation_day));
                    } else {
                        builder.append(this.context.getString(R.string.designation_days));
                    }
                    builder.append(" ");
                }
                if (restHours > 0) {
                    builder.append(restHours);
                    builder.append(" ");
                    builder.append(this.context.getString(R.string.designation_h));
                    builder.append(" ");
                }
                if (restMinutes > 0) {
                    builder.append(restMinutes);
                    builder.append(" ");
                    builder.append(this.context.getString(R.string.designation_m));
                    builder.append(" ");
                }
                if (builder.length() == 0) {
                    builder.append(this.context.getString(R.string.less_minute));
                }
                timeView.setText((CharSequence)builder.toString());
                // Field 8 holds the read event flags and field 9 the unread ones, in the order
                // updateIndicators takes them.
                TopAdapter.updateIndicators(view, Integer.valueOf(values[8]), Integer.valueOf(values[9]));
                view.setTag(R.id.jp_element_top_event_id, (Object)values[0]);
                break;
            }
            case 1: {
                String[] values = topItem.record.getValues();
                // Times are shown as hours:minutes in the default zone: field 6 is the start time
                // and field 7 the end.
                SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");
                timeFormat.setTimeZone(TimeZone.getDefault());
                ((TextView)view.findViewById(R.id.jp_top_time_travel_begin)).setText((CharSequence)timeFormat.format(new Date(Long.valueOf(values[6]).longValue())));
                TextView beginAddressView = (TextView)view.findViewById(R.id.jp_top_address_travel_begin);
                if (values[4] == null) {
                    // A missing end address below uses the same record key, so one pending entry
                    // covers the record whichever address is absent.
                    if (this.pendingViews.get(topItem.record) == null) {
                        this.pendingViews.put(topItem.record, view);
                        EventMessage message = new EventMessage(this, 22);
                        message.arguments[0] = topItem.record;
                        message.priority = 1;
                        this.tracker.enqueue(message);
                    }
                    beginAddressView.setText((CharSequence)this.context.getString(R.string.car_page_text_not_data));
                } else {
                    beginAddressView.setText((CharSequence)values[4]);
                }
                // An end-time field longer than one character means the trip has finished; its end
                // time and end address (field 5) are then shown and the centering spacer is
                // hidden.
                if (values[7].length() > 1) {
                    ((TextView)view.findViewById(R.id.jp_top_address_travel_buff_for_center)).setVisibility(View.GONE);
                    ((TextView)view.findViewById(R.id.jp_top_time_travel_end)).setText((CharSequence)timeFormat.format(new Date(Long.valueOf(values[7]).longValue())));
                    TextView endAddressView = (TextView)view.findViewById(R.id.jp_top_address_travel_end);
                    if (values[5] == null) {
                        if (this.pendingViews.get(topItem.record) == null) {
                            this.pendingViews.put(topItem.record, view);
                            EventMessage message = new EventMessage(this, 22);
                            message.arguments[0] = topItem.record;
                            message.priority = 1;
                            this.tracker.enqueue(message);
                        }
                        endAddressView.setText((CharSequence)this.context.getString(R.string.car_page_text_not_data));
                    } else {
                        endAddressView.setText((CharSequence)values[5]);
                    }
                } else {
                    // The trip has not ended yet.
                    ((TextView)view.findViewById(R.id.jp_top_address_travel_buff_for_center)).setVisibility(View.VISIBLE);
                    ((TextView)view.findViewById(R.id.jp_top_time_travel_end)).setText(R.string.jp_top_in_travel);
                    ((TextView)view.findViewById(R.id.jp_top_address_travel_end)).setText((CharSequence)" ");
                }
                ((TextView)view.findViewById(R.id.jp_top_killometrs)).setText((CharSequence)new StringBuilder(String.valueOf(topItem.record.getStatistics()[0])).append(" ").append(this.context.getString(R.string.km)).toString());
                // Statistic 0 is shown above as the distance in kilometres; field 8 holds read
                // flags and field 9 unread flags for the indicators.
                TopAdapter.updateIndicators(view, Integer.valueOf(values[8]), Integer.valueOf(values[9]));
                view.setTag(R.id.jp_element_top_event_id, (Object)values[0]);
                break;
            }
        }
        return view;
    }

    @Override
    public final int getViewTypeCount() {
        // Must match the number of distinct values getItemViewType can return.
        return 3;
    }
}
