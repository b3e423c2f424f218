/*
 * Animates the map camera to the bounds from GMapFragment.getRecordBounds, padded by the
 * fragment's strikeWidth; if any exception is thrown, it retries with a 200 by 200 size and
 * padding 1.
 */
package com.zaltaza.dips.fragment;

import com.google.android.gms.maps.CameraUpdateFactory;

final class MapBoundsFitter implements Runnable {
	final GMapFragment fragment;

	MapBoundsFitter(GMapFragment fragment) {
		this.fragment = fragment;
	}
	@Override
	public final void run() {
		try {
			fragment.map.animateCamera(CameraUpdateFactory.newLatLngBounds(GMapFragment.getRecordBounds(fragment), this.fragment.strikeWidth));
		}
		catch (Exception e) {
			// fall back to an explicit map size
			fragment.map.animateCamera(CameraUpdateFactory.newLatLngBounds(GMapFragment.getRecordBounds(fragment), 200, 200, 1));
		}
	}
}
