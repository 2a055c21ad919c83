/*
 * Calibration settings screen. onCreate places the calibration form inside the common settings
 * frame, sends event 12 through serviceManager and covers the window with a synchronization
 * overlay. onCommandResult ends that wait: it removes the overlay on result 0, or shows an error
 * overlay whose button goes to CalibrationExitListener. The help dialog (id 2) and the bottom save
 * button are wired to their listeners in onCreate, and hideKeyboard runs on pause.
 */
package telvetor.universe.screens;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import telvetor.universe.R;
import telvetor.universe.utils.EventMessage;
import telvetor.universe.utils.PinLockActivity;

public class SettingsCalibration extends PinLockActivity{
	
	/**
	 * Command id of the most recent result. It is stored on every result, failed or not, before
	 * the result is checked.
	 */
	int lastCommandId;


	@Override
	protected final Dialog buildDialog(final int id) {
		// Only id 2, the help message with a single OK button, is built. Any other id returns
		// null.
		AlertDialog d = null;
		switch (id) {
			case 2:
				AlertDialog.Builder b = new AlertDialog.Builder(this);
				b.setMessage(R.string.settings_calibration_help);
				b.setNeutralButton(R.string.btn_ok, new CalibrationCancelListener(this));
				b.setCancelable(true);
				d = b.create();
				onPrepareDialog(id, d);
				break;
		}
		return d;
	}

	@Override
	public final void onCommandResult(final int command, final int transport, final int result, final Object[] values) {
		super.onCommandResult(command, transport, result, values);
		lastCommandId = command;
		// Any non-zero result is an error. 1001 carries its own text in
		// serviceManager.lastError. Other codes index R.array.http_error and must be within its
		// length.
		if (result != 0) {
			String errMsg = "";
        	if (result == 1001) {
        		errMsg = serviceManager.lastError;
        	} else {
        		errMsg = this.getResources().getStringArray(R.array.http_error)[result];
        	}
			// The error overlay attaches to the window's content view, the same parent the
			// synchronization overlay uses in onCreate.
			final ViewGroup v = (ViewGroup) getWindow().getDecorView().findViewById(android.R.id.content);
			showOverlay(errMsg, v, new CalibrationExitListener(this));
		} else {
			this.dismissOverlay();
		}
	}
	
	/**
	 * Hides the soft keyboard for whichever of the three input fields has focus.
	 * hideSoftInputFromWindow needs that field's window token, and fields without focus are
	 * skipped.
	 */
	final void hideKeyboard() {
		final InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		TextView e = (TextView) this.findViewById(R.id.settings_calibration_ef_mileage);
		if (e.isFocused()) {
			imm.hideSoftInputFromWindow(e.getWindowToken(), 0);
		}
		e = (TextView) this.findViewById(R.id.settings_calibration_ef_fuel);
		if (e.isFocused()) {
			imm.hideSoftInputFromWindow(e.getWindowToken(), 0);
		}
		e = (TextView) this.findViewById(R.id.settings_calibration_full_fuel);
		if (e.isFocused()) {
			imm.hideSoftInputFromWindow(e.getWindowToken(), 0);
		}
	}

	@Override
	protected void onPause() {
		// Runs before super.onPause so the keyboard is closed as the screen leaves.
		hideKeyboard();
		super.onPause();
	}
	
	@Override
	public void onCreate(final Bundle icicle) {
		super.onCreate(icicle);
		setContentView(R.layout.settings_common);
		final RelativeLayout mainView = (RelativeLayout) this.findViewById(R.id.settings_main_view);
		final LayoutInflater inf = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		EventMessage em = new EventMessage(this, 12);
		// The request goes out before the layout is inflated. The overlay shown below stays until
		// onCommandResult reports success.
		serviceManager.enqueue(em);
		final View childView = inf.inflate(R.layout.settings_calibration, null);
		final ViewGroup.LayoutParams mainViewParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
		mainView.addView(childView, mainViewParams);
		// The help view is found through the activity only because childView was added to mainView
		// just above.
		final TextView tv = (TextView) this.findViewById(R.id.settings_calibration_help_btn);
		tv.setOnClickListener(new CalibrationHelpClickListener(this));
		final Button btn = (Button) this.findViewById(R.id.btn_common_bottom);
		btn.setOnClickListener(new CalibrationSaveListener(this));
        final ViewGroup v = (ViewGroup) getWindow().getDecorView().findViewById(android.R.id.content);
        showOverlay(getResources().getString(R.string.synchronization), v, null);
		// Keeps the soft keyboard closed when the screen opens, although the form has input
		// fields.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
	}
}
