/*
 * A runnable that reschedules itself on the activity's handler. Each run may send an empty
 * /WearHeartbeat through WatchSendTask, then posts itself again 3000 ms later.
 */
package com.zaltaza.dips;

import com.zaltaza.dips.logging.SensorSharing;

/**
 * While the watch shows the phone's sensors, tells the phone every 3 seconds that it is there.
 */
final class WearViewSyncer implements Runnable {
    final WearLoggerActivity activity;

    WearViewSyncer(WearLoggerActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        if (activity.apiClient.isConnected() && activity.remoteMode == SensorSharing.PHONE_SENSORS_SHARED) {
            new WatchSendTask(activity, "/WearHeartbeat", null).execute();
        }
        // Reposts whether or not a heartbeat was sent, so heartbeats resume after a reconnect or a
        // mode change; only removing it from the handler stops it.
        activity.handler.postDelayed(this, 3000);
    }
}
