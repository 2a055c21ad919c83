/*
 * Inflates the more_page layout and fills its grid through a MoreMenuAdapter. The adapter's clicks
 * go to a MoreClickListener holding this fragment, which uses it to start activities and to call
 * release.
 */
package telvetor.universe.screens;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import telvetor.universe.R;
import telvetor.universe.adapters.MoreMenuAdapter;
import telvetor.universe.utils.BaseFragment;

public final class MoreFragment extends BaseFragment {
	
	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

	    View view = inflater.inflate(R.layout.more_page, null);
	    // Setting grid view
	    GridView gridView = (GridView) view.findViewById(R.id.more_page_gridview);
	    MoreMenuAdapter adapter = new MoreMenuAdapter(getContext());
	    adapter.setClickListener(new MoreClickListener(this));
	    gridView.setAdapter(adapter);
	    
	    return view;
	}
	
}
