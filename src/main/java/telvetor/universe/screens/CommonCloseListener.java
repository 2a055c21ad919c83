/*
 * Click handler that hides the settings activity's overlay and finishes the activity only when its
 * last command has an entry in commandToScreen.
 */
package telvetor.universe.screens;

import android.view.View;

final class CommonCloseListener implements View.OnClickListener {
    private SettingsCommonActivity activity;

    CommonCloseListener(SettingsCommonActivity activity) {
	super();
	this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
	activity.dismissOverlay();

	if (SettingsCommonActivity.commandToScreen.get(activity.lastCommand) != null)
	    activity.finish();
    }
}
