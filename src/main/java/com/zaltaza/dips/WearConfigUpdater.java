/*
 * Carries a DataMap to the UI thread, where run passes it unchanged to handleConfig;
 * WearDataItemsResultCallback calls the same method for stored settings.
 */
package com.zaltaza.dips;

import com.google.android.gms.wearable.DataMap;

/**
 * Applies a changed data item holding the phone's view settings on the UI thread.
 */
final class WearConfigUpdater implements Runnable {
    final WearLoggerActivity activity;
    final DataMap map;

    WearConfigUpdater(WearLoggerActivity activity, DataMap map) {
        this.activity = activity;
        this.map = map;
    }

    @Override
    public final void run() {
        activity.handleConfig(map);
    }
}
