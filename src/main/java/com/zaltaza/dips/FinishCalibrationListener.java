/*
 * Dialog click handler that closes the calibration activity. It returns an empty intent with the
 * result code held in the static field DipsCalibrate.resultCode.
 */
package com.zaltaza.dips;

import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;

final class FinishCalibrationListener implements OnClickListener 
{
	final DipsCalibrate calibrate;
	
	FinishCalibrationListener(DipsCalibrate calibrate){ this.calibrate = calibrate; }

	public final void onClick(DialogInterface dialog, int which)
	{
		Intent intent = new Intent();
		calibrate.setResult(DipsCalibrate.resultCode, intent);
		calibrate.finish();
	}
}
