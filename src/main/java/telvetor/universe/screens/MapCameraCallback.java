package telvetor.universe.screens;

import com.google.android.gms.maps.b_2;

/**
 * Moves the journal map camera to the given area once, then unregisters itself
 */
final class MapCameraCallback implements com.google.android.gms.maps.e {

	private JournalDataActivity activity;
	private final com.google.android.gms.maps.b.j cameraUpdate;

	MapCameraCallback(final JournalDataActivity activity, final com.google.android.gms.maps.b.j cameraUpdate) {
		this.activity = activity;
		this.cameraUpdate = cameraUpdate;
	}

	@Override
	public final void a() {
		// The stored update is applied first, and only then is null passed to map.a. This matches
		// the once-only behaviour in the class comment.
		this.activity.map.b(b_2.a(this.cameraUpdate, 50));
		this.activity.map.a((com.google.android.gms.maps.e)null);
	}
}
