/*
 * Cancels the dialog on its button press; the SettingsCommonActivity argument is accepted but
 * never stored.
 */
package telvetor.universe.screens;

import android.content.DialogInterface;

final class PhoneRemoveCancelListener implements DialogInterface.OnClickListener {
    PhoneRemoveCancelListener(SettingsCommonActivity activity) {
	super();
    }

    @Override
    public final void onClick(DialogInterface dialog, int id) {
	dialog.cancel();
    }
}
