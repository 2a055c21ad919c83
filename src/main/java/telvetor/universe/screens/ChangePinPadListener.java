/*
 * Drives the PIN keypad of ChangePinActivity by reading and writing the activity's typedPin,
 * firstPin, pinState, pinBoxIds and dataStore directly. Each key either removes or appends a digit
 * and mirrors the change in the PIN boxes. Once typedPin fills every box, pinState picks the step:
 * check the old PIN against the stored digest, take the new PIN, or compare the repeat and save
 * it. updateState moves the activity between those steps.
 */
package telvetor.universe.screens;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.c.b;

import java.security.MessageDigest;

final class ChangePinPadListener implements View.OnClickListener {
    private ChangePinActivity activity;

    ChangePinPadListener(ChangePinActivity activity) {
	this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
	// The key number comes from the view's tag, which must hold an Integer.
	int key = (Integer) view.getTag();

	switch (key) {
	    case 10:
		// Back on an empty PIN changes nothing. With typedPin "12", box index 1 is cleared and
		// typedPin becomes "1".
		if (activity.typedPin.length() > 0) {
		    ((TextView) activity.findViewById(activity.pinBoxIds[activity.typedPin.length() - 1])).setText("");
		    activity.typedPin = activity.typedPin.substring(0, activity.typedPin.length() - 1);
		}

		b.a("back pin");
		break;
	    default:

		// The key is appended as its decimal text, and the box at the new last index shows a mask.
		if (activity.typedPin.length() < activity.pinBoxIds.length) {
		    activity.typedPin += key;
		    ((TextView) activity.findViewById(activity.pinBoxIds[activity.typedPin.length() - 1])).setText("*");
		}

		if (activity.typedPin.length() == activity.pinBoxIds.length) {
		    MessageDigest msgd = null;
		    try {
			msgd = MessageDigest.getInstance("MD5");
		    } catch (Exception e) {
			e.printStackTrace();
		    }
		    switch (activity.pinState) {
			case 0:
			    // The old PIN is accepted when its MD5 digest, passed through b.a, equals store
			    // value 0, which is the same form the save step below writes.
			    if (b.a(msgd.digest(activity.typedPin.getBytes())).compareTo(activity.dataStore.getValue(0)) == 0) { // equal - go for new pin
				activity.updateState(1);
			    } else { // Error - reset old
				activity.updateState(0);
			    }
			    break;
			case 1:
			    activity.firstPin = activity.typedPin;
			    activity.updateState(2);
			    break;
			case 2:
			case 3:
			    // Only the digest is stored, and firstPin is emptied so the plain new PIN is not
			    // left on the activity.
			    if (activity.firstPin.compareTo(activity.typedPin) == 0) { // equal - save first pin
				activity.firstPin = "";
				String mdpass = b.a(msgd.digest(activity.typedPin.getBytes()));
				activity.dataStore.setValue(0, mdpass);

				// With reportOnExit set, MainActivity is started before this screen finishes.
				if (activity.reportOnExit) {
				    Intent intent = new Intent(activity.getApplicationContext(), MainActivity.class);
				    activity.startActivity(intent);
				}

				activity.finish();
			    } else { // Error - reset new repeat
				activity.updateState(3);
			    }
			    break;
			default:
			    break;
		    }
		}
	}
    }
}
