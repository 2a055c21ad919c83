/*
 * Receives SMS send results. RESULT_OK calls notifySmsSent(0) on the owning ServerSync; any other
 * code is only passed in a message to com.google.android.gms.c.b.a.
 */
package telvetor.universe.utils;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class SmsSentReceiver extends BroadcastReceiver {
	
	private ServerSync owner;
	
	SmsSentReceiver(ServerSync owner) {
		this.owner = owner;
	}
	
	@Override
	public final void onReceive(Context context, Intent intent) {
		switch (getResultCode()) {
			case Activity.RESULT_OK:
				owner.notifySmsSent(0);
				break;
			default:
				com.google.android.gms.c.b.a("SMSSendReceiver res "+getResultCode());
				break;
		}
	}
}
