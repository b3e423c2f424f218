/*
 * Centres the bridge's map on the last record's location; if there are no records, it uses the
 * fragment's last known location, or 0,0 when that is null. It then marks the bridge ready. A
 * pending tile layer is added through JavaScript only if it is still the fragment's current layer,
 * passing that layer's tile width and height.
 */
package com.zaltaza.dips.fragment;

import android.location.Location;

import com.zaltaza.dips.GpsPoint;
import com.zaltaza.dips.logging.BaseRecord;

final class TileLayerUpdater implements Runnable {
	final JsBridge bridge;

	TileLayerUpdater(JsBridge bridge) {
		this.bridge = bridge;
	}

	@Override
	public final void run() {
		GpsPoint pt;
		if (bridge.records.size() > 0) {
			pt = ((BaseRecord) bridge.records.get(bridge.records.size() - 1))
					.getLocation();
		} else {
			Location loc = bridge.fragment.getLastLocation();
			if (loc != null)
				pt = new GpsPoint(loc);
			else
				pt = new GpsPoint(0, 0, 0, "");
		}
		bridge.fragment.centreTo(pt.getLatitude(), pt.getLongitude());
		// ready is set before the pending layer check.
		bridge.ready = true;

		if (bridge.pendingTileLayer != null)
			if (bridge.pendingTileLayer == bridge.fragment.tileLayer)
				bridge.fragment.webView.loadUrl(String.format(
						"javascript:addTileLayer(%d, %d)",
						bridge.fragment.tileLayer.getTileWidth(),
						bridge.fragment.tileLayer.getTileHeight()));
	}
}
