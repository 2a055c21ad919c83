/*
 * Broadcast receiver that accepts any intent and ignores it.
 */
package telvetor.universe.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class NoOpReceiver extends BroadcastReceiver {
	@Override
	public final void onReceive(Context context, Intent intent) {
		//do nothing
	}
}
