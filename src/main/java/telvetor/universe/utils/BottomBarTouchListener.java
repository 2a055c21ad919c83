/*
 * Drives a bottom tab bar. Each tab FrameLayout gets this listener and its index as a tag. Touches
 * toggle a pressed highlight, and a release inside a tab that is not selected swaps the page shown
 * in the host's container. Pages are built once through ScreenHost.createPage, cached in pages,
 * and handed to attachPage each time they are shown. The id arrays are parallel and indexed by
 * tab, so each must be at least as long as childIds.
 */
package telvetor.universe.utils;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import telvetor.universe.R;

public final class BottomBarTouchListener implements View.OnTouchListener {
	
	private ScreenHost host;
	
	private int childIds[];
	private int iconIds[];
	private int unselectedIconIds[];
	private int selectedIconIds[];
	private int labelIds[];
	
	/**
	 * Index of the tab whose page is showing. It is updated only after showPage, so attachPage
	 * still receives the old index.
	 */
	public int selectedIndex;
	
	private FrameLayout tabs[];
	
	/**
	 * Per-tab flag for a press in progress, so the highlight is set once on entry and cleared if
	 * the finger drags out.
	 */
	private boolean pressed[];
	
	public View[] pages;
	
	public BottomBarTouchListener(ScreenHost owner, int childIds[], int iconIds[], int unselectedIconIds[], int selectedIconIds[], int labelIds[], int initialtab) {
		host = owner;
		this.childIds = childIds;
		this.iconIds = iconIds;
		this.unselectedIconIds = unselectedIconIds;
		this.selectedIconIds = selectedIconIds;
		this.labelIds = labelIds;
		
		selectedIndex = initialtab;
		
		pages = new View[this.childIds.length];
		tabs = new FrameLayout[this.childIds.length];
		pressed = new boolean[this.childIds.length];
		
		for (int i = 0; i < this.childIds.length; i++) {
			// Each id must name a FrameLayout in the host activity's current layout. The tag lets
			// onTouch recover the index.
			tabs[i] = (FrameLayout)host.getActivity().findViewById(this.childIds[i]);
			tabs[i].setOnTouchListener(this);
			tabs[i].setTag(i);
			pressed[i] = false;
			
			if (selectedIndex == i) {
				setTabHighlight(i, true);
			}
		}
		
		this.showPage(selectedIndex);
	}
	
	/**
	 * Switches one tab between its down look (pressed background, highlight view hidden, selected
	 * icon, down text colour) and its up look.
	 */
	private void setTabHighlight(int index, boolean setOn) {
		ImageView icon = (ImageView)tabs[index].findViewById(iconIds[index]);
		TextView label = (TextView)tabs[index].findViewById(labelIds[index]);
		
		if (setOn) {
			tabs[index].setBackgroundResource(R.drawable.btn_bottom_bar_bg_down);
			tabs[index].findViewById(R.id.btn_bottom_bar_highlight).setVisibility(View.INVISIBLE);
			icon.setImageResource(selectedIconIds[index]);
			label.setTextColor(host.getActivity().getResources().getColor(R.color.bottom_bar_text_color_down));
		} else {
			tabs[index].findViewById(R.id.btn_bottom_bar_highlight).setVisibility(View.VISIBLE);
			tabs[index].setBackgroundResource(0);
			icon.setImageResource(unselectedIconIds[index]);
			label.setTextColor(host.getActivity().getResources().getColor(R.color.bottom_bar_text_color_up));
		}
	}
	
	private void showPage(int index) {
		ViewGroup viewParent = (ViewGroup)host.getPageContainer();
		// Removing the old page first leaves exactly one page in the container. Cached pages are
		// re-added rather than re-created.
		viewParent.removeAllViews();
		
		if (pages[index] == null) {
			//inflate before attach
			pages[index] = host.createPage(index);
		}
		// selectedIndex still holds the previous tab here; for example, moving from tab 0 to tab 2
		// calls attachPage(page2, 2, 0). In the constructor both indexes are the initial tab.
		host.attachPage(pages[index], index, selectedIndex);
		
		viewParent.addView(pages[index], new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
	}
	
	public final void onTabChanged(int index) {
		//as a completed tap on that tab; the tab already selected stays as it is
		if (index != selectedIndex) {
			setTabHighlight(selectedIndex, false);
			setTabHighlight(index, true);
			this.showPage(index);
			selectedIndex = index;
		}
	}
	
	/**
	 * Replays a down and then an up at (2, 3) on tab 0. If the tab is larger than that point, the
	 * first event highlights it and the second reaches the release branch, which shows page 0.
	 */
	public final void simulateTouch(int destinationTab) {
		//only when changing page from another then home
		if (selectedIndex != 0) {
			MotionEvent fakeDown = MotionEvent.obtain(2L, 2L, MotionEvent.ACTION_DOWN, 2f, 3f, 0);
			onTouch(tabs[0], fakeDown);
			MotionEvent fakeUp = MotionEvent.obtain(2L, 2L, MotionEvent.ACTION_UP, 2f, 3f, 0);
			onTouch(tabs[0], fakeUp);
		}
	}
	
	@Override
	public final boolean onTouch(View v, MotionEvent event) {
		
		int tag = (Integer)v.getTag();
		// Touches on the tab already showing are consumed without any change.
		if (tag == selectedIndex) {
			
		} else {
			int x = (int)event.getX(),y = (int)event.getY();
			// The inside test uses strict bounds, so a point exactly on the left or top edge
			// counts as outside.
			boolean down = (x > 0) && (x < v.getWidth()) && (y > 0) && (y < v.getHeight());
			
			if (down && !pressed[tag]) {
				//if tab is not pressed
				setTabHighlight(tag, true);
				pressed[tag] = true;
			} else if (!down && pressed[tag]) {
				//if tab has been cancelled ie by dragging out
				setTabHighlight(tag, false);
				pressed[tag] = false;
			} else if (event.getAction() == MotionEvent.ACTION_UP && down) {
				//tab has been released
				
				setTabHighlight(selectedIndex, false);
				
				// A release reaches this branch only after an earlier inside event has set
				// pressed. The touched tab is therefore already highlighted, and only the old tab
				// needs clearing.
				pressed[tag] = false;
				
				this.showPage(tag);
				
				selectedIndex = tag;
			}
		}
		
		// Always consumes the event, so the tab keeps receiving the rest of the gesture.
		return true;
	}
}
