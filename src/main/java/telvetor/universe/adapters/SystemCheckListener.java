/*
 * Stores a system settings check box's state as Byte 1 or 0 in the owner adapter's values, at the
 * key SettingsAdapter put in the box's tag; getView reads back only bit 0x01.
 */
package telvetor.universe.adapters;

import android.widget.CompoundButton;

final class SystemCheckListener implements CompoundButton.OnCheckedChangeListener {

    private SettingsAdapter owner;

    SystemCheckListener(SettingsAdapter owner) {
        super();
        this.owner = owner;
    }

    @Override
    public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        int key = ((Integer) buttonView.getTag()).intValue();

        if (isChecked) {
            this.owner.values[key] = Byte.valueOf((byte) 1);
        } else {
            this.owner.values[key] = Byte.valueOf((byte) 0);
        }
    }

}
