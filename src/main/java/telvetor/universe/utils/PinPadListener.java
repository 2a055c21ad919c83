/*
 * Handles taps on the lock screen's digit and delete keys, keeping host.enteredPin and the four
 * PIN boxes in step. When the fourth digit arrives, the PIN's MD5 digest is turned into a string
 * by com.google.android.gms.c.b.a and compared with dataStore value 0. A match slides the lock
 * away. A miss clears the entry, and the third miss calls release.
 */
package telvetor.universe.utils;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import java.security.MessageDigest;

import telvetor.universe.R;

final class PinPadListener implements View.OnClickListener {
	
	PinLockActivity host;
	
	PinPadListener(PinLockActivity owner) {
		host = owner;
	}
	
	@Override
	public final void onClick(View v) {
		
		int tag = (Integer)v.getTag();
		if (tag == 10) {
			if (host.enteredPin.length() > 0) {
				// Delete clears the box of the last digit; with no digits entered it does nothing.
				TextView pinBox = (TextView)host.lockView.findViewById(host.pinBoxIds[host.enteredPin.length()-1]);
				pinBox.setText("");
				
				host.enteredPin = host.enteredPin.substring(0, host.enteredPin.length()-1);
			}
		} else {
			// The int tag appends as its decimal digit; for example, keys 1, 2, 3 and 4 give
			// "1234" and fill boxes 0 to 3.
			host.enteredPin += tag;
			
			TextView pinBox = (TextView)host.lockView.findViewById(host.pinBoxIds[host.enteredPin.length()-1]);
			pinBox.setText("*");
			
			if (host.enteredPin.length() == host.pinBoxIds.length) {
				MessageDigest messageDigest = null;
				try {
					messageDigest = MessageDigest.getInstance("MD5");
				} catch (Exception ex) {
					ex.printStackTrace();
				}
				
				String hashed = com.google.android.gms.c.b.a(messageDigest.digest(host.enteredPin.getBytes()));
				String storedPin = host.dataStore.getValue(0);
				
				// A missing stored value never matches, so the entry counts as wrong.
				if (storedPin != null && hashed.compareTo(storedPin) == 0) {
					host.enteredPin = "";
					
					Animation slideOutUp = AnimationUtils.loadAnimation(host.getContext(), R.anim.slide_out_up);
					slideOutUp.setAnimationListener(new SlideOutAnimationListener(this));
					host.lockView.startAnimation(slideOutUp);
					
					// The view is set to GONE at once; SlideOutAnimationListener updates
					// lockVisible and the header when the animation ends.
					host.lockView.setVisibility(View.GONE);
				} else {
					host.enteredPin = "";
					for (int i = 0; i < host.pinBoxIds.length; i++) {
						pinBox = (TextView)host.lockView.findViewById(host.pinBoxIds[i]);
						pinBox.setText("");
					}
					host.wrongAttempts++;
					// wrongAttempts resets only in showLockScreen, so three misses within one lock
					// display log out.
					if (host.wrongAttempts == 3) {
						host.release();
					}
				}
			}
		}
	}
}
