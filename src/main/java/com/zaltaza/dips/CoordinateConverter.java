package com.zaltaza.dips;

import android.location.Location;

import java.text.DecimalFormat;
import java.text.NumberFormat;

/**
 * Static conversions between bearings, quadrant notation, dip, direction, strike and coordinate
 * strings. All angles are in degrees.
 */
public final class CoordinateConverter {

	/**
	 * Parses coordinates with a single letter prefix and suffix.
	 *
	 * @param coordinate
	 *            string with single letter prefix and suffix.
	 * @return The bearing in degrees, or -1 if the prefix and suffix are not
	 *         recognised.
	 */
	public static float parseCoordinate(final String coordinate) {
		float degrees = -1;
		final int length = coordinate.length();
		if (length >= 4) {
			float result;
			// Drops the prefix letter and the last two characters, the degree sign and the suffix.
			// So "N45°E" yields "45", and length 4 is the shortest input with a number in it.
			final String degreesString = coordinate.substring(1, length - 2);
			try {
				result = Float.parseFloat(degreesString);
			} catch (final Exception e) {
				// Try fallback parser for locale-specific number formats.
				try {
					// The default-locale format accepts that locale's decimal separator, such as a
					// comma.
					final NumberFormat formatter = DecimalFormat.getInstance();
					result = formatter.parse(degreesString).floatValue();
				} catch (final Exception e2) {
					result = -1;
				}
			}
			// For example, N45°E gives 45, N10°W gives 350, S30°E gives 150 and S30°W gives 210.
			switch (coordinate.charAt(0)) {
			case 'N':
				if (coordinate.charAt(length - 1) == 'E') { // north prefix,
														// east suffix
					degrees = result;
				} else if (coordinate.charAt(length - 1) == 'W') {
					degrees = 360 - result;
				}
				break;
			case 'S':
				if (coordinate.charAt(length - 1) == 'E') {// south prefix,
															// east suffix
					degrees = 180 - result;
				} else if (coordinate.charAt(length - 1) == 'W') {
					degrees = 180 + result;
				}
				break;
			default:
				degrees = -1; // No valid prefix
				break;
			}
		}
		return degrees;
	}

	/**
	 * Convenience method to convert azimuths from 0-360 degrees to quadrant
	 * bearings between N0°E and N0°W.
	 *
	 * @param direction
	 *            bearing in degrees, on unit 0-360 circle.
	 * @return String representation of the input bearing in quadrant-style
	 *         format.
	 */
	public static String formatQuadrantBearing(final float direction) {
		String value;

		// Always one decimal, with the default locale's separator.
		final DecimalFormat format = new DecimalFormat("#.#");
		format.setMinimumFractionDigits(1);

		if (direction < 0) {
			value = "Quadrant conversion error";
		} else {
			// Expects 0 to 360. For example, 135 gives S45.0°E and 300 gives N60.0°W.
			if (direction < 90) {
				value = "N" + format.format(direction) + "\u00B0E";
			} else if (direction >= 90 && direction < 180) {
				value = "S" + format.format(180 - direction) + "\u00B0E";
			} else if (direction >= 180 && direction < 270) {
				value = "S" + format.format(direction - 180) + "\u00B0W";
			} else {
				value = "N" + format.format(360 - direction) + "\u00B0W";
			}
		}

		return value;
	}

	/**
	 * Utility method for transforming measured dip angle and direction to
	 * always be positive and in right hand rule format as used on geologic
	 * maps.
	 *
	 * @param dip
	 *            angle in degrees
	 * @param direction
	 *            true bearing in degrees
	 * @return Two element array: dip angle and direction in degrees.
	 */
	public static float[] computeDipPair(float dip, float direction) {
		// A negative dip is made positive and the direction reversed. For example, (-30, 45) gives
		// (30, 225) and (-120, 10) gives (60, 190). Values above 90 or below -180 become 180 -
		// dip, so 120 becomes 60.
		if (dip <= 0 && dip >= -90) { // Apparent dip, 0 >= dip >= -90°
			if (dip != 0) {
				dip = -dip;
			}
			direction += 180;
		} else if (dip < -90 && dip >= -180) { // Apparent dip, -90 > dip >= -180
			dip += 180;
			direction += 180;
		} else if (!(dip > 0 && dip <= 90)) { // Invalid, not dip or apparent
												// dip
			dip = 180 - dip;
		} // else 0 < dip <= 90; no action required
		direction = normalizeDegrees(direction);
		// Directions above 359.49 are reported as 0, so nearly north reads 0 rather than 360.
		return new float[] {dip, direction > 359.49f || direction < 0 ? 0 : direction};
	}

	/**
	 * Computes the cumulative formula to determine dip and direction given the
	 * acceleration in X, Y, Z directions.
	 *
	 * @param X
	 *            acceleration along the X-axis.
	 * @param Y
	 *            acceleration along the Y-axis.
	 * @param Z
	 *            acceleration along the Z-axis.
	 * @param heading
	 *            heading in degrees added to the direction.
	 * @return Dip angle in degrees and direction in degrees as a two element
	 *         array.
	 */
	public static float[] computeDipAndDirection(final float X, final float Y,
			final float Z, final float heading) {
		final double phi = Math.atan2(Y, -X);
		// Horizontal over total gravity magnitude, the cosine of the tilt from horizontal. On edge
		// (Z = 0) it is 1, giving dip 90.
		final double ratio = (Math.pow(X, 2) + Math.pow(Y, 2))
				/ (Math.sqrt(Math.pow(X, 2) + Math.pow(Y, 2)) * Math.sqrt(Math
				.pow(X, 2)
				+ Math.pow(Y, 2) + Math.pow(Z, 2)));
		final double theta;
		if (Double.isNaN(ratio)) {
			// The ratio is NaN only when X and Y are both 0 (lying flat). Theta of 90° then gives
			// dip 0.
			theta = Math.PI / 2;
		} else {
			theta = Math.acos(ratio);
		}
		// acos yields NaN when the ratio exceeds 1 through rounding
		final float dip = (float) Math.toDegrees(Double.isNaN(theta) || Double.isInfinite(theta) ? 0 : theta);

		float dipDirection = (float) Math.toDegrees(phi) + heading + 90;
		dipDirection = normalizeDegrees(dipDirection);
		return new float[] {90 - dip, dipDirection > 359.49f || dipDirection < 0 ? 0 : dipDirection};
	}

	/**
	 * Parses a dip value such as "45°N" and turns the current heading by 90
	 * degrees towards the side given by the suffix.
	 *
	 * @param attribute
	 *            dip angle followed by a degree sign and a cardinal direction
	 * @param currentDegrees
	 *            heading in degrees
	 * @return Two element array: dip angle and adjusted heading.
	 */
	public static float[] parseDipDirection(final String attribute, final float currentDegrees) {
		// Splits on '*' or the degree sign, so "45°N" yields "45". An unparsable number gives -1,
		// and an empty string throws at charAt.
		final String[] grossSegments = attribute.split("\\*|\u00B0");
		float degrees;

		try {
			degrees = Float.parseFloat(grossSegments[0]);
		} catch (Exception e) { // Try fallback parser for locale-specific formats
			try {
				final NumberFormat formatter = DecimalFormat.getInstance();
				degrees = formatter.parse(grossSegments[0]).floatValue();
			} catch (Exception e2) {
				degrees = -1;
			}
		}

		final char suffix = attribute.charAt(attribute.length() - 1);
		float heading = currentDegrees;

		boolean add = false;

		if (suffix == 'N' && heading < 180) {// North exited, value is in the
												// eastern half of the circle
			add = false;
		} else if (suffix == 'S' && heading > 180) { // South exited, value is
														// in western half
			add = false;
		} else if (suffix == 'E' && (90 < heading && heading < 270)) {// East
																		// exited,
																		// value
																		// is
																		// in
																		// southern
																		// half
			add = false;
		} else if (suffix == 'W' && !(90 < heading && heading < 270)) {// West
																		// exited,
																		// value
																		// is
																		// in
																		// northern
																		// half
			add = false;
		} else {
			add = true;
		}

		// Subtract 90 degrees if the suffix matches the heading's half, add
		// otherwise
		heading = add ? heading + 90 : heading - 90;

		return new float[] {degrees,
				normalizeDegrees(heading) };
	}

	/**
	 * Formats latitude and longitude into degree, minutes, seconds
	 * coordinates as a two element array, latitude first.
	 *
	 * @param latitude
	 *            must be a valid latitude coordinate
	 * @param longitude
	 *            must be a valid longitude coordinate
	 * @return Two element array. Element 0 contains the latitude followed by
	 *         " N" or " S". Element 1 contains the longitude followed by
	 *         " E" or " W".
	 */
	public static String[] formatCoordinates(final double latitude,
			final double longitude) {
		// Latitude
		String latitudeLabel = Location
				.convert(latitude, Location.FORMAT_SECONDS)
				.replaceFirst(":", "\u00B0 ").replaceFirst(":", "' ").concat("\"");
		// The minus sign is stripped and replaced by an S or W hemisphere letter.
		if (latitudeLabel.charAt(0) == '-') {
			latitudeLabel = latitudeLabel.split("-")[1].concat(" S");
		} else {
			latitudeLabel = latitudeLabel.concat(" N");
		}
		// Longitude
		String longitudeLabel = Location
				.convert(longitude, Location.FORMAT_SECONDS)
				.replaceFirst(":", "\u00B0 ").replaceFirst(":", "' ").concat("\"");
		if (longitudeLabel.charAt(0) == '-') {
			longitudeLabel = longitudeLabel.split("-")[1].concat(" W");
		} else {
			longitudeLabel = longitudeLabel.concat(" E");
		}
		return new String[] {latitudeLabel, longitudeLabel };
	}

	/**
	 * Normalizes a 360 degree compass heading to the 0-360 degree unit circle.
	 *
	 * @param heading
	 *            heading in degrees
	 * @return Heading, normalized to 0-360 degree unit circle as a float.
	 */
	public static float normalizeDegrees(float heading) {
		// Corrects one turn only. Inputs in [-360, 720) land in [0, 360). For example, 725 gives
		// 365.
		if (heading >= 360.0f) {
			heading = heading - 360.0f;
		} else if (heading < 0) {
			heading = heading + 360.0f;
		}
		return heading;
	}

	/**
	 * Transforms measured dip, direction to dip-direction value with proper
	 * formatting and switches to RHR convention
	 *
	 * @param dip
	 *            dip angle in degrees
	 * @param direction
	 *            direction in degrees
	 * @return the formatted dip with its cardinal direction, and the strike
	 */
	public static DirectionResult toDipDirectionResult(float dip,
			float direction) {
		float strike;
		float newDD;

		final DecimalFormat format = new DecimalFormat("0.0");
		format.setMinimumFractionDigits(1);

		// For a positive dip, strike is direction + 90 and the reported dip direction is the
		// direction itself. For example, (30, 200) gives strike 290 and "30.0°S". Negative dips
		// reverse the dip direction.
		if (dip <= 0 && dip >= -90) { // Apparent dip, 0 >= dip >= -90°
			if (dip != 0) {
				dip = -dip;
			}
			strike = normalizeDegrees(direction + 90);
			newDD = strike + 90;
		} else if (dip < -90 && dip >= -180) { // Apparent dip, -90 > dip >= -180
			dip = dip + 180;
			strike = normalizeDegrees(direction - 90);
			newDD = strike - 90;
		} else if (dip > 0 && dip <= 90) { // Dip
			strike = normalizeDegrees(direction + 90);
			newDD = strike - 90;
		} else { // Invalid, not dip or apparent dip
			dip = 180 - dip;
			strike = normalizeDegrees(direction - 90);
			newDD = strike + 90;
		}

		strike = strike > 359.49f || strike < 0 ? 0 : strike;

		// newDD lies in [-90, 450), which one step brings into range.
		newDD = normalizeDegrees(newDD);

		// Generate text
		final String dipDirectionText;
		// 90° sectors centred on the cardinal points. Upper bounds belong to the sector: 45 is N,
		// 135 is E, 225 is S and 315 is W.
		if ((newDD > 315) || newDD <= 45) {
			dipDirectionText = format.format(dip) + "\u00B0N";
		} else if (newDD > 45 && newDD <= 135) {
			dipDirectionText = format.format(dip) + "\u00B0E";
		} else if (newDD > 135 && newDD <= 225) {
			dipDirectionText = format.format(dip) + "\u00B0S";
		} else {
			dipDirectionText = format.format(dip) + "\u00B0W";
		}

		return new DirectionResult(dipDirectionText, strike);
	}

	/**
	 * Same gravity maths as computeDipAndDirection, but without the +90. The letter is chosen from
	 * direction + 90, and the bare direction is returned.
	 */
	public static DirectionResult computeDipStrikeResult(final float x,
			final float y, final float z, final float heading) {
		final double phi = Math.atan2(y, -x);
		final double ratio = (Math.pow(x, 2) + Math.pow(y, 2))
				/ (Math.sqrt(Math.pow(x, 2) + Math.pow(y, 2)) * Math.sqrt(Math
				.pow(x, 2)
				+ Math.pow(y, 2) + Math.pow(z, 2)));
		final double theta;
		if (Double.isNaN(ratio)) {
			theta = Math.PI / 2;
		} else {
			theta = Math.acos(ratio);
		}
		// acos yields NaN when the ratio exceeds 1 through rounding
		final float dip = 90 - (float) Math.toDegrees(Double.isNaN(theta) || Double.isInfinite(theta) ? 0 : theta);

		float dipDirection = (float) Math.toDegrees(phi);
		dipDirection = dipDirection + heading;
		dipDirection = normalizeDegrees(dipDirection);

		float dipStrike = dipDirection + 90;
		dipStrike = normalizeDegrees(dipStrike);

		// Only the returned direction is snapped. dipStrike is already computed.
		dipDirection = (dipDirection > 359.49f || dipDirection < 0) ? 0 : dipDirection;

		// Generate text
		final String dipDirectionText;
		if ((dipStrike > 315) || dipStrike <= 45) {
			dipDirectionText = String.format("%.1f\u00B0N", dip);
		} else if (dipStrike > 45 && dipStrike <= 135) {
			dipDirectionText = String.format("%.1f\u00B0E", dip);
		} else if (dipStrike > 135 && dipStrike <= 225) {
			dipDirectionText = String.format("%.1f\u00B0S", dip);
		} else {
			dipDirectionText = String.format("%.1f\u00B0W", dip);
		}

		return new DirectionResult(dipDirectionText, dipDirection);
	}

	/**
	 * Rounds the degrees part of a string of the form
	 * [degrees]&deg;[rest] to a whole number. A comma is accepted as the
	 * decimal separator.
	 *
	 * @param location
	 *            a possibly malformed coordinate string.
	 * @return the normalized value, or the input value verbatim if
	 *         normalization fails.
	 */
	public static String formatDegreesString(final String location) {
		// Rounds half-up, so "12,6°N" gives "13°N". Input without a separator has no second
		// segment, so it is returned unchanged.
		final String[] degreeMetersPair = location.split("\\*|\u00B0");
		try {
			final float degrees = Float.parseFloat(degreeMetersPair[0]
					.replace(',', '.'));
			return String.format("%.0f\u00B0%s", degrees, degreeMetersPair[1]);
		} catch (final Exception e) {
			return location;
		}
	}

	/**
	 * Maps into [-180, 180) with one step. For example, 190 gives -170 and -210 gives 150.
	 */
	public static float normalizeSignedDegrees(float angle) {
		if (angle >= 180) {
			angle = angle - 360;
		} else if (angle < -180) {
			angle = angle + 360;
		}
		return angle;
	}

	/**
	 * Utility method to format apparent dip information in correct format.
	 *
	 * @param dip
	 *            apparent dip angle in degrees, 0-90.
	 * @param adjustedDirection
	 *            dip direction in degrees, range 0-360.
	 * @return Dip angle and direction in a string in the format
	 *         [angle][degree symbol][cardinal direction], rounded to one
	 *         decimal place, and the direction turned back by 90 degrees.
	 */
	public static DirectionResult makeDipResult(float dip,
			float adjustedDirection) {
		final float strike = normalizeDegrees(adjustedDirection - 90);
		final String dipDirectionText;
		if ((adjustedDirection > 315) || adjustedDirection <= 45) {
			dipDirectionText = String.format("%.1f\u00B0N", dip);
		} else if (adjustedDirection > 45 && adjustedDirection <= 135) {
			dipDirectionText = String.format("%.1f\u00B0E", dip);
		} else if (adjustedDirection > 135 && adjustedDirection <= 225) {
			dipDirectionText = String.format("%.1f\u00B0S", dip);
		} else {
			dipDirectionText = String.format("%.1f\u00B0W", dip);
		}
		return new DirectionResult(dipDirectionText, strike);
	}

	public static float[] complementAngles(final float angle,
			final float direction) {
		return new float[] { 90 - angle, normalizeDegrees(180 + direction) };
	}

}
