/*
 * Touch handler for the car page's slider button that toggles the map between expanded and
 * collapsed when the finger lifts. It edits CarPage's shared layout params in place, reports the
 * state through CarPage.setCollapsed and pushes the params back with updateViewLayout.
 */
package telvetor.universe.screens;

import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.google.android.maps.MapController;
import com.google.android.maps.MapView;

import telvetor.universe.R;

final class SlideTouchListener implements View.OnTouchListener {

    private CarPage carPage;

    SlideTouchListener(CarPage carPage) {
	this.carPage = carPage;
    }

    @Override
    public final boolean onTouch(View v, MotionEvent event) {
	// Acts only on ACTION_UP but returns true for every event, because a view that does not
	// consume ACTION_DOWN gets no later events of that gesture.
	if (event.getAction() == MotionEvent.ACTION_UP) {
	    // Any height other than the full layout height counts as collapsed; expanding fills the
	    // layout and moves the top layer up by its own height, off screen.
	    if (carPage.overMapParams.height != carPage.layout.getHeight()) { // expand
		carPage.overMapParams.topMargin = 0;
		carPage.overMapParams.height = carPage.layout.getHeight();
		carPage.topParams.topMargin = -carPage.topParams.height;
		CarPage.setCollapsed(carPage, false);

		((MapView) carPage.getView().findViewById(R.id.car_page_map_view)).setClickable(true);
		((ImageView) carPage.getView().findViewById(R.id.cp_mv_btn_autotrack)).setVisibility(View.VISIBLE);
	    } else { // collapse
		// Example: a layout height of 800 and a collapsedHeight of 300 give a top margin of 500
		// and a height of 300, pinning the layer to the bottom.
		carPage.overMapParams.topMargin = carPage.layout.getHeight() - carPage.collapsedHeight;
		carPage.overMapParams.height = carPage.collapsedHeight;
		carPage.topParams.topMargin = 0;
		CarPage.setCollapsed(carPage, true);

		MapView mapView = (MapView) carPage.getView().findViewById(R.id.car_page_map_view);
		mapView.setClickable(false);
		((ImageView) carPage.getView().findViewById(R.id.cp_mv_btn_autotrack)).setVisibility(View.INVISIBLE);

		MapController controller = mapView.getController();
		controller.setCenter(CarPage.getOverlay(carPage).getLocation());
		controller.setZoom(10);
	    }

	    carPage.layout.updateViewLayout(carPage.overMapLayer, carPage.overMapParams);
	    carPage.layout.updateViewLayout(carPage.topLayer, carPage.topParams);
	    carPage.layout.invalidate();
	}

	return true;
    }
}
