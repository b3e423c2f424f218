/*
 * Handles the count of connected wearable nodes and updates the logger's watch state. With a node
 * present, it marks the watch connected and pushes the view model. It may start the watch activity
 * once, fetches the stored shared model through DataItemsResultCallback if asked, and reschedules
 * the polling and reconnect runnables. With no node, it only marks the watch disconnected and
 * updates the icon.
 */
package com.zaltaza.dips;

import android.net.Uri;
import android.widget.Toast;

import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.wearable.NodeApi;
import com.google.android.gms.wearable.Wearable;
import com.zaltaza.dips.logging.SensorSharing;

final class NodeCountResultCallback implements ResultCallback {

	final DipsLogger logger;
	final boolean fetchData;
	
	NodeCountResultCallback(DipsLogger logger, boolean fetchData) {
		this.logger = logger;
		this.fetchData = fetchData;
	}
	
	@Override
	public final void onResult(Result result) {
		NodeApi.GetConnectedNodesResult nodes = (NodeApi.GetConnectedNodesResult) result;
		int num = nodes.getNodes().size();
		DipsLogger.logGmsDebug("DipsLogger");
		if (num > 0) {
			logger.wearConnected = true;
			logger.sendViewModelToWear();
			logger.updateRemoteIcon();
			// The hasStartedWatch flag limits this to one start per logger. The start is skipped
			// when sharing is local-only or when the logger was itself launched from the watch.
			if ((logger.remoteMode != SensorSharing.THIS_ONLY) && !logger.startedFromWatch && !logger.hasStartedWatch) {
				Toast.makeText(logger, R.string.p_starting_on_watch, Toast.LENGTH_SHORT).show();
				logger.startWearActivity();
				logger.hasStartedWatch = true;
			}
			if (fetchData) {
				Uri uri = Uri.parse("wear:/LoggerViewModelShared");
				Wearable.DataApi.getDataItems(logger.apiClient, uri).setResultCallback(new DataItemsResultCallback(this));
			}
			// Removing before posting leaves at most one pending copy of each runnable, each due
			// in 1000 ms; the disconnected branch schedules neither.
			logger.handler.removeCallbacks(logger.pollNodesRunnable);
			logger.handler.postDelayed(logger.pollNodesRunnable, 1000);
			logger.handler.removeCallbacks(logger.reconnectRunnable);
			logger.handler.postDelayed(logger.reconnectRunnable, 1000);
		} else {
			logger.wearConnected = false;
			logger.updateRemoteIcon();
		}
	}
}
