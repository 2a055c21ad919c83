/*
 * Hosts the main screen. It inflates the main_page layout, wires a bottom bar from five parallel
 * resource arrays, and builds page fragments lazily when createPage is asked for a page index.
 * onCreate sets connectionState before calling the superclass onCreate. It sets resumePending when
 * the launching intent carries a true "show" extra.
 */
package telvetor.universe.screens;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import com.google.android.gms.util.DebugUtils;
import telvetor.universe.R;
import telvetor.universe.utils.BaseFragment;
import telvetor.universe.utils.BottomBarTouchListener;
import telvetor.universe.utils.PinLockActivity;
import telvetor.universe.utils.ScreenHost;

public class MainActivityWithFragment extends PinLockActivity implements CommandListener, ScreenHost  {

	/**
	 * Four slots indexed by page id. createPage fills a slot on first request and reuses it
	 * afterwards.
	 */
	private BaseFragment[] fragments;
    
	@Override
	public final void attachPage(View v, int pageId, int anim) {};
	
	private BottomBarTouchListener bottomBar;

	@Override
	public final View getPageContainer() { 
		return (RelativeLayout)findViewById(R.id.main_page_view);
	};

	@Override
	public final void onCommandSelected(int action) {
	};
	
	@Override
	public final View createPage(int pageId) {
        // A slot is only created when empty, so repeated requests for the same page get the same
        // fragment instance. Page ids 0 to 3 map to the commander, car, journal and more pages.
        if (fragments[pageId] == null) {
        	switch (pageId) {
        	case 0:
        		fragments[pageId] = new CommanderPage();
        		break;
        	case 1:
        		fragments[pageId] = new CarPage();
        		break;
        	case 2:
        		fragments[pageId] = new JournalPageFragment();
        		break;
        	case 3:
        		fragments[pageId] = new MoreFragment();
        		break;
        	}
        	
        }
    
    	fragments[pageId].getFragmentManager().beginTransaction().replace(R.id.main_page_view, fragments[pageId]);
		
        return null;
	};
	

	@Override
	public final Activity getActivity() {
		return this;
	};
	
	/**
	 * The five arrays below are parallel. Index i in each describes the same bottom-bar button, in
	 * the order commander, car, tracking, more, so they must keep the same length and order.
	 */
	private final int[] buttonIds = new int[] {
			R.id.bottombar_btn_commander,
			R.id.bottombar_btn_car,
			R.id.bottombar_btn_tracking,
			R.id.bottombar_btn_more
			};
	private final int[] buttonImageIds = new int[] {
			R.id.bottombar_btn_commander_img,
			R.id.bottombar_btn_car_img,
			R.id.bottombar_btn_tracking_img,
			R.id.bottombar_btn_more_img
			};
	private final int[] buttonTextIds = new int[] {
			R.id.bottombar_btn_commander_text,
			R.id.bottombar_btn_car_text,
			R.id.bottombar_btn_tracking_text,
			R.id.bottombar_btn_more_text
			};
	private final int[] buttonUpDrawables = new int[] {
			R.drawable.bottom_bar_commander_up,
			R.drawable.bottom_bar_car_up,
			R.drawable.bottom_bar_tracking_up,
			R.drawable.bottom_bar_more_up
			};
	private final int[] buttonDownDrawables = new int[] {
			R.drawable.bottom_bar_commander_down,
			R.drawable.bottom_bar_car_down,
			R.drawable.bottom_bar_tracking_down,
			R.drawable.bottom_bar_more_down
			};

	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		DebugUtils.log("here!1");
		
		// connectionState -1 has bit 1 set, so onResume attaches this screen to the service.
		connectionState = -1;
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_page);
	    
	    // The array is allocated inside onCreate, before any page is requested, because createPage
	    // indexes into it without a null check on the array.
	    fragments = new BaseFragment[4];
	    
	    bottomBar = new BottomBarTouchListener(
				this,
				buttonIds,
				buttonImageIds,
				buttonUpDrawables,
				buttonDownDrawables,
				buttonTextIds,
				0
			);
	    // Switches the bottom bar to tab index 1 once it has been built from the arrays above.
	    bottomBar.onTabChanged(1);
	    
	    Bundle extras = getIntent().getExtras();
	    if (extras != null) {
	    	// Bundle.getBoolean returns false when the key is absent, so only an explicit true
	    	// "show" extra sets resumePending.
	    	if (extras.getBoolean("show")) {
	    		resumePending = true;
	    	}
	    }
	};

	public MainActivityWithFragment() {
		super();
	};
};
