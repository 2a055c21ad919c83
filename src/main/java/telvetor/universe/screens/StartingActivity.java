/*
 * Launch screen that clears all notifications. Then, only when it is the task root, it routes by
 * stored values: a missing value 0 or 1 opens LoginActivity, a missing value 4 opens MainActivity
 * with "show" set, and otherwise release() runs. It then finishes itself.
 */
package telvetor.universe.screens;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import telvetor.universe.utils.PinLockActivity;

public class StartingActivity extends PinLockActivity {
    /** Called when the activity is first created. */
    @Override
    public void onCreate(final Bundle icicle) {
    	// No header, no PIN lock and no service attach on this screen.
    	showHeader = false;
    	lockEnabled = false;
    	connectionState = 0;
    	try {
	        // Called after the flags above are set, so the base onCreate already sees them.
	        super.onCreate(icicle);
	        NotificationManager m = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
			m.cancelAll();
	        if (isTaskRoot()) {
	        	if (dataStore.getValue(1) == null ||
	        		dataStore.getValue(0) == null) {
	        		final Intent i = new Intent(this, LoginActivity.class);
	        		startActivity(i);
	        	} else if (dataStore.getValue(4) == null) {
	        		final Intent loadProfile = new Intent(this, MainActivity.class);
	        		loadProfile.putExtra("show", true);
	        		startActivity(loadProfile);
	        	} else {
	        		com.google.android.gms.c.b.a("Here Start activivty!!!");
	        		release();
	        	}
	        }
	        finish();
    	} catch (Exception e) {
    		e.printStackTrace();
    	}
    }
}
