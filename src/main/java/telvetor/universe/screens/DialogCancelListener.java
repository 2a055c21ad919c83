package telvetor.universe.screens;

import android.content.DialogInterface;

final class DialogCancelListener implements DialogInterface.OnClickListener {
    DialogCancelListener(SettingsCommonActivity activity) {
	super();
    }

    @Override
    public final void onClick(DialogInterface dialog, int id) {
	dialog.cancel();
    }
}
