package com.zaltaza.dips;

/**
 * A change of the feature data item makes the watch re-check its unlock.
 */
final class FeatureDataUpdater implements Runnable {
    final WearLoggerActivity activity;

    FeatureDataUpdater(WearLoggerActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        activity.requestLocalNode();
    }
}
