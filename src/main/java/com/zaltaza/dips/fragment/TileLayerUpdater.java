package com.zaltaza.dips.fragment;

import android.location.Location;

import com.zaltaza.dips.GpsPoint;
import com.zaltaza.dips.logging.BaseRecord;

final class TileLayerUpdater implements Runnable {
	final JsBridge task;

	TileLayerUpdater(JsBridge task) {
		this.task = task;
	}

	@Override
	public final void run() {
		GpsPoint pt;
		if (task.records.size() > 0) {
			pt = ((BaseRecord) task.records.get(task.records.size() - 1))
					.getLocation();
		} else {
			Location loc = task.fragment.getLastLocation();
			if (loc != null)
				pt = new GpsPoint(loc);
			else
				pt = new GpsPoint(0, 0, 0, "");
		}
		task.fragment.centreTo(pt.getLatitude(), pt.getLongitude());
		task.ready = true;

		if (task.pendingTileLayer != null)
			if (task.pendingTileLayer == task.fragment.tileLayer)
				task.fragment.webView.loadUrl(String.format(
						"javascript:addTileLayer(%d, %d)",
						task.fragment.tileLayer.getTileWidth(),
						task.fragment.tileLayer.getTileHeight()));
	}
}
