/*
 * Loads older journal entries on demand. While the JournalPageFragment's footer is on screen and
 * no load is pending, each scroll callback asks the adapter for its oldest timestamp and queues an
 * EventMessage with code 19 for the range before it.
 */
package telvetor.universe.screens;

import android.text.format.DateUtils;
import android.widget.AbsListView;

import telvetor.universe.utils.EventMessage;

/**
 * Requests older events when the list footer becomes visible
 */
final class JournalPageScrollListener implements AbsListView.OnScrollListener {

	/**
	 * The fragment whose footer, adapter, loadRequested flag and service manager this listener
	 * reads and sets.
	 */
	private JournalPageFragment page;
	/**
	 * Constructor
	 * @param fr - fragment
	 */
	JournalPageScrollListener(final JournalPageFragment fr) {
		this.page = fr;
	}	
	
	@Override
	public final void onScroll(final AbsListView view, final int firstVisibleItem,
			final int visibleItemCount, final int totalItemCount) {
		// loadRequested blocks repeat requests while the footer stays on screen. Until it is
		// cleared, no further load is sent.
		if (page.footer.isShown() && !page.loadRequested){
			final long nt = page.adapter.getOldestTimestamp();
			// -1 means no timestamp is available, so no request is sent.
			if (nt != -1) {
				page.loadRequested = true;
				final EventMessage message = new EventMessage(page, 19);
				// four days before the oldest loaded event
				message.arguments[0] = nt - 4 * DateUtils.DAY_IN_MILLIS;
				// Example: with nt = 1,000,000,000 ms, argument 0 is 1,000,000,000 − 345,600,000 =
				// 654,400,000 ms and the range ends at nt itself.
				message.arguments[1] = nt;
				message.arguments[2] = "";
				message.priority = 1;
				this.page.serviceManager.enqueue(message);
			}
		}
	}

	@Override
	public final void onScrollStateChanged(final AbsListView view, final int scrollState) {
		// nop
	}

}
