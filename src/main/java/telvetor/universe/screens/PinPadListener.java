package telvetor.universe.screens;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.c.b;

import java.security.MessageDigest;

final class PinPadListener implements View.OnClickListener {
    private ChangePinActivity activity;

    private PinPadListener(ChangePinActivity activity) {
	this.activity = activity;
    }

    PinPadListener(ChangePinActivity activity, byte marker) {
	this(activity);
    }

    @Override
    public final void onClick(View view) {
	int key = (Integer) view.getTag();

	switch (key) {
	    case 10:
		if (activity.enteredPin2.length() > 0) {
		    ((TextView) activity.findViewById(activity.pinBoxIds[activity.enteredPin2.length() - 1])).setText("");
		    activity.enteredPin2 = activity.enteredPin2.substring(0, activity.enteredPin2.length() - 1);
		}

		b.a("back pin");
		break;
	    default:

		if (activity.enteredPin2.length() < activity.pinBoxIds.length) {
		    activity.enteredPin2 += key;
		    ((TextView) activity.findViewById(activity.pinBoxIds[activity.enteredPin2.length() - 1])).setText("*");
		}

		if (activity.enteredPin2.length() == activity.pinBoxIds.length) {
		    MessageDigest msgd = null;
		    try {
			msgd = MessageDigest.getInstance("MD5");
		    } catch (Exception e) {
			e.printStackTrace();
		    }
		    switch (activity.pinState) {
			case 0:
			    if (b.a(msgd.digest(activity.enteredPin2.getBytes())).compareTo(activity.dataStore.getValue(0)) == 0) { // equal - go for new pin
				activity.updateState(1);
			    } else { // Error - reset old
				activity.updateState(0);
			    }
			    break;
			case 1:
			    activity.firstPin = activity.enteredPin2;
			    activity.updateState(2);
			    break;
			case 2:
			case 3:
			    if (activity.firstPin.compareTo(activity.enteredPin2) == 0) { // equal - save first pin
				activity.firstPin = "";
				String mdpass = b.a(msgd.digest(activity.enteredPin2.getBytes()));
				activity.dataStore.setValue(0, mdpass);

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
