/*
 * Dialog click handler that asks the calibration activity to update its corrections; it does not
 * check which button was pressed.
 */
package com.zaltaza.dips;

import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;

final class CalibrateResetListener implements OnClickListener {
	final DipsCalibrate calibrate;
	
	CalibrateResetListener(DipsCalibrate calibrate) { this.calibrate = calibrate;}

	public final void onClick(DialogInterface dialog, int which) {
		calibrate.updateCorrections();
	}
}
