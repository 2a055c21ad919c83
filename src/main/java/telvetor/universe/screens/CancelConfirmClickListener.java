/*
 * Cancels the dialog on any button press; the MainActivity argument is accepted but not stored.
 */
package telvetor.universe.screens;

import android.content.DialogInterface;

final class CancelConfirmClickListener implements DialogInterface.OnClickListener {

	CancelConfirmClickListener(MainActivity activity) {
	}

	@Override
	public final void onClick(final DialogInterface dialog, final int which) {
		dialog.cancel();
	}

}
