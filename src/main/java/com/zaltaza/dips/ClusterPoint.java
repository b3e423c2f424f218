package com.zaltaza.dips;

/**
 * A point for PointClusterer: integer coordinates (micro-degrees of latitude and longitude) and the
 * index of the marker and record it stands for.
 */
public final class ClusterPoint {
	final int x;
	final int y;
	final int index;

	public ClusterPoint(int x, int y, int index) {
		this.x = x;
		this.y = y;
		this.index = index;
	}
}
