/*
 * Cancels the dialog it is attached to when its button is pressed.
 */
package telvetor.universe.screens;

import android.content.DialogInterface;

/**
 * Click listener for "cancel" dialog action
 */
final class MainDismissDialogListener implements DialogInterface.OnClickListener {

	/**
	 * The constructor ignores its MainActivity argument.
	 */
	MainDismissDialogListener(final MainActivity activity) {
	}

	@Override
	public final void onClick(final DialogInterface dialog, final int which) {
		dialog.cancel();
	}

}
