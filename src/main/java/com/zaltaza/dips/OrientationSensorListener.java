/*
 * Feeds accelerometer and magnetometer events into arrays on the calibration activity. After each
 * event it turns the calibrated readings into pitch, roll and declination-corrected azimuth, shown
 * as text in degrees. The X and Y offsets are added to the raw acceleration before the rotation
 * matrix is built, and the matrix is remapped for the current screen rotation. Changes in
 * magnetometer accuracy colour the azimuth text. register must run before readings arrive, and the
 * button handlers also call updateOrientation directly.
 */
package com.zaltaza.dips;

import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

final class OrientationSensorListener implements SensorEventListener {

    final DipsCalibrate calibrate;

    /**
     * Either sensor may be null when the device lacks it, because getDefaultSensor returns null in
     * that case.
     */
    private Sensor accelerometer;

    private Sensor magnetometer;

    public OrientationSensorListener(DipsCalibrate calibrate) {
        this.calibrate = calibrate;
        accelerometer = calibrate.sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        magnetometer = calibrate.sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
    }

    final boolean hasMagnetometer(){ return magnetometer != null; }

    public final void register() {
        // No magnetic events arrive without a magnetometer, so fixed placeholder values are
        // written in for getRotationMatrix to use; the resulting azimuth then has no compass
        // meaning.
        if (!hasMagnetometer()) {
            // Create a dummy value to let algorithm function
            calibrate.magneticValues[0] = 0;
            calibrate.magneticValues[1] = 1;
            calibrate.magneticValues[0] = 0;
        }
        calibrate.sensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_UI);
        calibrate.sensorManager.registerListener(this, magnetometer, SensorManager.SENSOR_DELAY_UI);
    }

    public final void updateOrientation() {

        if (calibrate.accelerometerValues != null && calibrate.magneticValues != null) {

            float[] values = calibrate.orientationValues;

            float azimuth;
            double pitch, roll;

            // Offsets are added here. Calibrating stores the negated reading, so at that moment a
            // reading of 0.3 with an xCalibration of -0.3 gives a calibratedX of 0. Z is never
            // offset.
            float calibratedX = calibrate.accelerometerValues[0] + calibrate.xCalibration;
            float calibratedY = calibrate.accelerometerValues[1] + calibrate.yCalibration;
            float calibratedZ = calibrate.accelerometerValues[2] + 0;

            float[] rotation = new float[9];
            // Need to compensate for current screen rotation
            switch( calibrate.screenOrientation ){

                case 0 :
                    SensorManager.getRotationMatrix(rotation, null, new float[]{calibratedX, calibratedY, calibratedZ}, calibrate.magneticValues);
                    break;
                case 1 :
                    float[] modRotation = new float[9];
                    SensorManager.getRotationMatrix(modRotation, null, new float[]{calibratedX, calibratedY, calibratedZ}, calibrate.magneticValues);
                    SensorManager.remapCoordinateSystem(modRotation, SensorManager.AXIS_MINUS_Y, SensorManager.AXIS_X,rotation);
                    break;
                case 2 :
                    modRotation = new float[9];
                    SensorManager.getRotationMatrix(modRotation, null, new float[]{calibratedX, calibratedY, calibratedZ}, calibrate.magneticValues);
                    SensorManager.remapCoordinateSystem(modRotation, SensorManager.AXIS_MINUS_X, SensorManager.AXIS_MINUS_Y,rotation);
                    break;
                case 3 :
                    modRotation = new float[9];
                    SensorManager.getRotationMatrix(modRotation, null, new float[]{calibratedX, calibratedY, calibratedZ}, calibrate.magneticValues);
                    SensorManager.remapCoordinateSystem(modRotation, SensorManager.AXIS_Y, SensorManager.AXIS_MINUS_X,rotation);
                    break;
                default :
                    SensorManager.getRotationMatrix(rotation, null, new float[]{calibratedX, calibratedY, calibratedZ}, calibrate.magneticValues);
            }

            // getOrientation fills values with azimuth, pitch and roll in radians, with azimuth
            // between -π and π. A negative azimuth is shifted by 2π before conversion: -π/2
            // becomes 3π/2, or 270°, and then declination is added.
            SensorManager.getOrientation(rotation, values);

            // Convert measurements to degrees
            // Rotate -180 to 180 into range of 0 to 360 degrees where required.
            // Compensate for declination
            azimuth = CoordinateConverter.normalizeDegrees((float) Math.toDegrees((values[0] < 0) ? (2f * (float) Math.PI + values[0]) : values[0]) + calibrate.declination);
            pitch = Math.toDegrees(values[1]);
            roll = Math.toDegrees(values[2]);

            // Detect large jumps in azimuth since the last reading
            if (Math.abs(azimuth - calibrate.zCalibration) > 51f) {
                boolean pingFix = Math.abs(360f - calibrate.zCalibration - azimuth) < 51f;
                pingFix = pingFix || Math.abs(360f - azimuth - calibrate.zCalibration) < 51f;
                if (!pingFix)
                    new StringBuilder("Ping! this:").append(azimuth).append(" last:").append(calibrate.zCalibration).append(" raw: ")
                            .append(Math.toDegrees(values[0])).append(" normalised: ")
                            .append(CoordinateConverter.normalizeDegrees((float) Math.toDegrees(values[0])));
            }
            // The latest azimuth is kept for the next comparison.
            calibrate.zCalibration = azimuth;

            calibrate.xText.setText(calibrate.getString(R.string.calibrate_pitch) + calibrate.decimalFormat.format(pitch) + "\u00B0");
            calibrate.yText.setText(calibrate.getString(R.string.calibrate_roll) + calibrate.decimalFormat.format(roll) + "\u00B0");
            calibrate.azimuthText.setText(calibrate.getString(R.string.calibrate_azimuth) + calibrate.decimalFormat.format(azimuth) + "\u00B0");
        }
    }


    /**
     * Only magnetometer accuracy is shown. Unreliable, low and medium all turn the azimuth red,
     * and anything above medium restores the default colour. A value below unreliable turns it red
     * without changing the text.
     */
    public final void onAccuracyChanged(Sensor sensor, int accuracy) {

        if (sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) {
            if (accuracy <= SensorManager.SENSOR_STATUS_ACCURACY_MEDIUM) {
                if (accuracy == SensorManager.SENSOR_STATUS_UNRELIABLE)
                    calibrate.accuracyText.setText(calibrate.getString(R.string.calibrate_accuracy) + accuracy + " (" + calibrate.getString(R.string.unreliable) + ")");
                else if (accuracy == SensorManager.SENSOR_STATUS_ACCURACY_LOW || accuracy == SensorManager.SENSOR_STATUS_ACCURACY_MEDIUM)
                    calibrate.accuracyText.setText(calibrate.getString(R.string.calibrate_accuracy) + accuracy + " (" + calibrate.getString(R.string.low) + ")");
                calibrate.azimuthText.setTextColor(Color.RED);
            } else {
                calibrate.accuracyText.setText(calibrate.getString(R.string.calibrate_accuracy) + accuracy + " (" + calibrate.getString(R.string.high) + ")");
                calibrate.azimuthText.setTextColor(calibrate.defaultTextColor);
            }
        }
    }

    /**
     * Copies only as many values as the activity's arrays hold, then recomputes on every event
     * from either sensor. Each result therefore pairs the newest reading of one sensor with the
     * last stored reading of the other.
     */
    public final void onSensorChanged(SensorEvent event) {

        // Update the sensors according to the event type
        if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
            System.arraycopy(event.values, 0, calibrate.accelerometerValues, 0, calibrate.accelerometerValues.length);
        } else if (event.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) {
            System.arraycopy(event.values, 0, calibrate.magneticValues, 0, calibrate.magneticValues.length);
        }

        // Then update the orientation: algorithm requires both sensor readings
        updateOrientation();
    }
}
