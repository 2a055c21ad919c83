/*
 * Click handler for the autotrack button that sets the car page's map center to the location from
 * CarPage.getOverlay. It looks the map view up again on every click instead of holding a reference
 * to it.
 */
package telvetor.universe.screens;

import android.view.View;

import com.google.android.maps.MapController;
import com.google.android.maps.MapView;

import telvetor.universe.R;

final class CenterCarListener implements View.OnClickListener {
    private CarPage carPage;

    CenterCarListener(CarPage carPage) {
	super();
	this.carPage = carPage;
    }

    @Override
    public final void onClick(View v) {
	MapView mapView = (MapView) carPage.getView().findViewById(R.id.car_page_map_view);
	MapController controller = mapView.getController();
	controller.setCenter(CarPage.getOverlay(carPage).getLocation());
    }

}
