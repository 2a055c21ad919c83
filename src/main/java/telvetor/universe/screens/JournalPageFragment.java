package telvetor.universe.screens;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import telvetor.universe.R;
import telvetor.universe.adapters.TopAdapter;
import telvetor.universe.utils.BaseFragment;

/**
 * Journal main page
 */
public final class JournalPageFragment extends BaseFragment {

	/**
	 * Adapter for data
	 */
	TopAdapter adapter;

	/**
	 * Footer view
	 */
	View footer;

	/**
	 * Busy state
	 */
	private boolean busy = false;

	/**
	 * If more events loading requested (this flag set from listener)
	 */
	boolean loadRequested = false;

	@Override
	public final View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
		final View view = inflater.inflate(R.layout.journal_page, null);
		
		// list
		final ListView list = (ListView)view.findViewById(R.id.jp_list);
		list.setClickable(true);
		this.adapter = new TopAdapter(this.getContext());
		
		// The loading footer appears at the list end. Its visibility is what makes
		// JournalPageScrollListener request older events.
		this.footer = inflater.inflate(R.layout.footer_loading, null);
		this.footer.setClickable(false);
		// The footer is added before setAdapter, which older Android versions require for ListView
		// footers.
		list.addFooterView(footer);

		list.setAdapter(this.adapter);
		// Clicks open the event details; scrolling triggers loading of more events.
		list.setOnItemClickListener(new JournalEntryClickListener(this));
		list.setOnScrollListener(new JournalPageScrollListener(this));
		return view;
	}
}
