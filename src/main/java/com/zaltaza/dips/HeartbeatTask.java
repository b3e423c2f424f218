/*
 * While a watch is connected and the sharing mode is neither THIS_ONLY nor PHONE_SENSORS_SHARED,
 * sends an empty heartbeat message to the connected nodes. It then schedules reconnectRunnable
 * 3000 ms ahead, removing any pending copy first so only one stays queued.
 */
package com.zaltaza.dips;

import com.zaltaza.dips.logging.SensorSharing;

final class HeartbeatTask implements Runnable {
    final DipsLogger logger;

    HeartbeatTask(DipsLogger logger) {
        this.logger = logger;
    }

    @Override
    public final void run() {
        if (logger.wearConnected && logger.remoteMode != SensorSharing.THIS_ONLY) {
            if (logger.remoteMode != SensorSharing.PHONE_SENSORS_SHARED) {
                new MessageSendTask(logger).execute(
                        new OutgoingMessage[]{new OutgoingMessage(logger, "/HandheldHeartbeat", null)});
            }
        }
        logger.handler.removeCallbacks(logger.reconnectRunnable);
        logger.handler.postDelayed(logger.reconnectRunnable, 3000);
    }
}
