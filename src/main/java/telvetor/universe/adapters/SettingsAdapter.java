/*
 * One list adapter serves three settings screens chosen by viewType: 1 phone rows with call and
 * SMS check boxes, 2 system rows with one check box plus a radio group row for key 6, and 3 sensor
 * rows with seek bars under header rows keyed 1000. rowKeys maps each position to a key into
 * values, and the listener classes write changes straight into values through package access.
 * collectValues reads back only the radio group, since every other widget has already written its
 * value, and returns the same array.
 */
package telvetor.universe.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import telvetor.universe.R;
import telvetor.universe.storage.CarSettings;

public final class SettingsAdapter extends BaseAdapter {

    /**
     * Array index is the stored geolocation mode, so values[6] must hold 0 to 2; getView checks
     * geoRadioIds[value] and collectValues stores the index back.
     */
    private final int[] geoRadioIds = {
            R.id.settings_system_rb_street, R.id.settings_system_rb_city,
            R.id.settings_system_rb_country
    };

    private PhoneCheckListener phoneListener;
    private HelpClickListener helpListener;

    /**
     * Indexed by key, not position, and holds Byte entries that getView unboxes; replacing the
     * array through setValues also redirects the listeners, which read it through their owner.
     */
    Object[] values;
    private int viewType;
    Context context;

    /**
     * Single view for key 6, built once and returned in place of any recycled view, so the radio
     * choice stays in one RadioGroup.
     */
    private View geoView;

    private SystemCheckListener systemListener;
    private SensorSeekListener sensorListener;

    /**
     * Screens 1 and 2 index labels by key, screen 3 by position, so the sensor array must list one
     * entry per row, headers included.
     */
    String[] labels;
    int[] rowKeys;

    public SettingsAdapter(Context context, int[] keys, Object[] values, int viewType) {
        this.context = context;
        this.viewType = viewType;
        this.rowKeys = keys;
        this.values = values;

        // A viewType outside 1 to 3 leaves labels and listeners null; getView then returns null
        // for every row.
        switch (this.viewType) {
            // настройки телефона
            case 1:
                this.labels = context.getResources().getStringArray(
                        R.array.concret_phone_settings);
                this.phoneListener = new PhoneCheckListener(this);
                this.helpListener = new HelpClickListener(this);
                break;

            // системные настройки
            case 2:
                this.labels = context.getResources().getStringArray(R.array.system_settings);
                this.systemListener = new SystemCheckListener(this);
                break;

            // настройки датчиков
            case 3:
                this.sensorListener = new SensorSeekListener(this, keys.length);
                this.labels = context.getResources().getStringArray(R.array.sensor_settings);
                break;
        }
    }

    /**
     * Сменить данные адаптера.
     * 
     * @param values набор данных
     */
    public final void setValues(Object[] values) {
        this.values = values;
        this.notifyDataSetChanged();
    }

    /**
     * Собрать значения из виджетов.
     * 
     * @return значения настроек
     */
    public final Object[] collectValues() {
        if (geoView != null) {
            final RadioGroup group =
                    (RadioGroup) geoView.findViewById(R.id.settings_system_radio_group);

            // No checked button gives -1, matches no id and leaves values[6] unchanged. Example:
            // city checked matches index 1, stored as Byte 1.
            final int id = group.getCheckedRadioButtonId();

            for (byte i = 0; i < geoRadioIds.length; i++) {
                if (id == geoRadioIds[i]) {
                    // ключ 6 - режим геолокации
                    values[6] = i;
                    break;
                }
            }
        }
        return values;
    }

    @Override
    public final int getCount() {
        return this.rowKeys.length;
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
        switch (this.viewType) {
            case 1: {
                // Listeners and check box kinds are set only when a row is created; recycled rows
                // keep them and get new key tags below.
                if (view == null) {
                    LayoutInflater inflater = (LayoutInflater) context
                            .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    view = inflater.inflate(R.layout.phone_settings_element, null);

                    // тип флажка: 2 - звонок, 1 - SMS
                    final CheckBox ph = (CheckBox) view.findViewById(R.id.phs_checkbox_phone);
                    ph.setOnCheckedChangeListener(this.phoneListener);
                    ph.setTag(R.id.phs_checkbox_type, Byte.valueOf((byte) 2));

                    final CheckBox sms = (CheckBox) view.findViewById(R.id.phs_checkbox_sms);
                    sms.setOnCheckedChangeListener(this.phoneListener);
                    sms.setTag(R.id.phs_checkbox_type, Byte.valueOf((byte) 1));

                    final TextView hb = (TextView) view.findViewById(R.id.help_btn);
                    hb.setOnClickListener(this.helpListener);
                }

                if (position % 2 == 0) {
                    view.setBackgroundResource(R.color.jp_statisics_element_even);
                } else {
                    view.setBackgroundResource(R.color.jp_statisics_element_odd);
                }

                final int key = this.rowKeys[position];
                
                final TextView name = (TextView) view.findViewById(R.id.phone_settings_name);
                name.setText(this.labels[key]);

                final byte value = ((Byte) this.values[key]).byteValue();
                
                final CheckBox ph = (CheckBox) view.findViewById(R.id.phs_checkbox_phone);
                // The key tag must be set before setChecked, because setChecked calls the listener
                // when the state changes and the listener reads this tag; a recycled view would
                // still carry the previous row's key.
                ph.setTag(Integer.valueOf(key));
                
                // Bit 2 is the call box, bit 1 the SMS box: a value of 3 checks both, 1 only SMS.
                if ((value & 2) != 0) {
                    ph.setChecked(true);
                } else {
                    ph.setChecked(false);
                }

                final CheckBox sms = (CheckBox) view.findViewById(R.id.phs_checkbox_sms);
                sms.setTag(Integer.valueOf(key));

                if ((value & 1) != 0) {
                    sms.setChecked(true);
                } else {
                    sms.setChecked(false);
                }
                break;
            }

            case 2: {
                final int key = this.rowKeys[position];
                final byte value = ((Byte) this.values[key]).byteValue();

                // ключ 6 - режим геолокации, для него отдельная разметка с переключателями
                if (key == 6) {
                    if (this.geoView == null) {
                        LayoutInflater inflater = (LayoutInflater) context
                                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

                        this.geoView = inflater.inflate(R.layout.settings_system_geo_element, null);
                        // A pick is stored in values[6] at once, so a redraw of this row keeps it.
                        ((RadioGroup) this.geoView.findViewById(R.id.settings_system_radio_group))
                                .setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                                    @Override
                                    public void onCheckedChanged(RadioGroup group, int checkedId) {
                                        collectValues();
                                    }
                                });
                    }

                    RadioGroup radios = (RadioGroup) this.geoView
                            .findViewById(R.id.settings_system_radio_group);

                    // check calls the group's listener when the choice changes, and collectValues
                    // then stores the same index back into values[6].
                    radios.check(geoRadioIds[value]);
                    view = this.geoView;
                }

                // A recycled geoView handed to a checkbox row is not reused, so that row gets a
                // fresh layout instead of sharing the radio view.
                if (view == null || (key != 6 && view == this.geoView)) {
                    LayoutInflater inflater = (LayoutInflater) context
                            .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

                    view = inflater.inflate(R.layout.settings_system_element, null);

                    final CheckBox box =
                            (CheckBox) view.findViewById(R.id.settings_system_checkbox);

                    box.setOnCheckedChangeListener(this.systemListener);
                }

                // This also runs for the geo row, so it sets the geo row's name through the same
                // view id.
                final TextView name = (TextView) view.findViewById(R.id.settings_system_name);
                name.setText(this.labels[key]);

                if (position % 2 == 0) {
                    view.setBackgroundResource(R.color.jp_statisics_element_even);
                } else {
                    view.setBackgroundResource(R.color.jp_statisics_element_odd);
                }

                if (key != 6) {
                    final CheckBox box =
                            (CheckBox) view.findViewById(R.id.settings_system_checkbox);

                    box.setTag(Integer.valueOf(key));

                    // Only bit 0x01 drives the box; as on screen 1, the tag is set first because
                    // setChecked can call the listener.
                    if ((value & 0x01) != 0) {
                        box.setChecked(true);
                    } else {
                        box.setChecked(false);
                    }
                }
                break;
            }

            case 3:
                // The view tag holds the key the view was built for. A recycled view built for
                // another key, such as a header or a different range, is rebuilt rather than
                // reused. Headers all share key 1000, so a header is always rebuilt with its own
                // title.
                if ((view == null) || this.rowKeys[position] == 1000
                        || this.rowKeys[position] != ((Integer) view.getTag()).intValue()) {
                    LayoutInflater inflater = (LayoutInflater) context
                            .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

                    TextView text;

                    // ключ 1000 - строка-заголовок группы
                    if (this.rowKeys[position] == 1000) {
                        view = inflater.inflate(R.layout.jp_top_element_data, null);
                        text = (TextView) view.findViewById(R.id.jp_top_data_text);
                    } else {
                        view = inflater.inflate(R.layout.settings_sensor_element, null);

                        text = (TextView) view.findViewById(R.id.settings_sensor_name);

                        final SeekBar bar =
                                (SeekBar) view.findViewById(R.id.settings_sensor_seekbar);

                        // Bar max is the width of the key's range: a range of 2 to 7 gives max 5,
                        // so progress 0 to 5 covers six values.
                        bar.setMax(CarSettings.ranges[this.rowKeys[position]][1]
                                - CarSettings.ranges[this.rowKeys[position]][0]);

                        // Views are bound under the position, replacing any pair bound there
                        // before.
                        this.sensorListener.bindViews(position,
                                (TextView) view.findViewById(R.id.settings_sensor_value), text);

                        // The bar carries its position while the row view below carries the key;
                        // the listener needs the position to find the bound views.
                        bar.setTag(Integer.valueOf(position));
                        bar.setOnSeekBarChangeListener(this.sensorListener);
                    }

                    text.setText(this.labels[position]);
                    view.setTag(Integer.valueOf(this.rowKeys[position]));
                }

                if (this.rowKeys[position] != 1000) {

                    final byte value = (Byte) this.values[this.rowKeys[position]];

                    // Counts rows back to the nearest header so stripes restart after each one.
                    // Example: rowKeys {1000, 3, 4, 1000, 5} gives counts 0, 1 and 0 for positions
                    // 1, 2 and 4, so positions 1 and 4 are even.
                    int positionCorrect = 0;

                    for (int i = position - 1; i >= 0; i--) {
                        if (this.rowKeys[i] == 1000) {
                            break;
                        }
                        positionCorrect++;
                    }

                    if (positionCorrect % 2 == 0) {
                        view.setBackgroundResource(R.color.jp_statisics_element_even);
                    } else {
                        view.setBackgroundResource(R.color.jp_statisics_element_odd);
                    }

                    final SeekBar bar = (SeekBar) view.findViewById(R.id.settings_sensor_seekbar);
                    // Progress is the offset from the range's low end; with low 2 and value 5 it
                    // is 3, which may call the seek listener and write 5 back.
                    bar.setProgress(value - CarSettings.ranges[this.rowKeys[position]][0]);

                    final TextView valueView =
                            (TextView) view.findViewById(R.id.settings_sensor_value);
                    valueView.setText(String.valueOf(value));

                    final TextView name = (TextView) view.findViewById(R.id.settings_sensor_name);

                    // The same offset indexes the key's string array, matching the text the seek
                    // listener writes.
                    name.setText(this.labels[position] + ": "
                            + this.context.getResources().getStringArray(
                                    CarSettings.resourceIds[this.rowKeys[position]])[value
                            - CarSettings.ranges[this.rowKeys[position]][0]]);
                }
                break;

            default:
                // Any other viewType has no row layout and returns null.
                view = null;
                break;
        }

        return view;
    }

}
