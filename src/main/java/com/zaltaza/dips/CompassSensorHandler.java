/*
 * Turns accelerometer and magnetometer events into field strength, compass heading, dip, display
 * strings and a display colour, and calls the empty notifyUpdate hook after each change. start()
 * resets the filters and settings, reads the display rotation and registers both sensors; stop()
 * unregisters them. Each sample is axis-corrected and passed through a CircularBuffer. In the two
 * dip modes, the latest gravity and geomagnetic vectors then form a rotation matrix. Its azimuth
 * plus declination becomes the heading after a spike check, and CoordinateConverter formats
 * heading, dip and gravity into primaryText and secondaryText.
 */
package com.zaltaza.dips;

import android.content.Context;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.util.Log;
import android.view.Surface;
import android.view.WindowManager;
import android.widget.Toast;

import com.zaltaza.R;
import com.zaltaza.dips.logging.LoggingMode;
import com.zaltaza.dips.logging.PlotMode;

public class CompassSensorHandler implements SensorEventListener {

	// Number of sensor events handled since start
	protected int sampleCount;

	// UI fields
	protected String primaryText;
	protected String secondaryText;

	/**
	 * The colour is red for low magnetometer accuracy, a missing magnetometer or a rejected
	 * heading. In MAGNETIC mode it takes an alternative colour above 75 uT. Otherwise it is
	 * defaultColor.
	 */
	protected int displayColor;
	private final int defaultColor;
	/**
	 * Radians from atan2(gravity y, -gravity x), in the range -π..π, updated on every
	 * accelerometer event in any mode; gravity (0, 9.8, 0) gives π/2.
	 */
	protected double tiltAngle = 0;

	/**
	 * Reference for the heading spike check; start does not reset it, so it carries over between
	 * runs.
	 */
	private float lastHeading = 0;
	private float dip;
	private float heading;

	private PlotMode plotMode;
	/**
	 * Degrees added to the azimuth before normalisation; setDeclination changes it without
	 * restarting the sensors.
	 */
	private float declination;

	private boolean dipBased;
	private boolean useDmsFormat;
	private LoggingMode mode;

	/**
	 * Created in start with the requested size and cleared in stop; they are null until the first
	 * start.
	 */
	private CircularBuffer gravityFilter;
	private CircularBuffer geomagneticFilter;

	private SensorManager sensorManager;
	private Sensor accelerometer;
	private Sensor magnetometer;
	/**
	 * Reflects only whether the accelerometer listener was registered.
	 */
	private boolean registered = false;

	/**
	 * Added to the raw accelerometer x and y readings before any axis swap, so the offsets follow
	 * the sensor axes.
	 */
	private float offsetX;
	private float offsetY;

	private final float zeroPoint = 0;
	/**
	 * -1 means no accuracy report yet and -2 means no magnetometer events are expected. Any other
	 * value is the last SensorManager accuracy status reported for the magnetometer.
	 */
	private int lastAccuracy = -1;
	private boolean toastShown = false;

	/**
	 * Added to the raw field strength. calibrate sets it to minus the current strength, so later
	 * readings show the change from that moment.
	 */
	private double zeroOffset = 0;
	private double fieldStrength = 0;
	private double adjustedFieldStrength = 0;

	private int displayRotation;

	/**
	 * Reassigned from each filter result; the zero arrays set in start are what the dip
	 * computation uses until each sensor delivers its first event.
	 */
	private float[] gravity = new float[3];
	private float[] geomagneticVector = new float[3];
	private float[] orientation = new float[3];
	/**
	 * Scratch array reused for both sensors to build each corrected sample before it goes into its
	 * filter.
	 */
	private float[] axisBuffer = new float[3];
	private float[] rotationMatrix = new float[9];

	private Context context;

	/**
	 * Looks up the default accelerometer and magnetometer once. getDefaultSensor returns null when
	 * a device lacks the sensor, which hasMagnetometer reports for the magnetometer.
	 */
	public CompassSensorHandler(final Context context, final int defaultColor) {
		this.context = context;
		this.defaultColor = defaultColor;
		sensorManager = (SensorManager) context
				.getSystemService(Context.SENSOR_SERVICE);
		accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		magnetometer = sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
	}

	/**
	 * Called after each reading or display change, with the firing sensor's type, or -1 from
	 * calibrate and useRawField.
	 */
	public void notifyUpdate(final int sensorType) {
	}

	/**
	 * A running session is stopped first, so calling start again restarts with fresh filters and
	 * settings.
	 */
	public void start(final LoggingMode mode, final PlotMode plotMode,
			  final boolean dipBased, final boolean showDms,
			  final int buffer, final float xOffset, final float yOffset,
			  final float declination) {

		// Stop the sensor listeners if they are already running.
		if (registered) {
			stop();
		}
		sampleCount = 0;

		// New filters of the requested size keep samples from a previous run out of the new one.
		gravityFilter = new CircularBuffer(buffer);
		geomagneticFilter = new CircularBuffer(buffer);
		gravity = new float[3];
		geomagneticVector = new float[3];
		orientation = new float[3];
		zeroOffset = 0;

		// Texts and colour are cleared only when the mode changes, so a restart in the same mode
		// keeps the last readings visible until new ones arrive.
		if (this.mode != mode) {
			this.mode = mode;
			primaryText = "";
			secondaryText = "";
			displayColor = defaultColor;
		}
		this.plotMode = plotMode;
		this.dipBased = dipBased;
		useDmsFormat = showDms;
		offsetX = xOffset;
		offsetY = yOffset;
		this.declination = declination;

		// Store display rotation
		final WindowManager mWindowMgr = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		// Display.getOrientation returns a Surface.ROTATION_* value. It is read only here, so a
		// later screen rotation takes effect only at the next start.
		displayRotation = mWindowMgr.getDefaultDisplay().getOrientation();

		// registered records only the accelerometer result; the magnetometer outcome is handled
		// just below.
		registered = sensorManager.registerListener(this, accelerometer,
				SensorManager.SENSOR_DELAY_UI);
		final boolean registeredMag = sensorManager.registerListener(this,
				magnetometer, SensorManager.SENSOR_DELAY_UI);
		if (!hasMagnetometer() || !registeredMag) {
			// -2 keeps the colour red, because the accepted-heading branch resets the colour only
			// for high accuracy or -1.
			lastAccuracy = -2;
			displayColor = Color.RED;
			// With no magnetic events, a fixed field lets the rotation (and so the pitch) be computed
			geomagneticVector = new float[] {0, 1, 0};
		}
	}

	/**
	 * Applies a new declination to the running readings.
	 */
	public final void setDeclination(final float declination) {
		this.declination = declination;
	}

	final boolean hasMagnetometer() {
		return magnetometer != null;
	}

	/**
	 * Because of the guard, clear() is never called on the filters before the first start, when
	 * they are still null; registered is reset either way.
	 */
	public final void stop() {
		if (registered) {
			sensorManager.unregisterListener(this);
			gravityFilter.clear();
			geomagneticFilter.clear();
		}
		registered = false;
	}

	public final boolean isRunning() {
		return registered;
	}

	/**
	 * Example: calibrating at 48 uT sets zeroOffset to -48, so a later 53 uT field shows as 5.0
	 * uT. The text is set here in every mode.
	 */
	public final void calibrate() {
		// Zeroes the display at the present field.
		zeroOffset = -fieldStrength;
		adjustedFieldStrength = zeroPoint;
		displayColor = defaultColor;
		secondaryText = String.format("%.1f uT", adjustedFieldStrength);
		notifyUpdate(-1);
	}

	/**
	 * Drops the calibration offset. The display is refreshed here only in MAGNETIC mode; other
	 * modes apply the raw value at the next magnetometer event.
	 */
	public final void useRawField() {
		zeroOffset = zeroPoint;
		if (mode == LoggingMode.MAGNETIC) {
			adjustedFieldStrength = fieldStrength;

			if (adjustedFieldStrength > 75) {
				displayColor = 0xFFFF7F00;
			} else {
				displayColor = defaultColor;
			}

			secondaryText = String.format("%.1f uT", adjustedFieldStrength);
			notifyUpdate(-1);
		}
	}

	public final int getAccuracy() {
		return lastAccuracy;
	}

	public final double getFieldStrength() {
		return adjustedFieldStrength;
	}

	/**
	 *
	 * @return Heading in degrees, normalized to 0-360.0, per convention.
	 */
	public final float getHeading() {
		return heading;
	}

	public final float getDip() {
		return dip;
	}

	/**
	 * Returns the field itself, so a caller writing into it changes later computations until the
	 * next accelerometer event replaces it.
	 */
	public final float[] getGravity() {
		return gravity;
	}

	/**
	 * Only magnetometer reports outside MAGNETIC mode count, and only a change from lastAccuracy
	 * acts. Below HIGH the colour turns red; below MEDIUM the calibrate toast also appears, at
	 * most once per handler because toastShown is never cleared.
	 */
	@Override
	public void onAccuracyChanged(final Sensor sensor, final int accuracy) {
		if (sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD
				&& mode != LoggingMode.MAGNETIC) {
			if (accuracy != lastAccuracy) {
				if (accuracy < SensorManager.SENSOR_STATUS_ACCURACY_HIGH) {
					displayColor = Color.RED;
					if (accuracy < SensorManager.SENSOR_STATUS_ACCURACY_MEDIUM
							&& !toastShown) {
						Toast.makeText(context, R.string.l_calibrate_compass,
								Toast.LENGTH_LONG).show();
						toastShown = true;
					}
				} else {
					displayColor = defaultColor;
				}
				lastAccuracy = accuracy;
				notifyUpdate(sensor.getType());
			}
		}
	}

	// Largest heading jump in degrees accepted between two readings
	private static final float MAX_HEADING_JUMP = 51f;

	@Override
	public void onSensorChanged(final SensorEvent event) {

		if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
			// For ROTATION_270, x takes the y reading and y takes the negated x reading; the same
			// swap is applied to magnetic samples, so both vectors share one axis frame.
			if (displayRotation == Surface.ROTATION_270) {
				axisBuffer[0] = event.values[1] + offsetY;
				axisBuffer[1] = -(event.values[0] + offsetX);
			} else {
				axisBuffer[0] = event.values[0] + offsetX;
				axisBuffer[1] = event.values[1] + offsetY;
			}
			axisBuffer[2] = event.values[2] + zeroPoint;
			try {
				// If the filter throws ArrayIndexOutOfBoundsException, only a log entry is written
				// and gravity keeps its previous value.
				gravity = gravityFilter.add(axisBuffer);
			} catch (final ArrayIndexOutOfBoundsException e) {
				Log.e("LoggingSensorHandler", "Gravity buffer");
			}

			tiltAngle = Math.atan2(gravity[1], -gravity[0]);

			if (!dipBased && plotMode.showsSymbol()) {
			}
		} else if (event.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) {
			if (displayRotation == Surface.ROTATION_270) {
				axisBuffer[0] = event.values[1];
				axisBuffer[1] = -event.values[0];
			} else {
				axisBuffer[0] = event.values[0];
				axisBuffer[1] = event.values[1];
			}
			axisBuffer[2] = event.values[2];
			try {
				geomagneticVector = geomagneticFilter.add(axisBuffer);
			} catch (final ArrayIndexOutOfBoundsException e) {
				Log.e("LoggingSensorHandler", "geomag buffer");
			}

			// Calculate field strength.
			fieldStrength = Math.sqrt(Math.pow(geomagneticVector[0], 2)
					+ Math.pow(geomagneticVector[1], 2)
					+ Math.pow(geomagneticVector[2], 2));
			// Example: a filtered vector (30, 0, 40) has length 50 uT; after calibrating at 48 it
			// displays as 2.0 uT.
			adjustedFieldStrength = fieldStrength + zeroOffset;
			if (mode == LoggingMode.MAGNETIC) {
				// Flag unusually strong fields.
				if (adjustedFieldStrength > 75) {
					displayColor = 0xFFFF7F00;
				} else {
					displayColor = defaultColor;
				}
				secondaryText = String.format("%.1f uT", adjustedFieldStrength);
			}
		}
		// Counts events from both sensors, including readings later rejected as spikes.
		sampleCount++;

		// Heading and dip are computed only in the two dip modes, from the latest gravity and
		// geomagnetic vectors, whichever sensor fired.
		if (mode == LoggingMode.DIP_DIRECTION
				|| mode == LoggingMode.DIP_STRIKE) {
			final float[] rotation = new float[9];

			final float[] geommag = geomagneticVector;
			// The matrix is remapped so azimuth and pitch refer to the display orientation.
			// ROTATION_270 needs no remap because its axes were swapped when the samples were
			// built.
			switch (displayRotation) {
				case Surface.ROTATION_0:
					SensorManager.getRotationMatrix(rotation, null, gravity, geommag);
					break;
				case Surface.ROTATION_90:
					final float[] currentOrientation = new float[9];
					SensorManager.getRotationMatrix(currentOrientation, null,
							gravity, geommag);
					SensorManager.remapCoordinateSystem(currentOrientation,
							SensorManager.AXIS_MINUS_Y, SensorManager.AXIS_X,
							rotation);
					break;
				case Surface.ROTATION_180:
					final float[] intermediateMatrix = new float[9];
					SensorManager
							.getRotationMatrix(intermediateMatrix, null, gravity, geommag);
					SensorManager.remapCoordinateSystem(intermediateMatrix,
							SensorManager.AXIS_MINUS_X, SensorManager.AXIS_MINUS_Y,
							rotation);
					break;
				case Surface.ROTATION_270:
				default:
					// Use straight result
					SensorManager.getRotationMatrix(rotation, null, gravity, geommag);
			}
			// getOrientation gives azimuth, pitch and roll in radians, with azimuth in -π..π; a
			// negative azimuth is shifted by 2π, so -π/2 becomes 270 degrees.
			SensorManager.getOrientation(rotation, orientation);
			// Azimuth in radians
			// Of course Math.toDegrees does not wrap negative values to the
			// 0-360 degree scale.
			float degrees = (float) Math.toDegrees(orientation[0]
										  < 0 ? (float) (2 * Math.PI) + orientation[0] : orientation[0]);
			// One normalisation step is enough while declination stays within ±360.
			degrees += declination;
			// Example: azimuth 350 with declination 15 gives 365, normalised to 5.
			degrees = CoordinateConverter.normalizeDegrees(degrees);

			// A change above MAX_HEADING_JUMP counts as a spike unless it wraps through north. For
			// example, last 355 and now 3: the difference is 352, but |360 - 355 - 3| = 2, so the
			// reading is accepted. On a spike only lastHeading moves, and heading, dip and text
			// keep their old values.
			if (Math.abs(degrees - lastHeading) > MAX_HEADING_JUMP
					&& !(Math.abs(360 - lastHeading - degrees) < MAX_HEADING_JUMP)
					&& !(Math.abs(360 - degrees - lastHeading) < MAX_HEADING_JUMP)) {
				Log.e("LoggingSensorHandler", "Ping! this:" + degrees + " last:"
						+ lastHeading);
				// Red marks the rejected reading. It returns to the default only on a later
				// accepted heading with good accuracy.
				displayColor = Color.RED;
				lastHeading = degrees;
			} else {
				// The colour resets only for high magnetometer accuracy or before any report (-1);
				// low accuracy and -2 keep it red.
				if (lastAccuracy >= SensorManager.SENSOR_STATUS_ACCURACY_HIGH || lastAccuracy == -1) {
					displayColor = defaultColor;
				}
				// The next spike check compares against the heading being replaced, not the one
				// just accepted.
				lastHeading = heading;
				heading = degrees;

				// Only dip-based mode sets dip from the rotation pitch. Otherwise
				// CoordinateConverter derives dip from gravity below, and the dip field keeps its
				// last value.
				if (dipBased) {
					// Pitch in degrees
					final float pitchDegrees = (float) (180.0f * orientation[1] / Math.PI);
					float angle = pitchDegrees;
					// With the device face down (negative gravity Z), pitch is reflected.
					angle = gravity[2] < 0 ? CoordinateConverter
							.normalizeSignedDegrees(-180f - angle) : angle;
					// Example: face down with pitch 30, the angle becomes -180 - 30 = -210,
					// wrapped to 150.
					dip = CoordinateConverter.normalizeSignedDegrees(angle + zeroPoint);
				}
				if (mode == LoggingMode.DIP_DIRECTION
						|| plotMode.usesStereonet()) {
					// Example: dip -30 at heading 100 yields the pair (30, 280), since a negative
					// dip flips sign and turns the direction by 180.
					final float[] transformed = dipBased ? CoordinateConverter.computeDipPair(dip,
							heading)
							: CoordinateConverter
									.computeDipAndDirection(gravity[0],
											gravity[1], gravity[2], heading);

					// Texts are written here only in DIP_DIRECTION mode, with the direction in
					// secondaryText.
					if (mode == LoggingMode.DIP_DIRECTION) {
						primaryText = String.format("%.1f\u00B0",
								transformed[0]);
						// Example: 280 degrees shows as N80.0°W.
						if (useDmsFormat) {
							secondaryText = CoordinateConverter
									.formatQuadrantBearing(transformed[1]);
						} else {
							secondaryText = String.format("%.1f\u00B0",
									transformed[1]);
						}
					}
				}
				if (mode == LoggingMode.DIP_STRIKE) {
					// Example: dip 30 at heading 100 gives text 30.0°E and strike 190, which
					// secondaryText then shows.
					final DirectionResult data = dipBased ? CoordinateConverter
							.toDipDirectionResult(dip, heading)
							: CoordinateConverter.computeDipStrikeResult(
									gravity[0], gravity[1], gravity[2], heading);
					primaryText = data.text;
					if (useDmsFormat) {
						secondaryText = CoordinateConverter
								.formatQuadrantBearing(data.degrees);
					} else {
						secondaryText = String.format("%.1f\u00B0",
								data.degrees);
					}
				}
			}
		}
		// Called for every event, including rejected headings and non-dip modes, with the firing
		// sensor's type.
		notifyUpdate(event.sensor.getType());
	}
}
