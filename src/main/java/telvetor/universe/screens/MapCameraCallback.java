package telvetor.universe.screens;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLngBounds;

/**
 * Moves the journal map camera to the given area once, then unregisters itself
 */
final class MapCameraCallback implements GoogleMap.OnCameraChangeListener {

	private JournalDataActivity activity;
	private final LatLngBounds cameraUpdate;

	MapCameraCallback(final JournalDataActivity activity, final LatLngBounds cameraUpdate) {
		this.activity = activity;
		this.cameraUpdate = cameraUpdate;
	}

	@Override
	public final void onCameraChange(final CameraPosition position) {
		// The stored update is applied first, and only then is the listener cleared. This matches
		// the once-only behaviour in the class comment.
		this.activity.map.animateCamera(CameraUpdateFactory.newLatLngBounds(this.cameraUpdate, 50));
		this.activity.map.setOnCameraChangeListener((GoogleMap.OnCameraChangeListener) null);
	}
}
