/*
 * Click handler for the lock screen's logout button; it calls release on the PinLockActivity it
 * was built with.
 */
package telvetor.universe.utils;

import android.view.View;

final class LogoutClickListener implements View.OnClickListener {
	
	private PinLockActivity activity;
	
	LogoutClickListener(PinLockActivity owner) {
		activity = owner;
	}
	
	@Override
	public final void onClick(View v) {
		activity.release();
	}
}
