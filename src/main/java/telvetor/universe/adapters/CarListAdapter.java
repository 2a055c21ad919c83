/*
 * Lists cars from a two-dimensional string array whose rows hold a name, a number and a mode
 * index. getView turns the index into a localized mode name from the car_modes resource array, and
 * setCars swaps in a new array and redraws the list.
 */
package telvetor.universe.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import telvetor.universe.R;

public final class CarListAdapter
extends BaseAdapter {
    /**
     * Java zero-fills the new array, so only slots 1 and 2 are set here and modeValues ends up as
     * {0, 2, 5}.
     */
    public static final int[] modeValues;
    private String[][] cars;
    private Context context;
    private String[] modeNames;

    static {
        int[] values = new int[3];
        values[1] = 2;
        values[2] = 5;
        modeValues = values;
    }

    public CarListAdapter(Context context, String[][] cars, String selectedCar) {
        this.cars = cars;
        this.context = context;
        this.modeNames = this.context.getResources().getStringArray(R.array.car_modes);
    }

    /**
     * Replaces the array reference and redraws; the row count then follows the new array's length.
     */
    public final void setCars(String[][] cars, String selectedCar) {
        this.cars = cars;
        this.notifyDataSetChanged();
    }

    @Override
    public final int getCount() {
        return this.cars.length;
    }

    @Override
    public final Object getItem(int position) {
        return this.cars[position];
    }

    @Override
    public final long getItemId(int position) {
        return 0;
    }

    @Override
    public final View getView(int position, View view, ViewGroup viewGroup) {
        // A recycled row view is reused as it is; the name, number and mode texts are all
        // overwritten below, so none of them keeps text from an earlier row.
        if (view == null) {
            view = ((LayoutInflater)this.context.getSystemService("layout_inflater")).inflate(R.layout.change_car_element, null);
        }
        ((TextView)view.findViewById(R.id.change_car_name)).setText(this.cars[position][0]);
        ((TextView)view.findViewById(R.id.change_car_number)).setText(this.cars[position][1]);
        // Field 2 must parse as an integer within car_modes: "1" selects the second mode name, a
        // non-number throws NumberFormatException, and an index past the end of the array throws
        // ArrayIndexOutOfBoundsException.
        int modeIndex = Integer.valueOf(this.cars[position][2]);
        ((TextView)view.findViewById(R.id.change_car_mode)).setText((CharSequence)this.modeNames[Integer.valueOf((int)modeIndex).intValue()]);
        view.findViewById(R.id.change_car_indicator);
        view.findViewById(R.id.change_car_current_choice);
        return view;
    }
}
