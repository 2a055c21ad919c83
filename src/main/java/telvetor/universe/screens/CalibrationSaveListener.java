/*
 * Click handler for the calibration save button. It reads three numeric fields, rejects unparsable
 * input and the all-empty case with a toast, and otherwise writes the values into the current
 * car's settings. It then shows a synchronization overlay and enqueues event 16 on the service
 * manager.
 */
package telvetor.universe.screens;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import telvetor.universe.R;
import telvetor.universe.utils.EventMessage;

final class CalibrationSaveListener implements View.OnClickListener {
    private SettingsCalibration calibration;

    CalibrationSaveListener(SettingsCalibration calibration) {
	super();
	this.calibration = calibration;
    }

    @Override
    public final void onClick(View v) {
	calibration.hideKeyboard();

	// get user input values, -1 for an empty field; a number too large for an int is refused
	Integer mileage, fuel, fullFuel;
	// Any single failed parse aborts the whole save, so nothing is written unless every field is
	// empty or a valid int; for example "12a" in one field shows the wrong-value toast even if the
	// other two are fine.
	try {
	mileage = ((TextView) calibration.findViewById(R.id.settings_calibration_ef_mileage)).getText()
		.toString().length() <= 0 ? -1
		: Integer.valueOf(((TextView) calibration.findViewById(R.id.settings_calibration_ef_mileage)).getText()
			.toString());
	fuel = ((TextView) calibration.findViewById(R.id.settings_calibration_ef_fuel)).getText()
		.toString().length() <= 0 ? -1
		: Integer.valueOf(((TextView) calibration.findViewById(R.id.settings_calibration_ef_fuel)).getText()
			.toString());
	fullFuel = ((TextView) calibration.findViewById(R.id.settings_calibration_full_fuel)).getText()
		.toString().length() <= 0 ? -1
		: Integer.valueOf(((TextView) calibration.findViewById(R.id.settings_calibration_full_fuel))
			.getText().toString());
	} catch (NumberFormatException e) {
	    Toast.makeText(calibration.getContext(), R.string.settings_calibration_wrong_value, Toast.LENGTH_SHORT).show();
	    return;
	}
	// check if not empty
	if (mileage == -1 && fuel == -1 && fullFuel == -1) {
	    Toast.makeText(

	    calibration.getContext(), R.string.settings_calibration_all_empty_field, Toast.LENGTH_SHORT).show();
	} else {
	    // update DataStore
	    calibration.dataStore.getCurrentCar().getSettings().setCalibration(mileage, fuel, fullFuel);
	    calibration.showOverlay(

	    calibration.getResources().getString(R.string.synchronization), (ViewGroup) calibration.getWindow().getDecorView()
		    .findViewById(android.R.id.content),

		    null);

	    EventMessage msg = new EventMessage(calibration, 16);
	    calibration.serviceManager.enqueue(msg);
	}
    }
}
