package telvetor.universe.screens;

import android.content.Intent;
import android.view.View;

/**
 * Click listener that opens the counter creation screen
 */
final class OpenCreateCounterListener implements View.OnClickListener {

	/**
	 * Activity
	 */
	private CounterListActivity activity;
	/**
	 * Constructor
	 * @param activity - activity 
	 */
	OpenCreateCounterListener(final CounterListActivity activity) {
		this.activity = activity;
	}
	@Override
	public final void onClick(final View v) {
		// Explicit intent to CreateCounterActivity, built with the list activity's context. No
		// extras are passed.
		final Intent intent = new Intent();
		intent.setClass(this.activity.getContext(), CreateCounterActivity.class);
		this.activity.startActivity(intent);
	}

}
