package telvetor.universe.screens;

import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import telvetor.universe.R;
import telvetor.universe.utils.EventMessage;
import telvetor.universe.utils.PinLockActivity;

public class ChangePinActivity extends PinLockActivity {
	String firstPin;
	String typedPin;
	boolean reportOnExit = true;

	int pinState = 1;

	/**
	 * Moves the PIN screen to step id. It shows the matching prompt from change_pin_screen_text,
	 * so id must be a valid index there. It also clears every PIN box and the second entry, and
	 * step 1 also drops the first PIN.
	 */
	final void updateState(int id) {
		final String[] texts = getResources().getStringArray(R.array.change_pin_screen_text);
		final TextView tv = (TextView) findViewById(R.id.lock_screen_text);
		com.google.android.gms.c.b.a("setState " + id + " " + texts[id]);
		tv.setText(texts[id]);
		for (int c: pinBoxIds) {
			final TextView pb = (TextView) findViewById(c);
			pb.setText("");
		}
		typedPin = "";

		switch (id) {
			case 1: {
				firstPin = "";
				break;
			}
		}

		pinState = id;
	}

	/** Called when the activity is first created. */
	@Override
	public void onCreate(final Bundle savedInstanceState) {
		// No PIN lock over the screen that sets the PIN.
		lockEnabled = false;
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lock_screen);
		
		final ChangePinPadListener listener = new ChangePinPadListener(this);
		for (int c = 0; c < digitIds.length; c++) {
			final RelativeLayout b = (RelativeLayout) findViewById(digitIds[c]);
			// The tag holds the digit's index, so one shared listener can tell which key was hit.
			b.setTag(c);
			b.setOnClickListener(listener);
		}
		// tag 10 marks the delete key
		final ImageButton del = (ImageButton) findViewById(R.id.lockp_dig_back);
		del.setTag(10);
		del.setOnClickListener(listener);
		
		updateState(pinState);
	}
	
	@Override
	protected void onDestroy() {
		// Logout (event 7) is sent with no callback (transport 5), but only while reportOnExit is
		// still set and the PIN (user value 0) is still null.
		if (reportOnExit && dataStore.getValue(0) == null) {
			EventMessage startCommand = new EventMessage(this, 7);
			startCommand.transport = 5;
			serviceManager.enqueue(startCommand);
		}
		super.onDestroy();
	}

	@Override
	public boolean onKeyUp(final int keyCode, final KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			release();
		}
		return super.onKeyUp(keyCode, event);
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

}
