/*
 * Immutable point of three coordinates whose units depend on the caller.
 */
package com.zaltaza.dips.stereonet;

/**
 * One point of a DataSeries, in unit-net or device coordinates.
 */
final class DataRow {
	final double x, y, z;

	DataRow(double x, double y, double z) {
		this.x = x;
		this.y = y;
		this.z = z;
	}
}
