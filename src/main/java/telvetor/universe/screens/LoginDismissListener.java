/*
 * Cancels the dialog it is attached to when its button is pressed.
 */
package telvetor.universe.screens;

import android.content.DialogInterface;

/**
 * Click listener for "dismiss" dialog action
 */
final class LoginDismissListener implements DialogInterface.OnClickListener {

	/**
	 * The activity argument is not stored.
	 */
	LoginDismissListener(final LoginActivity activity) {
	}

	@Override
	public final void onClick(final DialogInterface dialog, final int which) {
		dialog.cancel();
	}

}
