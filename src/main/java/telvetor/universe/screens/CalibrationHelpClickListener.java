/*
 * Clicking the bound view asks SettingsCalibration to show its managed dialog number 2; the
 * clicked view is not used.
 */
package telvetor.universe.screens;

import android.view.View;

final class CalibrationHelpClickListener implements View.OnClickListener {
    private SettingsCalibration calibration;

    CalibrationHelpClickListener(SettingsCalibration calibration) {
	super();
	this.calibration = calibration;
    }

    @Override
	public final void onClick(View v) {
	calibration.showDialog(2);
    }
}
