package telvetor.universe.screens;

import android.text.format.DateUtils;
import android.widget.AbsListView;

import telvetor.universe.utils.EventMessage;

final class JournalScrollListener implements AbsListView.OnScrollListener {
	private MainActivity activity;

	JournalScrollListener(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onScroll(final AbsListView view, final int fv,
			final int vi, final int ti) {
		// Loads older entries only when the footer is on screen and neither busy nor beginUsed is
		// set; busy marks the request in flight.
		if (activity.footerView.isShown() && !activity.busy && !activity.beginUsed) {
			final long end = activity.journalAdapter.getOldestTimestamp();
			// -1 means there is no oldest timestamp to page back from.
			if (end != -1) {
				activity.busy = true;
				// request the four days preceding the oldest loaded entry
				final EventMessage m = new EventMessage(activity, 19);
				m.arguments[0] = end - 4 * DateUtils.DAY_IN_MILLIS;
				m.arguments[1] = end;
				m.arguments[2] = "";
				m.priority = 1;
				activity.serviceManager.enqueue(m);
			}
		}
	}

	@Override
	public final void onScrollStateChanged(final AbsListView view, final int s) {
	}
}
