/*
 * Dialog button handler that cancels whichever dialog was clicked; the activity passed in is
 * ignored.
 */
package telvetor.universe.screens;

import android.content.DialogInterface;

final class CancelAlertClickListener implements DialogInterface.OnClickListener {

	CancelAlertClickListener(MainActivity activity) {
	}

	@Override
	public final void onClick(final DialogInterface dialog, final int which) {
		dialog.cancel();
	}

}
