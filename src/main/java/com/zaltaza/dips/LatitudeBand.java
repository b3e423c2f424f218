package com.zaltaza.dips;

/**
 * UTM latitude band letters: 8 degree bands from C at 80S, skipping I and O; X covers 72N to 84N.
 */
final class LatitudeBand {

	private static final String BANDS = "CDEFGHJKLMNPQRSTUVWX";

	String getBand(double latitude) {
		int index = (int) Math.floor((latitude + 80) / 8);
		return String.valueOf(BANDS.charAt(Math.max(0, Math.min(BANDS.length() - 1, index))));
	}
}
