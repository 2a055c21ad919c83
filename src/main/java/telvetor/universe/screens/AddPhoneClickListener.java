/*
 * Opens SettingsCommonActivity's managed dialog number 2 on every click of the bound view,
 * whichever view it is.
 */
package telvetor.universe.screens;

import android.view.View;

final class AddPhoneClickListener implements View.OnClickListener {
    private SettingsCommonActivity activity;

    AddPhoneClickListener(SettingsCommonActivity activity) {
	super();
	this.activity = activity;
    }

    @Override
	public final void onClick(View v) {
	activity.showDialog(2);
    }
}
