/*
 * Shows rows of statistics for either a parking (mode 2) or a travel (any other mode), choosing
 * names, value formats and a row-to-field index table by mode. Each row reads one field of the
 * supplied values array, puts it into the first "%V" of that row's format string, and gets a
 * background that alternates between even and odd positions. In parking mode the two timestamp
 * fields are shown as hours and minutes.
 */
package telvetor.universe.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import telvetor.universe.R;

public final class StatisticsAdapter
extends BaseAdapter {
    private static int[] parkingIndices;
    private static int[] travelIndices;
    private Context context;
    private int mode;
    private String[] names;
    private String[] valueFormats;
    private int[] indices;
    private String[] values;
    private SimpleDateFormat dateFormat;

    static {
        // Java zero-fills new arrays, so travel maps rows to fields {1, 2, 3, 4, 0} and parking to
        // {1, 2, 0, 3}.
        int[] travel = new int[5];
        travel[0] = 1;
        travel[1] = 2;
        travel[2] = 3;
        travel[3] = 4;
        travelIndices = travel;
        int[] parking = new int[4];
        parking[0] = 1;
        parking[1] = 2;
        parking[3] = 3;
        parkingIndices = parking;
    }

    public StatisticsAdapter(Context context, int mode, String[] values) {
        this.context = context;
        this.mode = mode;
        this.values = values;
        this.names = context.getResources().getStringArray(this.mode == 2 ? R.array.jp_statistics_parking_name : R.array.jp_statistics_travel_name);
        this.valueFormats = context.getResources().getStringArray(this.mode == 2 ? R.array.jp_statistics_parking_value : R.array.jp_statistics_travel_value);
        // The names array drives getCount, so it must be no longer than the index table: at most
        // five rows for travel and four for parking.
        this.indices = this.mode == 2 ? parkingIndices : travelIndices;
        this.dateFormat = new SimpleDateFormat("HH:mm");
        this.dateFormat.setTimeZone(TimeZone.getDefault());
    }

    @Override
    public final int getCount() {
        return this.names.length;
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
        if (view == null) {
            view = ((LayoutInflater)this.context.getSystemService("layout_inflater")).inflate(R.layout.jp_statistics_element, null);
        }
        if (position % 2 == 0) {
            view.setBackgroundResource(R.color.jp_statisics_element_even);
        } else {
            view.setBackgroundResource(R.color.jp_statisics_element_odd);
        }
        ((TextView)view.findViewById(R.id.jpd_statistics_name)).setText(this.names[position]);
        TextView textView = (TextView)view.findViewById(R.id.jpd_statistics_value);
        // Example: in parking mode row 0 reads values[1] and shows it as a time, while row 2 reads
        // values[0] and shows it unchanged.
        String value = this.values[this.indices[position]];
        // A null or empty field is shown as "0" in every mode.
        if (value == null || value.length() <= 0) {
            value = "0";
        } else if (this.mode == 2 && (this.indices[position] == 1 || this.indices[position] == 2)) {
            // Parking start and end are stored as timestamps.
            value = this.dateFormat.format(new Date(Long.valueOf(this.values[this.indices[position]])));
        }
        // Format strings line up with the names at the same position, and the chosen value
        // replaces only the first "%V".
        textView.setText((CharSequence)this.valueFormats[position].replaceFirst("%V", value));
        return view;
    }
}
