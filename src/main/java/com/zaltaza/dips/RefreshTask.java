/*
 * Refreshes the logger's remote icon, then schedules pollNodesRunnable 2000 ms later, replacing
 * any pending copy.
 */
package com.zaltaza.dips;

final class RefreshTask implements Runnable {
    final DipsLogger logger;

    RefreshTask(DipsLogger logger) {
        this.logger = logger;
    }

    @Override
    public final void run() {
        logger.updateRemoteIcon();
        logger.handler.removeCallbacks(logger.pollNodesRunnable);
        logger.handler.postDelayed(logger.pollNodesRunnable, 2000);
    }
}
