/*
 * Converts a WGS84 latitude and longitude into a UTM zone number, latitude band, easting and
 * northing. The longitude offset from the zone's central meridian is expressed in units of 10000
 * arc seconds and fed into series terms. latLonToUtm recomputes the radii, meridian arc and series
 * terms for each point and stores them in static fields. Those fields therefore hold the figures
 * of the most recent conversion and are shared by all callers.
 */
package com.zaltaza.dips;

final class UtmConverter {

	static double SEMI_MAJOR_AXIS = 6378137; // WGS84, in SI units.
	static double SEMI_MINOR_AXIS = 6356752.314247833; // Derived using b =
														// a(1-f)
	static double MEAN_RADIUS = Math.pow(SEMI_MAJOR_AXIS * SEMI_MINOR_AXIS,
			0.5);
	static double SCALE_FACTOR = .9996; // Scale factor on the central meridian

	/**
	 * First eccentricity, sqrt(1 - (b/a)^2), about 0.0818 for these axes.
	 */
	static double eccentricity = Math.sqrt(1 - Math.pow((SEMI_MINOR_AXIS / SEMI_MAJOR_AXIS), 2));

	/**
	 * Second eccentricity squared, e^2 / (1 - e^2), used in the higher-order series terms.
	 */
	static double eccentricitySquaredRatio = (eccentricity * eccentricity)
			/ (1 - (eccentricity * eccentricity));

	/**
	 * This starting value, like longitudeDifference and the northing and easting terms below, is
	 * replaced on every latLonToUtm call.
	 */
	static double meridianRadius = 6368573.744; // Radius of curvature in the
												// meridian.
	static double primeVerticalRadius = 6389236.914;// Prime vertical radius of
													// curvature.
	static double meridianArc = 5103266.421; // Arc along meridian to equator

	/**
	 * Meridian-arc series coefficients applied to latitude in radians; unlike the terms around
	 * them, they are never recomputed.
	 */
	static double arcCoefficientA = 6367449.146;
	static double arcCoefficientB = 16038.42955;
	static double arcCoefficientC = 16.83261333;
	static double arcCoefficientD = .021984404;
	static double arcCoefficientE = 0.000312705;

	static double longitudeDifference = -.483084;

	static double ARCSEC_TO_RAD = 4.84814e-6; // Converts seconds of arc into
												// Radians

	// Northing components
	static double northingBase = 5101225.115;
	static double northingTerm2 = 3750.291596;
	static double northingTerm4 = 1.397608151;
	static double northingTerm6 = -.000000100541;

	// Easting components
	static double eastingTerm1 = 214839.3105;
	static double eastingTerm3 = -2.995382942;

	public static String[] latLonToUtm(final double latitude, final double longitude) {
		// Longitude 180 is excluded because the zone formula would give zone 61 for it.
		if (latitude < -90 || latitude > 90 || longitude < -180 || longitude >= 180) {
			throw new IllegalArgumentException(
					"Legal ranges: latitude [-90,90], longitude [-180,180).");
		}
		// Remember that Java expects radians, not degrees for trig functions.
		final double latRad = (latitude * Math.PI) / 180.0;

		// Radius of curvature in the meridian: a(1 - e^2) / (1 - e^2 sin^2 lat)^1.5.
		meridianRadius = SEMI_MAJOR_AXIS * (1 - (eccentricity * eccentricity))
				/ Math.pow(1 - Math.pow(eccentricity * Math.sin(latRad), 2), 1.5);

		// Prime vertical radius a / sqrt(1 - e^2 sin^2 lat), used by every easting and northing
		// term.
		primeVerticalRadius = SEMI_MAJOR_AXIS
				/ Math.pow(1 - Math.pow(eccentricity * Math.sin(latRad), 2), 0.5);

		// Central meridian of the zone, in degrees
		final double zoneLongitude = (longitude < 0 ? (int) ((180 + longitude) / 6) + 1
				: (int) (longitude / 6) + 31) * 6 - 183;
		// Continuing the example: 1.1 degrees from the meridian is 3960 arc seconds, stored as
		// 0.396.
		longitudeDifference = ((longitude - zoneLongitude) * 3600) / 10000;// In
																			// units
																			// of
																			// 10000
																			// arc
																			// seconds
		meridianArc = arcCoefficientA * latRad - arcCoefficientB * Math.sin(2 * latRad)
				+ arcCoefficientC * Math.sin(4 * latRad) - arcCoefficientD * Math.sin(6 * latRad)
				+ arcCoefficientE * Math.sin(8 * latRad);

		northingBase = meridianArc * SCALE_FACTOR;
		// The 1E8 factor undoes the squared 10000-arcsecond unit. Likewise, 1E4, 1E12 and 1E16
		// match the linear, cubed and fourth-power terms.
		northingTerm2 = ((primeVerticalRadius * Math.sin(latRad) * Math.cos(latRad)
				* Math.pow(ARCSEC_TO_RAD, 2)) * SCALE_FACTOR * 100000000)
				/ 2;
		northingTerm4 = (Math.pow(ARCSEC_TO_RAD, 4) * primeVerticalRadius * Math.sin(latRad)
				* Math.pow(Math.cos(latRad), 3) / 24)
				* (5 - Math.pow(Math.tan(latRad), 2) + 9 * eccentricitySquaredRatio
						* Math.pow(Math.cos(latRad), 2) + 4 * (Math
							.pow(eccentricitySquaredRatio, 2) * Math.pow(Math.cos(latRad), 4)))
				* SCALE_FACTOR * 1E16;
		eastingTerm1 = primeVerticalRadius * Math.cos(latRad) * ARCSEC_TO_RAD * SCALE_FACTOR
				* 10000;
		eastingTerm3 = (Math.pow(ARCSEC_TO_RAD * Math.cos(latRad), 3) * (primeVerticalRadius / 6)
				* (1 - Math.pow(Math.tan(latRad), 2) + eccentricitySquaredRatio * Math
						.pow(Math.cos(latRad), 2)))
				* SCALE_FACTOR * 1E12;

		double term6 = Math.pow(longitudeDifference * ARCSEC_TO_RAD, 6) * primeVerticalRadius
				* Math.sin(latRad) * Math.pow(Math.cos(latRad), 5) / 720;
		term6 *= (61 - 58 * Math.pow(Math.tan(latRad), 2) + Math.pow(Math.tan(latRad), 4) + 270
				* eccentricitySquaredRatio
				* Math.pow(Math.cos(latRad), 2) - 330 * eccentricitySquaredRatio
				* Math.pow(Math.sin(latRad), 2));
		term6 = term6 * SCALE_FACTOR * 1E24;
		northingTerm6 = term6;

		final StringBuilder zoneNumberBuff = new StringBuilder();

		// Calculate zone number
		zoneNumberBuff.append((int) (longitude < 0 ? (180 + longitude) / 6 + 1 : longitude / 6 + 31));
		String zoneNumberStr = zoneNumberBuff.toString();
		if (zoneNumberStr.length() == 1) {
			zoneNumberStr = "0" + zoneNumberStr;
		}
		// Calculate zone letter
		final String zoneLetter = new LatitudeBand().getBand(latitude);
		// Calculate easting
		final double easting = eastingTerm1 * longitudeDifference
				+ eastingTerm3 * Math.pow(longitudeDifference, 3) + 500000;
		// Calculate Northing
		double northing = northingBase + northingTerm2 * longitudeDifference
				* longitudeDifference + northingTerm4
				* Math.pow(longitudeDifference, 4);
		// Southern points get a 10,000,000 m false northing, so the value stays positive.
		if (latitude < 0) {// False northing for the southern hemisphere
			northing = northing + 10000000;
		}
		// Both values are rounded to whole metres. Element 0 holds zone, band and the easting,
		// including its 500000 m false easting; element 1 holds the northing.
		return new String[] {String.format("%s %s %.0f", zoneNumberStr, zoneLetter, easting),
				String.format("%.0f", northing)};
	}
}
