package telvetor.universe.screens;

import android.content.DialogInterface;

/**
 * Click listener for "cancel" dialog action
 */
final class DismissDialogListener2 implements DialogInterface.OnClickListener {

	/**
	 * Constructor
	 * @param activity - activity
	 */
	DismissDialogListener2(final CounterListActivity activity) {
	}

	/**
	 * Only cancels the dialog. The activity argument is not kept.
	 */
	@Override
	public final void onClick(final DialogInterface dialog, final int which) {
		dialog.cancel();
	}

}
