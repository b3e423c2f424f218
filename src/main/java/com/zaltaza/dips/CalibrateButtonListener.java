/*
 * Handles the four calibration-screen buttons by view id. Calibrate takes the current
 * accelerometer X and Y as offsets, and clear zeroes them; both then redraw the readout through
 * the sensor listener. Done returns the offsets to the calling activity, and cancel returns
 * nothing.
 */
package com.zaltaza.dips;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;

final class CalibrateButtonListener implements OnClickListener {
	final DipsCalibrate calibrate;

	CalibrateButtonListener(DipsCalibrate calibrate) { this.calibrate = calibrate;}

	public final void onClick(View view) {
		switch (view.getId()){
		case R.id.cal_calibrate:
			// Storing the negated reading makes the corrected value zero in updateOrientation.
			calibrate.xCalibration =  -calibrate.accelerometerValues[0] ;
			calibrate.yCalibration =  -calibrate.accelerometerValues[1] ;
			calibrate.sensorListener.updateOrientation();
	    	break;
		case R.id.cal_clear:
			calibrate.xCalibration = 0;
			calibrate.yCalibration = 0;
			calibrate.sensorListener.updateOrientation();
			break;
	    case R.id.cal_done:
	    	//send corrections back to the calling activity
	    	Bundle calibrationBundle = new Bundle();
			calibrationBundle.putFloat("com.zaltaza.dips.xCalibration",calibrate.xCalibration);
			calibrationBundle.putFloat("com.zaltaza.dips.yCalibration",calibrate.yCalibration);
			// The Z offset is always returned as 0; the value held in zCalibration is not sent
			// back.
			calibrationBundle.putFloat("com.zaltaza.dips.zCalibration",0);
			Intent intent = new Intent();
			intent.putExtras(calibrationBundle);
			calibrate.setResult(Activity.RESULT_OK, intent);
			calibrate.finish();
	    	break;
	    case R.id.cal_cancel:
	    	Intent intent1 = new Intent();
			// Cancelling sends an empty intent, so the caller gets no calibration extras.
			calibrate.setResult(Activity.RESULT_CANCELED, intent1);
	    	calibrate.finish();
			break;
		default:
			break;
		}
	}
}
