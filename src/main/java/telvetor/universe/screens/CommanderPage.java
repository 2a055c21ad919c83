package telvetor.universe.screens;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import telvetor.universe.R;
import telvetor.universe.utils.BaseFragment;

/**
 * Commander page fragment
 */
public final class CommanderPage extends BaseFragment implements ProgressListener {

	/* (non-Javadoc)
	 * @see telvetor.universe.utils.BaseFragment#sendCommand(int, int, int, java.lang.Object[])
	 */
	@Override
	public final void sendCommand(final int command, final int callerID, final int argumentsCount, final Object[] arguments) {
		super.sendCommand(command, callerID, argumentsCount, arguments);
	}

	/* (non-Javadoc)
	 * @see telvetor.universe.utils.BaseFragment#sendTimedCommand(int, long, java.lang.Object[])
	 */
	@Override
	public final void sendTimedCommand(final int command, final long delay, final Object[] arguments) {
		super.sendTimedCommand(command, delay, arguments);
		// Only an immediate command (delay 0) repaints the view here. Delayed commands get no
		// redraw from this method. The view must exist when this is called.
		if (delay == 0) {
			getView().invalidate();
		}
	}
	
	/* (non-Javadoc)
	 * @see telvetor.universe.screens.ProgressListener#onProgress(int)
	 */
	@Override
	public final void onProgress(final int progress) {
		((ProgressListener)getActivity()).onProgress(progress);
	}
	
	/* (non-Javadoc)
	 * @see android.app.Fragment#onAttach(android.app.Activity)
	 */
	@Override
	public final void onAttach(final Activity activity) {
		super.onAttach(activity);
		// Registers this page with the service manager for the whole time it is attached. onDetach
		// removes it again, so the two calls must stay paired.
		this.serviceManager.attach(this);
	}
	
	/* (non-Javadoc)
	 * @see android.app.Fragment#onCreateView(android.view.LayoutInflater, android.view.ViewGroup, android.os.Bundle)
	 */
	@Override
	public final View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
		final View view = inflater.inflate(R.layout.commander_page, null);
		final MainSurfaceView surfaceView = (MainSurfaceView)view.findViewById(R.id.cp_surface);
		// The layout must contain cp_surface as a MainSurfaceView. It gets this page as its
		// listener along with the shared data store.
		surfaceView.setListeners(this, this.dataStore);
		return view;
	}
	
	/* (non-Javadoc)
	 * @see android.app.Fragment#onDetach()
	 */
	@Override
	public final void onDetach() {
		super.onDetach();
		// Unregisters the listener added in onAttach. Without this, the detached page would keep
		// receiving service callbacks.
		this.serviceManager.detach(this);
	}
	
}
