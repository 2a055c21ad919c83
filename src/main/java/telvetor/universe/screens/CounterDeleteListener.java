package telvetor.universe.screens;

import android.content.DialogInterface;

/**
 * Click listener for "delete counter" dialog action
 */
final class CounterDeleteListener implements DialogInterface.OnClickListener {

	/**
	 * Activity
	 */
	private CounterListActivity activity;
	/**
	 * Constructor
	 * @param activity - activity
	 */
	CounterDeleteListener(final CounterListActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(final DialogInterface dialog, final int which) {
		// The dialog is closed first. selectedCounterId holds the tag of the counter clicked in the list
		// (set by CounterItemClickListener).
		dialog.cancel();
		this.activity.dataStore.getCurrentCar().getCounters().deleteCounter(this.activity.selectedCounterId);
		this.activity.refreshCounterList();
	}

}
