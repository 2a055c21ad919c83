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
public final class CommanderPage extends BaseFragment implements CommandListener {

	/* (non-Javadoc)
	 * @see telvetor.universe.utils.BaseFragment#onCommandResult(int, int, int, java.lang.Object[])
	 */
	@Override
	public final void onCommandResult(final int command, final int transport, final int result, final Object[] values) {
		super.onCommandResult(command, transport, result, values);
	}

	/* (non-Javadoc)
	 * @see telvetor.universe.utils.BaseFragment#onPollResult(int, long, java.lang.Object[])
	 */
	@Override
	public final void onPollResult(final int poll, final long result, final Object[] values) {
		super.onPollResult(poll, result, values);
		// Only a poll with result 0 repaints the view here. The view must exist when this is
		// called.
		if (result == 0) {
			getView().invalidate();
		}
	}
	
	/* (non-Javadoc)
	 * @see telvetor.universe.screens.CommandListener#onCommandSelected(int)
	 */
	@Override
	public final void onCommandSelected(final int command) {
		((CommandListener)getActivity()).onCommandSelected(command);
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
