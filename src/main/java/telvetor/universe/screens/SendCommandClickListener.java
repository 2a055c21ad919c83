/*
 * Confirms a pending car command. The dialog is cancelled, a getting-data overlay is laid over
 * bottom-bar page 0, and an EventMessage whose code is activity.pendingCommand, read at click
 * time, is queued on the service manager.
 */
package telvetor.universe.screens;

import android.content.DialogInterface;
import android.view.ViewGroup;

import telvetor.universe.R;
import telvetor.universe.utils.EventMessage;

final class SendCommandClickListener implements DialogInterface.OnClickListener {
	private MainActivity activity;

	SendCommandClickListener(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(final DialogInterface dialog, final int which) {
		dialog.cancel();
		activity.showOverlay(activity.getResources().getString(R.string.getting_data),
						(ViewGroup) activity.bottomBar.pages[0], null);
		EventMessage m = new EventMessage(activity, activity.pendingCommand);
		activity.serviceManager.enqueue(m);
	}

}
