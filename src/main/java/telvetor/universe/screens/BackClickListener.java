/*
 * Makes an on-screen button act like the back key: it keeps the MainActivity given at construction
 * and, after a log call, hands every click to that activity's onBackPressed, so a tap and a
 * hardware back press take the same path.
 */
package telvetor.universe.screens;

import android.view.View;

/**
 * Click listener passing the key press to the main activity
 */
final class BackClickListener implements View.OnClickListener {

    /**
     * Constructor
     * @param activity Activity
     */
    BackClickListener(final MainActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public final void onClick(final View v) {
    	// Every click is logged and then forwarded to onBackPressed. The clicked View itself is not
    	// used.
    	com.google.android.gms.c.b.a("press key ");
    	
        this.activity.onBackPressed();
    }
    
    /**
     * Activity
     */
    private MainActivity activity;
}
