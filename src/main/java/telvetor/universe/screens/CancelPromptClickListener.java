/*
 * Cancels the dialog it is attached to for every button id; the constructor keeps nothing.
 */
package telvetor.universe.screens;

import android.content.DialogInterface;

final class CancelPromptClickListener implements DialogInterface.OnClickListener {

	CancelPromptClickListener(MainActivity activity) {
	}

	@Override
	public final void onClick(final DialogInterface dialog, final int id) {
		dialog.cancel();
	}

}
