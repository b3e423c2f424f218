/*
 * A runnable that calls updateRemoteIcon and reposts itself on the activity's handler every 1000
 * ms, running until it is removed from that handler.
 */
package com.zaltaza.dips;

/**
 * Refreshes the remote-mode icon, so its colour follows the time since the phone was last heard,
 * once a second while the watch activity is started.
 */
final class WearViewUpdater implements Runnable {
    final WearLoggerActivity activity;

    WearViewUpdater(WearLoggerActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        activity.updateRemoteIcon();
        activity.handler.postDelayed(this, 1000);
    }
}
