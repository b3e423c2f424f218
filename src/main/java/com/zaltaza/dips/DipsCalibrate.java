package com.zaltaza.dips;

import android.app.Activity;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

import java.text.DecimalFormat;

/**
 * Level calibration: with the device lying flat, Calibrate stores the negated x/y accelerometer
 * readings as offsets. Done returns them to the caller as the extras
 * com.zaltaza.dips.x/y/zCalibration; Cancel returns RESULT_CANCELED.
 */
public class DipsCalibrate extends AppCompatActivity {

	/** The result FinishCalibrationListener returns: no calibration values. */
	static int resultCode = Activity.RESULT_CANCELED;

	SensorManager sensorManager;
	OrientationSensorListener sensorListener;
	float[] accelerometerValues = new float[3];
	float[] magneticValues = new float[3];
	float[] orientationValues = new float[3];
	float xCalibration, yCalibration;
	/** OrientationSensorListener keeps the previous azimuth here; it is always returned as 0. */
	float zCalibration;
	float declination;
	int screenOrientation;
	TextView xText, yText, azimuthText, accuracyText;
	DecimalFormat decimalFormat = new DecimalFormat("0.0");
	int defaultTextColor;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.calibrate);
		setTitle(R.string.calibrate_name);
		xText = (TextView) findViewById(R.id.cal_pitch);
		yText = (TextView) findViewById(R.id.cal_roll);
		azimuthText = (TextView) findViewById(R.id.cal_azimuth);
		accuracyText = (TextView) findViewById(R.id.cal_accuracy);
		defaultTextColor = azimuthText.getCurrentTextColor();
		screenOrientation = getWindowManager().getDefaultDisplay().getRotation();
		// Start from the offsets in use, so Done without Calibrate keeps them.
		SharedPreferences prefs = getSharedPreferences("DipsSettingsFile", MODE_PRIVATE);
		xCalibration = prefs.getFloat("loggerXCalibration", 0f);
		yCalibration = prefs.getFloat("loggerYCalibration", 0f);
		sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
		sensorListener = new OrientationSensorListener(this);
		((TextView) findViewById(R.id.cal_instructions)).setText(getString(R.string.calibrate_orientation_inst) + "\n\n"
				+ getString(sensorListener.hasMagnetometer() ? R.string.calibrate_magnetic_sensor_inst : R.string.calibrate_no_magnetic_sensor_inst));
		CalibrateButtonListener buttons = new CalibrateButtonListener(this);
		for (int id : new int[]{R.id.cal_calibrate, R.id.cal_clear, R.id.cal_done, R.id.cal_cancel}) {
			findViewById(id).setOnClickListener(buttons);
		}
		if (sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER) == null) {
			// Without tilt sensors there is nothing to level: say so and leave with no values.
			new AlertDialog.Builder(this).setTitle(R.string.calibrate_name).setMessage(R.string.l_no_sensor1)
					.setCancelable(false).setPositiveButton(R.string.ok, new FinishCalibrationListener(this)).show();
		}
	}

	/** Takes the present reading as level, as Calibrate does, and shows the corrected angles. */
	final void updateCorrections() {
		xCalibration = -accelerometerValues[0];
		yCalibration = -accelerometerValues[1];
		sensorListener.updateOrientation();
	}

	@Override
	protected void onResume() {
		super.onResume();
		sensorListener.register();
	}

	@Override
	protected void onPause() {
		sensorManager.unregisterListener(sensorListener);
		super.onPause();
	}
}
