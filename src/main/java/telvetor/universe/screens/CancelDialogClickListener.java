/*
 * Button listener that closes its dialog through cancel(), ignoring the button index and the
 * activity given.
 */
package telvetor.universe.screens;

import android.content.DialogInterface;

final class CancelDialogClickListener implements DialogInterface.OnClickListener {

	CancelDialogClickListener(MainActivity activity) {
	}

	@Override
	public final void onClick(final DialogInterface dialog, final int which) {
		dialog.cancel();
	}

}
