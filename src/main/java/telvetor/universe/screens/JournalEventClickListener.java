/*
 * Handles taps on rows of JournalDataActivity's events list. The row's tag gives an event id,
 * journalData looks that id up, the result becomes the activity's selected event, and the bottom
 * bar is switched to page 0 to show it.
 */
package telvetor.universe.screens;

import android.view.View;
import android.widget.AdapterView;

import telvetor.universe.R;

/**
 * Click listener for event in journal data list
 */
final class JournalEventClickListener implements AdapterView.OnItemClickListener {

	/**
	 * Activity
	 */
	private JournalDataActivity activity;
	/**
	 * Constructor
	 * @param activity - activity
	 */
	JournalEventClickListener(final JournalDataActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public final void onItemClick(final AdapterView<?> parent, final View view,
		 final int position, final long id) {
		// The row must carry a String event id under jpd_event_id.
		final String eventID = (String)view.getTag(R.id.jpd_event_id);
		// The selected event is stored on the activity before switching the bottom bar to page 0.
		this.activity.event = this.activity.journalData.findEvent(eventID);
		this.activity.bottomBar.simulateTouch(0);
	}

}
