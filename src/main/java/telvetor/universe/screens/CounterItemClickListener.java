package telvetor.universe.screens;

import android.view.View;

/**
 * Click listener for counter in list
 */
final class CounterItemClickListener implements View.OnClickListener {

	/**
	 * Activity
	 */
	private CounterListActivity activity;
	/**
	 * Constructor
	 * @param activity - activity
	 */
	CounterItemClickListener(final CounterListActivity activity) {
		this.activity = activity;
	}

	/**
	 * Saves the row's tag before opening dialog 1, so the delete action knows which counter to
	 * remove. The tag must be a String.
	 */
	@Override
	public final void onClick(final View v) {
		// отобразить диалог
		this.activity.selectedCounterId = (String)v.getTag();
		this.activity.showDialog(1);
	}

}
