/*
 * Click handler that hides the calibration screen's overlay and closes that screen only when its
 * last command id equals 12.
 */
package telvetor.universe.screens;

import android.view.View;

final class CalibrationExitListener implements View.OnClickListener {
    private SettingsCalibration calibration;

    CalibrationExitListener(SettingsCalibration calibration) {
	super();
	this.calibration = calibration;
    }

    @Override
    public final void onClick(View v) {
	calibration.dismissOverlay();
	if (calibration.lastCommandId == 12)
	    calibration.finish();
    }
}
