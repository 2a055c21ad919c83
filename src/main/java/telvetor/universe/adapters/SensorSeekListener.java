/*
 * Turns seek bar moves on the sensor settings screen into stored values. SettingsAdapter calls
 * bindViews with each sensor row's value and name text views, keyed by list position, and tags
 * each bar with that position; onProgressChanged maps the position to a key through rowKeys,
 * writes the value into the adapter's values and rewrites both texts. A position with no bound
 * views is ignored.
 */
package telvetor.universe.adapters;

import android.widget.SeekBar;
import android.widget.TextView;

import java.util.HashMap;

import telvetor.universe.storage.CarSettings;

final class SensorSeekListener implements SeekBar.OnSeekBarChangeListener {

    private SettingsAdapter adapter;

    private HashMap valueViews;
    private HashMap nameViews;

    public SensorSeekListener(SettingsAdapter adapter, int keysCount) {
        this.adapter = adapter;

        this.valueViews = new HashMap(keysCount);
        this.nameViews = new HashMap(keysCount);
    }

    /**
     * Привязать к позиции View значения и названия.
     * 
     * @param position позиция строки
     * @param value TextView значения
     * @param name TextView названия
     */
    public final void bindViews(int position, TextView value, TextView name) {
        this.valueViews.put(Integer.valueOf(position), value);
        this.nameViews.put(Integer.valueOf(position), name);
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        int position = ((Integer) seekBar.getTag()).intValue();
        int key = this.adapter.rowKeys[position];

        TextView value = (TextView) this.valueViews.get(Integer.valueOf(position));

        if (value != null) {
            // Progress counts from the range's low end: with a low bound of 2, progress 3 stores
            // 5. fromUser is not checked, so the adapter's own setProgress calls also land here.
            adapter.values[key] = Byte.valueOf((byte) (progress + CarSettings.ranges[key][0]));
            value.setText(String.valueOf(this.adapter.values[key]));

            com.google.android.gms.c.b.a(adapter.labels[key]);
            com.google.android.gms.c.b.a(" " + CarSettings.resourceIds[key]);

            TextView name = (TextView) this.nameViews.get(Integer.valueOf(position));

            // progress indexes the key's string array, which needs one entry per step of the
            // range.
            name.setText(adapter.labels[position] + ": "
                    + this.adapter.context.getResources().getStringArray(
                            CarSettings.resourceIds[key])[progress]);
        }

    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) {
    }
}
