/*
 * Cancels the dialog whose button it serves; the SettingsCommonActivity passed in is not kept.
 */
package telvetor.universe.screens;

import android.content.DialogInterface;

final class PhoneAddCancelListener implements DialogInterface.OnClickListener {
    PhoneAddCancelListener(SettingsCommonActivity activity) {
	super();
    }

    @Override
    public final void onClick(DialogInterface dialog, int id) {
	dialog.cancel();
    }
}
