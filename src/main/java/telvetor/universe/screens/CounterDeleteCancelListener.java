/*
 * Handles the cancel button of a counter-list dialog. Calling cancel() rather than dismiss() means
 * any cancel listener registered on the dialog also runs before it closes.
 */
package telvetor.universe.screens;

import android.content.DialogInterface;

/**
 * Click listener for "cancel" dialog action
 */
final class CounterDeleteCancelListener implements DialogInterface.OnClickListener {

	/**
	 * Constructor
	 * @param activity - activity
	 */
	CounterDeleteCancelListener(final CounterListActivity activity) {
	}

	/**
	 * Only cancels the dialog. The activity argument is not kept.
	 */
	@Override
	public final void onClick(final DialogInterface dialog, final int which) {
		dialog.cancel();
	}

}
