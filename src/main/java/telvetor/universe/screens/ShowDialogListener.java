package telvetor.universe.screens;

import android.view.View;

final class ShowDialogListener implements View.OnClickListener {
    private SettingsCommonActivity activity;

    ShowDialogListener(SettingsCommonActivity activity) {
	super();
	this.activity = activity;
    }

    @Override
	public final void onClick(View v) {
	activity.showDialog(2);
    }
}
