/*
 * Shows a fixed four-row car statistics list: mileage, speed, a schedule view and fuel, in the
 * order of layoutIds. setValues takes a flat string array, swaps null entries for a no-data text
 * and asks the list to redraw. getView builds each row once and caches it in rows, filling fixed
 * labels at creation and then writing the current values on every call. Each row reads fixed slots
 * of values, 0 to 9, so setValues must run with at least ten entries before any row is drawn.
 */
package telvetor.universe.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import telvetor.universe.R;
import telvetor.universe.utils.views.CircleDrawable;
import telvetor.universe.utils.views.StatisticsCarSchedule;

public final class CarStatisticsAdapter extends BaseAdapter {

    /**
     * View ids given to the two half-width columns of a row, so findViewById can pick the left (1)
     * or right (2) copy of the same row layout.
     */
    private static final int[] columnIds = {
            1, 2
    };

    /**
     * Row order of the list; getCount, the background stripes and which values slots a row reads
     * all follow this order.
     */
    private static final int[] layoutIds = {
            R.layout.sc_element_mileage, R.layout.sc_element_speed, R.layout.sc_element_schedule,
            R.layout.sc_element_fuel
    };

    private Context context;

    /**
     * One cached view per position, built on first use and returned on every later call in place
     * of the recycled view the list passes in.
     */
    private View[] rows = new View[layoutIds.length];
    private String[] values;

    public CarStatisticsAdapter(Context context) {
        this.context = context;
    }

    /**
     * Задать данные адаптера.
     * 
     * @param values набор значений
     */
    public final void setValues(String[] values) {
        // The caller's array is kept, not copied, so the null replacement below changes it in
        // place.
        this.values = values;

        // A null array fails here. Replaced slots show the no-data text; in the mileage row that
        // text does not parse, so the unit falls to the last plural form.
        for (int i = 0; i < this.values.length; i++) {
            if (this.values[i] == null) {
                this.values[i] = context.getString(R.string.car_page_text_not_data);
            }
        }

        this.notifyDataSetChanged();
    }

    @Override
    public final int getCount() {
        // Always four rows, however many values were set.
        return this.rows.length;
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
    public final View getView(int position, View view, ViewGroup parent) {
        if (rows[position] == null) {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            // The schedule row uses its own layout whole; every other row is the pattern
            // LinearLayout holding two copies of its layout side by side.
            if (R.layout.sc_element_schedule == layoutIds[position]) {
                this.rows[position] = inflater.inflate(layoutIds[position], null);
            } else {
                this.rows[position] = inflater.inflate(R.layout.sc_element_pattern, null);
                LinearLayout root = (LinearLayout) rows[position];

                for (int i = 0; i < columnIds.length; i++) {
                    // Width 0 with weight 0.5 on both children splits the row into equal halves.
                    LinearLayout.LayoutParams params =
                            new LinearLayout.LayoutParams(0,
                                    LinearLayout.LayoutParams.MATCH_PARENT, 0.5f);

                    View child = inflater.inflate(layoutIds[position], null);
                    child.setId(columnIds[i]);

                    root.addView(child, params);
                }
            }

            // Stripes alternate by position: 0 and 2 get the even color, 1 and 3 the odd.
            if (position % 2 == 0) {
                this.rows[position].setBackgroundResource(R.color.jp_statisics_element_even);
            } else {
                this.rows[position].setBackgroundResource(R.color.jp_statisics_element_odd);
            }

            // Labels, icons and circle backgrounds set here are fixed, so they run only when the
            // row is first built; the second switch below refreshes the numbers on each call.
            switch (layoutIds[position]) {
                case R.layout.sc_element_mileage: {
                    View left = this.rows[position].findViewById(columnIds[0]);
                    TextView name = (TextView) left.findViewById(R.id.sc_mileage_name);
                    name.setText(R.string.run);

                    View right = this.rows[position].findViewById(columnIds[1]);
                    TextView value = (TextView) right.findViewById(R.id.sc_mileage_value);
                    // The right column's value text starts empty; its count and unit word are
                    // written from values[1] below.
                    value.setText("");
                    break;
                }

                case R.layout.sc_element_speed: {
                    View left = this.rows[position].findViewById(columnIds[0]);
                    TextView name = (TextView) left.findViewById(R.id.sc_speed_name);
                    name.setText(R.string.average_speed);

                    // Each speed column gets a CircleDrawable built from its own layout and a
                    // side-specific color.
                    LinearLayout curcle = (LinearLayout) left.findViewById(R.id.sc_speed_curcle);
                    curcle.setBackgroundDrawable(new CircleDrawable(curcle, context.getResources()
                            .getColor(R.color.scp_speed_element_left_color)));

                    View right = this.rows[position].findViewById(columnIds[1]);
                    TextView name2 = (TextView) right.findViewById(R.id.sc_speed_name);
                    name2.setText(R.string.max_speed);

                    LinearLayout curcle2 = (LinearLayout) right.findViewById(R.id.sc_speed_curcle);
                    curcle2.setBackgroundDrawable(new CircleDrawable(curcle2, context
                            .getResources().getColor(R.color.scp_speed_element_right_color)));
                    break;
                }

                case R.layout.sc_element_fuel: {
                    View left = this.rows[position].findViewById(columnIds[0]);
                    ImageView img = (ImageView) left.findViewById(R.id.sc_fuel_img);
                    img.setImageResource(R.drawable.scp_fuel_left);

                    TextView name = (TextView) left.findViewById(R.id.sc_fuel_name);
                    name.setText(R.string.average_discharge);

                    TextView full = (TextView) left.findViewById(R.id.sc_fuel_full_value);
                    full.setText(R.string.sc_fuel_fill_name);

                    TextView hour = (TextView) left.findViewById(R.id.sc_fuel_hour_value);
                    hour.setText(R.string.l_h);

                    View right = this.rows[position].findViewById(columnIds[1]);
                    ImageView img2 = (ImageView) right.findViewById(R.id.sc_fuel_img);
                    img2.setImageResource(R.drawable.scp_fuel_right);

                    TextView name2 = (TextView) right.findViewById(R.id.sc_fuel_name);
                    name2.setText(R.string.discharge);

                    TextView full2 = (TextView) right.findViewById(R.id.sc_fuel_full_value);
                    full2.setText(R.string.sc_fuel_fill_value);
                    break;
                }
            }
        }

        View curr = this.rows[position];

        // Slot map: mileage reads 0 and 1, speed 2 and 3, schedule 4 to 6, fuel 7 to 9.
        switch (layoutIds[position]) {
            case R.layout.sc_element_schedule: {
                StatisticsCarSchedule schedule = (StatisticsCarSchedule) curr
                        .findViewById(R.id.scp_circle);

                schedule.setValues(this.values[4], this.values[5], this.values[6]);
                break;
            }

            case R.layout.sc_element_speed:
                View left = curr.findViewById(columnIds[0]);
                TextView count1 = (TextView) left.findViewById(R.id.sc_speed_count);
                count1.setText(this.values[2]);

                View right = curr.findViewById(columnIds[1]);
                TextView count2 = (TextView) right.findViewById(R.id.sc_speed_count);
                count2.setText(this.values[3]);
                break;

            case R.layout.sc_element_mileage: {
                View left1 = curr.findViewById(columnIds[0]);
                TextView totalM = (TextView) left1.findViewById(R.id.sc_mileage_count);
                // Adding the char ' ' to a String appends a space after the number.
                totalM.setText(this.values[0] + ' ');

                View right1 = curr.findViewById(columnIds[1]);
                TextView currentM = (TextView) right1.findViewById(R.id.sc_mileage_count);

                // The count is parsed only to choose the unit word; the text shown is values[1] as
                // given.
                int value = 0;

                try {
                    value = Integer.parseInt(this.values[1]);
                } catch (Exception ex) {
                    // не число - остаётся 0
                }

                currentM.setText(this.values[1]);

                String name;

                final String[] unitS = context.getResources()
                        .getStringArray(R.array.sc_elmt_mileage_travel);

                // Example: "1" picks unitS[0], "3" picks unitS[1], while "0", "5" or "21" pick
                // unitS[2], since only the exact value is compared. The array resource needs at
                // least three entries.
                if (value == 1) {
                    name = unitS[0];
                } else if (value > 1 && value < 5) {
                    name = unitS[1];
                } else {
                    name = unitS[2];
                }

                TextView currentText = (TextView) right1.findViewById(R.id.sc_mileage_name);
                currentText.setText(name);
                break;
            }

            case R.layout.sc_element_fuel: {
                View left1 = curr.findViewById(columnIds[0]);
                TextView currH = (TextView) left1.findViewById(R.id.sc_fuel_hour);
                // The left column shows values[9] and values[7]; the right column shows values[8]
                // and keeps its fixed label.
                currH.setText(this.values[9] + ' ');
                TextView currF = (TextView) left1.findViewById(R.id.sc_fuel_full);
                currF.setText(this.values[7] + ' ');

                View right1 = curr.findViewById(columnIds[1]);
                TextView totalF = (TextView) right1.findViewById(R.id.sc_fuel_full);
                totalF.setText(this.values[8] + ' ');
                break;
            }
        }

        return curr;
    }
}
