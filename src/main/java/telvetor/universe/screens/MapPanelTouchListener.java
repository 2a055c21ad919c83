/*
 * Toggles the car page between an expanded map and a collapsed map panel when a touch is lifted.
 * The current state is read from overMapParams: if its height differs from pageLayout's height,
 * the panel grows to fill the page, the top layer is pushed up off screen by its own height, car
 * following stops and the auto-track button appears. Otherwise the panel shrinks back to
 * overMapHeight at the bottom, the top layer returns and following resumes. Both branches recenter
 * the map on the car at zoom 10, then apply the new params to the two layers and redraw the page.
 */
package telvetor.universe.screens;

import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

import telvetor.universe.R;

final class MapPanelTouchListener implements View.OnTouchListener {
	private MainActivity activity;

	MapPanelTouchListener(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public final boolean onTouch(final View view, final MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP) {
			// toggles between the full-height map and the collapsed map panel
			if (activity.overMapParams.height != activity.pageLayout.getHeight()) {
				activity.overMapParams.topMargin = 0;
				activity.overMapParams.height = activity.pageLayout.getHeight();
				activity.topParams.topMargin = -activity.topParams.height;
				activity.followCar = false;
				final int mapViewId = R.id.car_page_map_view;
				activity.map = ((MapFragment) activity.getFragmentManager().findFragmentById(mapViewId)).getMap();
				final ImageView ib = (ImageView) activity.bottomBar.pages[1].findViewById(R.id.cp_mv_btn_autotrack);
				ib.setVisibility(View.VISIBLE);
				activity.map.a(true);
				// E6 coordinates are integers in millionths of a degree; dividing by 1.0E6f gives
				// degrees, e.g. 55750000 becomes 55.75.
				final CameraUpdate update = CameraUpdateFactory.newCameraPosition(new CameraPosition.Builder().target(new LatLng(activity.carOverlay.getLocation().getLatitudeE6() / 1.0E6f, activity.carOverlay.getLocation().getLongitudeE6() / 1.0E6f)).zoom(10.0f).build());
				activity.map.moveCamera(update);
			} else {
				// Example: a 1000 px page with overMapHeight 300 puts the panel's top at 700,
				// flush with the bottom.
				activity.overMapParams.topMargin = activity.pageLayout.getHeight() - activity.overMapHeight;
				activity.overMapParams.height = activity.overMapHeight;
				activity.topParams.topMargin = 0;
				activity.followCar = true;
				final int mapViewId = R.id.car_page_map_view;
				activity.map = ((MapFragment) activity.getFragmentManager().findFragmentById(mapViewId)).getMap();
				final ImageView ib = (ImageView) activity.bottomBar.pages[1].findViewById(R.id.cp_mv_btn_autotrack);
				ib.setVisibility(View.INVISIBLE);
				activity.map.a(false);

				activity.map = ((MapFragment) activity.getFragmentManager().findFragmentById(mapViewId)).getMap();
				final CameraUpdate update = CameraUpdateFactory.newCameraPosition(new CameraPosition.Builder().target(new LatLng(activity.carOverlay.getLocation().getLatitudeE6() / 1.0E6f, activity.carOverlay.getLocation().getLongitudeE6() / 1.0E6f)).zoom(10.0f).build());
				activity.map.moveCamera(update);
			}

			activity.pageLayout.updateViewLayout(activity.overMapLayer, activity.overMapParams);
			activity.pageLayout.updateViewLayout(activity.topLayer, activity.topParams);
			activity.pageLayout.invalidate();
		}

		// Consumes every event, including the down and move events that change nothing.
		return true;
	}

}
