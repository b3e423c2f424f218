package com.zaltaza.dips;

import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;

/**
 * Groups points whose coordinates lie close to each other.
 */
public final class PointClusterer {

	// Collects the indices of the points near the reference point and
	// removes those points from the list
	private static ArrayList collectNearby(final ArrayList points,
			final ClusterPoint referencePoint, final int precision) {
		// The seed's own index goes in first, so every group has at least one entry, even when no
		// other point is near.
		final ArrayList group = new ArrayList();
		group.add(Integer.valueOf(referencePoint.index));

		final ListIterator pointIterator = points.listIterator();
		while (pointIterator.hasNext()) {
			final ClusterPoint currentPoint = (ClusterPoint) pointIterator
					.next();
			// The bound is strict, so a difference of exactly precision is not near.
			if ((Math.abs(currentPoint.x
					- referencePoint.x) < precision)
					&& (Math.abs(currentPoint.y
							- referencePoint.y) < precision)) {
				group.add(Integer.valueOf(currentPoint.index));
				// Removing the match here keeps a point out of any later group.
				pointIterator.remove();
			}
		}
		return group;
	}

	/**
	 * Each group is seeded by the first remaining point and measured only against that seed.
	 * Nearness is not chained. Works on a copy, so the caller's list is left as it is.
	 */
	public static ArrayList<ArrayList<Integer>> cluster(final List coordinates,
			final int tolerance) {
		final ArrayList clusters = new ArrayList();
		final ArrayList workingList = new ArrayList(coordinates.size());
		workingList.addAll(coordinates);

		while (workingList.size() > 0) {
			final ClusterPoint seedPoint = (ClusterPoint) workingList.get(0);
			workingList.remove(0);
			clusters.add(collectNearby(workingList, seedPoint, tolerance));
		}
		return clusters;
	}
}
