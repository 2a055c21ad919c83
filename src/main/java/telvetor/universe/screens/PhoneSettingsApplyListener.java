/*
 * Applies the phone settings page. The values collected from the SettingsAdapter behind jp_list
 * are written into the current car's settings for activity.phoneId with mode 1. A synchronization
 * overlay then covers the window content, and an EventMessage with code 14 carrying that phoneId
 * is queued on the service manager.
 */
package telvetor.universe.screens;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import telvetor.universe.R;
import telvetor.universe.adapters.SettingsAdapter;
import telvetor.universe.utils.EventMessage;

final class PhoneSettingsApplyListener implements View.OnClickListener {
    private SettingsCommonActivity activity;

    PhoneSettingsApplyListener(SettingsCommonActivity activity) {
	super();
	this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
	SettingsAdapter settingsAdapter = (SettingsAdapter) ((ListView) activity.mainView.findViewById(R.id.jp_list)).getAdapter();

	// The settings are updated locally before the message is queued, so whatever handles the
	// message can read the new values.
	activity.dataStore.getCurrentCar().getSettings().updateSettings(settingsAdapter.collectValues(), activity.phoneId,

	1);

	activity.showOverlay(

	activity.getResources().getString(R.string.synchronization), (ViewGroup) activity.getWindow().getDecorView()
		.findViewById(android.R.id.content),

		null);

	EventMessage msg = new EventMessage(activity, 14);

	msg.arguments[0] = activity.phoneId;

	activity.serviceManager.enqueue(msg);
    }
}
