/*
 * Callbacks that BottomBarTouchListener uses to build pages, attach them, find their container and
 * reach the activity holding the tabs.
 */
package telvetor.universe.utils;

import android.app.Activity;
import android.view.View;

public interface ScreenHost {
	
	public View createPage(int index);
	
	public void attachPage(View pageRoot, int index, int previousIndex);
	
	public View getPageContainer();
	
	public Activity getActivity();
}
