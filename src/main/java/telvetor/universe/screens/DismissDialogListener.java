package telvetor.universe.screens;

import android.content.DialogInterface;

final class DismissDialogListener implements DialogInterface.OnClickListener {
    DismissDialogListener(SettingsCommonActivity activity) {
	super();
    }

    @Override
    public final void onClick(DialogInterface dialog, int id) {
	dialog.cancel();
    }
}
