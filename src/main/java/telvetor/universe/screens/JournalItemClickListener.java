/*
 * Opens the detail screen for a tapped journal row. The row's event id tag locates the TripRecord
 * in the current car; its column 9 is set to "0" and the adapter row at the tapped position is
 * updated with the record's values. JournalDataActivity is then started with the id and type as
 * extras.
 */
package telvetor.universe.screens;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import telvetor.universe.R;
import telvetor.universe.storage.TripRecord;

final class JournalItemClickListener implements AdapterView.OnItemClickListener {
	private MainActivity activity;

	JournalItemClickListener(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onItemClick(final AdapterView parent, final View view, final int pos, final long id) {
		com.google.android.gms.c.b.a("JP click pos " + pos + " " + view.isClickable());
		// Rows without an event id tag are ignored.
		if (view.getTag(R.id.jp_element_top_event_id) != null) {
			final String tagId = (String) view.getTag(R.id.jp_element_top_event_id);
			final int tagType = (Integer) view.getTag(R.id.jp_element_type);
			if (tagId != null) {
				final TripRecord record = activity.dataStore.getCurrentCar().findEvent(0, tagId);
				record.setColumn(9, "0");
				activity.journalAdapter.setItemData(record.getValues(), pos);

				final Intent i = new Intent();
				i.putExtra("topevent", tagId);
				i.putExtra("topevent_type", tagType);
				i.setClass(activity.getContext(), JournalDataActivity.class);
				activity.startActivity(i);
			}
		}
	}

}
