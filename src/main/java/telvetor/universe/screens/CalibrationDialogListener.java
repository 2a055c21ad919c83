package telvetor.universe.screens;

import android.view.View;

final class CalibrationDialogListener implements View.OnClickListener {
    private SettingsCalibration calibration;

    CalibrationDialogListener(SettingsCalibration calibration) {
	super();
	this.calibration = calibration;
    }

    @Override
	public final void onClick(View v) {
	calibration.showDialog(2);
    }
}
