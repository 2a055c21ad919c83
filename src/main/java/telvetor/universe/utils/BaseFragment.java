/*
 * Base for fragments that receive CarCommands results: onCreate pulls the shared UserRecord and
 * ServerSync from the UniverseMobClient application, and onDestroy drops both references before
 * the fragment goes. The result callbacks are empty hooks for subclasses to override.
 */
package telvetor.universe.utils;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import telvetor.universe.UniverseMobClient;
import telvetor.universe.storage.UserRecord;

public abstract class BaseFragment extends Fragment implements CarCommands {
	
	private boolean loadService = true;
	private boolean loadDataStore = true;
	
	public UserRecord dataStore = null;
	public ServerSync serviceManager = null;
	
	@Override
	public void onCommandResult(int command, int transport, int result, Object[] values) {}
	
	@Override
	public void onPollResult(int poll, long result, Object[] values) {}

	/**
	 * Returns the hosting activity, which is null before the fragment is attached or after it is
	 * detached.
	 */
	@Override
	public final Context getContext() {
		return getActivity();
	}
	/**
	 * Performs no logout here; it only hands a message to com.google.android.gms.c.b.a, so logging
	 * out must be started from the activity.
	 */
	@Override
	public final void release() {
		com.google.android.gms.c.b.a("Error Logout should call from activity");
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (loadDataStore) {
			dataStore = ((UniverseMobClient)getActivity().getApplication()).getStore();
		}
		if (loadService) {
			serviceManager = ((UniverseMobClient)getActivity().getApplication()).getServerSync();
		}
	}
	
	@Override
	public void onDestroy() {
		// References are cleared before super.onDestroy so the fragment keeps no hold on the
		// shared store or sync object.
		dataStore = null;
		serviceManager = null;
		super.onDestroy();
	}
}
