package telvetor.universe.screens;

import android.view.View;

import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.a_2;
import com.google.android.gms.maps.b_2;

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
        // The map is fetched again from car_page_map_view on every click.
        this.activity.map = ((MapFragment)this.activity.getFragmentManager().
        		findFragmentById(R.id.car_page_map_view)).a();
        
        // Coordinates are stored ×1E6. Dividing gives degrees, e.g. 55751244 becomes 55.751244.
        // carOverlay must be set before any click.
        final a_2 update = b_2.a(
        		(new com.google.android.gms.maps.b.c()).a(new com.google.android.gms.maps.b.i(
        				this.activity.carOverlay.getLocation().getLatitudeE6() / 1E6F, 
        				this.activity.carOverlay.getLocation().getLongitudeE6() / 1E6F)
        				).a(10.0F).a());
        this.activity.map.a(update);
	}

}
