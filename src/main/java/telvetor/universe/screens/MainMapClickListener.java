/*
 * On click, it gets the map from the car page map fragment and saves it on the activity. It then
 * moves the camera straight to the car overlay's location at zoom 10.
 */
package telvetor.universe.screens;

import android.view.View;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

import telvetor.universe.R;

/**
 * Centers the car page map on the car position
 */
final class MainMapClickListener implements View.OnClickListener {

	private MainActivity activity;
    /**
     * Constructor
     * @param activity - activity
     */
    MainMapClickListener(final MainActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public final void onClick(final View view) {
        // The map is looked up again on every click, replacing any earlier activity.map.
        this.activity.map = ((MapFragment)this.activity.getFragmentManager().
        		findFragmentById(R.id.car_page_map_view)).getMap();
        
        // The overlay stores microdegrees, so dividing by 1E6 gives degrees; for example, 55750000
        // becomes 55.75.
        final CameraUpdate update = CameraUpdateFactory.newCameraPosition(
        		(new CameraPosition.Builder()).target(new LatLng(
        				this.activity.carOverlay.getLocation().getLatitudeE6() / 1E6F, 
        				this.activity.carOverlay.getLocation().getLongitudeE6() / 1E6F)
        				).zoom(10.0F).build());
        // moveCamera jumps at once, with no animation.
        this.activity.map.moveCamera(update);
	}

}
