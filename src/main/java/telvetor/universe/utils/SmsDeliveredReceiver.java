/*
 * Receives SMS delivery reports. Both switch branches do nothing, and the result code is only
 * passed in a message to com.google.android.gms.c.b.a.
 */
package telvetor.universe.utils;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class SmsDeliveredReceiver extends BroadcastReceiver {
	SmsDeliveredReceiver(ServerSync outer) {
	}
	
	@Override
	public final void onReceive(Context context, Intent intent) {
		switch (getResultCode()) {
			case Activity.RESULT_OK:
				break;
			default:
				break;
		}
		com.google.android.gms.c.b.a("SMSDeliveredReceiver res "+getResultCode());
	}
}
