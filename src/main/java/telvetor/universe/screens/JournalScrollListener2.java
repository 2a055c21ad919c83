package telvetor.universe.screens;

import android.widget.AbsListView;

import telvetor.universe.utils.EventMessage;

/**
 * Requests older events when the list footer becomes visible
 */
final class JournalScrollListener2 implements AbsListView.OnScrollListener {

	private JournalPageFragment page;
	/**
	 * Constructor
	 * @param fr - fragment
	 */
	JournalScrollListener2(final JournalPageFragment fr) {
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
				// four days before the latest loaded event
				message.arguments[0] = nt - 345600000L;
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
