/*
 * Immutable pair of display text and an angle in degrees; toString joins them with a comma.
 */
package com.zaltaza.dips;

public final class DirectionResult {

	public final String text;
	public final float degrees;

	public DirectionResult(final String text, final float degrees) {
		this.text = text;
		this.degrees = degrees;
	}

	@Override
	public final String toString() {
		return text + "," + degrees;
	}
}
