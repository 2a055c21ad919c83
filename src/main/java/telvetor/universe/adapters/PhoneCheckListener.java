/*
 * Keeps a phone settings row's flag byte in step with its two check boxes: SettingsAdapter tags
 * each box with its kind (2 call, 1 SMS) and the row's key, and this listener sets or clears the
 * matching bit in the adapter's values.
 */
package telvetor.universe.adapters;

import android.widget.CompoundButton;

import telvetor.universe.R;

final class PhoneCheckListener implements CompoundButton.OnCheckedChangeListener {

    private SettingsAdapter owner;

    PhoneCheckListener(SettingsAdapter owner) {
        super();
        this.owner = owner;
    }

    @Override
    public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        byte type = ((Byte) buttonView.getTag(R.id.phs_checkbox_type)).byteValue();

        int key = ((Integer) buttonView.getTag()).intValue();

        byte flags = ((Byte) this.owner.values[key]).byteValue();

        // тип 2 - звонок (бит 2), тип 1 - SMS (бит 1)
        if (type == 2) {
            if (isChecked) {
                flags |= 2;
            } else {
                if ((flags & 2) != 0) {
                    flags ^= 2;
                }
            }
        } else if (type == 1) {
            if (isChecked) {
                flags |= 1;
            } else {
                // Example: flags 3 with SMS unchecked gives 3 ^ 1 = 2; the test keeps the XOR from
                // setting a bit that was clear.
                if ((flags & 1) != 0) {
                    flags ^= 1;
                }
            }
        }

        this.owner.values[key] = flags;
    }
}
