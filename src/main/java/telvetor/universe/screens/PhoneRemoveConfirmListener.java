/*
 * Dialog confirm handler for removing a phone: it closes the dialog, shows a synchronization
 * overlay and enqueues event 24 carrying the stored number of the selected phone.
 */
package telvetor.universe.screens;

import android.content.DialogInterface;
import android.view.ViewGroup;

import telvetor.universe.R;
import telvetor.universe.utils.EventMessage;

final class PhoneRemoveConfirmListener implements DialogInterface.OnClickListener {
    private SettingsCommonActivity activity;

    PhoneRemoveConfirmListener(SettingsCommonActivity activity) {
	super();
	this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int id) {
	dialog.cancel();

	activity.showOverlay(

	activity.getResources().getString(R.string.synchronization), (ViewGroup) activity.getWindow().getDecorView()
		.findViewById(android.R.id.content),

		null);

	EventMessage msg = new EventMessage(activity, 24);
	// The number is element 0 of the settings entry named phoneNames[selectedPhone], so
	// selectedPhone must be a valid index and that element must be a String.
	String sphone = (String) activity.dataStore.getCurrentCar().getSettings().getSettingsByName(activity.phoneNames[activity.selectedPhone])[0];
	msg.arguments[0] = sphone;
	activity.serviceManager.enqueue(msg);
    }
}
