/*
 * Handles a tap on a journal list row whose view carries a top-event id tag. It looks the event up
 * on the current car, sets column 9 to "0", and pushes the new values into the adapter row. It
 * then opens JournalDataActivity with the id and type as extras.
 */
package telvetor.universe.screens;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import telvetor.universe.R;
import telvetor.universe.storage.TripRecord;

/**
 * Click listener for "position" in top events list
 */
final class JournalEntryClickListener implements AdapterView.OnItemClickListener {

	/**
	 * Fragment
	 */
	private JournalPageFragment page;
	/**
	 * Constructor
	 * @param fragment - fragment
	 */
	JournalEntryClickListener(final JournalPageFragment fragment) {
		this.page = fragment;
	}	
	
	@Override
	public final void onItemClick(final AdapterView<?> parent, final View view,
		 final int position, final long id) {
		com.google.android.gms.c.b.a("JP click pos " + position + " " + view.isClickable());
		// Rows without the top-event id tag fall through and do nothing.
		if (view.getTag(R.id.jp_element_top_event_id) != null) {
			final String topevent = (String)view.getTag(R.id.jp_element_top_event_id);
			final int topeventType = (Integer)view.getTag(R.id.jp_element_type);
			if (topevent != null) {
				final TripRecord event = this.page.dataStore.getCurrentCar().findEvent(0, topevent);
				event.setColumn(9, "0");
				// The changed values replace the adapter's data at the clicked position.
				this.page.adapter.setItemData(event.getValues(), position);
				// интент
				final Intent intent = new Intent();
				// JournalDataActivity reads the keys "topevent" and "topevent_type".
				intent.putExtra("topevent", topevent);
				intent.putExtra("topevent_type", topeventType);
				intent.setClass(this.page.getContext(), JournalDataActivity.class);
				this.page.startActivity(intent);
			}
		}
	}

}
