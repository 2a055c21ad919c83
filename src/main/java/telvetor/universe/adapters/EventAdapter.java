/*
 * Shows a list of EventRecords, each row holding a name, a formatted time and an indicator icon
 * for its type. setEvents copies the given records into the adapter's own list and sorts them
 * newest first with EventTimeComparator, which reads the same timestamp field that getView
 * formats. Each record's value array is read by position: 0 is the id, 3 the time in milliseconds,
 * 4 the type and 5 the name.
 */
package telvetor.universe.adapters;

import android.content.Context;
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
import java.util.TimeZone;

import telvetor.universe.R;
import telvetor.universe.storage.EventRecord;

public final class EventAdapter
extends BaseAdapter {
    private Context context;
    private ArrayList events;
    private SimpleDateFormat dateFormat;

    public EventAdapter(Context context) {
        this.context = context;
        this.events = new ArrayList();
        // The pattern gives hour:minute followed by day-month-year, shown in the device's default
        // zone.
        this.dateFormat = new SimpleDateFormat("HH:mm dd-MM-yyyy");
        this.dateFormat.setTimeZone(TimeZone.getDefault());
    }

    /**
     * Clearing and then adding keeps the same list object, and the caller's list itself is left
     * unsorted.
     */
    public final void setEvents(ArrayList arrayList) {
        this.events.clear();
        this.events.addAll(arrayList);
        if (this.events.size() > 0) {
            Collections.sort(this.events, new EventTimeComparator(this));
        }
    }

    @Override
    public final int getCount() {
        return this.events.size();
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
    public final View getView(int position, View view, ViewGroup viewGroup) {
        String[] values = ((EventRecord)this.events.get(position)).getValues();
        if (view == null) {
            view = ((LayoutInflater)this.context.getSystemService("layout_inflater")).inflate(R.layout.jp_event_element, null);
        }
        // The event id goes into the view's tag, so a click handler can find the record behind the
        // row.
        view.setTag(R.id.jpd_event_id, (Object)values[0]);
        ((TextView)view.findViewById(R.id.jp_event_element_name)).setText((CharSequence)values[5]);
        ((TextView)view.findViewById(R.id.jp_event_element_data)).setText((CharSequence)this.dateFormat.format(new Date(Long.valueOf(values[3]).longValue())));
        ImageView imageView = (ImageView)view.findViewById(R.id.jp_event_element_indicator);
        // Type 0 hides the indicator; any type other than 0, 1, 2 or 4 leaves it visible with
        // whatever image the view already held.
        int eventType = Integer.valueOf(values[4]);
        if (eventType == 0) {
            imageView.setVisibility(View.GONE);
            return view;
        }
        imageView.setVisibility(View.VISIBLE);
        switch (eventType) {
            default: {
                return view;
            }
            case 1: {
                imageView.setImageResource(R.drawable.jp_indicator_alarm_nread);
                return view;
            }
            case 2: {
                imageView.setImageResource(R.drawable.jp_indicator_warning_nread);
                return view;
            }
            // Case 4 leaves the switch and reaches the message icon set just below it.
            case 4: 
        }
        imageView.setImageResource(R.drawable.jp_indicator_message_nread);
        return view;
    }
}
