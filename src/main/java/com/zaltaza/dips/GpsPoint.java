/*
 * Holds one position fix as decimal latitude and longitude, a whole-metre altitude and an accuracy
 * string, set either from raw values or from an Android Location. The same values are rendered
 * three ways: as an HTML fragment of labelled lines, as a two-string coordinate pair, and as one
 * CSV line. Coordinate mode 1 gives decimal degrees, mode 2 gives UTM through UtmConverter, and
 * any other value gives the CoordinateConverter format. The accuracy string also works as a
 * marker: when it equals the location_old resource string, the labels show the old-fix text
 * instead of a metre value.
 */
package com.zaltaza.dips;

import android.content.Context;
import android.location.Location;

import com.zaltaza.dips.logging.BaseRecord;
import com.zaltaza.resources.ResourceIds2;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Locale;

/**
 * A GPS location with altitude and accuracy
 */
public final class GpsPoint implements Serializable {

	private double latitude;
	private double longitude;
	private int altitude;
	/**
	 * Kept as text so it can hold either a metre figure or the location_old marker compared in
	 * getAccuracyLabel and toHtml.
	 */
	private String accuracy;
	private ArrayList extraList = null;
	private int extraIndex = -1;

	public GpsPoint(double latitude, double longitude, int altitude, String accuracy) {
		this.latitude = latitude;
		this.longitude = longitude;
		this.altitude = altitude;
		// Only this constructor passes accuracy through BaseRecord.cleanField; setFromLocation
		// builds it by formatting instead.
		this.accuracy = BaseRecord.cleanField(accuracy);
	}
		
	public GpsPoint(Location l) {
		setFromLocation(l);
	}
	
	/**
	 * Get latitude as decimal
	 */
	public double getLatitude() {
		return latitude;
	}
	
	public String getAccuracyLabel(Context ctx) {
		return accuracy.equals(ctx.getString(ResourceIds2.location_old)) ? ctx.getString(ResourceIds2.gps_toast_old) : ctx.getString(ResourceIds2.gps_toast_location);
	}
	
	public String toHtml(Context ctx, int coordinatesMode) {
		String coordinatesHtml;
		switch (coordinatesMode) {
		case 1: // decimal degrees
			coordinatesHtml = "<b>" + ctx.getString(ResourceIds2.latitude) + "</b> " + latitude + "<br />" +
					"<b>" + ctx.getString(ResourceIds2.longitude) + "</b> " + longitude + "<br />";
			break;
		case 2: // UTM
			String[] utmCoordinates = UtmConverter.latLonToUtm(latitude, longitude);
			coordinatesHtml = "<b>" + ctx.getString(ResourceIds2.utm) + "</b> " + utmCoordinates[0] + "<br />" + utmCoordinates[1] + "<br />";
			break;
		default:
			String[] coordinates = CoordinateConverter.formatCoordinates(latitude, longitude);
			coordinatesHtml = "<b>" + ctx.getString(ResourceIds2.latitude) + "</b> " + coordinates[0] + "<br />" +
					"<b>" + ctx.getString(ResourceIds2.longitude) + "</b> " + coordinates[1] + "<br />";
		}
		// Example: accuracy "5" renders as ±5m, while the old-fix marker renders as the
		// gps_toast_old text.
		String acc = accuracy.equals(ctx.getString(ResourceIds2.location_old)) ? ctx.getString(ResourceIds2.gps_toast_old) : "\u00b1" + accuracy + "m"; 
		String alt = altitude + "m";
		String htmlDescription = coordinatesHtml + 
		"<b>" + ctx.getString(ResourceIds2.altitude) + "</b> " + alt + "<br />" +
		"<b>" + ctx.getString(ResourceIds2.accuracy) + "</b> " + acc + "<br />" 
;
		return htmlDescription;
	}

	public void setFromLocation(Location l) {
		this.latitude = l.getLatitude();
		this.longitude = l.getLongitude();
		// The Location altitude is narrowed to float and rounded to whole metres, so 12.6 becomes
		// 13.
		this.altitude = Math.round((float) l.getAltitude());
		// No decimals are kept, so an accuracy of 4.7 is stored as "5"; with no Locale argument
		// the default locale's formatting applies.
		this.accuracy = String.format("%.0f", l.getAccuracy());
	}
	
	/**
	 * Returns latitude and longitude as a two-element array of strings
	 * <br />specified as decimal degrees (1), UTM (2) or formatted degrees (otherwise)
	 */
	public String[] getCoordinates(int coordinatesMode) {
		String[] cc;
		switch (coordinatesMode) {
		case 2:
			cc = UtmConverter.latLonToUtm(latitude, longitude);
			break;
		case 1:
			// Uses the default locale, so the decimal separator can differ from toCsv, which pins
			// Locale.US.
			cc = new String[] {String.format("%f", latitude), 
					String.format("%f", longitude)};
			break;
		default:
			cc = CoordinateConverter.formatCoordinates(latitude, longitude);
		}
		return cc;
	}
	
	/**
	 * Get longitude as decimal
	 */
	public double getLongitude() {
		return longitude;
	}

	public String toCsv() {
		// Locale.US keeps a period as decimal point so the commas stay field separators; 51.5,
		// -0.1, 35, "5" gives 51.500000,-0.100000,35,5.
		return String.format(Locale.US, "%f,%f,%d,%s", latitude, longitude, altitude, accuracy);
	}
	
}
