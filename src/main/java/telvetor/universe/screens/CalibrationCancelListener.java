/*
 * Dialog button handler that only cancels the dialog it belongs to; the calibration screen passed
 * to it is not kept.
 */
package telvetor.universe.screens;

import android.content.DialogInterface;

final class CalibrationCancelListener implements DialogInterface.OnClickListener {
    CalibrationCancelListener(SettingsCalibration calibration) {
	super();
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
	dialog.cancel();
    }
}
